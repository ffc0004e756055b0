// Stand-in for the Dalsaria agreement library's image helper: rounded-rectangle backgrounds.
package com.dalsaria.agreement.ui.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ImageUtil {
    public static Drawable getRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
