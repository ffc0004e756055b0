/*
 * Converts coordinates from the 1920×1080 design grid to real pixels; until init reads
 * RecommandAppActivity's display metrics, width and height equal the design size and every
 * conversion returns its input.
 */
package com.tv.filemanager.libs.apprecomand.util;

import android.util.DisplayMetrics;

import com.tv.filemanager.libs.apprecomand.RecommandAppActivity;
import com.tv.filemanager.libs.apprecomand.config.Config;

/**
 * 坐标换算：界面按 Config.width × Config.height（1920×1080）设计，按屏幕实际像素缩放
 */
public class Axis {
    private static int width = Config.width;// 屏幕宽度（像素）
    private static int height = Config.height;// 屏幕高度（像素）

    /**
     * 读取当前屏幕的像素大小
     */
    public static void init() {
        DisplayMetrics dm = RecommandAppActivity.getInstance().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public static int scaleX(int x) {
        return scaleX(x, 0);
    }

    /**
     * 设计坐标 x 换算成屏幕像素，再加上偏移 offset（像素）
     */
    public static int scaleX(int x, float offset) {
        // e.g. on a 1280-pixel-wide screen scaleX(12) is 12×1280/1920 = 8; the cast truncates
        // after the offset is added.
        return (int) (x * width / (float) Config.width + offset);
    }

    public static int scaleY(int y) {
        return scaleY(y, 0);
    }

    public static int scaleY(int y, float offset) {
        return (int) (y * height / (float) Config.height + offset);
    }

    public static int getWidth() {
        return width;
    }
}
