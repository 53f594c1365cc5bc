package com.obbenex.sdk.util;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 统计: 记录初始化的渠道和退出 (本包没有接第三方统计)
 */
public class sdkStatistics {
    private static final String TAG = "sdkStatistics";
    private static String sChannelId;

    public static void initWithKeyAndChannelId(Context context, String channelId) {
        sChannelId = channelId;
        AKLogUtil.d(TAG, "init channelId=" + channelId);
    }

    public static void exitSdk() {
        AKLogUtil.d(TAG, "exit channelId=" + sChannelId);
        sChannelId = null;
    }
}
