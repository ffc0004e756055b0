/*
 * Keeps a static pointer to whichever activity was created or resumed last, and gives subclasses a
 * no-op key hook that views call with keys they have already handled.
 */
package com.tv.filemanager;

import android.app.Activity;
import android.os.Bundle;

/**
 * 各界面的基类：getInstance 给出当前（最近创建或回到前台的）界面.
 */
public class BaseActivity extends Activity {
	private static BaseActivity instance;

	public static BaseActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	/**
	 * 视图自己消费的按键也都经过这里（ViewTank、ThirdView 的网格、RecommandAppActivity），子类按需处理.
	 */
	public void onKeyDown(int keyCode) {
	}
}
