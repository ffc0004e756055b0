/*
 * Recursive file helpers: copyFile mirrors a file or directory tree, and deleteAll removes a tree
 * and reports the outcome with a toast. Both recurse into subdirectories and report failures by
 * printing or toasting rather than throwing.
 */
package com.tv.filemanager.tools;

import com.tv.filemanager.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {
    /**
     * A directory is copied by creating the target with mkdir, which does not create missing
     * parents, then recursing for each child; files are streamed in 8 KB blocks. I/O errors are
     * only printed, so a failed copy can leave a partial target without the caller being told.
     */
    public static void copyFile(File _src, File _target) {
        if (_src.isDirectory()) {
            if (!_target.exists()) {
                _target.mkdir();
            }
            final File[] files = _src.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    copyFile(new File(files[i] + "/"),
                            new File(_target.getAbsolutePath() + "/" + files[i].getName() + "/"));
                } else {
                    copyFile(files[i], new File(_target.getAbsolutePath() + "/" + files[i].getName()));
                }
            }
        } else {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(_src));
                out = new BufferedOutputStream(new FileOutputStream(_target));
                final byte[] buffer = new byte[8192];
                int count = 0;

                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A direct delete is tried first, which succeeds for plain files and empty directories. Only
     * if it fails are the children removed, subdirectories recursively, before a second try. Each
     * recursive call shows its own toast, and since L reuses one Toast the root's message is the
     * one left showing. Exceptions are swallowed.
     */
    public static void deleteAll(File root) {
        try {
            if (!root.exists()) {
                L.showToast(MainActivity.getInstance(), "指定目录不存在:" + root.getName());
                return;
            }
            boolean isSuccess = root.delete();
            if (!isSuccess) {
                File[] files = root.listFiles();
                if (files != null) {
                    for (int i = 0; i <= files.length - 1; i++) {
                        if (files[i] != null) {
                            if (files[i].isDirectory()) {
                                deleteAll(files[i]);
                            }
                            files[i].delete();
                        }
                    }
                }
                isSuccess = root.delete();
            }
            if (!isSuccess) {
                L.showToast(MainActivity.getInstance(), "无法删除:" + root.getName());
            } else {
                L.showToast(MainActivity.getInstance(), "删除成功");
            }
        } catch (Exception e) {
        }
    }
}
