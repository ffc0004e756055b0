// Stand-in for the Dalsaria scaling layout (gonzalez): a RelativeLayout whose height can be given
// in design pixels of a 1080-high screen.
package com.dalsaria.gonzalez.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class GonRelativeLayout extends RelativeLayout {

    public GonRelativeLayout(Context context) {
        super(context);
    }

    public void setGonHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = Math.round(height * getResources().getDisplayMetrics().heightPixels / 1080f);
        setLayoutParams(params);
    }
}
