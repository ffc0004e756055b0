package com.tv.filemanager;

import android.view.View;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/** A TV is not in touch mode when it starts (config_defaultInTouchMode is false on TVs). */
@Implements(View.class)
public class TvTouchMode extends ShadowView {
    @RealObject private View view;

    @Implementation
    protected boolean isInTouchMode() {
        Object info = ReflectionHelpers.getField(view, "mAttachInfo");
        return info != null && (Boolean) ReflectionHelpers.getField(info, "mInTouchMode");
    }
}
