/*
 * Reads the global ADB_ENABLED setting through RecommandAppActivity's content resolver and logs
 * the result; any exception during the lookup leaves the answer false, as does a missing setting,
 * which defaults to 0.
 */
package com.tv.filemanager.libs.apprecomand.util;

import android.provider.Settings;
import android.util.Log;

import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;

public class Tool {

    /**
     * 检测系统是否打开了 ADB 调试，结果写入日志
     */
    public static boolean testAdb() {
        boolean adb = false;
        try {
            adb = Settings.Global.getInt(RecommandAppActivity.getInstance().getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Tool", "adb enabled: " + adb);
        return adb;
    }
}
