// Stands in for com.huawei.android.pushagent.PushReceiver (Huawei push agent SDK, not served here):
// the push service's broadcasts (token, pass-through message, notification click) handed to the app's
// receiver; getToken answers with a token of its own making, as the push service would.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    public enum Event { NOTIFICATION_OPENED, PLUGINRSP }

    private static String sToken;

    /** The app asks for its token: the push service broadcasts it to the app's receiver. */
    public static void getToken(Context context) {
        if (sToken == null) sToken = UUID.randomUUID().toString().replace("-", "");
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra("device_token", sToken).putExtra("belongId", "1"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_REGISTRATION.equals(intent.getAction())) onToken(context, extras.getString("device_token"), extras);
        else if (ACTION_RECEIVE.equals(intent.getAction())) onPushMsg(context, extras.getByteArray("msg_data"), extras);
        else if (ACTION_CLICK.equals(intent.getAction())) onEvent(context, Event.NOTIFICATION_OPENED, extras);
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
