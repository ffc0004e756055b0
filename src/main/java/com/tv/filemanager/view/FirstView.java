/*
 * Builds and drives the first screen: one container holding a share header, a settings button, two
 * fixed disk tiles, the ViewTank list of storage devices and a loading spinner. getView4 creates
 * all of these on its first call; later calls only refocus the tank and restart its thread. The
 * handler acts on message codes: 32 and 33 arrange the two tiles, 35 and 36 add or remove a USB
 * device, and 54 and 55 show or hide the loading animation. The 32, 33, 54 and 55 branches use the
 * views directly, so getView4 must have run before those messages arrive. Adding and removing
 * devices both refresh the device count from Config.tank_list.
 */
package com.tv.filemanager.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.agreement.ui.AgreementManager;
import com.dalsaria.agreement.ui.util.ImageUtil;
import com.tv.filemanager.MainActivity;
import com.tv.filemanager.R;
import com.tv.filemanager.bean.Disk;
import com.tv.filemanager.bean.DiskBean;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.Factory;
import com.tv.filemanager.tools.ImageCache;
import com.tv.filemanager.tools.L;
import com.tv.filemanager.tools.UsbStartService;

/**
 * 内部存储分区和mnt/sdcard和主目录界面
 * @ PackageName:com.tv.filemanager.view
*/
public class FirstView  {
	/*Disk Item 1*/
	private DiskItem di_1;
	/*Disk Item 2*/
	private DiskItem di_2;
	/**磁柜界面*/
	private ViewTank tank;
	/** 页面需要分享操作的视图. */
	private ShareView shareView;
	/** 容器. */
	private RelativeLayout rl;
	/** 设置. */
	private TextView settingTv;
	/*U盘插入、拔出路径信息*/
	private String path;
	/**
	 * x0,y0 centres one 506 by 715 tile; x1 and x2 split the width left over by two 404-wide slots
	 * into thirds for a side-by-side pair. With a width of 1920 this gives x0 707, x1 370 and x2
	 * 1145.
	 */
	private int x0 = (Config.width - 506) / 2;
	private int y0 = (Config.height - 715) / 2;

	private int x1 = (Config.width - 808) / 3;
	private int y1 = (Config.height - 594) / 2;

	private int x2 = (Config.width - 808) * 2 / 3 + 404;
	private int y2 = (Config.height - 594) / 2;

	private int w = 506;
	private int h = 715;
	private ImageView iv_loading;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			path = (String) msg.obj;
			L.Debug("mHandler path:" + path);
			String tshare_sub = "共有" + (UsbStartService.usb_num + 1) + "设备";
			// Code 32 shows one centred tile with the USB sizes and hides the second tile.
			if (msg.what == 32) {
				shareView.setSize(tshare_sub);
				shareView.invalidate();
				di_1.setInfo(Config.availsd_usb_size + "可用/共" + Config.usb_size);
				di_1.setVisibility(View.VISIBLE);
				di_1.invalidate();
				rl.updateViewLayout(di_1, Factory.createRelativeLayoutParams(x0, y0, w + 10, h + 10));
				di_2.setVisibility(View.GONE);
				di_2.invalidate();
				rl.updateViewLayout(di_2, Factory.createRelativeLayoutParams(x2, y2, w + 10, h + 10));
				rl.invalidate();
			} else if (msg.what == 33) {
				shareView.setSize(tshare_sub);
				shareView.invalidate();
				di_1.setVisibility(View.VISIBLE);
				di_1.invalidate();
				rl.updateViewLayout(di_1, Factory.createRelativeLayoutParams(x1, y1, w + 10, h + 10));
				di_2.setInfo(Config.availsd_usb_size + "可用/共" + Config.usb_size);
				di_2.setName("UHOST 1");
				di_2.setVisibility(View.VISIBLE);
				di_2.invalidate();
				rl.updateViewLayout(di_2, Factory.createRelativeLayoutParams(x2, y2, w + 10, h + 10));
				rl.invalidate();
			}
			// U盘插入
			if (msg.what == 35) {
				path = (String) msg.obj;
				L.Debug("CNT_USB_ADD path:" + path);
				addItem(path);
			}
			// U盘拔出
			if (msg.what == 36) {

				// The loop starts at index 1, so the entry at index 0 is never removed here, and
				// it stops at the first device whose path matches the message path.
				for (int i = 1; i < Config.tank_list.size(); i++) {
					Disk disk = Config.tank_list.get(i);
					String new_path = disk.getPath();
					if (path.equals(new_path)) {
						tank.delItem2(i);
						break;
					}
				}
				// The count is read after the removal, so it already excludes the removed device.
				String tshare = "共有" + Config.tank_list.size() + "设备";
				if (shareView != null) {
					shareView.setSize(tshare);
					shareView.invalidate();
				}
			}

