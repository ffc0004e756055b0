/*
 * A ViewTank with its drawing cache built and enabled on construction. Its onDraw draws as the
 * parent does and then logs the cached bitmap.
 */
package com.tv.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import com.tv.filemanager.tools.L;

public class ReflectTank extends ViewTank {
	public ReflectTank(Context context) {
		super(context);
		this.buildDrawingCache(true);
		this.setDrawingCacheEnabled(true);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		L.Debug("getDrawingCache:"+getDrawingCache());
	}

	
}
