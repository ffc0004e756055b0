/*
 * Decides which optional features to switch off for the distribution channel the package was built
 * with. The channel is read once, in the constructor. Each flag is set when the channel string
 * matches an entry in its array, and the getters only return those flags.
 */
package com.tv.filemanager.tools;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

import java.util.Arrays;

public class TvBuildConfig {
    /**
     * Created on the first getInstance call with that call's context; contexts passed later are
     * ignored.
     */
    private static TvBuildConfig instance;
    private boolean isRemoveTuijian = false;
    private boolean isRemoveUpanInstall = false;

    private boolean isRemoveTuisong = false;
    private boolean isRemoveMessage = false;

    private final String[] removeTuijianSet = new String[]{"letv","hisense","skyworth"};
    private final String[] removeUpanInstallSet = { "letv","skyworth"};

    private final String[] removeUpdateSet = new String[] { "letv","hisense","skyworth"};
    private final String[] removeTuisongSet = new String[] { "yunos"};
    private final String[] removeMessageSet = new String[] { "dianshiguo"};




    /**
     * List.contains compares with equals, so matching is exact and case-sensitive.
     */
    public TvBuildConfig(Context context) {
        //渠道名
        String channel = getChannel(context);
        isRemoveTuijian = Arrays.asList(removeTuijianSet).contains(channel);
        isRemoveUpanInstall = Arrays.asList(removeUpanInstallSet).contains(channel);

        Arrays.asList(removeUpdateSet).contains(channel);

        isRemoveTuisong = Arrays.asList(removeTuisongSet).contains(channel);

        isRemoveMessage = Arrays.asList(removeMessageSet).contains(channel);


    }

    public static TvBuildConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TvBuildConfig(context);
        }
        return instance;
    }

    /**
     * 获取渠道
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // WalleChannelReader returns the given fallback string when the package carries no
        // channel, so that fallback takes part in the array matching like any other channel.
        return WalleChannelReader.getChannel(context,"znds");
    }
    /**
     * 去掉推荐
     * @return
     */

    public boolean isRemoveTuijian() {
        return isRemoveTuijian;
    }
    /**
     * 去掉U盘安装
     * @return
     */
    public boolean isRemoveUpanInstall() {
        return isRemoveUpanInstall;
    }
    /**
     * 去掉推送服务
     * @return
     */
    public boolean isRemoveTuisong() {
        return isRemoveTuisong;
    }
    /**
     * 去掉消息
     * @return
     */
    public boolean isRemoveMessage() {
        return isRemoveMessage;
    }

}
