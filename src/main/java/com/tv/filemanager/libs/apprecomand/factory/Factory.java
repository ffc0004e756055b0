/*
 * Builds RelativeLayout.LayoutParams in two ways: by absolute position and size, or relative to an
 * anchor view chosen by a bit mask of rules. Position and size values pass through
 * Axis.scaleX/scaleY before use. Position is expressed as left and top margins. Right and bottom
 * margins are always 0. Neither method keeps any state.
 */
package com.tv.filemanager.libs.apprecomand.factory;

import android.widget.RelativeLayout;

import com.tv.filemanager.libs.apprecomand.util.Axis;

public class Factory {

    /**
     * Same as the six-argument overload with both offsets 0.
     */
    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int x, int y, int w, int h) {
        return createRelativeLayoutParams(x, y, w, h, 0, 0);
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int x, int y, int w, int h,
                                                                  float offsetX, float offsetY) {
        // The position becomes the left/top margins set below, not layout coordinates, and is
        // scaled with the same offset as the size.
        int realX = Axis.scaleX(x, offsetX);
        int realY = Axis.scaleY(y, offsetY);

        int realW;
        int realH;
        // -1 and -2 are this method's own codes for WRAP_CONTENT and MATCH_PARENT, not the
        // platform constants' values. Any other width, including 0 or another negative, is scaled
        // as a size.
        if (w == -1) {
            realW = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (w == -2) {
            realW = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            realW = Axis.scaleX(w, offsetX);
        }
        if (h == -1) {
            realH = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (h == -2) {
            realH = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            realH = Axis.scaleY(h, offsetY);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realW, realH);
        // Only left and top margins are set, so the view is placed from the parent's top-left
        // corner.
        params.setMargins(realX, realY, 0, 0);
        return params;
    }


    /**
     * @param anchor  锚点View的id
     * @param marginX 偏移
     * @param marginY 偏移
     * @param type    位标志组合：ALIGN_...、ATTACH_...、CENTER_...
     */
    public static RelativeLayout.LayoutParams createAnchorParams(int anchor,
                                                                 int marginX, int marginY, int type) {
        // The size is always wrap-content. Each bit of type is tested on its own, so rules stack:
        // 0x80 | 0x1 = 0x81 puts the view below the anchor and left-aligned with it. 0x100 and
        // 0x200 centre in the parent and ignore anchor. A type of 0 adds no rule.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if ((type & 0x1) == 0x1) {
            params.addRule(RelativeLayout.ALIGN_LEFT, anchor);
        }
        if ((type & 0x2) == 0x2) {
            params.addRule(RelativeLayout.ALIGN_TOP, anchor);
        }
        if ((type & 0x4) == 0x4) {
            params.addRule(RelativeLayout.ALIGN_RIGHT, anchor);
        }
        if ((type & 0x8) == 0x8) {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, anchor);
        }
        if ((type & 0x10) == 0x10) {
            params.addRule(RelativeLayout.LEFT_OF, anchor);
        }
        if ((type & 0x20) == 0x20) {
            params.addRule(RelativeLayout.ABOVE, anchor);
        }
        if ((type & 0x40) == 0x40) {
            params.addRule(RelativeLayout.RIGHT_OF, anchor);
        }
        if ((type & 0x80) == 0x80) {
            params.addRule(RelativeLayout.BELOW, anchor);
        }
        if ((type & 0x100) == 0x100) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if ((type & 0x200) == 0x200) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Margins are scaled without any offset, unlike createRelativeLayoutParams.
        params.setMargins(Axis.scaleX(marginX), Axis.scaleY(marginY), 0, 0);
        return params;
    }


}
