// Stands in for com.xiaomi.mipush.sdk.PushMessageReceiver (Xiaomi MiPush SDK, not served here): turns the
// push service's broadcasts into the callbacks the app overrides. RECEIVE_MESSAGE carries a command result
// or a message (clicked when notified, else pass-through); MESSAGE_ARRIVED a notification that arrived.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_COMMAND = "key_command";
    public static final String KEY_MESSAGE = "key_message";

    /**
     * Callbacks run at once inside onReceive; MiPush's own receiver hands the intent to its
     * MessageHandleService, which calls them later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) onReceiveRegisterResult(context, command);
        } else if (message != null) {
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) onNotificationMessageArrived(context, message);
            else if (message.isNotified()) onNotificationMessageClicked(context, message);
            else onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
