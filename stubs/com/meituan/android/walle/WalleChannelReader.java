// Stand-in for Meituan Walle's channel reader: this build writes no channel into the package, so
// the given default is returned.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
