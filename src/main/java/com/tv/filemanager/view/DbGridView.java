/*
 * Draws a grid of item icons at the positions held in a list of GridBean objects, with a focus
 * frame painted beneath them, and scrolls the whole view vertically on D-pad up and down. The
 * constructor places the focus frame from the first bean, onKeyDown shifts the view by a fixed
 * step and requests a redraw, and onDraw paints the focus frame and then every item. setList swaps
 * the list that the next draw reads.
 */
package com.tv.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.bean.GridBean;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.ImageCache;
import com.tv.filemanager.tools.L;

import java.util.List;

public class DbGridView extends View {
	private int view_x,view_y;
	private int view_w,view_h;
	private int focus_x, focus_y;
	private int x0, y0;
	private int dx, dy;
	/**
	 * curPos is not assigned anywhere in this class, so it stays 0 and the focus frame is placed
	 * from the first bean.
	 */
	private int curPos;
	private View view;

	private Paint paint;
	private PaintFlagsDrawFilter pfd;

	private Bitmap bm_focus;
	private Bitmap bm_item;
	

	private List<GridBean> gb_list;

	@SuppressLint("NewApi")
	public DbGridView(Context context, List<GridBean> list) {
		super(context);
		dy = 50;
		view = this;
		this.gb_list = list;

		paint = new Paint();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setColor(Color.WHITE);

		bm_focus = ImageCache.load("focus_icon.png");
		bm_item = ImageCache.load("x_icon.png");

		// The list must not be empty. With curPos at 0 the frame sits scaled 40 and 41 pixels left
		// of and above the first bean, so a bean at (200, 150) puts it at (200 - scaleX(40), 150 -
		// scaleY(41)).
		focus_x = gb_list.get(curPos).getX() - Config.scaleX(40);
		focus_y = gb_list.get(curPos).getY() - Config.scaleY(41);
		view_x = 0;
		view_y = 0;
		view_w= Config.width;
		view_h= 2*Config.height;
		
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.Debug("DbGridView onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up lowers view_y by dy and moves the view up through setY. Two presses from 0 leave
			// it at -100, and nothing limits the range in either direction.
			view_y-=dy;
			view.setY(view_y);
			L.Debug("DbGridView KEYCODE_DPAD_UP ");
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			view_y+=dy;
			view.setY(view_y);
			L.Debug("DbGridView KEYCODE_DPAD_DOWN ");
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the whole activity through the MainActivity instance.
			MainActivity.getInstance().finish();
			break;
		default:
			break;
		}
		invalidate();
		// Every key, handled above or not, still goes on to the default View handling, and its
		// result is what gets returned.
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(pfd);
		// The focus frame is drawn before the items so that the icons paint over it.
		drawFocus(null, canvas);
		for (int i = 0; i < gb_list.size(); i++) {
			GridBean bean = gb_list.get(i);
			drawItem(bean, canvas);
		}
		
	}

	public void drawItem(GridBean bean, Canvas canvas) {
		int x = bean.getX();
		int y = bean.getY();
		Rect bg_rect = new Rect();
		bg_rect.left = x;
		bg_rect.top = y;
		// The drawn size is the bitmap size passed through the Config scaling, so a 100 by 80 icon
		// fills scaleX(100) by scaleY(80) starting at the bean's position.
		bg_rect.right = bg_rect.left + Config.scaleX(bm_item.getWidth());
		bg_rect.bottom = bg_rect.top + Config.scaleY(bm_item.getHeight());
		canvas.drawBitmap(bm_item, null, bg_rect, paint);
	}

	public void drawFocus(GridBean bean, Canvas canvas) {
		Rect focus_rect = new Rect();
		focus_rect.left = focus_x;
		focus_rect.top = focus_y;
		focus_rect.right = focus_rect.left + Config.scaleX(bm_focus.getWidth());
		focus_rect.bottom = focus_rect.top
				+ Config.scaleY(bm_focus.getHeight() + 5);
		canvas.drawBitmap(bm_focus, null, focus_rect, paint);
	}

	public void drawScroll(GridBean bean, Canvas canvas) {

	}

	public List<GridBean> getList() {
		return gb_list;
	}

	public void setList(List<GridBean> list) {
		this.gb_list = list;
	}

}
