/*
 * A key-driven view that turns remote-control key codes into navigation calls and picks what to
 * draw from an integer state. onKeyDown passes the code to handle, which calls the matching
 * direction, ok, back or menu method and reports whether it took the key. Keys it takes trigger a
 * redraw, and the rest fall through to View. onDraw switches on the state to pick one of three
 * drawing methods.
 */
package com.tv.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.tv.filemanager.bean.DiskBean;
import com.tv.filemanager.tools.KeyHandler;
import com.tv.filemanager.tools.L;

public class MainView extends View implements KeyHandler {
	/**
	 * State 0 is the default and matches no drawing case, so nothing is drawn until setState picks
	 * 1, 2 or 3. The key methods switch on 0, 1 and 2 instead.
	 */
	private int state = 0;

	public MainView(Context context) {
		super(context);
	}

	public int getState() {
		return state;
	}

	/**
	 * Setting the state does not invalidate, so the new drawing appears only on the next redraw.
	 */
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.Debug("onKeyDown:");
		boolean handled = false;
		if (handle(keyCode)) {
			L.Debug("keyCode:" + keyCode);
			// Only keys that were taken force a redraw, so a state change made by a key method is
			// painted at once.
			invalidate();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void down() {
		L.Debug("down()");
		switch (state) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;

		default:
			break;
		}

	}

	@Override
	public void up() {
		L.Debug("up()");
		switch (state) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;

		default:
			break;
		}

	}

	@Override
	public void right() {
		L.Debug("right()");
		switch (state) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;

		default:
			break;
		}

	}

	@Override
	public void left() {
		L.Debug("left()");
		switch (state) {
		case 0:

			break;
		case 1:
			break;
		case 2:
			break;
		default:
			break;
		}

	}

	@Override
	public void ok() {
		L.Debug("ok()");
		switch (state) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		default:
			break;
		}

	}

	@Override
	public void back() {
		L.Debug("back()");
		switch (state) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		default:
			break;
		}

	}

	@Override
	public void menu() {
		L.Debug("menu()");
		switch (state) {

		default:
			break;
		}

	}

	/**
	 * 按键处理
	 * */
	@Override
	public boolean handle(int keyCode) {
		// The checks run in a fixed order and the first match returns true. HOME is taken with no
		// action. Any exception from a key method is printed and reported as unhandled, so the
		// view's default processing takes over.
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				back();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				menu();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				left();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				right();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				up();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				down();
				return true;
			}
			// D-pad center and Enter both count as ok.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				ok();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				return true;
			}

		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMain(canvas);
	}

	public void drawMain(Canvas canvas) {
		switch (state) {
		case 1:
			drawFirst(canvas);
			break;
		case 2:
			drawSecond(canvas);
			break;
		case 3:
			drawThird(canvas);
			break;
		default:
			break;
		}
	}

	public void drawFirst(Canvas canvas) {

		// Each draw builds four new DiskBean objects and hands each one to drawFirstItem.
		for (int i = 0; i < 4; i++) {
			DiskBean bean = new DiskBean();
			drawFirstItem(canvas, bean);
		}
	}

	public void drawFirstItem(Canvas canvas, DiskBean bean) {

	}

	public void drawSecond(Canvas canvas) {

	}

	public void drawThird(Canvas canvas) {

	}

}
