// Stands in for com.vivo.push.sdk.OpenClientPushMessageReceiver (vivo push SDK, not served here): turns the
// push service's broadcast into the app's callbacks: a regId, or a clicked notification (msg id, skip content).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String KEY_REG_ID = "reg_id";
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_SKIP_CONTENT = "skip_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(KEY_REG_ID)) onReceiveRegId(context, intent.getStringExtra(KEY_REG_ID));
        else onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getLongExtra(KEY_MSG_ID, 0L), intent.getStringExtra(KEY_SKIP_CONTENT)));
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
