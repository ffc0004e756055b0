/*
 * Draws the same header layout as the share message panel: a stretched background, a thin divider
 * at scaled y 122, a left-aligned title, and a device-count label anchored from the right edge.
 * Fonts and bitmaps are prepared once in the constructor. onDraw recomputes every rectangle and
 * position from the current view width and Config scaling. The setters only swap the strings for
 * the next redraw. getView builds a screen-sized RelativeLayout around the ShareView held by
 * ManagerView once, then returns it.
 */
package com.tv.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.tv.filemanager.MainActivity;
import com.tv.filemanager.tools.Config;
import com.tv.filemanager.tools.Factory;
import com.tv.filemanager.tools.ImageCache;

@SuppressLint("DrawAllocation")
public class ShareView extends View {
    
    private Rect line_rect;
    private Rect bg_rect;
    private Bitmap bm_line;
    private Bitmap bm_bg;

    private String title = "";
    private String size = "";

    private Typeface font;
    private Paint paint;    
    /**
     * Set lazily by getInstance with MainActivity as context; being non-static, it belongs to this
     * object alone.
     */
    public ShareView instance;
    private RelativeLayout rl;

    public ShareView(Context context) {
        super(context);
        
        title = "文件管理器";
        size="共1个设备";
        font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD );
        paint = new Paint();
        paint.setTypeface(font);        
        paint.setTextSize(30.0F);
        
        // Adds anti-aliasing and bitmap filtering to every draw while clearing nothing.
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if(bm_line==null)
        	bm_line = ImageCache.load("line.png");
        if(bm_bg==null)
        	bm_bg = ImageCache.load("bj.jpg");
    }
    
    public View getView() {
		if (rl == null) {
			MainActivity mainActivity = MainActivity.getInstance();
			rl = new RelativeLayout(mainActivity);		
			// The wrapped view comes from ManagerView, so it may be a different object from this
			// one.
			ShareView sv = ManagerView.getInstance().getShareView();
			rl.addView(sv, Factory.createRelativeLayoutParams(0, 0, Config.width, Config.height));		
		}
		
		return rl;
	}
    
    public ShareView getInstance(){
        if(instance==null)
            instance= new ShareView(MainActivity.getInstance());
        return instance;
    }
    private PaintFlagsDrawFilter pfd;
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(pfd);
        int x = 0, y = 0, width = 0, height = 0;

        // 画背景

        if(null != bm_bg) {
            width = super.getWidth();
            height = super.getHeight();

            bg_rect = new Rect(x, y, width, height);
            canvas.drawBitmap(bm_bg, null, bg_rect, paint);
        }
        
        // 画横线
        if(null != bm_line) {
            x = 0;
            y = Config.scaleY(122);
            width=super.getWidth();       
            height= Config.scaleY(2)+y;            
            line_rect = new Rect(x, y, width, height);
            canvas.drawBitmap(bm_line, null, line_rect, paint);            
        }
        
        // 文件管理器
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.LEFT);
        // Text sizes here scale by the vertical factor, while x positions still use scaleX.
        paint.setTextSize( Config.scaleY(44) );
        x = Config.scaleX(65);
        y= Config.scaleY(90);
        canvas.drawText(title, x, y, paint);

        // 共x个设备
        // 16进制格式为 0xAARRGGBB
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.RIGHT);
        if(null!=size&&size.length()!=0){
            Rect textBounds = new Rect();
            // Only the first character is measured, at the title's 44-size setting, because the
            // size changes afterwards.
            paint.getTextBounds(size, 0, 1, textBounds);
            paint.setTextSize( Config.scaleY(30) );// 共x个设备的字体大小
            // The label ends scaleX(72) in from the right edge, shifted further left by the first
            // character's width: a width of 1920, scaleX(72)=72 and a 30-pixel character give
            // x=1818.
            x = super.getWidth() - Config.scaleX(72)
                   - textBounds.width();
            y=Config.scaleY(100);
            canvas.drawText(size, x, y, paint);
        }
        
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    
    
}
