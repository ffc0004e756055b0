/*
 * Sorts a file into audio, video, image, install package or unknown using the text after the last
 * dot of its last path segment. That text is lower-cased and looked up in a table filled once when
 * the class loads. The checks that take a File pass only the file's name to getMediaFileType.
 * getApkIcon separately loads an icon from a package archive.
 */
package com.tv.filemanager.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * 按扩展名（不分大小写）判断文件种类：音频、视频、图片、安装包.
 */
public class MultiMediaType {
	private static final int FILE_TYPE_UNKNOWN = 0;
	private static final int FILE_TYPE_AUDIO = 1;
	private static final int FILE_TYPE_VIDEO = 2;
	private static final int FILE_TYPE_IMAGE = 3;
	private static final int FILE_TYPE_APK = 4;

	/**
	 * Keys are lower case and are written only in the static block, which is why lookups
	 * lower-case the extension first.
	 */
	private static final HashMap<String, Integer> types = new HashMap<String, Integer>();

	static {
		for (String ext : new String[] { "mp3", "wav", "wma", "aac", "m4a", "ogg", "flac", "ape", "amr", "mid", "midi" }) {
			types.put(ext, FILE_TYPE_AUDIO);
		}
		// .dat（VCD）也算视频，SecondView 不把它放进视频列表
		for (String ext : new String[] { "mp4", "m4v", "mkv", "avi", "rmvb", "rm", "wmv", "asf", "mov", "flv", "f4v",
				"3gp", "mpg", "mpeg", "vob", "ts", "m2ts", "webm", "dat" }) {
			types.put(ext, FILE_TYPE_VIDEO);
		}
		for (String ext : new String[] { "jpg", "jpeg", "png", "gif", "bmp", "webp" }) {
			types.put(ext, FILE_TYPE_IMAGE);
		}
		types.put("apk", FILE_TYPE_APK);
	}

	/** 由路径的扩展名得到文件种类. */
	public int getMediaFileType(String path) {
		// Only the last segment counts: for /a.png/readme the name is readme, which has no dot, so
		// the result is unknown. A null path throws here.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return FILE_TYPE_UNKNOWN;
		}
		// For example, b.MKV gives mkv, a video. A trailing dot gives an empty key, which nothing
		// matches.
		Integer type = types.get(name.substring(dot + 1).toLowerCase(Locale.US));
		return type == null ? FILE_TYPE_UNKNOWN : type;
	}

	public boolean isImageFile(int fileType) {
		return fileType == FILE_TYPE_IMAGE;
	}

	public boolean isImageFile(File file) {
		return isImageFile(getMediaFileType(file.getName()));
	}

	public boolean isAudioFile(File file) {
		return getMediaFileType(file.getName()) == FILE_TYPE_AUDIO;
	}

	public boolean isVideoFile(File file) {
		return getMediaFileType(file.getName()) == FILE_TYPE_VIDEO;
	}

	public boolean isApkFile(File file) {
		return getMediaFileType(file.getName()) == FILE_TYPE_APK;
	}

	/** 安装包里的应用图标，读不出时为 null. */
	public Drawable getApkIcon(String path, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// loadIcon reads resources through these paths, so for an archive that is not installed
		// they are pointed at the file itself.
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		return appInfo.loadIcon(pm);
	}
}
