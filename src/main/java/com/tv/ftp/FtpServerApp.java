/*
 * Keeps the running Application in a static field from onCreate, so getAppInstance returns null
 * before then.
 */
package com.tv.ftp;

import android.app.Application;

/**
 * 应用的 Application，getAppInstance 给出它.
 */
public class FtpServerApp extends Application {
	private static FtpServerApp appInstance;

	public static FtpServerApp getAppInstance() {
		return appInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appInstance = this;
	}
}
