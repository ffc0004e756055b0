/*
 * Receives cancel, pause and resume broadcasts for downloads and passes them to a
 * DownloadServiceListener. It keeps one receiver per Context in a static map, the same scheme the
 * package receiver uses. A receiver stays registered until unregister is called with the same
 * Context.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DownloadServiceReceiver extends BroadcastReceiver {
    private static final String ACTION_CANCEL = "com.dangbeimarket.downloadservice.cancel";

    private static final String ACTION_PAUSE = "com.dangbeimarket.downloadservice.pause";

    private static final String ACTION_RESUME = "com.dangbeimarket.downloadservice.resume";

    private static Map<Context, DownloadServiceReceiver> mMapReceiver = new HashMap<>();

    private DownloadServiceListener mListener;

    public DownloadServiceReceiver(DownloadServiceListener l) {
        this.mListener = l;
    }

    public static void register(Context c, DownloadServiceListener l) {
        // An existing registration for this Context wins, and the new listener is discarded.
        if (mMapReceiver.containsKey(c)) {
            return;
        }

        DownloadServiceReceiver r = new DownloadServiceReceiver(l);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CANCEL);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_RESUME);

        // From Android 13 the receiver is registered as not exported, so broadcasts sent by other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            c.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(r, filter);
        }
        mMapReceiver.put(c, r);

    }

    public static void unregister(Context c) {
        DownloadServiceReceiver r = mMapReceiver.remove(c);
        if (r != null) {
            c.unregisterReceiver(r);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Extras are read under "key" for the URL and "pn" for the package name; either one is
        // null when absent.
        String url = intent.getStringExtra("key");
        String packageName = intent.getStringExtra("pn");
        if (action.equals(ACTION_CANCEL)) {
            if (mListener != null) {
                mListener.onCancel(url, packageName);
            }
        } else if (action.equals(ACTION_PAUSE)) {
            if (mListener != null) {
                mListener.onPause(url);
            }
        } else if (action.equals(ACTION_RESUME)) {
            // A missing state extra reaches the listener as -1.
            int state = intent.getIntExtra("state", -1);
            if (mListener != null) {
                mListener.onResume(url, state);
            }
        }

    }
}
