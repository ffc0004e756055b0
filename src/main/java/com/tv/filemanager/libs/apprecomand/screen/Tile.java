/*
 * Custom view for one recommended app that runs a small state machine and paints itself.
 * checkInstalled sets the starting state from the package manager and the recommended appCode;
 * doClick moves between states and hands work to DownloadService or to pause and resume broadcasts
 * keyed by the url. The download thread then drives onStart, onDownloadSize and onEnd, and package
 * events call installed or uninstalled. onDraw renders background, icon, name, a status line and,
 * while downloading or paused, a progress bar, all sized as fractions of the view.
 */
package com.tv.filemanager.libs.apprecomand.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.tv.filemanager.libs.apprecomand.cache.ImageCache;
import com.tv.filemanager.libs.apprecomand.download.filedl.service.DownloadService;
import com.tv.filemanager.libs.apprecomand.util.Axis;

/**
 * 推荐应用的格子：图标、名称、状态和下载进度。应用 id 存在 View 的 id 里（Main 调 setId）
 */
@SuppressLint("DrawAllocation")
public class Tile extends View implements Focus {
	private static final int STATE_NONE = 0;// 未安装或有更新，点击下载
	private static final int STATE_WAIT = 1;// 已交给下载服务，还没开始
	private static final int STATE_DOWNLOAD = 2;// 下载中，点击暂停
	private static final int STATE_PAUSE = 3;// 已暂停，点击继续
	private static final int STATE_END = 4;// 下载完成，已交给安装器
	private static final int STATE_INSTALLED = 5;// 已安装且是最新版本，点击打开

	private String icon, name, url, packname, appCode, ver;
	private int state = STATE_NONE;
	private boolean focus;
	private boolean installed;
	private int installedCode;// 已安装的版本号
	private int size, pos;// 文件大小、已下载大小
	private Paint paint;
	private PaintFlagsDrawFilter pfd;

