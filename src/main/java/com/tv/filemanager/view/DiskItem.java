/*
 * Draws one disk tile as a custom view: a background bitmap, an optional focus highlight behind
 * it, and two text lines, which are the disk name and an available/total size line built from the
 * DiskBean. Bitmaps come from ImageCache by the file names in the bean, and all rectangles are
 * scaled through Config.scaleX and Config.scaleY. Text positions are fractions of the view's own
 * width and height plus pixel offsets, set through the setters. Setter changes appear only after
 * the view redraws.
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
import android.view.View;

import com.tv.filemanager.bean.DiskBean;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.ImageCache;

/**
 * 磁盘分区/内部存储
 * @ PackageName:com.tv.filemanager.view
*/
@SuppressLint("DrawAllocation")
public class DiskItem extends View{

	/**
	 * Taken from the bean at construction; when true and a focus bitmap exists, onDraw paints the
	 * highlight.
	 */
	private boolean focus = false;

	private int  icon_x,icon_y,icon_w=146,icon_h=145;

	private DiskBean bean;
	private String name,info;
	/**
	 * Text anchors as fractions of the view's width and height, defaulting to 0 until set.
	 */
	private double name_x,name_y,info_x,info_y;

	/**
	 * Pixel offsets added after the fractional text positions in onDraw.
	 */
	private int info_dx, info_dy,name_dy,bg_dx=24,bg_dy=16;
	
	protected Paint paint;
	private PaintFlagsDrawFilter pfd;
	
	private Bitmap bm_bg,bm_icon,bm_focus;

	private Rect bg_rect,icon_rect,focus_rect;
	
	public int getName_dy() {
		return name_dy;
	}

	public void setName_dy(int name_dy) {
		this.name_dy = name_dy;
	}

	public int getBg_dx() {
		return bg_dx;
	}

	public void setBg_dx(int bg_dx) {
		this.bg_dx = bg_dx;
	}

	public int getBg_dy() {
		return bg_dy;
	}

	public void setBg_dy(int bg_dy) {
		this.bg_dy = bg_dy;
	}

	public DiskItem(Context context,DiskBean bean) {
		super(context);
		
		this.bean = bean;
		
		paint = new Paint();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		paint.setColor(Color.WHITE);
		
		focus = this.bean.isFocus();
		// An empty file name leaves the bitmap null; onDraw uses a null focus bitmap to decide the
		// layout.
		if(!this.bean.getBg().equals("")){
			bm_bg = ImageCache.load(bean.getBg());
		}
		if(!this.bean.getFocus_bg().equals("")){
			bm_focus = ImageCache.load(bean.getFocus_bg());
		}
		this.name= this.bean.getDisk();
		
		
		// Joins the bean's sizes around a fixed label, so an available size of 12G and a size of
		// 32G give 12G可用/共32G.
		info = this.bean.getAvail_size() + "可用/共" + this.bean.getSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.setDrawFilter(pfd);
		
		// Reloads the background from the cache on every draw, so a new bg name in the bean shows
		// on the next redraw.
		if(!this.bean.getBg().equals("")){
			bm_bg = ImageCache.load(bean.getBg());
		}
		int bg_w = bm_bg.getWidth();
		int bg_h = bm_bg.getHeight();
		
		// 背景图居中于焦点图，没有焦点图时从左上角画
		int dx = bm_focus == null ? 0 : (bm_focus.getWidth() - bg_w) / 2;
		int dy = bm_focus == null ? 0 : (bm_focus.getHeight() - bg_h) / 2;
		if(focus && bm_focus != null){
			int focus_x = 0;
			int focus_y = 0;
			int focus_w = bm_focus.getWidth() + focus_x;
			int focus_h = bm_focus.getHeight() + focus_y;
			if(bm_focus != null){
				// The focus rect starts at the top-left corner and spans the focus bitmap's full
				// size, scaled to the screen.
				focus_rect = new Rect(Config.scaleX(focus_x), Config.scaleY(focus_y),
						Config.scaleX(focus_w), Config.scaleY(focus_h));
				canvas.drawBitmap(bm_focus, null, focus_rect, paint);
			}
		}
		int bg_x = dx;
		int bg_y = dy;
		int bg_r = bg_w + bg_x;
		int bg_b = bg_h + bg_y;
		bg_rect = new Rect(Config.scaleX(bg_x), Config.scaleY(bg_y),
				Config.scaleX(bg_r), Config.scaleY(bg_b));
		canvas.drawBitmap(bm_bg, null, bg_rect, paint);
		
		paint.setTextSize(Config.scaleY(23));
		
		if(!this.name.equals("")){
			// The baseline is name_y times the view height plus name_dy pixels, so a 300 pixel
			// tall view with name_y 0.8 and name_dy 10 draws the name at y 250.
			canvas.drawText(name, (int) (name_x * super.getWidth()), (int) (name_y * super.getHeight()) + name_dy, paint);
		}
		if(!this.info.equals("")){
			int temp_info_x = (int) (info_x * super.getWidth())  + info_dx;
			int temp_info_y = (int) (info_y * super.getHeight()) + info_dy;
			canvas.drawText(info, temp_info_x, temp_info_y, paint);
		}
	}

	public int getIcon_x() {
		return icon_x;
	}

	public double getName_x() {
		return name_x;
	}

	public void setName_x(double name_x) {
		this.name_x = name_x;
	}

	public double getName_y() {
		return name_y;
	}

	public void setName_y(double name_y) {
		this.name_y = name_y;
	}

	public double getInfo_x() {
		return info_x;
	}

	public void setInfo_x(double info_x) {
		this.info_x = info_x;
	}

	public double getInfo_y() {
		return info_y;
	}

	public void setInfo_y(double info_y) {
		this.info_y = info_y;
	}
	
	public void setIcon_x(int icon_x) {
		this.icon_x = icon_x;
	}

	public int getIcon_y() {
		return icon_y;
	}

	public void setIcon_y(int icon_y) {
		this.icon_y = icon_y;
	}

	public int getIcon_w() {
		return icon_w;
	}

	public void setIcon_w(int icon_w) {
		this.icon_w = icon_w;
	}

	public int getIcon_h() {
		return icon_h;
	}

	public void setIcon_h(int icon_h) {
		this.icon_h = icon_h;
	}

	public Rect getIcon_rect() {
		return icon_rect;
	}

	public void setIcon_rect(Rect icon_rect) {
		this.icon_rect = icon_rect;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public Bitmap getBm_icon() {
		return bm_icon;
	}

	public void setBm_icon(Bitmap bm_icon) {
		this.bm_icon = bm_icon;
	}

	public DiskBean getBean() {
		return bean;
	}

	public void setBean(DiskBean bean) {
		this.bean = bean;
	}
}
