/*
 * Turns design-space coordinates into RelativeLayout.LayoutParams, scaling them with Config.scaleX
 * and Config.scaleY and placing the view through its left and top margins only. A width or height
 * of -1 becomes WRAP_CONTENT and -2 becomes MATCH_PARENT; any other value is scaled.
 */
package com.tv.filemanager.tools;

import android.widget.RelativeLayout;

public class Factory {
    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int left, int top, int width, int height) {
        // Same as the full overload with both adjustments set to 0.
        return createRelativeLayoutParams(left, top, width, height, 0f, 0f);
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int left, int top, int width, int height,
                                                                         float x_adjust, float y_adjust) {
        int l = Config.scaleX(left, x_adjust);
        int t = Config.scaleY(top, y_adjust);
        int w = width == -1 ? RelativeLayout.LayoutParams.WRAP_CONTENT : width == -2 ? RelativeLayout.LayoutParams.MATCH_PARENT : Config.scaleX(width, x_adjust);
        int h = height == -1 ? RelativeLayout.LayoutParams.WRAP_CONTENT : height == -2 ? RelativeLayout.LayoutParams.MATCH_PARENT : Config.scaleY(height, y_adjust);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.setMargins(l, t, 0, 0);
        return p;
    }
}
