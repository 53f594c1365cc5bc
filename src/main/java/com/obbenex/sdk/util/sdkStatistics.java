/*
 * Forwards statistics start-up and exit to the ReyunPlugin singleton; start-up passes AkSDK's game
 * key together with the caller's channel id.
 */
package com.obbenex.sdk.util;

import android.content.Context;

import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.aidl.ReyunPlugin;

/**
 * 统计: 初始化与退出交给统计插件 (AkSDK_REYUN), 与 AKStatistics 相同
 */
public class sdkStatistics {

    public static void initWithKeyAndChannelId(Context context, String channelId) {
        ReyunPlugin.getInstance().initWithKeyAndChannelId(AkSDK.getInstance().getGameKey(), channelId);
    }

    public static void exitSdk() {
        ReyunPlugin.getInstance().exitSdk();
    }
}
