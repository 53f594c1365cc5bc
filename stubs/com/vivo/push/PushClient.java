// Stands in for com.vivo.push.PushClient (vivo push SDK, not served here): turnOnPush makes a regId of its
// own, answers the listener with state 0 and hands the regId to the app's OpenClientPushMessageReceiver
// (onReceiveRegId) as a broadcast, as the push service would.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {

    private static PushClient sInstance;
    private final Context mContext;
    private String mRegId;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) sInstance = new PushClient(context);
        return sInstance;
    }

    /** The real SDK reads its app id and key here; the stand-in has nothing to set up. */
    public void initialize() {
    }

    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (mRegId == null) mRegId = UUID.randomUUID().toString().replace("-", "");
        listener.onStateChanged(0);
        mContext.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(mContext.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.KEY_REG_ID, mRegId));
    }

    public String getRegId() {
        return mRegId;
    }
}
