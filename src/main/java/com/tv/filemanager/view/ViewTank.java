/*
 * Draws the storage volumes in Config.tank_list as a row of tiles with a focus frame, and lets
 * remote keys or touch pick one to open. Construction adds the internal storage disk, then any fat
 * volumes found by parsing mount output (or, failing that, from UsbHelper), and starts a worker
 * thread. Key events on the UI thread set bits in a static bitmask. The worker thread takes that
 * mask every 80 ms, then moves cur_num and focus_left or removes or opens a disk, and asks for a
 * redraw. Positions are kept in design units on each Disk and in static fields shared by all
 * instances, and Config scales them only when drawing or hit-testing.
 */
package com.tv.filemanager.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tv.filemanager.BaseActivity;
import com.tv.filemanager.MainActivity;
import com.tv.filemanager.bean.Disk;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.ImageCache;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.UsbHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ViewTank extends View implements Runnable {
	private boolean isRun = false;
	private int usb_w;
	private int usb_h;
	/**
	 * Positions are design units that Config.scaleX and scaleY map to the screen. bg_x0 only seeds
	 * focus_left until getList recomputes it, while bg_y0 is the top of the row for every tile and
	 * for the focus frame.
	 */
	private int bg_x0 = 60;
	private int bg_y0 = 80;
	private Bitmap[] bm_bg;
	private Bitmap bm_bg0;
	private Thread thread;
	private Paint paint = new Paint();
	/**
	 * Left edge of the focus frame, kept apart from the disks' own x values. setPos, the arrow
	 * handlers and touch move it, and drawFocus2 draws the frame here rather than at the focused
	 * disk.
	 */
	private static int focus_left;
	private Bitmap bm_focus;
	private Bitmap bm_info;
	/**
	 * Offsets that center a tile inside the focus frame, derived from the two bitmaps' sizes in
	 * getList and getTankList.
	 */
	private static int p_dx;
	private static int p_dy;
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Horizontal spacing between neighbouring tiles, and the step the focus frame moves per disk.
	 */
	private int focus_d = 500;
	public ImageView iv_loading;// 转圈图

	private int curPointerX;
	private int curPointerY;

	/**
	 * Index into Config.tank_list of the focused disk. It is static and public, so it is shared by
	 * every instance.
	 */
	public static int cur_num;
	/**
	 * Key bitmasks built by getLogicKeyByKeyCode. The UI thread ORs bits in on key down, and the
	 * worker thread moves curKeyPressed into keyPressed once per pass.
	 */
	private static long curKeyPressed;
	private static long curKeyReleased;
	private static long curKeyState;
	private static long keyPressed;
	/**
	 * Up and down keys are acted on only while this is true.
	 */
	private boolean isOnRemote = true;

	public ViewTank(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		// The frame and tile bitmaps must be loaded before getList, which derives p_dx, p_dy and
		// focus_left from their sizes.
		bm_focus = ImageCache.load("bg_light.png");
		this.bm_bg0 = ImageCache.load("u_bg.png");
		ImageCache.load("l_icon.png");
		bm_info = ImageCache.load("foucs_info.png");
		cur_num = 0;
		focus_left = bg_x0;

		iv_loading = new ImageView(context);
		iv_loading.setVisibility(View.GONE);

		usb_w = bm_bg0.getWidth();
		usb_h = bm_bg0.getHeight();
		L.Debug("usb_w:" + usb_w);
		L.Debug("usb_h:" + usb_h);
		// The internal storage disk is added first, so it sits at index 0 and getTankList's
		// duplicate check compares each found volume against it.
		getList();
		String strDiskInfo = GetAllSDPath();
		L.Debug("sd info:" + Config.getSDPath());
		L.Debug("disk info:" + strDiskInfo);
		getTankList(strDiskInfo);
		// The worker thread runs setPos before polling keys, so the final layout is set there.
		StartThread();
	}

	public void StartThread() {
		// A new thread is made only when none exists or the last one has ended, e.g. after
		// onWindowVisibilityChanged cleared isRun; a live thread is left alone.
		if (thread == null || !thread.isAlive()) {
			isRun = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public Bitmap[] getBm_bg() {
		return bm_bg;
	}

	public void setBm_bg(Bitmap[] bm_bg) {
		this.bm_bg = bm_bg;
	}

	/**
	 * Builds the tile for the internal storage path from Config.getSDPath and appends it to
	 * Config.tank_list, focused and centered as if it were the only disk.
	 */
	public void getList() {
		L.Debug("getList() size:" + Config.tank_list.size());
		// 主目录
		String path = Config.getSDPath();
		String[] ss = path.split("/");
		String id = ss[ss.length - 1];

		// The cached contents for the internal storage, keyed by the last segment of its path, are
		// cleared so they are read again.
		if (Config.disk_Map.get(id) != null) {
			Config.disk_Map.get(id).clear();
		}
		Disk disk = new Disk();
		Bitmap bm = ImageCache.load("u_bg.png");
		Bitmap bm_icon = ImageCache.load("l_icon.png");

		L.Debug("getList() path:" + path);
		// disk info
		String info = Config.getDiskInfo(path);

		// getDiskInfo is expected to return "available-total". The two parts are joined into the
		// label, and toSecond later splits the label on the same joining text to get them back.
		String[] ss1 = info.split("-");

		String strInfo = ss1[0] + "可用" + "/共" + ss1[1];

		disk.setTank_info(info);
		disk.setInfo(strInfo);
		disk.setIcon(bm_icon);

		disk.setBm(bm);
		disk.setPath(path);
		// With a 420x300 frame and a 400x280 tile, p_dx is 10 and p_dy is 11. The extra 1 matches
		// the frame being drawn at bg_y0 + 1 in drawFocus2.
		p_dx = (bm_focus.getWidth() - bm_bg0.getWidth()) / 2;
		p_dy = (bm_focus.getHeight() - bm_bg0.getHeight()) / 2 + 1;
		focus_left = (Config.width - bm_focus.getWidth()) / 2;
		disk.setX(focus_left + p_dx);
		disk.setY(bg_y0 + p_dy);
		disk.setFocus(true);

		Config.tank_list.add(disk);
	}

	// 不通过getSDPath方法判断usb或sdcard 目录，通过命令直接获取所有可检测状态的目录....
	public static String GetAllSDPath() {
		// Collects mount points into one string, each followed by ';', e.g.
		// "/mnt/usb/sda1;/mnt/usb/sdb1;". It returns an empty string when nothing is found.
		String strDiskPath = "";
		String strLine = "";
		String[] str;
		BufferedReader bufferReader;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader;
		try {
			// Runs the mount command and reads its output line by line.
			Process process = Runtime.getRuntime().exec("mount");
			inputStream = process.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			bufferReader = new BufferedReader(inputStreamReader);
			while ((strLine = bufferReader.readLine()) != null) {
				// A line containing any of these words is skipped outright, before the fat test.
				if (strLine.contains("secure") || strLine.contains("asec")
						|| strLine.contains("asec")
						|| strLine.contains("legacy")
						|| strLine.contains("shell")
						|| strLine.contains("private") // 6.0获取到的是fusefiles
						|| strLine.contains("obb") || strLine.contains("media")
						|| strLine.contains("smb") || strLine.contains("smb")
						|| strLine.contains("Boot0loader")
						|| strLine.contains("Reserve")
						|| strLine.contains("on")) { // 过滤兼容选项
					continue;
				}

				// Among the remaining lines, one that names fat yields its second space-separated
				// field as the path. The contains check keeps the same path from being added
				// twice.
				if (strLine.contains("fat")) {
					str = strLine.split(" ");
					if (str != null && str.length > 1) {
						if (!strDiskPath.contains(str[1])) {
							strDiskPath = strDiskPath.concat(str[1] + ";");
						}
					}
				}
			}
			bufferReader.close();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mount 未找到时，改用 UsbHelper 获取 USB 路径
		if (strDiskPath.equals("")) {
			List<String> arPath;
			// Each path from UsbHelper gets the same ';' ending, so getTankList splits either
			// source alike.
			arPath = UsbHelper.getUsbDrivePath(MainActivity.getInstance());
			// 设备没有列出任何卷时为 null
			if (arPath != null) {
				for (String strPath : arPath) {
					strDiskPath = strDiskPath + strPath + ";";
				}
			}
		}
		return strDiskPath;
	}

	@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("NewApi")
	public void getTankList(String tankPath) {
		// An empty result from GetAllSDPath adds no disks, leaving only the internal one.
		if (tankPath == null || tankPath.isEmpty() || tankPath.equals("")) {
			return;
		}

		String[] ss = tankPath.split(";");
		for (int i = 0; i < ss.length; i++) {
			// Segments are trimmed and blank ones skipped, e.g. "a; ;b;" gives a and b.
			String path = ss[i].trim();

			if (path != null && !path.isEmpty() && !path.equals("")) {
				Disk mDisk = new Disk();
				Bitmap bm = ImageCache.load("u_bg.png");
				Bitmap bm_icon = ImageCache.load("l_icon.png");

				L.Debug("getList() path:" + path);
				// disk info
				String info = Config.getDiskInfo(path);

				String[] ss1 = info.split("-");
				String strInfo = ss1[0] + "可用" + "/共" + ss1[1];

				String[] ssDk = path.split("/");
				// The last path segment becomes the name drawn on the tile; the internal disk
				// built by getList gets no name.
				String name = ssDk[ssDk.length - 1];

				mDisk.setTank_info(info);
				mDisk.setInfo(strInfo);
				mDisk.setIcon(bm_icon);
				mDisk.setBm(bm);
				mDisk.setPath(path);
				mDisk.setName(name);

				p_dx = (bm_focus.getWidth() - bm_bg0.getWidth()) / 2;
				p_dy = (bm_focus.getHeight() - bm_bg0.getHeight()) / 2 + 1;
				focus_left = (Config.width - bm_focus.getWidth()) / 2;
				mDisk.setX(focus_left + p_dx);
				mDisk.setY(bg_y0 + p_dy);
				mDisk.setFocus(true);
				// A volume is added only if no listed disk ends in the same last segment.
				if (!isHaveDk(mDisk)) {
					Config.tank_list.add(mDisk);
				}
			}
		}
	}

	/**
	 * Compares only the last path segments, so /mnt/a/sda1 and /storage/sda1 count as the same
	 * disk. Every entry is checked, and the result is true if any matched.
	 */
	public static boolean isHaveDk(Disk mDisk) {
		boolean isHaveAdd = false;
		for (int i = 0; i < Config.tank_list.size(); i++) {
			String[] ss1 = Config.tank_list.get(i).getPath().split("/");
			String sDiskPath = ss1[ss1.length - 1];
			String[] ss2 = mDisk.getPath().split("/");
			String sCurDiskPath = ss2[ss2.length - 1];
			if (sCurDiskPath.equals(sDiskPath)) {
				isHaveAdd = true;
			}
		}
		return isHaveAdd;
	}

	/**
	 * Lays out every disk in one row from scratch, resets focus to index 0 and leaves focus_left
	 * at the first slot, so the frame and cur_num agree again.
	 */
	public void setPos() {
		cur_num = 0;
		int len = Config.tank_list.size();
		for (int i = 0; i < len; i++) {
			Disk t = Config.tank_list.get(i);
			if (len == 1) {
				focus_left = (Config.width - bm_focus.getWidth()) / 2;
				t.setX(focus_left + p_dx);
				t.setY(bg_y0 + p_dy);
			} else if (len == 2) {
				focus_left = (Config.width - bm_focus.getWidth()) / 2 / 2 + 100;
				if (i == 0) {
					t.setX(focus_left + p_dx);
					t.setY(bg_y0 + p_dy);
				} else {
					// Each later disk is placed focus_d to the right of the one before it, so the
					// list must be walked in order.
					t.setX(Config.tank_list.get(i - 1).getX() + focus_d);
					t.setY(bg_y0 + p_dy);
				}
			} else {
				// The first slot depends on the count and each later item sits focus_d (500) to
				// the right. With width 1920 and a 420-wide frame, the first slot is 750 for one
				// disk, 475 for two and 187 for three or more.
				focus_left = (Config.width - bm_focus.getWidth()) / 4 / 2;
				if (i == 0) {
					t.setX(focus_left + p_dx);
					t.setY(bg_y0 + p_dy);
				} else {
					t.setX(Config.tank_list.get(i - 1).getX() + focus_d);
					t.setY(bg_y0 + p_dy);
				}
			}

		}
		setFocus();
	}

	// 新加入一个U盘
	public void addItem(Disk disk) {
		// Reads the last disk's x, so the list must already hold at least one disk. With three or
		// more disks the new one is refused and a message is shown. The x and y set here are
		// overwritten by setPos, which also moves focus back to the first disk.
		int len = Config.tank_list.size();

		if (len < 3) {
			disk.setX(Config.tank_list.get(len - 1).getX() + focus_d);
			disk.setY(bg_y0);

			Config.tank_list.add(disk);
			setPos();
		} else {
			L.show(MainActivity.getInstance(), "最多支持两个USB设备", 1);
		}
	}

	// 删除一个U盘----内置盘不能删除
	public void delItem2(int index) {
		L.Debug("delItem2 index:" + index);
		Disk disk = Config.tank_list.get(index);
		// The internal storage disk is never removed.
		if (disk.getPath().equals(Config.getSDPath())) {
			return;
		}
		Config.tank_list.remove(index);
		// After removal, the first view's handler gets message 36 carrying the removed path.
		// setPos then lays out the row again with focus on index 0.
		Handler handler = ManagerView.getInstance().getFirstView().getHandler();
		Message msg = new Message();
		msg.obj = disk.getPath();
		msg.what = 36;
		handler.sendMessage(msg);

		setPos();
	}

	/**
	 * Blocks the calling thread for the given milliseconds, then uses postInvalidate, since
	 * callers run off the UI thread.
	 */
	public void refresh(long time) {
		try {
			Thread.sleep(time);
			this.postInvalidate();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The draw filter turns on anti-aliasing and bitmap filtering for the stretched bitmaps.
		canvas.setDrawFilter(pfd);
		drawDisk2(canvas);
	}

	/**
	 * Polls every 80 ms until isRun is false. Each pass acts on at most one key, checked in the
	 * order up, down, left, right, center or enter, then back.
	 */
	@Override
	public synchronized void run() {
		setPos();
		while (isRun) {
			updateKey();
			updatePointer();

			if (isKeyPressed(1L << 36)) {
				L.Debug("K_KEYCODE_DPAD_UP");
				if (isOnRemote) {
					updateUp();
				}
			} else if (isKeyPressed(1L << 37)) {
				L.Debug("K_KEYCODE_DPAD_DOWN");
				if (isOnRemote) {
					updateDown();
				}
			} else if (isKeyPressed(1L << 38)) {
				L.Debug("K_KEYCODE_DPAD_LEFT");
				updateLeft();
			} else if (isKeyPressed(1L << 39)) {
				L.Debug("K_KEYCODE_DPAD_RIGHT");
				updateRight();
			} else if (isKeyPressed(1L << 40)
					|| isKeyPressed(1L << 55)) {
				// Enter maps to bit 55 and is treated the same as d-pad center.
				L.Debug("K_KEYCODE_DPAD_CENTER");
				updateOk();
			} else if (isKeyPressed(1L << 46)) {
				L.Debug("K_KEYCODE_BACK");
				// Back clears the internal storage cache entry, as getList does, and closes the
				// activity.
				String path = Config.getSDPath();
				String[] ss = path.split("/");
				String id = ss[ss.length - 1];

				if (Config.disk_Map.get(id) != null) {
					Config.disk_Map.get(id).clear();
				}
				MainActivity.getInstance().finish();

			}

			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public void updatePointer() {
		// 更新Pointer状态
		for (int i = 0; i < Config.tank_list.size(); i++) {
			Disk t = Config.tank_list.get(i);

		}
	}

	public void updateUp() {
		// If the focused disk's remote flag is set, up only clears it. Otherwise up removes the
		// focused disk through delItem2, which does nothing for internal storage.
		Disk chose = Config.tank_list.get(cur_num);
		if (chose.isRemote()) {
			chose.setRemote(false);
			refresh(210);
		} else {
			delItem2(cur_num);
			setFocus();
		}
	}

	public void updateOk() {
		// Only a disk whose remote flag is clear can be opened. Message 1 goes to
		// Config.pd_handler, the disk is read, isLoading is set and the second screen is shown.
		if (!Config.tank_list.get(cur_num).isRemote()) {
			String path = Config.tank_list.get(cur_num).getPath();
			Message msg = new Message();
			msg.what = 1;
			Config.pd_handler.sendMessage(msg);
			Config.readUsb(path);
			Config.isLoading = true;
			toSecond(path);
		}
	}

	public void clearRemote() {
		L.Debug("clearRemote cur_num:" + cur_num);
		Config.tank_list.get(cur_num).setRemote(false);
		refresh(10);
	}

	public void toSecond(String path) {
		Config.disk_path = path;

		// Splits the label built in getList, e.g. "3G可用/共8G" into "3G" and "8G".
		String[] ss = Config.tank_list.get(cur_num).getInfo().split("可用/共");
		Config.availsd_usb_size = ss[0];
		Config.usb_size = ss[1];
		// The screen switch is posted to the UI thread, since this is reached from the worker
		// thread.
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SecondView second = ManagerView.getInstance().getSecondView();
				second.setNum(cur_num);
				final View v = second.getView();
				Message msg = new Message();
				// Message 56 goes to the second view's handler before the activity switches to
				// that view as screen 2.
				msg.what = 56;
				ManagerView.getInstance().getSecondView().getHandler()
						.sendMessage(msg);
				MainActivity.getInstance().setCurScreen(v, 2);
			}
		});

	}

	public void updateDown() {
	}

	public void updateLeft() {
		clearRemote();
		// At the first disk, or with a single disk, left only refocuses index 0 and the frame
		// stays put.
		if (cur_num <= 0 || Config.tank_list.size() == 1) {
			cur_num = 0;
			setFocus();
			return;
		}
		cur_num--;
		// The frame moves by focus_d, the same spacing setPos gives the items, so it stays over
		// cur_num.
		focus_left -= focus_d;
		setFocus();
	}

	public void updateRight() {
		clearRemote();
		int len = Config.tank_list.size() - 1;
		// At the last disk, or with a single disk, right keeps cur_num on the last index and
		// returns without refocusing. For example, with three disks and cur_num 2 nothing moves.
		if (cur_num >= len || Config.tank_list.size() == 1) {
			cur_num = len;
			return;
		}
		cur_num++;
		focus_left += focus_d;
		setFocus();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Hiding the window clears isRun, so the worker loop ends after its current pass; a later
		// key press restarts it through StartThread.
		if (visibility == View.VISIBLE) {
			isRun = true;
			this.requestFocus();
			this.setFocusable(true);
		} else {
			isRun = false;
		}
	}

	public void drawDisk2(Canvas canvas) {
		for (int i = 0; i < Config.tank_list.size(); i++) {
			Disk t = Config.tank_list.get(i);
			// The frame is drawn before the focused disk's tile, so the tile lies over it. No
			// frame is drawn while the remote flag is set.
			if (t.isFocus() && !t.isRemote()) {
				drawFocus2(canvas);
			}
			drawItem(canvas, t);
		}

	}

	@Override
	public void clearFocus() {
		// Also clears every disk's remote flag, so each setFocus call drops it too.
		for (int i = 0; i < Config.tank_list.size(); i++) {
			Disk t = Config.tank_list.get(i);
			t.setFocus(false);
			t.setRemote(false);
		}

	}

	// 设置新焦点
	public void setFocus() {
		clearFocus();
		Config.tank_list.get(cur_num).setFocus(true);
		refresh(10);
	}

	// 绘制磁盘项：背景、图标、名称和容量信息
	public void drawItem(Canvas canvas, Disk disk) {
		// Positions are design units scaled at draw time, and each bitmap is stretched into its
		// scaled rectangle.
		Bitmap bm_item = disk.getBm();
		int w = bm_item.getWidth();
		int h = bm_item.getHeight();

		int x = disk.getX();
		int y = disk.getY();

		int left = Config.scaleX(x);
		int top = Config.scaleY(y);
		int right = Config.scaleX(x + w);
		int bottom = Config.scaleY(y + h);

		canvas.drawBitmap(bm_item, null, new Rect(left, top, right, bottom),
				paint);

		Bitmap bm_icon = disk.getIcon();
		int icon_w = bm_icon.getWidth();
		int icon_h = bm_icon.getHeight();

		// The icon is centered across the tile and raised 65 units above its vertical center.
		int iconx = disk.getX() + (w - icon_w) / 2;
		int icony = disk.getY() + (h - icon_h) / 2 - 65;

		int iconleft = Config.scaleX(iconx);
		int icontop = Config.scaleY(icony);
		int iconright = Config.scaleX(iconx + icon_w);
		int iconbottom = Config.scaleY(icony + icon_h);
		canvas.drawBitmap(bm_icon, null, new Rect(iconleft, icontop, iconright,
				iconbottom), paint);

		paint.setTextSize(Config.scaleY(50));
		canvas.drawText(disk.getName(), Config.scaleX(x + 40),
				Config.scaleY(y + h * 7 / 8), paint);

		// The info line sits below the name by the name's height, measured at the smaller text
		// size, plus 20.
		Rect rect = new Rect();
		paint.setTextSize(Config.scaleY(25));
		paint.getTextBounds(disk.getName(), 0, disk.getName().length(), rect);
		int textHeight = rect.height();
		canvas.drawText(disk.getInfo(), Config.scaleX(x + 40),
				Config.scaleY(y + h * 7 / 8 + (textHeight + 20)), paint);
	}

	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void drawFocus2(Canvas canvas) {
		// The frame is drawn at focus_left and bg_y0 + 1, not at the focused disk's x.
		int w = bm_focus.getWidth();
		int h = bm_focus.getHeight();
		int read_x = focus_left;
		int read_y = bg_y0 + 1;
		int left = Config.scaleX(read_x);
		int top = Config.scaleY(read_y);
		int right = Config.scaleX(read_x + w);
		int bottom = Config.scaleY(read_y + h);
		Rect rect = new Rect(left, top, right, bottom);
		canvas.drawBitmap(bm_focus, null, rect, paint);

		// The loading spinner is moved to the frame's scaled left and top plus half the frame
		// bitmap's size.
		iv_loading.setX(Config.scaleX(read_x) + w / 2);
		iv_loading.setY(Config.scaleY(read_y) + h / 2);
		iv_loading.invalidate();

		// 绘制提示
		if (!Config.tank_list.get(cur_num).getPath()
				.equals(Config.getSDPath())) {
			// Drawn only when the focused disk is not internal storage: the hint bitmap sits 25
			// units right of the frame's left and 13 above its top.
			int dx = 25;
			int dy = -13;
			int read_x1 = focus_left + dx;
			int read_y1 = (bg_y0 + dy);
			int left1 = Config.scaleX(read_x1);
			int top1 = Config.scaleY(read_y1);
			int right1 = Config.scaleX(read_x1 + bm_info.getWidth());
			int bottom1 = Config.scaleY(read_y1 + bm_info.getHeight());
			Rect rect1 = new Rect(left1, top1, right1, bottom1);
			canvas.drawBitmap(bm_info, null, rect1, paint);
		}
	}

	// 遥控按键处理
	public void logicKeyPressed(int keyCode) {
		// curKeyPressed is changed under the class lock because updateKey reads and clears it on
		// the worker thread. A key pressed twice between passes still counts once.
		long lk = getLogicKeyByKeyCode(keyCode);
		synchronized (ViewTank.class) {
			curKeyPressed |= lk;
		}
		curKeyState |= lk;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the activity first, the worker thread is restarted if it has ended,
		// and the event is always consumed.
		BaseActivity.getInstance().onKeyDown(keyCode);

		StartThread();
		logicKeyPressed(keyCode);
		return true;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The loop only looks at presses, so these release and state bits do not change what it
		// does.
		long lk = getLogicKeyByKeyCode(keyCode);
		curKeyReleased |= lk;
		curKeyState &= ~lk;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press is handled. Each tile is hit-tested in scaled coordinates with the u_bg
		// size, using strict bounds, so a touch exactly on an edge misses.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			L.Debug("onTouchEvent");
			for (int i = 0; i < Config.tank_list.size(); i++) {
				Disk t = Config.tank_list
						.get(i);
				int tx = t.getX();
				int ty = t.getY();
				L.Debug("onTouchEvent:" + i);
				if (x < Config.scaleX(tx + usb_w) && x > Config.scaleX(tx)
						&& y < Config.scaleY(ty + usb_h)
						&& y > Config.scaleY(ty)) {
					clearFocus();
					// The frame moves by the index difference times focus_d; e.g. from disk 0 to
					// disk 2 it moves 1000 to the right. The disk is then opened as with OK.
					focus_left += (i - cur_num) * focus_d;
					cur_num = i;
					L.Debug("onTouchEvent: run ok");
					t.setFocus(true);
					this.invalidate();
					updateOk();
					return true;
				}
			}
		}
		return true;
	}

	public void updateKey() {
		synchronized (ViewTank.class) {
			// Copying and clearing curKeyPressed together under the lock means a press that
			// arrives during a pass is kept for the next one.
			keyPressed = curKeyPressed;
			curKeyPressed = 0;
		}
		curKeyReleased = 0;
		curPointerX = -1;
		curPointerY = -1;
	}

	public boolean isKeyPressed(long lk) {
		return (lk & keyPressed) != 0;
	}

	// 按键映射：每个按键对应一个位
	public long getLogicKeyByKeyCode(int keyCode) {
		// Digits take bits 0 to 9, letters 10 to 35 and the five d-pad keys 36 to 40. For example,
		// KEYCODE_DPAD_LEFT is two past KEYCODE_DPAD_UP, giving 1L << 38, which run reads as left.
		long lk = 0;
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			lk = 1L << (keyCode - KeyEvent.KEYCODE_0);
		} else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			lk = (1L << 10) << (keyCode - KeyEvent.KEYCODE_A);
		} else if (keyCode >= KeyEvent.KEYCODE_DPAD_UP
				&& keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
			lk = (1L << 36) << (keyCode - KeyEvent.KEYCODE_DPAD_UP);
		} else {
			// Other listed keys get fixed bits from 41 to 58; any unlisted key maps to 0 and is
			// never seen as pressed.
			switch (keyCode) {
			case KeyEvent.KEYCODE_STAR:
				return 1L << 41;
			case KeyEvent.KEYCODE_POUND:
				return 1L << 42;
			case KeyEvent.KEYCODE_SOFT_LEFT:
				return 1L << 43;
			case KeyEvent.KEYCODE_SOFT_RIGHT:
				return 1L << 44;
			case KeyEvent.KEYCODE_HOME:
				return 1L << 45;
			case KeyEvent.KEYCODE_BACK:
				return 1L << 46;
			case KeyEvent.KEYCODE_CALL:
				return 1L << 47;
			case KeyEvent.KEYCODE_ENDCALL:
				return 1L << 48;
			case KeyEvent.KEYCODE_VOLUME_UP:
				return 1L << 49;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return 1L << 50;
			case KeyEvent.KEYCODE_POWER:
				return 1L << 51;
			case KeyEvent.KEYCODE_CAMERA:
				return 1L << 52;
			case KeyEvent.KEYCODE_CLEAR:
				return 1L << 53;
			case KeyEvent.KEYCODE_TAB:
				return 1L << 54;
			case KeyEvent.KEYCODE_ENTER:
				return 1L << 55;
			case KeyEvent.KEYCODE_SPACE:
				return 1L << 56;
			case KeyEvent.KEYCODE_DEL:
				return 1L << 57;
			case KeyEvent.KEYCODE_MENU:
				return 1L << 58;
			default:
				return 0;
			}
		}

		return lk;
	}
}
