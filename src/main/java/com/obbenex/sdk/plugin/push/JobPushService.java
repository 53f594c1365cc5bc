/*
 * Job-based polling service for Android 5.0 and above. Each job run checks the network and the
 * time since the last poll, and when a poll is due it reports the user and role online to the
 * server. The static isLaunching and hasPushOnFailure flags are read by BootCompletedReceiver to
 * decide whether to start it again. onCreate wires an InitializationAbs whose success callback
 * runs AutoPolling, and onStartJob calls that callback directly. Server results are handed to
 * PushPlugin.
 */
package com.obbenex.sdk.plugin.push;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.publicutils.HttpRequest;

import com.obbenex.sdk.aidl.PushPlugin;
import com.obbenex.sdk.listener.InitializationAbs;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobPushService extends JobService {

	/** 分钟换算 */
	public final static long MinuteTime = 1000 * 60;
	private static final String TAG = "JobPushService";
	/**
	 * Set in onCreate and cleared in onDestroy; while it is true, the receiver restarts the
	 * service only if hasPushOnFailure is set.
	 */
	public static boolean isLaunching = false;

	/** 轮询时间间隔，默认一小时 */
	public long periodTime = 60 * MinuteTime;

	/**
	 * Time of the last poll. Starting at 0 makes the first job with network poll at once, and the
	 * value resets whenever the service instance is recreated.
	 */
	private long pushTime = 0L;

	/**
	 * Set when a job finds no network and cleared when a poll starts.
	 */
	public static boolean hasPushOnFailure = false;

	private static int num = 0;
	public static boolean hasSetPushInterval = false;

	//补充信息
	private String user_id = "";
	private String user_name = "";
	private AkRoleParam roleparam = null;
	private InitializationAbs mInitializationAbs;

	//=============== 通用方法不用动 S===============

	@Override
	public void onCreate() {
		isLaunching = true;
		hasSetPushInterval = false;
		AKLogUtil.d(TAG, "推送服务启动了~~");

		mInitializationAbs = new InitializationAbs(this) {

			@Override
			public void onInitConnectorSuccess() {

				AutoPolling();

			}

			@Override
			public void onInitConnectorFailure() {

			}
		};

		super.onCreate();
	}

	// ============== 通用方法不用动 E============
	//****************** 自定义业务开始 ****************************************
	public void AutoPolling() {
       // 直接发送请求，不使用alarm定时器
		AKLogUtil.d(TAG, "开始轮询 ~~" + "hasSetPushInterval = " + hasSetPushInterval);

		try {
			user_id = AkSDKConfig.sNewUid;
			user_name = AkSDKConfig.sUserName;
		}catch (Exception e){
			e.printStackTrace();
		}

		// A missing role falls back to an empty AkRoleParam, so the request always gets a non-null
		// role.
		roleparam = AkSDKConfig.onEnterRoleInfo;
		if (AkSDKConfig.onEnterRoleInfo == null){
			roleparam = new AkRoleParam();
		}

		// The channel name saved in the "data" preferences, or empty if it was never saved.
		String savedPartnerOut = SharePreferencesHelper.getInstance()
				.getCommonPreferences(x.app(),0, "data", "partner_out",
						"");

		SortedMap<String, String> sdkParam = new TreeMap<>();
		sdkParam.put("partner_out", savedPartnerOut); //渠道名
		dkmHttp.SdkPushOnline(sdkParam, roleparam,user_id,user_name, new dkmHttp.HttpCallback() {
			@Override
			public void onComplete() {
				AKLogUtil.d("onComplete~~");
			}

			@Override
			public void onMessage(String data) {
			}

			@Override
			public void onSuccess(JSONObject result) {

				PushPlugin.getInstance().sdkPushOnlineOnSuccess(result.toString());
				AKLogUtil.d("sdkPushOnlineOnSuccess~~" + result);

			}

			@Override
			public void onFail(JSONObject result) {
				// On failure, any offline push list saved earlier in preferences is passed to
				// PushPlugin instead; an empty saved value sends nothing.
				String pushOfflineArraysStr = SharePreferencesHelper.getInstance()
						.getCommonPreferences(x.app(),0, "data", "pushOfflineArrays",
								"");

				if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
					PushPlugin.getInstance().sdkPushOnlineOnFail(pushOfflineArraysStr);
				}

				AKLogUtil.d("onFail~~" + result);
			}

		});

	}

	// ================================通用方法开始=======================
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AKLogUtil.d(TAG, "==>onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// As in onStartCommand, trimming memory asks PushUtils.startPush to schedule again with
		// the current period.
		PushUtils.startPush(this, periodTime);
		AKLogUtil.d(TAG, "==>onTrimMemory");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		PushUtils.startPush(this, periodTime);
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		isLaunching = false;
		hasSetPushInterval = false;
		AKLogUtil.d(TAG, "推送服务退出了");
		super.onDestroy();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		// The job returns false, so the scheduler treats it as finished as soon as this method
		// returns.
		AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + (num++));
		AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
		// A checkNetworkType result of 0 is treated as no network.
		if (HttpRequest.checkNetworkType(JobPushService.this) == 0) {
			AKLogUtil.d(TAG, "没有网络");
			hasPushOnFailure = true;
		} else {
			// periodTime is 60 × 60,000 = 3,600,000 ms, so a job 30 minutes after the last poll is
			// skipped and one at 61 minutes polls.
			if ((System.currentTimeMillis() - pushTime) >= periodTime) {
				pushTime = System.currentTimeMillis();
				hasPushOnFailure = false;
				AKLogUtil.d(TAG, "开始轮询");
				mInitializationAbs.onInitConnectorSuccess();
			} else {
				AKLogUtil.d(TAG, "间隔太短");
			}

		}
		// 如果返回true，系统会认为该service仍然正常工作
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {

		// Returning false means the job is not rescheduled when it is stopped.
		return false;
	}
}
