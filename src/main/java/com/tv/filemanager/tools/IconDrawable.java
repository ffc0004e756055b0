/*
 * A BitmapDrawable subclass whose draw simply passes to BitmapDrawable, so it renders exactly as
 * its parent does.
 */
package com.tv.filemanager.tools;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class IconDrawable extends BitmapDrawable {

	public IconDrawable(Resources res) {
		super(res);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	
}