			// 显示loading
			if (msg.what == 54) {
				((AnimationDrawable) iv_loading.getBackground()).start();
				iv_loading.setVisibility(View.VISIBLE);
				iv_loading.invalidate();
			}
			// 隐藏loading
			if (msg.what == 55) {
				iv_loading.setVisibility(View.GONE);
				iv_loading.invalidate();
			}
		}

	};

	/**
	 * 获取设置.
	 *
	 * @return the settingTv
	 */
	public TextView getSettingView() {
		return settingTv;
	}

	/**
	 * 获取磁柜界面.
	 *
	 * @return the tank
	 */
	public ViewTank getTankView() {
		return tank;
	}

	/**
	 * 获取内部存储分区，mnt/sdcard，主目录界面view.
	 *
	 * @return the view4
	 */
	@SuppressLint("NewApi")
	public RelativeLayout getView4() {
		if (rl == null) {
			MainActivity activity = MainActivity.getInstance();
			rl = new RelativeLayout(activity);
			rl.setAlpha(1);
			rl.setFocusable(true);

			shareView = new ShareView(activity);
			rl.addView(shareView, Factory.createRelativeLayoutParams(0, 0, Config.width, -1));

			settingTv = new TextView(activity);
			settingTv.setTextSize(14f);
			settingTv.setGravity(Gravity.CENTER);
			settingTv.setTextColor(Color.parseColor("#FFFFFFFF"));
			settingTv.setBackground(
					ImageUtil.getRoundDrawable(32f, Color.parseColor("#33FFFFFF")));
			settingTv.setText("设置");
			settingTv.setFocusable(true);
			settingTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						settingTv.setTextColor(Color.parseColor("#FF000000"));
						// Focused, the button shows black text on opaque white; unfocused, it
						// returns to white text on translucent white.
						settingTv.setBackground(ImageUtil.getRoundDrawable(Config.scale(32),
								Color.parseColor("#FFFFFFFF")));
					} else {
						settingTv.setTextColor(Color.parseColor("#FFFFFFFF"));
						settingTv.setBackground(ImageUtil.getRoundDrawable(Config.scale(32),
								Color.parseColor("#33FFFFFF")));
					}
				}
			});

			settingTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AgreementManager.getInstance().showSettingPage();
				}
			});
			rl.addView(settingTv, Factory.createRelativeLayoutParams(1565, 70, 84, 36));

			// 消息 32、33 摆出的两个磁盘项，收到之前不显示
			DiskBean bean = new DiskBean();
			bean.setBg("u_bg.png");
			bean.setFocus_bg("bg_light.png");
			bean.setDisk("本地磁盘");
			// Both tiles share one bean, so they start with the same name, background and focus
			// images; di_1's info stays blank until message 32 fills it.
			di_1 = new DiskItem(activity, bean);
			di_1.setInfo("");
			di_1.setVisibility(View.GONE);
			rl.addView(di_1, Factory.createRelativeLayoutParams(x0, y0, w + 10, h + 10));
			di_2 = new DiskItem(activity, bean);
			di_2.setVisibility(View.GONE);
			rl.addView(di_2, Factory.createRelativeLayoutParams(x2, y2, w + 10, h + 10));

			tank = new ViewTank(activity);
			tank.setFocusable(true);
			// The tank takes initial focus ahead of the settings button.
			tank.requestFocus();
			rl.addView(tank, Factory.createRelativeLayoutParams(0, 150, Config.width, Config.height));

			// loading提示
			iv_loading = new ImageView(activity);
			iv_loading.setBackgroundResource(R.drawable.loading);
			rl.addView(iv_loading, Factory.createRelativeLayoutParams(0, 200, 36, 36));
			((RelativeLayout.LayoutParams) iv_loading.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			rl.setFocusable(true);
			rl.requestFocus();
			tank.setFocusable(true);
			tank.requestFocus();
			tank.StartThread();
		}

		// Runs on every call, so a spinner left visible from an earlier visit is hidden again.
		iv_loading.setVisibility(View.GONE);

		if (shareView != null) {
			if (Config.tank_list != null) {
				String tshare = "共有" + Config.tank_list.size() + "设备";
				shareView.setSize(tshare);
				shareView.invalidate();
			}
		}
		return rl;
	}

	/**
	 * 添加磁盘信息.
	 *
	 * @param _path
	 *            the _path
	 */
	public void addItem(String _path) {

		Bitmap bg = ImageCache.load("u_bg.png");
		Bitmap icon = ImageCache.load("u_icon.png");

		// getDiskInfo must return the available and total sizes joined by a dash; sizes[0] is
		// available, sizes[1] is total, and a string with no dash throws at sizes[1].
		String diskInfo = Config.getDiskInfo(_path);
		String[] sizes = diskInfo.split("-");
		String info = sizes[0] + "可用/共" + sizes[1];

		// The name is the last path segment, so /mnt/usb/sda1 gives sda1; split drops trailing
		// empty strings, so a path ending in a slash gives the segment before it.
		String[] segments = _path.split("/");
		String name = segments[segments.length - 1];

		Disk new_disk = new Disk();
		new_disk.setTank_info(diskInfo);
		new_disk.setBm(bg);
		new_disk.setInfo(info);
		new_disk.setIcon(icon);
		new_disk.setPath(_path);
		new_disk.setName(name);

		// ViewTank.isHaveDk rejects duplicates; when there is no tank yet, the disk goes straight
		// into the shared Config.tank_list.
		if (tank != null) {
			if (!ViewTank.isHaveDk(new_disk)) {
				tank.addItem(new_disk);
			}
		} else {
			if (!ViewTank.isHaveDk(new_disk)) {
				Config.tank_list.add(new_disk);
			}
		}

		String tshare = "共有" + Config.tank_list.size() + "设备";
		if (shareView != null) {
			shareView.setSize(tshare);
			shareView.invalidate();
		}
	}

	/**
	 * 获取Handler.
	 *
	 * @return the mHandler
	 */
	public Handler getHandler() {
		return mHandler;
	}

}
