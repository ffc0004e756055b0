/*
 * Builds the disk summary screen and keeps its counts current: a header MessageView, five
 * clickable DiskItem tiles (all files, packages, video, pictures, music), a usage bar and
 * used/total labels, all in a RelativeLayout that getView creates once. Scanning runs through
 * second_hdr: message 56 starts scan_run on a new thread, which walks Config.disk_path only when
 * Config.disk_Map has no non-empty list under its last path segment, then sends 52. On 52 the
 * handler refreshes the header, ThirdView's top-level listing and the four Config category lists,
 * posts dis_run and sends 57, whose refresh_run writes the per-tile counts. getUsbInfo does the
 * same scan and rebuild synchronously for UsbStartService.path.
 */
package com.tv.filemanager.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.R;
import com.tv.filemanager.bean.DiskBean;
import com.tv.filemanager.bean.FileBean;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.Factory;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.MultiMediaType;
import com.tv.filemanager.tools.UsbStartService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Call getView before any message reaches getHandler(), because allUpdate and RefreshItem use
 * messageView, the labels, bar and the tiles that getView creates; then send 56 to start a scan.
 */
public class SecondView {
	/**
	 * Read only by allUpdate: 0 gives the fixed local-disk title, and any other value shows the
	 * last path segment of Config.disk_path.
	 */
	private int num;
	/**
	 * Set on the first getView call; once it is non-null, later calls skip the build and only
	 * refresh the all-files tile.
	 */
	private RelativeLayout view;
	private final int all_x, all_y;
	private final int apk_x, apk_y;
	private int apk_w, apk_h;
	private final int video_x, video_y;
	private final int video_h;
	private final int pic_x, pic_y;
	private final int music_x, music_y;
	private final int availmemory_x, availmemory_y, availmemory_w;
	private int all_w, all_h;
	private final int tools_size_x;
	private final int tools_size_y;
	private final int bar_x;
	private final int bar_y;
	private DiskItem di_all, di_apk, di_video, di_pic, di_music;
	private MessageView messageView;
	/**
	 * One classifier shared by every scan and category loop in this class.
	 */
	private MultiMediaType fileType;
	/**
	 * Flat list of every non-directory file found under the current disk, taken from
	 * Config.disk_Map under the disk's last path segment.
	 */
	private List<File> all_list;
	/**
	 * Index of the tile last clicked: 0 all files, 1 packages, 2 video, 3 pictures, 4 music, as
	 * set by the click listeners in getView.
	 */
	private int focusCur;
	private Context context;
	private TextView used_memory;
	private TextView all_memory;
	private BarProgressView bar;

	{
		// Layout is fixed at construction from Config.width and Config.height. For 1920x1080,
		// all_x = 240, all_y = 216 + 25 = 241, availmemory_y = 6480/7 - 30 = 925 - 30 = 895,
		// tools_size_x = 240 + 1060 = 1300 and bar_y = 935.
		all_x = Config.width / 8;
		all_y = Config.height / 5 + 25;
		availmemory_x = all_x + 40;
		availmemory_y = Config.height * 6 / 7 - 30;
		availmemory_w = Config.width;

		tools_size_x = all_x + 1410 - 350;
		tools_size_y = availmemory_y;
		bar_x = availmemory_x;
		bar_y = tools_size_y + 40;
	}

	{
		// This block must stay after the one above, because initializers run in source order and
		// apk_x reads all_x. For 1920x1080, apk_x = 240 + 460 = 700, video_x = 700 + 496 = 1196
		// and pic_y = 241 + 338 - 25 = 554, so the lower small tiles overlap the upper row by 25
		// px.
		all_w = 460;
		all_h = 650;
		apk_x = all_x + all_w + 0;
		apk_y = all_y;
		apk_w = 496;
		apk_h = 338;
		video_x = apk_x + apk_w + 0;
		video_y = apk_y;
		video_h = apk_h;
		pic_x = apk_x;
		pic_y = video_y + video_h - 25;
		music_x = video_x;
		music_y = pic_y;
	}

