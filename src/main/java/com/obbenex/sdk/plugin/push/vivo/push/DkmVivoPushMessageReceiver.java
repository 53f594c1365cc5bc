/*
 * Handles vivo push callbacks. When a notification is clicked, its skip content is parsed as JSON
 * and passed on to the push plugin. When a registration id arrives, it is sent through
 * dkmHttp.SdkPushSign and the result is only logged. The two paths share no state.
 */
package com.obbenex.sdk.plugin.push.vivo.push;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.aidl.PushPlugin;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmVivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = DkmVivoPushMessageReceiver.class.getSimpleName();

    /**
     * 通知点击事件，将跳转内容转交给推送插件
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContentString = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent="
                + customContentString;
        AKLogUtil.d(TAG, notifyString);
        try{
            // Parsing first means skip content that is not a JSON object throws, lands in the
            // catch and never reaches the plugin; on success the plugin gets the re-serialized
            // string, not the raw one.
            JSONObject pushJson = new JSONObject(customContentString);
            PushPlugin.getInstance().sdkVivoPushData(pushJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AKLogUtil.e(TAG, "e = " + e.toString());
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        AKLogUtil.d(TAG, responseString);

        // A TreeMap keeps the parameters ordered by key, so they are iterated as push_id then
        // type.
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("push_id", regId);
        sdkParam.put("type", "21");

        // The callback only logs, ignores onMessage and never retries, so a failed registration
        // upload is not sent again from here.
        dkmHttp.SdkPushSign(sdkParam, null, null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("vivo SdkPushSign onSuccess");
            }

            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                AKLogUtil.d("vivo SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("vivo SdkPushSign onComplete");
            }
        });
    }
}
