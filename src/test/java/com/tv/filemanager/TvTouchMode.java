package com.tv.filemanager;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host plays a TV: a TV starts out of touch mode (its config_defaultInTouchMode is false), so a
 * view can take focus before its window is shown. Use with @Config(shadows = TvTouchMode.class).
 */
@Implements(Resources.class)
public class TvTouchMode extends ShadowResources {
    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
            return false;
        }
        return Shadow.directlyOn(resources, Resources.class, "getBoolean", ClassParameter.from(int.class, id));
    }
}
