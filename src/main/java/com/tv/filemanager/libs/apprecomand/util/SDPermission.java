/*
 * Probes write access to external storage by creating and deleting a temp file; any exception from
 * createTempFile yields false, and so does a failed delete.
 */
package com.tv.filemanager.libs.apprecomand.util;

import android.os.Environment;

import java.io.File;

public class SDPermission {

    /**
     * 外部存储能否写入：在其根目录建一个临时文件再删掉
     */
    public static boolean checkFsWritable() {
        try {
            File test = File.createTempFile("test", null, Environment.getExternalStorageDirectory());
            return test.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
