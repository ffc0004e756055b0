/*
 * The contract for one screen: it supplies its KeyHandler and root View and receives download
 * start, progress and end callbacks keyed by a string.
 */
package com.tv.filemanager.libs.apprecomand.screen;

import android.view.View;

/**
 * 界面管理<br>
 * 引入Screen的目的是为了封装一个对象，该对象只负责自己的界面呈现，而界面事件的相应又分离出去放到了KeyHandle对象里，<br>
 * 这样更好的说明了界面呈现和键值事件响应是两个不同的责任，抽象出这一点利于两者的扩展<br>
 */
public interface Screen {
	
	public KeyHandler getKeyHandler();

	/**
	 * 开始下载
	 */
	public void onStart(String key, int size);

	/**
	 * 下载大小通知
	 */
	public void onDownloadSize(String key, int pos);

	/**
	 * 下载结束
	 */
	public void onEnd(String key);

    public View getView();
}
