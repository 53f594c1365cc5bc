/*
 * Handles push-agent callbacks in three ways: it registers a new or changed device token with the
 * backend, reports each received push message that carries a message id, and forwards the data of
 * an opened notification to PushPlugin. The token is cached under the "pushid" preferences key
 * "token" only after the sign-up request succeeds. Because of that, any onToken call made while
 * the cache is empty or out of date sends the request again. Results of the HTTP calls are only
 * logged and never returned to the caller.
 */
package com.obbenex.sdk.plugin.push.huawei.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.aidl.PushPlugin;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DkmHuaweiPushiMessageReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        // belongId is only logged here and is not used anywhere else.
        String belongId = bundle.getString("belongId");

        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        AKLogUtil.d(content);

        // The empty default means no token has been registered yet. Both that case and a token
        // that differs from the cached one lead to sdkPushSign, while a matching token skips the
        // network call.
        String local_token = SharePreferencesHelper.getInstance().getCommonPreferences(context, 0, "pushid", "token", "");
        if (StringUtil.isEmpty(local_token)) {
            sdkPushSign(context, token);
        } else {
            if (!local_token.equals(token)) {
                sdkPushSign(context, token);
            }
        }
    }

    /**
     * Sends the token as push_id with type "3". The TreeMap keeps its keys in sorted order, so
     * push_id comes before type.
     */
    private void sdkPushSign(Context context, final String token) {
        AKLogUtil.d("huawei SdkPushSign in");
        SortedMap<String, String> signMap = new TreeMap<String, String>();
        signMap.put("push_id", token);
        signMap.put("type", "3");
        dkmHttp.SdkPushSign(signMap, null, null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("huawei SdkPushSign onSuccess");
                // The token is cached only in the success callback, so a failed request leaves the
                // old value in place and the next onToken tries again.
                SharePreferencesHelper.getInstance().setCommonPreferences(context, 0, "pushid", "token", token);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onFail(JSONObject result) {
                AKLogUtil.d("huawei SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("huawei SdkPushSign onComplete");
            }


        });
        AKLogUtil.d("huawei SdkPushSign out");
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            AKLogUtil.d(content);
            if(!StringUtil.isEmpty(content)) {
                JSONObject jsonObj = new JSONObject(content);
                if(jsonObj != null) {
                    // optInt turns a missing or non-numeric value into 0, and nothing is sent
                    // then. For example, {"content":42} sends msg_id "42", while {"content":"abc"}
                    // sends nothing.
                    int msg_id = jsonObj.optInt("content", 0);
                    if (msg_id != 0) {
                        SortedMap<String, String> signMap = new TreeMap<String, String>();
                        signMap.put("msg_id", msg_id+"");
                        signMap.put("type", "9");
                        dkmHttp.SdkPush(signMap, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {

                            }

                            @Override
                            public void onMessage(String info) {

                            }

                            @Override
                            public void onFail(JSONObject result) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including after an exception.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            // A missing pushNotifyId defaults to 0 and is treated as no id, so only a real id
            // leads to a cancel call.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            AKLogUtil.d(content);
            JSONArray pushDatas = null;
            JSONObject pushObj = null;
            try {
                // pushMsg must hold a JSON array. A missing or non-array value throws, and the
                // exception is only printed.
                pushDatas = new JSONArray(extras.getString("pushMsg"));
                // only the last entry is forwarded
                for (int i = 0; i < pushDatas.length(); i++) {
                    pushObj = pushDatas.getJSONObject(i);
                }
                // pushObj stays null for an empty array, so nothing is forwarded in that case.
                if (pushObj != null) {
                    PushPlugin.getInstance().sdkHuaweiPushData(pushObj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // reportType is -1 when the extra is absent. Only 1 and 2 get a label, so any other
            // value logs the result with an empty prefix.
            final int type = extras.getInt("reportType", -1);
            final boolean result = extras.getBoolean("isReportSuccess", false);

            String message = "";
            if (1 == type) {
                message = "LBS report result :";
            } else if (2 == type) {
                message = "TAG report result :";
            }
            AKLogUtil.d(message + result);
        }

        // The superclass handler runs for every event, after the branches above.
        super.onEvent(context, event, extras);
    }
}
