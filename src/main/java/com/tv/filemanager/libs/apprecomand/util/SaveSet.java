/*
 * Stores and reads string values in a private SharedPreferences file named saveset; save uses
 * commit, so the write finishes before the call returns.
 */
package com.tv.filemanager.libs.apprecomand.util;

import android.content.Context;

/**
 * 按键保存的字符串设置
 */
public class SaveSet {
    private static final String NAME = "saveset";

    /**
     * 没有保存过时返回 null
     */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
