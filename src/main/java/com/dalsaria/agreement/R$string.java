/*
 * Maps names of string entries to int identifiers, held as public static final constants that
 * callers refer to by name instead of by number. The class holds no state and has no methods. Each
 * field is a constant expression, so the Java compiler copies its value into every class that
 * reads it, and a changed value reaches a caller only once that caller is recompiled.
 */
package com.dalsaria.agreement;

public final class R$string {
  /**
   * Private and empty so the class cannot be instantiated; it serves only as a namespace for the
   * constants below.
   */
  private R$string() {}

  /**
   * Across the whole list every value is distinct and the values rise in declaration order, with
   * gaps between some neighbours. A new entry needs a value not already used here, since two names
   * sharing one value could not be told apart by code that compares identifiers.
   */
  public static final int abc_action_bar_home_description = 0x7f0b000e;
  public static final int abc_action_bar_home_description_format = 0x7f0b000f;
  public static final int abc_action_bar_home_subtitle_description_format = 0x7f0b0010;
  public static final int abc_action_bar_up_description = 0x7f0b0011;
  public static final int abc_action_menu_overflow_description = 0x7f0b0012;
  public static final int abc_action_mode_done = 0x7f0b0013;
  public static final int abc_activity_chooser_view_see_all = 0x7f0b0014;
  public static final int abc_activitychooserview_choose_application = 0x7f0b0015;
  public static final int abc_capital_off = 0x7f0b0016;
  public static final int abc_capital_on = 0x7f0b0017;
  public static final int abc_font_family_body_1_material = 0x7f0b0018;
  public static final int abc_font_family_body_2_material = 0x7f0b0019;
  public static final int abc_font_family_button_material = 0x7f0b001a;
  public static final int abc_font_family_caption_material = 0x7f0b001b;
  public static final int abc_font_family_display_1_material = 0x7f0b001c;
  public static final int abc_font_family_display_2_material = 0x7f0b001d;
  public static final int abc_font_family_display_3_material = 0x7f0b001e;
  public static final int abc_font_family_display_4_material = 0x7f0b001f;
  public static final int abc_font_family_headline_material = 0x7f0b0020;
  public static final int abc_font_family_menu_material = 0x7f0b0021;
  public static final int abc_font_family_subhead_material = 0x7f0b0022;
  public static final int abc_font_family_title_material = 0x7f0b0023;
  public static final int abc_search_hint = 0x7f0b0024;
  public static final int abc_searchview_description_clear = 0x7f0b0025;
  public static final int abc_searchview_description_query = 0x7f0b0026;
  public static final int abc_searchview_description_search = 0x7f0b0027;
  public static final int abc_searchview_description_submit = 0x7f0b0028;
  public static final int abc_searchview_description_voice = 0x7f0b0029;
  public static final int abc_shareactionprovider_share_with = 0x7f0b002a;
  public static final int abc_shareactionprovider_share_with_application = 0x7f0b002b;
  public static final int abc_toolbar_collapse_description = 0x7f0b002c;
  /**
   * Entries with the agt_ prefix are named for the user agreement; only their names and
   * identifiers live here, not the text they stand for.
   */
  public static final int agt_app_name = 0x7f0b002e;
  public static final int agt_user_agreement_check_msg = 0x7f0b002f;
  public static final int agt_user_agreement_check_tip_desc = 0x7f0b0030;
  public static final int agt_user_agreement_exit = 0x7f0b0031;
  public static final int agt_user_agreement_msg = 0x7f0b0032;
  public static final int agt_user_agreement_one_url = 0x7f0b0033;
  public static final int agt_user_agreement_pass = 0x7f0b0034;
  public static final int agt_user_agreement_sub_title = 0x7f0b0035;
  public static final int agt_user_agreement_title = 0x7f0b0036;
  public static final int agt_user_agreement_two_url = 0x7f0b0037;
  public static final int agt_user_agreement_url_format = 0x7f0b0038;
  /**
   * This is a separate constant from agt_app_name and has a different value, so code must choose
   * the one it means.
   */
  public static final int app_name = 0x7f0b003b;
  public static final int search_menu_title = 0x7f0b004c;
  public static final int status_bar_notification_info_overflow = 0x7f0b004e;
}
