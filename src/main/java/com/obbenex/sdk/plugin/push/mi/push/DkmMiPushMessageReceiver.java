/*
 * Handles push SDK callbacks and keeps the latest registration id, alias, topic, user account,
 * accept-time window and message content in fields of this receiver instance. A successful
 * register result is sent to the backend as push_id when it differs from the regId cached in the
 * "pushid" preferences. The cache is updated only after the request succeeds. Arrived
 * notifications with a non-zero msgId are reported with type "8", and clicked notifications are
 * forwarded to PushPlugin as JSON.
 */
package com.obbenex.sdk.plugin.push.mi.push;

import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.aidl.PushPlugin;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmMiPushMessageReceiver extends PushMessageReceiver {
    public static String TAG = "DkmMPushiMessageReceiver";

    /**
     * Set only by a successful register result, and read by sdkPushSign both when the request is
     * built and later inside its success callback.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mUserAccount;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AKLogUtil.d(TAG, "onReceivePassThroughMessage is called. " +message.toString());
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is stored, in that
        // order of priority. The other fields keep their earlier values, and the two handlers
        // below follow the same rule.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        AKLogUtil.d(TAG,"onReceivePassThroughMessage getContent = "+mMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        AKLogUtil.d(TAG,"onNotificationMessageClicked is called. " +message.toString());
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        AKLogUtil.d(TAG,"onNotificationMessageClicked getContent = "+mMessage);
        try {
            // The content must be a JSON object. It is parsed and re-serialised before forwarding,
            // so a payload that is not JSON is logged and not forwarded.
            JSONObject jsonObj = new JSONObject(mMessage);
            PushPlugin.getInstance().sdkXioamiPushData(jsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AKLogUtil.e(TAG,"e = " + e.toString());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        AKLogUtil.d(TAG,"onNotificationMessageArrived is called. " +message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        // A missing content value makes the JSONObject constructor throw, and the exception is
        // printed and nothing is reported.
        String msg = message.getContent();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(msg);
            // optInt gives 0 for a missing or non-numeric msgId, and no report is sent then. For
            // example, {"msgId":17} sends msg_id "17" with type "8".
            int msg_id = jsonObj.optInt("msgId", 0);
            if (msg_id != 0) {
                SortedMap<String, String> signMap = new TreeMap<String, String>();
                signMap.put("msg_id", msg_id+"");
                signMap.put("type", "8");
                AKLogUtil.d("xiaomi SdkPush");
                dkmHttp.SdkPush(signMap, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        AKLogUtil.d("xiaomi SdkPush onSuccess");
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AKLogUtil.d(TAG,"onCommandResult is called. " +message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Both arguments are null when the list is missing or too short, so the fields assigned
        // from them below can become null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Every branch changes state only when the result code is 0. Other codes leave the
            // fields unchanged, and only the log line above records them.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d(TAG,"onCommandResult mRegId ="+mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The first two arguments are stored as the start and end of the accept-time window.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        AKLogUtil.d(TAG,"onReceiveRegisterResult is called. " +message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d(TAG,"onReceiveRegisterResult mRegId =" + mRegId);
                String local_regId = SharePreferencesHelper.getInstance().getCommonPreferences(context, 0, "pushid", "regId", "");
                if (StringUtil.isEmpty(local_regId)) {
                    sdkPushSign(context);
                } else {
                    if(!local_regId.equals(mRegId)) {
                        sdkPushSign(context);
                    }
                }
            }
        }
    }

    /**
     * Sends mRegId as push_id with type "2". mRegId must already be set before this is called,
     * which both callers ensure.
     */
    private void sdkPushSign(final Context context) {
        AKLogUtil.d("xiaomi SdkPushSign in");
        SortedMap<String, String> signMap = new TreeMap<String, String>();
        signMap.put("push_id", mRegId);
        signMap.put("type", "2");
        dkmHttp.SdkPushSign(signMap, null, null, null, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("xiaomi SdkPushSign onSuccess");
                // Stores whatever mRegId holds when this callback runs, not necessarily the value
                // sent. A failed request caches nothing, so the next register result retries.
                SharePreferencesHelper.getInstance().setCommonPreferences(context, 0, "pushid", "regId", mRegId);
            }

            @Override
            public void onMessage(String msg) {
                AKLogUtil.d("xiaomi SdkPushSign onMessage");
            }

            @Override
            public void onFail(JSONObject result) {
                AKLogUtil.d("xiaomi SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("onComplete");
            }


        });
        AKLogUtil.d("xiaomi SdkPushSign out");
    }



}
