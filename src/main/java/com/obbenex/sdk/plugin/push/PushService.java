/*
 * Alarm-driven polling service for devices below Android 5.0. onCreate schedules an inexact
 * repeating RTC alarm whose PendingIntent starts this same service, so each alarm arrives as
 * onStartCommand. Each start checks the network and the time since the last poll, then runs
 * AutoPolling through the InitializationAbs success callback. AutoPolling re-arms the alarm on its
 * first run after onCreate and reports the user and role online, handing the result to PushPlugin.
 * The static isLaunching and hasPushOnFailure flags let BootCompletedReceiver decide whether to
 * start it again.
 */
package com.obbenex.sdk.plugin.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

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

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class PushService extends Service {

	/** 分钟换算 */
	public final static long MinuteTime = 1000 * 60;
	private static final String TAG = "PushService";
	public static boolean isLaunching = false;
	private static int messageNotificationID = 1000;
	
	/** 定时器 */
	private AlarmManager mAlarmManager;
	
	/** 定时器触发意图 */
	private PendingIntent mPendingIntent;
	
	/** 轮询时间间隔，默认一小时 */
	public long periodTime = 60 * MinuteTime;
	
	private PendingIntent messagePendingIntent = null;

	private Notification messageNotification = null;
	
	private NotificationManager messageNotificationManager = null;
	/**
	 * Last poll time for this instance; 0 lets the first start with network poll immediately.
	 */
	private long pushTime = 0L;
	public static boolean hasPushOnFailure = false;

	private static int num = 0;
	/**
	 * Guards AutoPolling so the alarm is re-armed only on its first run after onCreate; onCreate
	 * and onDestroy clear it.
	 */
	public static boolean hasSetPushInterval = false;

	private String user_id = "";
	private String user_name = "";
	private AkRoleParam roleparam = null;
	private InitializationAbs mInitializationAbs;

	@Override
	public void onCreate() {
		isLaunching = true;
		hasSetPushInterval = false;

		try {
			user_id = AkSDKConfig.sNewUid;
			user_name = AkSDKConfig.sUserName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AKLogUtil.d(TAG, "推送服务启动了");
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mAlarmManager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);		 
        mInitializationAbs = new InitializationAbs(this) {

			@Override
			public void onInitConnectorSuccess() {
				
				AutoPolling();
			}
			
			@Override
			public void onInitConnectorFailure() {
				
			}
		};
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this service, and the cancel
        // clears an alarm left by a previous instance before the new one is set.
        mPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
 		if (mAlarmManager != null && mPendingIntent != null){
 	        mAlarmManager.cancel(mPendingIntent);
 		}

         long now = System.currentTimeMillis();
         
         if (mAlarmManager != null){
 	        // The first trigger is now, then roughly every periodTime. RTC does not wake the
 	        // device, so an alarm that falls while it sleeps waits until it wakes.
 	        mAlarmManager.setInexactRepeating(AlarmManager.RTC, now, periodTime, mPendingIntent);
 	        super.onCreate();
         }
	}

	public void AutoPolling() {
		
		AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval~~~ = " + hasSetPushInterval);
		// The alarm is rebuilt the same way as in onCreate, which restarts the one-hour cycle from
		// this poll.
		if (!hasSetPushInterval) {
			if (mAlarmManager != null && mPendingIntent != null){
		        mAlarmManager.cancel(mPendingIntent);
			}
			
	        mAlarmManager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);
			
	        long now = System.currentTimeMillis();
	        
	        mPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PushService.class),
	                PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        mAlarmManager.setInexactRepeating(AlarmManager.RTC, now, periodTime, mPendingIntent);
	        AKLogUtil.d(TAG, "set pushinterval = " + periodTime);
			hasSetPushInterval = true;
		}
		
		// A missing role falls back to an empty AkRoleParam.
		roleparam = AkSDKConfig.onEnterRoleInfo;
		if (AkSDKConfig.onEnterRoleInfo == null){
			roleparam = new AkRoleParam();
		}
		String savedPartnerOut = SharePreferencesHelper.getInstance()
				.getCommonPreferences(x.app().getApplicationContext(),0, "data", "partner_out",
						"");
		SortedMap<String, String> sdkParam = new TreeMap<>();
		sdkParam.put("partner_out", savedPartnerOut); //渠道名
		AKLogUtil.d("SdkPushOnline~~");
		// user_id and user_name are only read in onCreate, so a login after the service started is
		// not seen until the service is recreated.
		dkmHttp.SdkPushOnline(sdkParam,roleparam,user_id,user_name, new dkmHttp.HttpCallback() {
			@Override
			public void onComplete() {
				AKLogUtil.d("onComplete~~");
			}

			@Override
			public void onMessage(String data) {
				AKLogUtil.d("info~~" + data);
			}

			@Override
			public void onSuccess(JSONObject result) {

				PushPlugin.getInstance().sdkPushOnlineOnSuccess(result.toString());
				AKLogUtil.d("sdkPushOnlineOnSuccess~~" + result);

			}

			@Override
			public void onFail(JSONObject result) {
				// On failure, any saved offline push list from preferences goes to PushPlugin; an
				// empty value sends nothing.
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

	@Override
    public void onLowMemory() {
		
        super.onLowMemory();
        AKLogUtil.d(TAG, "==>onLowMemory");

    }	

	@Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AKLogUtil.d(TAG, "==>onTrimMemory");
    }	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + (num++));
		AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
		if (HttpRequest.checkNetworkType(PushService.this) == 0) {
			AKLogUtil.d(TAG, "没有网络");
			hasPushOnFailure = true;
		} else {
			// Alarm starts and receiver starts both land here, and this check limits polls to one
			// per periodTime. With 3,600,000 ms, a start 10 minutes after a poll only logs.
			if (System.currentTimeMillis() - pushTime >= periodTime) {
				pushTime = System.currentTimeMillis();
				hasPushOnFailure = false;
				AKLogUtil.d(TAG, "开始轮询");
				mInitializationAbs.onInitConnectorSuccess();
			} else {
				AKLogUtil.d(TAG, "间隔太短");
			}

		}
		// START_STICKY has the system recreate the service after it is killed, which runs onCreate
		// and sets the alarm again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		isLaunching = false;
		hasSetPushInterval = false;
		mInitializationAbs.onDestroyAbs();
		AKLogUtil.d(TAG, "推送服务退出了");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Started-only service; binding returns no interface.
		return null;
	}
	
	/**
	 * Returns true when this app's process is neither foreground nor visible, or when the keyguard
	 * restricts input. Returns false when the process is not in the running list.
	 */
	public static boolean isBackground(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // Only the process whose name equals the package name is checked, so other processes of
	    // the app are ignored.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
	            boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	                    && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	            boolean isLockedState = keyguardManager
	                    .inKeyguardRestrictedInputMode();
	            if (isBackground || isLockedState)
	                return true;
	            else
	                return false;
	        }
	    }
	    return false;
	}
	
    /**
     * Maps a time in milliseconds to a weekday number from Monday=1 to Sunday=7.
     */
    public static int getWeekOfDate(long millis) {  
    	int[] weekDays = { 7, 1, 2, 3, 4, 5, 6 };  
        Calendar cal = Calendar.getInstance();  
    	cal.setTimeInMillis(millis);  
        
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 gives the index into
        // weekDays. For example, Sunday goes 1→0→7 and Wednesday goes 4→3→3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w < 0) {
        	w = 0;  
        }  
        return weekDays[w];  
    }  	
}
