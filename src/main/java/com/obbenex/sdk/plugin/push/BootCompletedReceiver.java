/*
 * On each broadcast it receives, makes sure a polling push service is running, then starts
 * whichever vendor push channels are both bundled and switched on. Below Android 5.0 it starts the
 * alarm-driven PushService, otherwise JobPushService, and uses their static isLaunching and
 * hasPushOnFailure flags to decide whether a start is needed. Vendor switches come from manifest
 * meta-data and credentials from the SDK init JSON, with PlatformConfig as fallback. Each vendor
 * runs in its own try block, so one failing does not stop the others. For vivo it also reports
 * support and notification state, and turnOnVivoPush registers the device once the channel opens.
 */
package com.obbenex.sdk.plugin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.huawei.android.pushagent.api.PushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class BootCompletedReceiver extends BroadcastReceiver {

	private static final String TAG = "BootCompletedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, "onReceive");
		// The action is only logged; every intent delivered here runs the same path.
		String action = intent.getAction();
		Log.i(TAG, action);
        // A service is started when none is marked as running, or when its last poll attempt found
        // no network and set hasPushOnFailure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!PushService.isLaunching || PushService.hasPushOnFailure) {
                Log.i(TAG, "new beginPushService");
                context.startService(new Intent(context, PushService.class));
            }
        } else {
            if (!JobPushService.isLaunching|| JobPushService.hasPushOnFailure) {
                Log.i(TAG, "new beginJOBPushService");
                context.startService(new Intent(context, JobPushService.class));
            }
        }
        // 多推送合并接入
        String dkmmipush = "";
        String dkmhuaweipush = "";
        String dkmvivopush = "";
        // If the meta-data lookup throws, for example with a NullPointerException when metaData is
        // null, the catch leaves the flags empty, and an empty flag later disables that vendor.
        try {
            ApplicationInfo appInfo = x.app().getPackageManager().getApplicationInfo(AppInfo.getAppPackage(), PackageManager.GET_META_DATA);
            dkmmipush = appInfo.metaData.getString("dkm_mi_push");
            dkmhuaweipush= appInfo.metaData.getString("dkm_huawei_push");
            dkmvivopush= appInfo.metaData.getString("dkm_vivo_push");
            String dkmoppopush= appInfo.metaData.getString("dkm_oppo_push");

            AKLogUtil.d("dkmmipush = " +dkmmipush);
            AKLogUtil.d("dkmhuaweipush = " +dkmhuaweipush);
            AKLogUtil.d("dkm_vivo_push = " +dkmvivopush);
            AKLogUtil.d("dkm_oppo_push = " +dkmoppopush);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pushMiAppId = "";
        String pushMiAppKey = "";
        String pushOppoAppKey = "";
        String pushOppoAppSecret = "";
        // If AK_INITDATA is null, optString throws and the catch keeps the empty defaults, which
        // the PlatformConfig fallback below then fills.
        JSONObject jsObj = AkSDKConfig.AK_INITDATA;
        try {
            pushMiAppId = jsObj.optString("push_mi_app_id", "");
            pushMiAppKey = jsObj.optString("push_mi_app_key", "");

            pushOppoAppKey = jsObj.optString("push_oppo_app_key", "");
            pushOppoAppSecret = jsObj.optString("push_oppo_app_secret", "");

        }catch (Exception e){
            e.printStackTrace();
        }

        // A pair is replaced as a whole: if either the id or the key is empty, both are reloaded
        // from PlatformConfig, so init JSON values never mix with platform values.
        if (StringUtil.isEmpty(pushMiAppId) || pushMiAppKey.isEmpty()){
            pushMiAppId = PlatformConfig.getInstance().getData("MI_PUSH_APPID","");
            pushMiAppKey = PlatformConfig.getInstance().getData("MI_PUSH_APPKEY","");
        }
        if (StringUtil.isEmpty(pushOppoAppKey) || pushOppoAppSecret.isEmpty()){
            pushOppoAppKey = PlatformConfig.getInstance().getData("OPPO_PUSH_APPID","");
            pushOppoAppSecret = PlatformConfig.getInstance().getData("OPPO_PUSH_APPSECRET","");
        }

        // 小米推送
        try{
            // Class.forName throws ClassNotFoundException when the Mi SDK is not packaged, and the
            // catch below handles it, so the null test passes whenever the class loads. The
            // meta-data switch must also be non-empty.
            boolean ismipush = (Class.forName("com.xiaomi.mipush.sdk.MiPushClient")!= null)&&(!StringUtil.isEmpty(dkmmipush));//检测发版配置
            if (ismipush){
                // Registers with the resolved Mi id and key, then sets the device id from
                // DeviceUtil as the alias.
                MiPushClient.registerPush(x.app().getApplicationContext(), pushMiAppId, pushMiAppKey);
                MiPushClient.setAlias(x.app().getApplicationContext(), DeviceUtil.getOneDeviceId(), null);
                AKLogUtil.d(TAG, "MiPush start success");
            }else {
                AKLogUtil.d(TAG, "MiPush start fail");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // 华为推送
        try {
            boolean ishuawei  = (Class.forName("com.huawei.android.pushagent.api.PushManager")!= null)&&(!StringUtil.isEmpty(dkmhuaweipush));//检测发版配置
            if (ishuawei){
                // The token request is given AkSDK's current activity, not the receiver's context.
                PushManager.requestToken(AkSDK.getInstance().getActivity());
                AKLogUtil.d(TAG, "HuaweiPush start success");
            }else {
                AKLogUtil.d(TAG, "HuaweiPush start fail");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // vivo推送
        try {
            boolean isvivo = (Class.forName("com.vivo.push.PushClient")!= null)&&(!StringUtil.isEmpty(dkmvivopush));//检测发版配置
            if (isvivo){
                // The client is initialized first and then asked whether push is supported; only
                // supported devices go on to turnOnVivoPush.
                PushClient.getInstance(x.app()).initialize();

                boolean isSupport = PushClient.getInstance(x.app()).isSupport();//推送是否被支持
                boolean notificationEnabled = isNotificationEnabled(AkSDK.getInstance().getActivity());
                // Both flags are sent as "1" or "0", and the status event is tracked whether or
                // not vivo push is supported. For example, an unsupported device with
                // notifications on reports ext1=0, ext2=1.
                int isSupportVivoPush  = isSupport ? 1: 0;
                int isNotificationEnabled  = notificationEnabled ? 1: 0;
                if (isSupport) {
                    AKLogUtil.d(TAG, "支持vivo push");
                    turnOnVivoPush();

                }else {
                    AKLogUtil.d(TAG, "不支持vivo push");
                }

                AKLogUtil.d(TAG, "isSupportVivoPush = "+ isSupport);
                AKLogUtil.d(TAG, "isNotificationEnabled = "+ notificationEnabled);
                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                sdkParam.put("ext1",isSupportVivoPush+"");
                sdkParam.put("ext2",isNotificationEnabled+"");
                DkmUpdataEventCls.trackEventForParam("push_notice_status", sdkParam);

            }else {
                AKLogUtil.d(TAG, "VivoPush 没配置完整");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

    /**
     * Returns false when the check throws, so an unknown state is reported as notifications off.
     */
    private boolean isNotificationEnabled(Context context) {

        boolean isOpened = false;
        try {
            NotificationManagerCompat notificationManagerCompat =  NotificationManagerCompat.from(context);
              isOpened = notificationManagerCompat.areNotificationsEnabled();
            return  isOpened;

        }catch (Exception e){
            e.printStackTrace();
        }

        return isOpened;
    }

    // vivo主动打开推送通道接口
    private void turnOnVivoPush(){
        // The result arrives asynchronously in the listener as a state code, with 0 meaning the
        // channel opened.
        PushClient.getInstance(x.app()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 0) {
                    // On success the registration id is sent to the server with type "21", plus
                    // the current support and notification flags, each as "1" or "0".
                    String regId = PushClient.getInstance(x.app()).getRegId();
                    AKLogUtil.d(TAG,"vivo regId ="+regId);
                    AKLogUtil.d(TAG,"打开vivo push成功");

                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();

                    boolean isSupport = PushClient.getInstance(x.app()).isSupport();//推送是否可用
                    boolean isNotificationEnabled = isNotificationEnabled(AkSDK.getInstance().getActivity());//通知管理权限是否打开

                    int isSupportVivoPush  = isSupport ? 1: 0;
                    int isNotificationEnabledPush  = isNotificationEnabled ? 1: 0;

                    sdkParam.put("push_id",regId);
                    sdkParam.put("is_push",isSupportVivoPush+"");
                    sdkParam.put("open_push_notice",isNotificationEnabledPush+"");
                    sdkParam.put("type","21");
                    // The callbacks only log, so the outcome of the sign request is neither stored
                    // nor retried.
                    dkmHttp.SdkPushSign(sdkParam, null, null, null, new dkmHttp.HttpCallback() {
                        @Override
                        public void onComplete() {
                            AKLogUtil.d("vivo SdkPushSign onComplete");
                        }

                        @Override
                        public void onMessage(String data) {
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            AKLogUtil.d("vivo SdkPushSign onSuccess");
                        }

                        @Override
                        public void onFail(JSONObject result) {

                            AKLogUtil.d("vivo SdkPushSign onFail");
                        }
                    });

                } else {
                    // 打开失败，状态码为102时重试
                    AKLogUtil.d(TAG, "打开vivo push异常["+state+"]");
                    // Each 102 state triggers another turnOnPush call with a new listener; any
                    // other non-zero state is only logged.
                    if (state == 102){
                        turnOnVivoPush();
                    }
                }
            }
 	          });

    }
}
