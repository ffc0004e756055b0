/*
 * Starts the platform package installer for a downloaded apk, using a content Uri from
 * TvFileProvider and a new-task flag so it can be called from a non-activity context.
 */
package com.tv.filemanager.libs.apprecomand.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tv.filemanager.libs.apprecomand.provider.TvFileProvider;

import java.io.File;

public class AndroidUtil {

    /**
     * 把下载好的 apk 交给系统安装器：经 TvFileProvider（authority 为 包名.fileprovider）给出 content Uri 并授予读权限
     */
    public static void install(Context context, File file, String packName) {
        try {
            Uri uri = TvFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
