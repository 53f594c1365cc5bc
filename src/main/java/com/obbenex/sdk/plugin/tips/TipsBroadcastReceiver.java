/*
 * On the "dkmsdk.action.ON_TIPS_START" broadcast, starts a one-second repeating timer that counts
 * a per-receiver counter down from 300. Once the counter drops below zero while the app is in the
 * foreground and unlocked, it posts the saved partner_out, the role info and the user identity to
 * dkmHttp.SdkTipsonline, then resets the counter. A successful response is handed to the push
 * plugin. The static sTimer is shared across receiver instances, so each new start cancels the
 * previous countdown. isBackground supplies the foreground and lock check.
 */
package com.obbenex.sdk.plugin.tips;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import com.obbenex.sdk.aidl.PushPlugin;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

public class TipsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "TipsBroadcastReceiver";

    /**
     * Ticks left before the next request. With a 1000 ms period, 300 reaches -1 on the 301st tick,
     * so the first request goes out about 301 seconds after the start.
     */
    private long timeValue = 300;

    private String user_id = "", user_name = "";

    private AkRoleParam roleparam = null;

    /** 当前的tips定时器, 再次触发时取消旧的 */
    private static Timer sTimer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored and leaves a running timer untouched.
        if (action.equals("dkmsdk.action.ON_TIPS_START")) {
            Log.d(TAG, "new 触发tips");
            //开启时间定时器 5分钟
            if (sTimer != null) sTimer.cancel();
            Timer timer = sTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timeValue --;
                    // While the app is in the background the counter is not reset, so it stays
                    // negative and the check repeats every second. The request then fires on the
                    // first tick after the app returns to the foreground.
                    if (timeValue < 0) {
                        AKLogUtil.d(TAG, System.currentTimeMillis() + "");
                        try {
                            user_id = AkSDKConfig.sNewUid;
                            user_name = AkSDKConfig.sUserName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        roleparam = AkSDKConfig.onEnterRoleInfo;
                        // When no role has been entered, an empty AkRoleParam is sent instead of
                        // null.
                        if (AkSDKConfig.onEnterRoleInfo == null){
                            roleparam = new AkRoleParam();
                        }
                        // partner_out is read from the common "data" preferences and defaults to
                        // an empty string.
                        String savedPartnerOut = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "partner_out", "");
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("partner_out", savedPartnerOut);
                        boolean isBackGround = isBackground(x.app());
                        if(!isBackGround){
                            dkmHttp.SdkTipsonline(sdkParam, roleparam, "auto", user_id, user_name, new dkmHttp.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    AKLogUtil.d("SdkTipsonline data = " + data);
                                    PushPlugin.getInstance().sdkTipsonline(data.toString());
                                }

                                @Override
                                public void onFail(JSONObject jsonObject) {
                                    AKLogUtil.d("SdkTipsonline onFail = " + jsonObject);
                                }

                                @Override
                                public void onMessage(String msg) {
                                }

                                @Override
                                public void onComplete() {
                                    AKLogUtil.d("SdkTipsonline onComplete");
                                }

                            });
                            // The counter is reset as soon as the request is issued, not when it
                            // completes, so the next request is due 300 seconds later whatever the
                            // outcome.
                            timeValue = 300;
                        }

                    }
                }
            };
            timer.schedule(task, 1000,1000 );
        }
    }

    /**
     * Returns true when the app's own process has neither foreground nor visible importance, or
     * when the keyguard is active. Returns false when the process list is null, no process matches
     * the package name, or any exception is thrown.
     */
    public static boolean isBackground(Context context) {
        boolean bResult = false;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses != null) {

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                        boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                        boolean isLockedState = km.inKeyguardRestrictedInputMode();
                        if (isBackground || isLockedState) {
                            bResult = true;
                        }
                        // Only the first process whose name matches the package is examined.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }
}
