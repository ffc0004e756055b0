/*
 * Watches system broadcasts for packages being added, changed, replaced and removed, and forwards
 * the package name to the Main screen of RecommandAppActivity. register keeps at most one receiver
 * per Context in a static map, and unregister removes that receiver and unregisters it. Events are
 * dropped when no RecommandAppActivity instance exists or when its current screen is not Main.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.libs.apprecomand.screen.Main;
import com.tv.filemanager.libs.apprecomand.screen.Screen;

import java.util.HashMap;
import java.util.Map;

public class AppInstallOrUnInstallReceiver extends BroadcastReceiver
{

	private static Map<Context, AppInstallOrUnInstallReceiver> mMapReceiver = new HashMap<Context, AppInstallOrUnInstallReceiver>();

	public AppInstallOrUnInstallReceiver(AppInstallOrUnInstallListener l)
	{
	}

	public static void register(Context c, AppInstallOrUnInstallListener l)
	{
		// A second registration for the same Context is ignored, even when it passes a different
		// listener.
		if (mMapReceiver.containsKey(c))
		{
			return;
		}

		AppInstallOrUnInstallReceiver r = new AppInstallOrUnInstallReceiver(l);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_CHANGED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: data URI, so the filter must name that scheme to
		// match them.
		filter.addDataScheme("package");

		c.registerReceiver(r, filter);
		mMapReceiver.put(c, r);
	}

	public static void unregister(Context c)
	{
		AppInstallOrUnInstallReceiver r = mMapReceiver.remove(c);
		if (r != null)
		{
			c.unregisterReceiver(r);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// 包名
			String packageName = intent.getDataString();

			if (packageName == null)
			{
				return;
			}
			// Strips the eight-character "package:" prefix; for example, "package:com.example.app"
			// becomes "com.example.app".
			packageName = packageName.substring(8);
			String action = intent.getAction();
			// 卸载
			if (action.equals("android.intent.action.PACKAGE_REMOVED"))
			{
				uninstall(packageName);
			}
			// 安装(或覆盖安装)相同包名的app
			else if (action.equals("android.intent.action.PACKAGE_ADDED"))
			{
				install(packageName);
			}
			// 更新相同包名的app
			else if (action.equals("android.intent.action.PACKAGE_REPLACED") || action.equals("android.intent.action.PACKAGE_CHANGED"))
			{
				update(packageName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private synchronized void uninstall(String packageName)
	{
		if (RecommandAppActivity.getInstance() == null)
		{
			return;
		}

		Screen screen = RecommandAppActivity.getInstance().getCurScr();
		if (screen instanceof Main)
		{
			((Main) screen).uninstalled(packageName);
		}
	}

	private synchronized void install(String packageName)
	{
		if (RecommandAppActivity.getInstance() == null)
		{
			return;
		}

		Screen screen = RecommandAppActivity.getInstance().getCurScr();
		if (screen instanceof Main)
		{
			((Main) screen).installed(packageName);
		}
	}

	private synchronized void update(String packageName)
	{
		// Replaced and changed packages are handled exactly like a fresh install.
		install(packageName);
	}

}
