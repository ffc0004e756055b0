/*
 * Contract for a screen that supplies its view and handles key codes.
 */
package com.tv.filemanager.tools;

import android.view.View;

public interface Screen {
	public View getView();

	public void keyHandler(int keyCode);

	public KeyHandler getKeyHandler();
}
