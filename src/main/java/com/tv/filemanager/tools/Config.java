/*
 * Process-wide static state shared by the file manager's screens: design-size scaling helpers, the
 * current screen number, capacity figures for the selected disk, and the file lists each screen
 * fills and reads. It also opens files through TvFileProvider and the system, shows or hides a
 * progress dialog on MainActivity through a main-looper handler, and composes bitmaps for icons.
 */
package com.tv.filemanager.tools;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.bean.Disk;
import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.libs.apprecomand.provider.TvFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 全局状态：设计尺寸与缩放、当前界面、磁盘信息、各文件列表，以及打开文件和进度框.
 */
public class Config {
	/** 设计尺寸，界面坐标都按 1920×1080 给出，经 scaleX/scaleY 换算到屏幕. */
	public static int width = 1920;
	public static int height = 1080;

	/** 1 磁柜，2 分类，3 文件列表. */
	public static int state;
	public static boolean isLoading;
	/** 由 UsbStartService 的分类对话框打开时为 true，离开第二屏时清除. */
	public static boolean isUsb;
	public static boolean isReadEnd;
	/** 对话框选中的分类，total 和 noRes 的下标. */
	public static int usb_type;

	public static String disk_path;
	public static String usb_size;
	public static String availsd_usb_size;
	public static String used_usb_size;
	/** 字节数，SecondView.allUpdate 由此算出使用条. */
	public static long disk_size;
	public static long disk_avail;
	public static String cur_dk_all;
	public static String cur_dk_used;

	public static List<Disk> tank_list = new ArrayList<Disk>();
	/** 磁盘路径最后一段 → 该盘全部文件. */
	public static Map<String, List<File>> disk_Map = new HashMap<String, List<File>>();
	public static List<File> all_list = new ArrayList<File>();
	/** 第三屏网格显示的列表. */
	public static List<FileBean> list = new ArrayList<FileBean>();
	public static List<FileBean> all_first_list = new ArrayList<FileBean>();
	public static List<FileBean> pic_list = new ArrayList<FileBean>();
	public static List<FileBean> apk_list = new ArrayList<FileBean>();
	public static List<FileBean> music_list = new ArrayList<FileBean>();
	public static List<FileBean> video_list = new ArrayList<FileBean>();
	public static List<FileBean> dir_list_item = new ArrayList<FileBean>();
	public static List<FileBean> apk_list_item = new ArrayList<FileBean>();
	public static List<FileBean> video_list_item = new ArrayList<FileBean>();
	public static List<FileBean> pic_list_item = new ArrayList<FileBean>();
	public static List<FileBean> music_list_item = new ArrayList<FileBean>();
	public static List<FileBean> x_list_item = new ArrayList<FileBean>();
	/** 按分类下标：0 全部（顶层目录），1 安装包，2 视频，3 图片，4 音乐. */
	public static Object[] total = { all_first_list, apk_list, video_list, pic_list, music_list };
	/**
	 * Indexed like total: noRes[i] is the empty-state text for total[i].
	 */
	public static String[] noRes = { "没有文件", "没有安装包", "没有视频", "没有图片", "没有音乐" };

	private static ProgressDialog pd;

