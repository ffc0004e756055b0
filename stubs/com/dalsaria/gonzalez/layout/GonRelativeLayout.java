// Stand-in for the Dalsaria scaling layout (gonzalez): a RelativeLayout whose height can be given
// in design pixels of a 1080-high screen.
package com.dalsaria.gonzalez.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class GonRelativeLayout extends RelativeLayout {

    public GonRelativeLayout(Context context) {
        super(context);
    }

    public GonRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGonHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = Math.round(height * getResources().getDisplayMetrics().heightPixels / 1080f);
        setLayoutParams(params);
    }
}
