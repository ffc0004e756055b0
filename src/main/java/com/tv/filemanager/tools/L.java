/*
 * Logging and toast helpers: Debug prints to standard output only while isDebug is true, and both
 * toast methods share one cached Toast.
 */
package com.tv.filemanager.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class L {
    public static boolean isDebug = false;
    /**
     * Created by whichever toast method runs first, with that call's context and duration. Later
     * calls only swap the text and show it again, so a new message replaces a visible one and
     * show's duration has no effect.
     */
    private static Toast toast;
    public static void Debug(String msg) {
        if (isDebug) {
            System.out.println(msg);
        }
    }

    public static void Debug(String tag, String msg) {
        if (isDebug) {
            System.out.println(tag + "  " + msg);
        }
    }

    public static void show(Context context, CharSequence msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showToast(Context context, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
