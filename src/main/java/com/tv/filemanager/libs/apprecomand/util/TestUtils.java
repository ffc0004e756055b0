/*
 * Extracts a file name from a download url; e.g. a/b/app.apk?v=2 gives app.apk, and a url with no
 * slash is taken whole.
 */
package com.tv.filemanager.libs.apprecomand.util;

public class TestUtils {

    /**
     * 下载地址中的文件名：最后一个 "/" 之后、"?" 之前的部分
     */
    public static String getFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }
}
