// Stand-in for the Dalsaria message service (flames): the bottom message bar. There are no
// messages here, so it shows only its centre button, in the normal drawable and in the focus
// drawable while the bar has focus. OK/ENTER on the focused bar would open the service's message
// page; with no service here the bar takes the key and does nothing.
package com.dalsaria.flames.ui.main.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;

public class MainMessageView extends GonRelativeLayout {
    private View center;
    private int centerFocus;
    private int centerNormal;
    private int messageFocus;
    private int messageNormal;
    private int messageWidth;
    private int itemLeftMargin;
    private ALLMessagePageData data;

    public MainMessageView(Context context) {
        super(context);
        center = new View(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(center, params);
    }

    public void setCenterFocus(int resId) {
        centerFocus = resId;
        showCenter();
    }

    public void setCenterNormal(int resId) {
        centerNormal = resId;
        showCenter();
    }

    public void setCenterWidth(int width) {
        LayoutParams params = (LayoutParams) center.getLayoutParams();
        params.width = Math.round(width * getResources().getDisplayMetrics().widthPixels / 1920f);
        center.setLayoutParams(params);
    }

    public void setItemLeftMargin(int margin) {
        itemLeftMargin = margin;
    }

    public void setMessageFocus(int resId) {
        messageFocus = resId;
    }

    public void setMessageNormal(int resId) {
        messageNormal = resId;
    }

    public void setMessageWidth(int width) {
        messageWidth = width;
    }

    public void setMessageData(ALLMessagePageData data) {
        this.data = data;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        showCenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (hasFocus() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCenter() {
        int resId = hasFocus() ? centerFocus : centerNormal;
        if (resId != 0) {
            center.setBackgroundResource(resId);
        }
    }
}