	public Tile(Context context) {
		super(context);
		paint = new Paint();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * 图标在 ImageCache 中的名字（ImageDownloader 把下载的图标存成去掉扩展名的这个名字）
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getPackname() {
		return packname;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	/**
	 * 查询是否已安装，记下已安装的版本号
	 */
	public boolean checkInstalled() {
		try {
			// getPackageInfo throws when the package is not installed, and any such exception
			// leaves installed false.
			installedCode = getContext().getPackageManager().getPackageInfo(packname, 0).versionCode;
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
		// Installed and current gives STATE_INSTALLED; not installed or outdated both give
		// STATE_NONE, so a click starts a download.
		state = installed && !isUpdate() ? STATE_INSTALLED : STATE_NONE;
		return installed;
	}

	/**
	 * 已安装的版本号低于推荐的 appCode
	 */
	public boolean isUpdate() {
		try {
			// e.g. installedCode 12 with appCode "15" is an update; a null or non-numeric appCode
			// makes parseInt throw NumberFormatException, which counts as no update.
			return installed && installedCode < Integer.parseInt(appCode);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Clicks in STATE_WAIT and STATE_END change nothing except a redraw.
	 */
	public void doClick() {
		Context context = getContext();
		if (state == STATE_INSTALLED) {
			PackageManager pm = context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packname);
			if (intent == null) {
				// Falls back to the leanback launcher entry, which TV-only apps may declare
				// instead of a normal launcher activity; with neither, the click does nothing.
				intent = pm.getLeanbackLaunchIntentForPackage(packname);
			}
			if (intent != null) {
				context.startActivity(intent);
			}
		} else if (state == STATE_DOWNLOAD) {
			// DownloadServiceReceiver 收到后暂停这个下载
			context.sendBroadcast(new Intent("com.dangbeimarket.downloadservice.pause").putExtra("key", url));
			state = STATE_PAUSE;
		} else if (state == STATE_PAUSE) {
			context.sendBroadcast(new Intent("com.dangbeimarket.downloadservice.resume").putExtra("key", url)
					.putExtra("state", 0));
			state = STATE_DOWNLOAD;
		} else if (state == STATE_NONE) {
			// The view id is passed as the app id, and the state stays WAIT until the download
			// thread calls onStart.
			DownloadService.getInstance().onStartCommand(packname, getId(), url, false);
			state = STATE_WAIT;
		}
		invalidate();
	}

	// 下面的下载回调来自下载线程
	public void onStart(int size) {
		this.size = size;
		state = STATE_DOWNLOAD;
		// postInvalidate rather than invalidate, because these callbacks run off the UI thread.
		postInvalidate();
	}

	public void onDownloadSize(int pos) {
		this.pos = pos;
		postInvalidate();
	}

	public void onEnd() {
		// Forcing pos to size keeps the finished percentage at 100 even if the last progress
		// callback reported less.
		pos = size;
		state = STATE_END;
		postInvalidate();
	}

	public void installed() {
		installed = true;
		state = STATE_INSTALLED;
		postInvalidate();
	}

	public void uninstalled() {
		installed = false;
		state = STATE_NONE;
		postInvalidate();
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		focus = hasFocus;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(pfd);
		int w = getWidth();
		int h = getHeight();

		// 背景，有焦点时加亮并加白框
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(focus ? 0x66ffffff : 0x33ffffff);
		RectF bg = new RectF(0, 0, w, h);
		canvas.drawRoundRect(bg, Axis.scaleX(12), Axis.scaleX(12), paint);
		if (focus) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Axis.scaleX(4));
			paint.setColor(0xffffffff);
			canvas.drawRoundRect(bg, Axis.scaleX(12), Axis.scaleX(12), paint);
			paint.setStyle(Paint.Style.FILL);
		}

		// 图标
		Bitmap bm = ImageCache.load(icon);
		// The icon is a square 55% of the view width, placed 10% down; e.g. w 300, h 400 gives
		// side 165 drawn at (67,40)-(232,205).
		int side = w * 11 / 20;
		int top = h / 10;
		if (bm != null) {
			canvas.drawBitmap(bm, null, new Rect((w - side) / 2, top, (w + side) / 2, top + side), null);
		}

		// 名称
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Axis.scaleY(32));
		if (name != null) {
			canvas.drawText(name, w / 2, h * 7 / 10, paint);
		}

		// 状态和进度
		String text;
		// The long multiply avoids int overflow for large files, and size 0 before onStart gives
		// 0%; e.g. pos 512 of size 2048 gives 25.
		int percent = size > 0 ? (int) (pos * 100L / size) : 0;
		if (state == STATE_WAIT) {
			text = "等待下载";
		} else if (state == STATE_DOWNLOAD) {
			text = "下载中 " + percent + "%";
		} else if (state == STATE_PAUSE) {
			text = "已暂停 " + percent + "%";
		} else if (state == STATE_END) {
			text = "下载完成";
		} else if (state == STATE_INSTALLED) {
			text = "已安装";
		} else {
			text = (installed ? "有更新" : "未安装") + " V" + ver;
		}
		paint.setTextSize(Axis.scaleY(24));
		paint.setColor(0xccffffff);
		canvas.drawText(text, w / 2, h * 92 / 100, paint);

		if (state == STATE_DOWNLOAD || state == STATE_PAUSE) {
			int left = w / 10;
			int barTop = h * 78 / 100;
			int barH = Axis.scaleY(10);
			paint.setColor(0x55ffffff);
			canvas.drawRect(left, barTop, w - left, barTop + barH, paint);
			paint.setColor(0xff3fa9f5);
			// The filled part covers percent of the track between the 10% side margins; e.g. w 300
			// at 25% fills 60 of 240 pixels.
			canvas.drawRect(left, barTop, left + (w - 2 * left) * percent / 100, barTop + barH, paint);
		}
	}
}
