/*
 * Turns remote-control key codes into navigation actions for one Screen. handle() maps back, menu,
 * the four D-pad directions and centre/enter to the matching method, which subclasses implement.
 * The current view is held in cur, which subclasses read to decide where focus moves next.
 */
package com.tv.filemanager.libs.apprecomand.screen;

import android.view.KeyEvent;
import android.view.View;

public abstract class KeyHandler {

    protected Screen scr;

    /**
     * Set from outside through setCur. It may be null before anything has been focused, so
     * subclasses check it before use.
     */
    protected View cur;

    public KeyHandler(Screen scr) {
        super();
        this.scr = scr;
    }

    /**
     * Returns true only when a known key's action finishes. If the action throws, the exception is
     * printed and false is returned. Unknown codes also return false.
     */
    public boolean handle(int code) {
        try {
            if (code == KeyEvent.KEYCODE_BACK) {//返回
                back();
                return true;
            } else if (code == KeyEvent.KEYCODE_MENU) {//菜单
                menu();
                return true;
            } else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {//左
                left();
                return true;
            } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {//右
                right();
                return true;
            } else if (code == KeyEvent.KEYCODE_DPAD_UP) {//上
                up();
                return true;
            } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {//下
                down();
                return true;
            } else if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {//确定
                ok();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public abstract void back();

    /**
     * The default does nothing, but handle() still reports the menu key as consumed.
     */
    public void menu() {

    }

    public abstract void left();

    public abstract void right();

    public abstract void up();

    public abstract void down();

    public abstract void ok();

    public View getCur() {
        return cur;
    }

    public void setCur(View cur) {
        this.cur = cur;
    }

    public Screen getScr() {
        return scr;
    }
}