	/** what 1 在 MainActivity 上显示进度框，2 关闭它. */
	public static Handler pd_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				openProgressDialog();
			} else if (msg.what == 2) {
				closeProgressDialog();
			}
		}
	};

	public static void openProgressDialog() {
		MainActivity activity = MainActivity.getInstance();
		// No dialog is shown without a MainActivity, and no second dialog is opened while one is
		// already showing.
		if (activity != null && (pd == null || !pd.isShowing())) {
			pd = ProgressDialog.show(activity, "提示", "正在加载...");
		}
	}

	public static void closeProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	public static int scaleX(int x) {
		return scaleX(x, 0f);
	}

	public static int scaleX(int x, float adjust) {
		// Uses system-wide display metrics, so no context is needed; e.g. on a 1280×720 screen
		// scaleX(360) is 240 and scaleY(263) is 175.
		return (int) (x * Resources.getSystem().getDisplayMetrics().widthPixels / (float) width + adjust);
	}

	public static int scaleY(int y) {
		return scaleY(y, 0f);
	}

	public static int scaleY(int y, float adjust) {
		return (int) (y * Resources.getSystem().getDisplayMetrics().heightPixels / (float) height + adjust);
	}

	public static float scale(float size) {
		return size * Resources.getSystem().getDisplayMetrics().widthPixels / width;
	}

	/** 设计像素换算成 TextView.setTextSize 用的 sp. */
	public static float scaleTextSize(int size) {
		// e.g. a 1920×1080 screen with scaledDensity 1.5 turns 30 design pixels into 20 sp, which
		// setTextSize scales back to 30 pixels.
		return scaleY(size) / Resources.getSystem().getDisplayMetrics().scaledDensity;
	}

	/** 内部存储. */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** 读取磁盘容量：总共、可用、已用. */
	public static void readUsb(String path) {
		StatFs sf = new StatFs(path);
		// Held as long so the block products cannot overflow int; 4096-byte blocks × 2,000,000
		// blocks is 8,192,000,000 bytes, beyond int range.
		long blockSize = sf.getBlockSize();
		disk_size = blockSize * sf.getBlockCount();
		disk_avail = blockSize * sf.getAvailableBlocks();
		usb_size = formatSize(disk_size);
		availsd_usb_size = formatSize(disk_avail);
		// Used is total minus available, so blocks reserved from apps count as used.
		used_usb_size = formatSize(disk_size - disk_avail);
	}

	/** 返回 "可用-总共"，如 "3.2G-7.5G". */
	public static String getDiskInfo(String path) {
		StatFs sf = new StatFs(path);
		long blockSize = sf.getBlockSize();
		return formatSize(blockSize * sf.getAvailableBlocks()) + "-" + formatSize(blockSize * sf.getBlockCount());
	}

	private static String formatSize(long size) {
		if (size >= 1024L * 1024 * 1024) {
			// At or above one GiB it shows gigabytes with one decimal, e.g. 3,435,973,837 bytes
			// gives "3.2G"; below that it shows megabytes, so 500 MiB gives "500.0M" and 0 gives
			// "0.0M". Locale.US keeps the decimal point a dot on every device locale.
			return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
		}
		return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
	}

	/** 应用不在前台（按 HOME 退到后台）时为 true. */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// The first process whose name equals the package name decides; any importance
					// other than foreground counts as background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static void playVideo(File file) {
		view(file, "video/*");
	}

	public static void playMusic(File file) {
		view(file, "audio/*");
	}

	public static void playImage(File file) {
		view(file, "image/*");
	}

	public static void openFile(File file) {
		view(file, "*/*");
	}

	public static void installApk(File file) {
		view(file, "application/vnd.android.package-archive");
	}

	/** 交给系统：经 TvFileProvider 给出 content Uri 并授予读权限. */
	private static void view(File file, String type) {
		MainActivity activity = MainActivity.getInstance();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The Uri authority is the package name plus .fileprovider, and the read grant lets the
		// receiving app open the content Uri.
		intent.setDataAndType(TvFileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), type);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.showToast(activity, "没有可以打开此文件的应用");
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// outside it stay transparent.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 安装包图标居中画在 pic_icon_bg.png 底板上. */
	public static Bitmap getCombineBitmap(Bitmap bitmap) {
		Bitmap bg = ImageCache.load("pic_icon_bg.png");
		Bitmap output = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bg, 0, 0, null);
		// Centering offsets: e.g. a 200×200 base and a 96×96 icon place the icon at (52, 52); an
		// icon larger than the base gets negative offsets and is cropped on all sides.
		canvas.drawBitmap(bitmap, (bg.getWidth() - bitmap.getWidth()) / 2, (bg.getHeight() - bitmap.getHeight()) / 2, null);
		return output;
	}
}
