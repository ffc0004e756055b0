/*
 * Shows a short toast with the given text in the given context.
 */
package com.tv.filemanager.libs.apprecomand.util;

import android.content.Context;
import android.widget.Toast;

public class CustomizeToast {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
