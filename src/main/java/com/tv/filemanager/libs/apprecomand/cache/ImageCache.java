/*
 * Loads bitmaps by name from the external storage path or the app's assets and keeps them in two
 * static hashtables: one for names listed in noRemove, and one for everything else, which remove()
 * can evict. On a miss, load() either decodes the file or, for names of the form base#H#from#to,
 * crops a horizontal band from the base image. init() must run first, because load reads noRemove
 * and readImage reads argbSet. Loads and removals both synchronize on the cache table.
 */
package com.tv.filemanager.libs.apprecomand.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.libs.apprecomand.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * 图片缓存
 */
public class ImageCache {
	/**
	 * Holds the entries that remove() can evict, and is also the monitor that load and remove lock
	 * on.
	 */
	private static Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();// 复用的图片
	/**
	 * Holds the entries whose full name is in noRemove; no method here ever removes them.
	 */
	private static Hashtable<String, Bitmap> noRemoveCache = new Hashtable<String, Bitmap>();// 不复用的图片
	private static HashSet<String> noRemove;// 不复用的图片名称
	/**
	 * Both name arrays are empty, so init builds empty sets: every load goes into cache and
	 * decodes as RGB_565.
	 */
	private static final String[] noRemoveNames = new String[] {};// 不复用的图片名称
	private static final String[] ARGB_NAMES = new String[] {};// 使用ARGB的图片
	private static HashSet<String> argbSet;// 使用ARGB的图片

	public static void init() {
		// The null checks make a second init call keep the existing sets.
		if (noRemove == null) {
			noRemove = new HashSet<String>();
			for (int i = 0; i < noRemoveNames.length; i++) {
				noRemove.add(noRemoveNames[i]);
			}
		}
		if (argbSet == null) {
			argbSet = new HashSet<String>();
			for (int i = 0; i < ARGB_NAMES.length; i++) {
				argbSet.add(ARGB_NAMES[i]);
			}
		}
	}

	/**
	 * 从缓存中取值
	 * 
	 * @param name
	 *            图片名称
	 */
	private static Bitmap get(String name) {
		if (name == null) {
			return null;
		}
		if (noRemoveCache.containsKey(name)) {
			return noRemoveCache.get(name);
		} else if (cache.containsKey(name)) {
			return cache.get(name);
		}
		// As a fallback, a name like "icon.png" also matches an entry stored under "icon", the
		// same prefix that readImage tries first on disk.
		if (name.indexOf('.') >= 0) {
			String parentName = name.substring(0, name.indexOf('.'));
			if (noRemoveCache.containsKey(parentName)) {
				return noRemoveCache.get(parentName);
			}
			if (cache.containsKey(parentName)) {
				return cache.get(parentName);
			}
		}
		return null;
	}

	public static Bitmap load(String name) {
		synchronized (cache) {
			if (name == null) {
				return null;
			}
			Bitmap value = get(name);
			if (value != null) {
				return value;
			}
			// 裁切
			String[] names = name.split("#");
			if (names.length > 1) {
				Bitmap bitmap = get(names[0]);
				if (bitmap == null) {
					bitmap = readImage(names[0]);
				}
				value = getClipImage(bitmap, names[1], Integer
						.parseInt(names[2]), Integer.parseInt(names[3]));
			} else {
				// 读取文件
				value = readImage(names[0]);
			}
			// Null results are not cached, so a missing image is read again on every call.
			if (value != null) {
				if (noRemove.contains(name)) {
					noRemoveCache.put(name, value);
				} else {
					cache.put(name, value);
				}
			}
			return value;
		}
	}

	/**
	 * 裁切图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param clip
	 *            筛选条件
	 */
	private static Bitmap getClipImage(Bitmap bitmap, String clip, int fromX,
			int toX) {
		if (bitmap == null) {
			return null;
		}
		Bitmap clipResult = null;
		// fromX and toX are percentages of the width. For a 400-pixel-wide image, 25 and 75 give
		// x=100 and width 200 at full height. Any mode other than H returns null.
		if (clip.equals("H")) {// 水平裁切
			clipResult = Bitmap.createBitmap(bitmap, bitmap.getWidth() * fromX
					/ 100, 0, (bitmap.getWidth() * (toX - fromX)) / 100, bitmap
					.getHeight());
		}
		return clipResult;
	}

	/**
	 * 读取图片
	 */
	public static Bitmap readImage(String name) {
		InputStream inputStream = null;
		try {
			File rf = new File(Config.SD_PATH, name);
			// For a name with a dot, the file named by the part before it is preferred over the
			// exact file; the assets folder image/ is the last resort.
			int tagIndex = name.indexOf('.');
			File pf = tagIndex < 0 ? null : (new File(Config.SD_PATH, name
					.substring(0, tagIndex)));
			if (tagIndex >= 0 && (pf != null) && pf.exists()) {
				inputStream = new FileInputStream(pf);
			} else if (rf.exists()) {
				inputStream = new FileInputStream(rf);
			} else {
				inputStream = RecommandAppActivity.getInstance().getAssets().open("image/" +name);
			}
			if (inputStream == null) {
				return null;
			}
			BitmapFactory.Options options;
			// Names in argbSet decode as ARGB_8888 and keep alpha; all others decode as RGB_565,
			// which uses half the memory and has no transparency.
			if (argbSet.contains(name)) {
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
			} else {
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
			}
			return BitmapFactory.decodeStream(inputStream, null, options);
		} catch (Exception e) {
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}

		// This line is reached only after an exception, which is swallowed.
		return null;
	}

	/**
	 * Evicts only from the reusable table; entries in noRemoveCache stay.
	 */
	public static void remove(String name) {
		synchronized (cache) {
			cache.remove(name);
		}
	}

	/**
	 * Returns the live set, so changes made by callers decide where later loads are stored.
	 */
	public static HashSet<String> getNoRemove() {
		return noRemove;
	}
}
