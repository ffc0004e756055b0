/*
 * Listens for media checking, mounted, eject and removed broadcasts on file URIs for the main
 * activity, which registers and unregisters it, and only logs the media path of each broadcast it
 * gets.
 */
package com.tv.filemanager.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tv.filemanager.MainActivity;

public class UsbStatesReceiver extends BroadcastReceiver {
	private static final String TAG = "UsbStatesReceiver";
	public static final int USB_STATE_MSG = 32;
	public static final int USB_STATE_ON = 33;
	public static final int USB_STATE_OFF = 34;

	MainActivity mainActivity;
	public IntentFilter filter = new IntentFilter();

	public UsbStatesReceiver(Context context) {
		// The context must be a MainActivity, because the cast throws ClassCastException otherwise
		// and registration goes through that activity.
		this.mainActivity = (MainActivity) context;
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry file: data URIs, and a filter with actions but no data scheme
		// would not match intents that carry data.
		filter.addDataScheme("file");
	}

	public Intent registerReceiver() {
		return mainActivity.registerReceiver(this, filter);
	}

	public void unregisterReceiver() {
		mainActivity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/* 记录媒体路径 */
		Uri data = intent.getData();
		String path = data.getPath();
		L.Debug("onReceiveUSB path" + path);

	}

}
