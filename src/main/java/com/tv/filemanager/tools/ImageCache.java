/*
 * Loads bitmaps by name from the app cache directory or the bundled assets and memoises them in
 * two static maps. load looks a name up with get, falls back to readImage on a miss, and files the
 * result in the map chosen by the imgs set. readImage also picks the pixel format from ARGB_NAMES,
 * so both name sets feed the read-and-store path.
 */
package com.tv.filemanager.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tv.filemanager.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Process-wide bitmap cache keyed by file name. Names in imgs go to noRemoveCache and all others to
 * cache; lookups check noRemoveCache first. init() must run before load() or readImage(), since both name
 * sets start null.
 */
public class ImageCache {
    private static HashSet<String> noRemove;
    private static Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();
    private static Hashtable<String, Bitmap> noRemoveCache = new Hashtable<String, Bitmap>();
    /**
     * Filled by init() from ARGB_NAMES and read by readImage to choose the decode format.
     */
    private static HashSet<String> argbNames;

    private final static String[] ARGB_NAMES = new String[]{"bg.jpg", "skin_peeler1_2.jpg", "skin_peeler1_3.jpg",
            "skin_peeler1_4.jpg", "pic_icon_bg.png"};

    private final static String[] imgs = new String[]{"jinpin1.png", "jinpin2.png", "jinpin3.png", "tui2.png",
            "tui3.png"};

    public static void init() {
        if (noRemove == null) {
            noRemove = new HashSet<String>();
            for (int i = 0; i < imgs.length; i++) {
                noRemove.add(imgs[i]);
            }
        }
        if (argbNames == null) {
            argbNames = new HashSet<String>();
            for (int i = 0; i < ARGB_NAMES.length; i++) {
                argbNames.add(ARGB_NAMES[i]);
            }
        }
    }

    /**
     * Tries the exact name in noRemoveCache and then cache, then the part before the first dot in
     * the same order; for "tui2.png" that is "tui2.png" and then "tui2". load() stores under the
     * full name, so the stripped lookup only hits entries stored under a name without a dot.
     */
    private static Bitmap get(String name) {
        if (name == null) {
            return null;
        } else {
            if (noRemoveCache.containsKey(name)) {
                return noRemoveCache.get(name);
            } else {
                if (cache.containsKey(name)) {
                    return cache.get(name);
                }
            }
            if (name.indexOf('.') >= 0) {
                final String name1 = name.substring(0, name.indexOf('.'));
                if (noRemoveCache.containsKey(name1)) {
                    return noRemoveCache.get(name1);
                } else {
                    if (cache.containsKey(name1)) {
                        return cache.get(name1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * <li>lazy加载，头筛选，先在缓存中查找，如果未命中，则直接读取图片，并放入缓存
     * <p>
     *
     * @param name    名称
     * @return
     */
    public static Bitmap load(String name) {
        // Holding the cache lock across lookup, read and put keeps two callers of load from
        // decoding and storing the same missing name twice.
        synchronized (cache) {
            if (name == null) {
                return null;
            } else {
                Bitmap img = get(name);
                if (img != null) {
                    return img;
                } else {
                    img = readImage(name);
                    // A null result is not cached, so a missing or undecodable image is read again
                    // on every call.
                    if (img != null) {
                        if (noRemove.contains(name)) {
                            noRemoveCache.put(name, img);
                        } else {
                            cache.put(name, img);
                        }
                    }
                    return img;
                }
            }
        }
    }

    /**
     * <li>读图片
     * <p>
     *
     * @param name    名称
     * @return
     */
    public static Bitmap readImage(String name) {
        InputStream in = null;
        try {
            File file = new File(getSaveRoot(), name);
            File file1 = null;
            int idx = name.indexOf('.');
            if (idx < 0) {
                file1 = null;
            } else {
                file1 = new File(getSaveRoot(), name.substring(0, idx));
            }
            // Source order is a cache-directory file named without the extension, then one with
            // the full name, then the asset image/<name>; for "bg.jpg" that is <cacheDir>/bg, then
            // <cacheDir>/bg.jpg, then assets image/bg.jpg.
            if (idx >= 0 && file1 != null && file1.exists()) {
                in = new FileInputStream(file1);
            } else if (file != null && file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = MainActivity.getInstance().getAssets().open("image/" + name);
            }
            if (in != null) {
                try {
                    final BitmapFactory.Options opts;
                    // Names in ARGB_NAMES decode at 4 bytes per pixel with alpha. The rest use
                    // RGB_565, which is 2 bytes per pixel with no alpha.
                    if (argbNames.contains(name)) {
                        opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                    } else {
                        opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                    }
                    // decodeStream returns null for data it cannot decode, and any exception here
                    // or while opening also ends in a null return.
                    return BitmapFactory.decodeStream(in, null, opts);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        } finally {
            try {
                // When nothing was opened, in is null, and the resulting NullPointerException is
                // caught with the rest.
                in.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * <li>缓存目录Root地址
     * <p>
     *
     * @return
     */
    public static String getSaveRoot() {
        // Both cache-directory lookups in readImage resolve against this path.
        return MainActivity.getInstance().getCacheDir().toString();
    }
}
