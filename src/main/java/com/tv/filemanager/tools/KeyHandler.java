/*
 * Contract for a screen's key handling: handle maps a key code onto the direction, ok, back and
 * menu actions.
 */
package com.tv.filemanager.tools;

/**
 * <li>Key事件响应顶级接口INTF
 *
 */
public interface KeyHandler {
	public void down();

	public void up();

	public void left();

	public void right();

	public void ok();

	public void back();

	public void menu();

	/** 处理了这个键时返回 true. */
	public boolean handle(int keyCode);
}
