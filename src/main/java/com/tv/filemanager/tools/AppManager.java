/*
 * Looks up the UMENG_CHANNEL entry in the app's own manifest meta-data and returns it as text
 * whatever its stored type, or null when the meta-data block or the key is absent or the lookup
 * throws.
 */
package com.tv.filemanager.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppManager {

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data UMENG_CHANNEL（渠道号），读不到返回 null
     */
    public static String getUmengMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
