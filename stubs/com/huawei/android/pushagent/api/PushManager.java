// Stands in for com.huawei.android.pushagent.api.PushManager (Huawei push agent SDK, not served here):
// only requestToken, which has the token delivered to the app's receiver (onToken).
package com.huawei.android.pushagent.api;

import android.content.Context;

import com.huawei.android.pushagent.PushReceiver;

public class PushManager {

    public static void requestToken(Context context) {
        PushReceiver.getToken(context);
    }
}