	public View getView() {
		// Only the first call builds the views; the else branch reuses them and refreshes just the
		// all-files tile from the current Config sizes.
		if (view == null) {
			context = MainActivity.getInstance();
			view = new RelativeLayout(context);
			messageView = new MessageView(context);
			view.addView(messageView,
					Factory.createRelativeLayoutParams(0, 0, Config.width, -1));

			// all usb info
			DiskBean bean_all = new DiskBean();
			bean_all.setDisk("全部文件");
			bean_all.setBg("u_bg.png");
			bean_all.setFocus_bg("bg_light.png");
			bean_all.setBg("u_bg2.png");
			bean_all.setSize(Config.usb_size);
			bean_all.setAvail_size(Config.availsd_usb_size);
			di_all = new DiskItem(context, bean_all);
			di_all.setBg_dx((int) (20 * 1.15f));
			di_all.setBg_dy((int) (27 * 1.2f));
			di_all.setFocus(true);
			di_all.setIcon_x((int) (30 * 1.17f));
			di_all.setIcon_w(244);
			di_all.setIcon_h(225);
			di_all.setVisibility(View.VISIBLE);
			di_all.setName_dy(50);
			di_all.setName_x(0.3);
			di_all.setName_y(0.7);
			di_all.setInfo_x(0.16);
			di_all.setInfo_y(0.9);
			di_all.invalidate();
			// Every tile listener takes the same steps: clear focus everywhere, focus itself,
			// store its index, redraw, then call the main screen's ok(), so focusCur already holds
			// the new index when ok() runs.
			di_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskItem item = (DiskItem) v;
					delFocus();
					item.setFocus(true);
					setFocusCur(0);
					item.invalidate();
					ManagerView.getInstance().getMainScreen().ok();
				}
			});
			view.addView(di_all, Factory.createRelativeLayoutParams(all_x,
					all_y, all_w, all_h));

			// apk info
			DiskBean bean_apk = new DiskBean();
			bean_apk.setDisk("安装包");
			bean_apk.setBg("apk_bg.png");
			bean_apk.setFocus_bg("bg_light_small.png");
			di_apk = new DiskItem(context, bean_apk);
			di_apk.setFocus(false);
			di_apk.setInfo("");
			di_apk.setIcon_h(146);
			di_apk.setIcon_w(145);
			di_apk.setName_x(0.56);
			di_apk.setName_y(0.45);
			di_apk.setInfo_x(0.56);
			di_apk.setInfo_y(0.6);
			di_apk.setVisibility(View.VISIBLE);
			di_apk.invalidate();
			di_apk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskItem item = (DiskItem) v;
					delFocus();
					item.setFocus(true);
					setFocusCur(1);
					item.invalidate();
					ManagerView.getInstance().getMainScreen().ok();
				}
			});
			view.addView(di_apk, Factory.createRelativeLayoutParams(apk_x,
					apk_y, apk_w, apk_h));

			// video info
			DiskBean bean_video = new DiskBean();
			bean_video.setDisk("视频");
			bean_video.setBg("video_bg.png");
			bean_video.setFocus_bg("bg_light_small.png");
			di_video = new DiskItem(context, bean_video);
			di_video.setFocus(false);
			di_video.setInfo("");
			di_video.setVisibility(View.VISIBLE);
			di_video.invalidate();
			di_video.setIcon_w(157);
			di_video.setIcon_h(149);
			di_video.setName_x(0.56);
			di_video.setName_y(0.45);
			di_video.setInfo_x(0.56);
			di_video.setInfo_y(0.6);
			di_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskItem item = (DiskItem) v;
					delFocus();
					item.setFocus(true);
					setFocusCur(2);
					item.invalidate();
					ManagerView.getInstance().getMainScreen().ok();
				}
			});
			// The video, picture and music tiles reuse the package tile's apk_w by apk_h size.
			view.addView(di_video, Factory.createRelativeLayoutParams(
					video_x, video_y, apk_w, apk_h));

			// picture info
			DiskBean bean_pic = new DiskBean();
			bean_pic.setDisk("图片");
			bean_pic.setBg("pic_bg.png");
			bean_pic.setFocus_bg("bg_light_small.png");
			di_pic = new DiskItem(context, bean_pic);
			di_pic.setFocus(false);
			di_pic.setInfo("");
			di_pic.setIcon_h(142);
			di_pic.setIcon_w(131);
			di_pic.setName_x(0.56);
			di_pic.setName_y(0.45);
			di_pic.setInfo_x(0.56);
			di_pic.setInfo_y(0.6);
			di_pic.setVisibility(View.VISIBLE);
			di_pic.invalidate();
			di_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskItem item = (DiskItem) v;
					delFocus();
					item.setFocus(true);
					setFocusCur(3);
					item.invalidate();
					ManagerView.getInstance().getMainScreen().ok();
				}
			});
			view.addView(di_pic,
					Factory.createRelativeLayoutParams(pic_x, pic_y, apk_w,
							apk_h));

			// music info
			DiskBean bean_music = new DiskBean();
			bean_music.setDisk("音乐");
			bean_music.setBg("music_bg.png");
			bean_music.setFocus_bg("bg_light_small.png");
			di_music = new DiskItem(context, bean_music);
			di_music.setFocus(false);
			di_music.setInfo("");
			di_music.setIcon_w(93);
			di_music.setIcon_h(133);
			di_music.setName_x(0.56);
			di_music.setName_y(0.45);
			di_music.setInfo_x(0.56);
			di_music.setInfo_y(0.6);
			di_music.setVisibility(View.VISIBLE);
			di_music.invalidate();
			di_music.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskItem item = (DiskItem) v;
					delFocus();
					item.setFocus(true);
					setFocusCur(4);
					item.invalidate();
					ManagerView.getInstance().getMainScreen().ok();
				}
			});
			view.addView(di_music, Factory.createRelativeLayoutParams(
					music_x, music_y, apk_w, apk_h));
			// disk usage bar
			bar = new BarProgressView(context);
			// The bar is 1404 px wide at bar_x, placed 40 px below the row of memory labels.
			bar.setLayoutParams(Factory.createRelativeLayoutParams(bar_x, bar_y,
					1404, 25));
			bar.setbackbg(R.drawable.bar, R.drawable.bar2);
			bar.setup(context);
			view.addView(bar);

			used_memory = new TextView(context);
			used_memory.setTextSize(Config.scaleTextSize(22));
			used_memory.setTextColor(Color.WHITE);
			used_memory.setLayoutParams(Factory.createRelativeLayoutParams(
					availmemory_x, availmemory_y, availmemory_w, 50));

			view.addView(used_memory);
			all_memory = new TextView(context);
			all_memory.setTextSize(Config.scaleTextSize(22));
			all_memory.setTextColor(Color.WHITE);
			// With right gravity in a 300 px box starting at tools_size_x, the total label's text
			// ends at tools_size_x + 300.
			all_memory.setLayoutParams(Factory.createRelativeLayoutParams(
					tools_size_x, tools_size_y, 300, 50));
			all_memory.setGravity(Gravity.RIGHT);
			view.addView(all_memory);
		} else {
			// On reuse only the all-files tile is refreshed here; the four category tiles get
			// their text from RefreshItem.
			DiskBean bean_all = di_all.getBean();
			bean_all.setBg("u_bg2.png");
			bean_all.setSize(Config.usb_size);
			bean_all.setAvail_size(Config.availsd_usb_size);
			String availsd_usb_size = Config.availsd_usb_size + "可用" + "/共"
					+ Config.usb_size;
			di_all.setBean(bean_all);
			di_all.setInfo(availsd_usb_size);
			di_all.invalidate();
		}
		// Cleared on both paths, whether the views were just built or only refreshed.
		Config.isLoading = false;
		return view;
	}

	public SecondView() {
		super();
		// Starts at 0 to match the all-files tile, which getView creates already focused.
		focusCur = 0;
		fileType = new MultiMediaType();
	}

	/**
	 * Depth-first walk that appends every non-directory under dir to filesList and also appends
	 * matches to the Config category lists without clearing them, so callers clear those lists
	 * first when they need a fresh result. A directory is entered only when its length() is
	 * positive and listFiles returns non-null; otherwise its contents are skipped. A file that
	 * passes several checks is added to each matching list.
	 */
	public void getAllFiles(File dir, List<File> filesList) {
		if (dir.isDirectory()) {
			if (dir.length() > 0) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						getAllFiles(file, filesList);
					}
				}
			}
		} else {
			if (dir != null) {
				filesList.add(dir);
				if (fileType.isImageFile(dir)) {
					FileBean fileBean = new FileBean();
					fileBean.setFile(dir);
					fileBean.setName(dir.getName());
					Config.pic_list.add(fileBean);
				}
				if (fileType.isApkFile(dir)) {
					FileBean fileBean = new FileBean();
					fileBean.setFile(dir);
					fileBean.setName(dir.getName());
					Config.apk_list.add(fileBean);
				}
				fileType.getMediaFileType(dir.getPath());
				if (fileType.isAudioFile(dir)) {
					FileBean fileBean = new FileBean();
					fileBean.setFile(dir);
					fileBean.setName(dir.getName());
					Config.music_list.add(fileBean);
				}
				if (fileType.isVideoFile(dir)) {
					// Video files ending in .dat or .DAT stay out of video_list; getUsbInfo and
					// otherUpdate apply the same rule.
					if (!dir.getName().endsWith(".dat")
							&& !dir.getName().endsWith(".DAT")) {
						FileBean fileBean = new FileBean();
						fileBean.setFile(dir);
						fileBean.setName(dir.getName());
						Config.video_list.add(fileBean);
					}
				}
			}
		}
	}

	/**
	 * Runs the scan on the caller's thread for UsbStartService.path: it walks the disk only when
	 * no non-empty list is cached, then always rebuilds the ThirdView listing and the four
	 * category lists from all_list.
	 */
	public void getUsbInfo() {
		String path = UsbStartService.path;
		// The key is the last path segment, and split drops trailing empty strings, so
		// /storage/disk1/ and /storage/disk1 both give disk1. The length check covers a path that
		// splits into no segments.
		String[] split = path.split("/");
		String path_key = "";
		if (split.length > 0) {
			path_key = split[split.length - 1];
		}

		// An empty cached list counts as missing, so a disk with no files is scanned again on
		// every call.
		if (Config.disk_Map.get(path_key) == null
				|| Config.disk_Map.get(path_key).isEmpty()) {
			List<File> filesList = Collections
					.synchronizedList(new ArrayList<File>());
			getAllFiles(new File(path), filesList);
			Config.disk_Map.put(path_key, filesList);
		}
		all_list = Config.disk_Map.get(path_key);
		// Rebuilds ThirdView's top-level listing in three steps: clearListItem, then sortFile for
		// each direct child, then firstList.
		Config.all_first_list.clear();
		File[] files = new File(path).listFiles();
		ThirdView mThirdView = ManagerView.getInstance().getThirdView();
		mThirdView.clearListItem();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				mThirdView.sortFile(fileBean);
			}
		}
		mThirdView.firstList();
		// The category lists are cleared and rebuilt from all_list even after a fresh scan, so the
		// result is the same whether all_list came from the cache or from getAllFiles.
		Config.apk_list.clear();
		for (int i = 0; i < all_list.size(); i++) {
			File file = all_list.get(i);
			if (fileType.isApkFile(file)) {
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				Config.apk_list.add(fileBean);
			}
		}

		Config.video_list.clear();
		for (int i = 0; i < all_list.size(); i++) {
			File file = all_list.get(i);
			fileType.getMediaFileType(file.getAbsolutePath());
			if (fileType.isVideoFile(file)) {
				if (!file.getName().endsWith(".dat")
						&& !file.getName().endsWith(".DAT")) {
					FileBean fileBean = new FileBean();
					fileBean.setFile(file);
					fileBean.setName(file.getName());
					Config.video_list.add(fileBean);
				}
			}
		}

		Config.pic_list.clear();
		for (int i = 0; i < all_list.size(); i++) {
			File file = all_list.get(i);
			String filepath = file.getAbsolutePath();
			// Only this pass classifies by the int type returned from getMediaFileType, through
			// the isImageFile(int) overload; the other passes use the File overloads.
			int filetype = fileType.getMediaFileType(filepath);
			if (fileType.isImageFile(filetype)) {
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				Config.pic_list.add(fileBean);
			}
		}

		Config.music_list.clear();
		for (int i = 0; i < all_list.size(); i++) {
			File file = all_list.get(i);
			fileType.getMediaFileType(file.getAbsolutePath());
			if (fileType.isAudioFile(file)) {
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				Config.music_list.add(fileBean);
			}
		}

	}

	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that constructs
	 * SecondView, so its messages are handled on that thread.
	 */
	private Handler second_hdr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Moves the scan off this thread; scan_run reports back by sending 52.
			case 56:
				new Thread(scan_run).start();
				break;
			// All three steps go through this handler and so run in order: syncUpdate at once,
			// then dis_run, then the 57 message, which in turn queues refresh_run.
			case 52:
				syncUpdate();
				post(dis_run);
				Message mess = new Message();
				mess.what = 57;
				getHandler().sendMessage(mess);
				break;
			case 57:
				post(refresh_run);
				break;
			default:
				break;
			}

		}
	};
	private Runnable refresh_run = new Runnable() {
		@Override
		public void run() {
			allUpdate();
			RefreshItem();
		}
	};
	private Runnable dis_run = new Runnable() {
		@Override
		public void run() {
			// Sends what = 2 to Config.pd_handler, only after syncUpdate has applied the scan
			// results.
			Message msg = Config.pd_handler.obtainMessage();
			msg.what = 2;
			Config.pd_handler.sendMessage(msg);
		}
	};
	private Runnable scan_run = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread. The four Config lists are cleared only when a new scan is
			// needed, because getAllFiles appends to them; on a cache hit otherUpdate rebuilds
			// them in the 52 step.
			String[] split = Config.disk_path.split("/");
			String key = split[split.length - 1];
			if (Config.disk_Map.get(key) == null
					|| Config.disk_Map.get(key).isEmpty()) {
				Config.pic_list.clear();
				Config.apk_list.clear();
				Config.music_list.clear();
				Config.video_list.clear();
				List<File> filesList = Collections
						.synchronizedList(new ArrayList<File>());
				getAllFiles(new File(Config.disk_path), filesList);
				System.out.println("add apk special -- "
						+ Config.apk_list.size());
				Config.disk_Map.put(key, filesList);
			}
			// all_list is written here on the worker thread and read on the handler thread after
			// the 52 message is sent.
			all_list = Config.disk_Map.get(key);
			Message msg = new Message();
			msg.what = 52;
			getHandler().sendMessage(msg);
		}
	};

	public Handler getHandler() {
		return second_hdr;
	}

	/**
	 * Order matters here: allUpdate reloads all_list from Config.disk_Map before otherUpdate walks
	 * it, and otherUpdate needs all_list to be non-null.
	 */
	public void syncUpdate() {
		allUpdate();
		allFirstUpdate();
		otherUpdate();
	}

	/**
	 * Reloads all_list for Config.disk_path, then writes the header title and file count, the used
	 * and total labels after Config.readUsb, and the usage bar.
	 */
	public void allUpdate() {
		L.Debug("allUpdate :" + Config.disk_path);
		String[] split = Config.disk_path.split("/");
		String path_key = split[split.length - 1];
		all_list = Config.disk_Map.get(path_key);
		if (num == 0) {
			messageView.getShareMessageView().setTitle("本地磁盘");
		} else {
			messageView.getShareMessageView().setTitle(
					split[split.length - 1]);
		}
		if (all_list == null || all_list.size() == 0) {
			messageView.getShareMessageView().setSize("无文件");
		} else {
			messageView.getShareMessageView().setSize(
					"共" + all_list.size() + "个文件");
		}
		messageView.postInvalidate();
		Config.readUsb(Config.disk_path);
		used_memory.setText("已使用: " + Config.used_usb_size);
		used_memory.postInvalidate();
		all_memory.setText("共有: " + Config.usb_size);
		all_memory.postInvalidate();
		// Setting a zero disk_size to 1 prevents a division by zero, and bar_size is the used
		// share in percent. With disk_avail 30 and disk_size 120: 30 * 1000 = 30000, / 120 = 250,
		// / 10 = 25, so bar_size = 100 - 25 = 75. If disk_avail is larger than disk_size, the
		// result is negative and is clamped to 0.
		if (Config.disk_size == 0) {
			Config.disk_size = 1;
		}
		int bar_size = (int) (100 - ((Config.disk_avail * 1000)
				/ (Config.disk_size) / 10));
		if (bar_size <= 0) {
			bar_size = 0;
		}
		bar.setProgress(bar_size);
		bar.setMax(100);
	}

	/**
	 * Clears Config.all_first_list, then refills ThirdView from the direct children of
	 * Config.disk_path. When listFiles returns null it returns right after the clear, and
	 * ThirdView's items stay as they were.
	 */
	public void allFirstUpdate() {
		Config.all_first_list.clear();
		File[] files = new File(Config.disk_path).listFiles();
		if (files == null) {
			return;
		}

		ThirdView mThirdView = ManagerView.getInstance().getThirdView();
		L.Debug("allFirstUpdate thirdView:" + mThirdView);
		mThirdView.clearListItem();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			FileBean fileBean = new FileBean();
			fileBean.setFile(file);
			fileBean.setName(file.getName());
			mThirdView.sortFile(fileBean);
		}
		mThirdView.firstList();
	}

	/**
	 * Sets each category tile's text from the size of its Config list, or a no-items text when the
	 * list is null or empty. postInvalidate only queues the redraw, so this can run from any
	 * thread.
	 */
	public void RefreshItem() {
		if (Config.pic_list == null || Config.pic_list.size() == 0) {
			di_pic.setInfo("无图片");
		} else {
			di_pic.setInfo(Config.pic_list.size() + "张图片");
		}
		di_pic.postInvalidate();
		if (Config.apk_list == null || Config.apk_list.size() == 0) {
			di_apk.setInfo("无安装包");
		} else {
			di_apk.setInfo(Config.apk_list.size() + "个安装包");
		}
		di_apk.postInvalidate();
		if (Config.music_list == null || Config.music_list.size() == 0) {
			di_music.setInfo("无音乐");
		} else {
			di_music.setInfo(Config.music_list.size() + "首音乐");
		}
		di_music.postInvalidate();
		if (Config.video_list == null || Config.video_list.size() == 0) {
			di_video.setInfo("无视频");
		} else {
			di_video.setInfo(Config.video_list.size() + "个视频");
		}
		di_video.postInvalidate();
	}

	/**
	 * One pass over all_list rebuilds all four category lists, and a file that passes several
	 * checks lands in each matching list. all_list must be non-null.
	 */
	public void otherUpdate() {
		Config.pic_list.clear();
		Config.apk_list.clear();
		Config.music_list.clear();
		Config.video_list.clear();
		for (int i = 0; i < all_list.size(); i++) {
			File file = all_list.get(i);
			fileType.getMediaFileType(file.getAbsolutePath());
			if (fileType.isImageFile(file)) {
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				Config.pic_list.add(fileBean);
			}
			if (fileType.isApkFile(file)) {
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				Config.apk_list.add(fileBean);
			}
			if (fileType.isAudioFile(file)) {
				FileBean fileBean = new FileBean();
				fileBean.setFile(file);
				fileBean.setName(file.getName());
				Config.music_list.add(fileBean);
			}
			if (fileType.isVideoFile(file)) {
				if (!file.getName().endsWith(".dat")
						&& !file.getName().endsWith(".DAT")) {
					FileBean fileBean = new FileBean();
					fileBean.setFile(file);
					fileBean.setName(file.getName());
					Config.video_list.add(fileBean);
				}
			}
		}
	}

	public int getFocusCur() {
		return focusCur;
	}

	public void setFocusCur(int focusCur) {
		this.focusCur = focusCur;
	}

	public DiskItem getDi_all() {
		return di_all;
	}

	public DiskItem getDi_apk() {
		return di_apk;
	}

	public DiskItem getDi_video() {
		return di_video;
	}

	public DiskItem getDi_pic() {
		return di_pic;
	}

	public DiskItem getDi_music() {
		return di_music;
	}

	public MessageView getMessageView() {
		return messageView;
	}

	/**
	 * Clears focus on every tile. The tile null checks let this run before getView, but
	 * messageView is used without a check and must already exist.
	 */
	public void delFocus() {
		if (di_all != null) {
			di_all.setFocus(false);
			di_all.invalidate();
		}

		if (di_apk != null) {
			di_apk.setFocus(false);
			di_apk.invalidate();
		}
		if (di_video != null) {
			di_video.setFocus(false);
			di_video.invalidate();
		}
		if (di_pic != null) {
			di_pic.setFocus(false);
			di_pic.invalidate();
		}
		if (di_music != null) {
			di_music.setFocus(false);
			di_music.invalidate();
		}

		// The main message view, when it exists, also loses focusability.
		if (messageView.getMainMessageView() != null) {
			messageView.getMainMessageView().setFocusable(false);
			messageView.getMainMessageView().invalidate();
		}

	}

	/**
	 * Must be set before allUpdate runs, because it chooses the header title.
	 */
	public void setNum(int num) {
		this.num = num;
	}
}
