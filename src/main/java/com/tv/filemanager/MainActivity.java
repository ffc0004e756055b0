/*
 * Entry activity that shows one of three screens kept by the ManagerView singleton as its whole
 * content, chosen by Config.isUsb, then starts UsbStartService and registers a USB receiver owned
 * by this instance. Keys reach the main screen by two routes: views pass the keys they consumed
 * through onKeyDown(int), and keys that no view consumed arrive through the Activity's
 * onKeyDown(int, KeyEvent).
 */
package com.tv.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.ImageCache;
import com.tv.filemanager.tools.UsbStartService;
import com.tv.filemanager.tools.UsbStatesReceiver;
import com.tv.filemanager.view.ManagerView;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面：磁柜（第一屏），再到分类（第二屏）和文件列表（第三屏）.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Separate from BaseActivity's field: that one follows any subclass, this one only
	 * MainActivity, and both end up set because super.onCreate runs first.
	 */
	private static MainActivity instance;
	private UsbStatesReceiver usbStatesReceiver;

	/** 最近创建的 MainActivity；关闭后仍留着，后台的 UsbStartService 经它取资源、判断前后台. */
	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 各屏只有一份，由 UsbStartService 在后台再打开时关掉原来那个
		if (instance != null) {
			instance.finish();
		}
		instance = this;
		ImageCache.init();
		// The screens belong to the singleton and outlive this activity, which is why setCurScreen
		// detaches a view from its old parent before reusing it.
		ManagerView view = ManagerView.getInstance();
		if (Config.isUsb) {
			// UsbStartService.openMainActivity 打开：显示 OnTimer 读好的列表，返回键回到第二屏；第二屏的标题按 U 盘的序号取
			view.getSecondView().setNum(UsbStartService.usb_num);
			setCurScreen(view.getThirdView().getView(), 3);
		} else {
			setCurScreen(view.getFirstView().getView4(), 1);
		}
		startService(new Intent(this, UsbStartService.class));
		usbStatesReceiver = new UsbStatesReceiver(this);
		usbStatesReceiver.registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		usbStatesReceiver.unregisterReceiver();
		super.onDestroy();
	}

	/**
	 * 显示一屏，state 1 磁柜、2 分类、3 文件列表.
	 */
	public void setCurScreen(View view, int state) {
		Config.state = state;
		// setContentView would throw if the view were still attached to the content of an earlier
		// MainActivity, so it is removed from that parent first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		setContentView(view);
	}

	/**
	 * 磁柜（ViewTank）消费第一屏的每个键并交到这里，第一屏的上（焦点到设置）、下由主界面处理；返回由磁柜自己关闭应用.
	 * 第三屏的网格自己处理它的键.
	 */
	@Override
	public void onKeyDown(int keyCode) {
		if (Config.state == 1 && keyCode != KeyEvent.KEYCODE_BACK) {
			ManagerView.getInstance().getMainScreen().handle(keyCode);
		}
	}

	/** 没有视图消费的键交给主界面. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ManagerView.getInstance().getMainScreen().handle(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
