// Stands in for com.xiaomi.mipush.sdk.MiPushClient (Xiaomi MiPush SDK, not served here): registerPush and
// setAlias; the push service's answer (a command result, with a regId of its own making for "register")
// reaches the app's PushMessageReceiver as a broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {

    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (sRegId == null) sRegId = UUID.randomUUID().toString().replace("-", "");
        command(context, "register", sRegId);
    }

    public static void setAlias(Context context, String alias, String category) {
        command(context, "set-alias", alias);
    }

    private static void command(Context context, String command, String argument) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage(command, argument, 0L)));
    }
}
