/*
 * Serves as the SDK's shared instance, from getInstance, for account startup and teardown. initSDK
 * loads config and statistics, saves the soft input mode and reads the saved account list. login
 * restores that mode and uses cached flags and the list to start a token or guest login or to open
 * a login or registration dialog. logout clears the login info in DkmUserModel and in this object
 * and turns auto login off. The remaining methods forward callbacks, open screens or set
 * buried-point flags.
 */
package com.obbenex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.DkmUserInfo;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;

import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.activity.DkmNewLogin;
import com.obbenex.sdk.activity.DkmNewRegister;
import com.obbenex.sdk.aidl.FloatBallPlugin;
import com.obbenex.sdk.exception.DkmException;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.util.sdkStatistics;
import com.obbenex.sdk.view.loginloadingToast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件名: DKMPlatform.java
 * 描述: 核心类
 *
 */
public class DKMPlatform {
	private static final String TAG = "DKMPlatform";
	private static DKMPlatform sPlatform = null;

	private UserData mUserData;

	public ArrayList<UserData> getmAllUsers() {
		return mAllUsers;
	}

	public void setmAllUsers(ArrayList<UserData> mAllUsers) {
		this.mAllUsers = mAllUsers;
	}

	/**
	 * Saved accounts are loaded in initSDK, and login reloads them when null or empty; login's
	 * manual branch treats null and empty differently.
	 */
	private ArrayList<UserData> mAllUsers;
	private static Object mObj = new Object();
	private static byte[] lock = new byte[0];

	/**
	 * 是否注销--用于注销后的重新登录
	 */
	public static boolean sdkLogoutFlag = false;
	// -999999 表示尚未记录输入框模式
	public static int softInputMode = -999999;

	/** 开发环境 */
	public static final int ENVIROMENT_DEVELOPMENT = 0;
	/** 测试环境 */
	public static final int ENVIROMENT_TEST = 1;
	/** 外网环境 */
	public static final int ENVIROMENT_RELEASE = 2;

	/**
	 * Double-checked creation: the outer check skips locking once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static DKMPlatform getInstance() {
		if (sPlatform == null) {
			synchronized (lock) {
				if (sPlatform == null) {
					sPlatform = new DKMPlatform();
				}
			}
		}
		return sPlatform;
	}

	/**
	 * 初始化
	 */
	public void initSDK(Activity context, String gameId, String secretKey, String partnerId, String tdAppId, String adCode, String gamepkg, boolean isDebug) throws DkmException {
		// 初始化需要更新的插件和参数
		DKMConfigManager.initConfig();
		sdkStatistics.initWithKeyAndChannelId(context, "");
		// Marks the SDK as initialized; logout answers with -1 until DKMConfigManager reports this
		// flag.
		DKMConfigManager.setSDKInitSuccess(true);
		DkmBuriedPointConstant.DKM_INIT_SUCCESS = true;
		// Saves the game activity's soft input mode, read from AkSDK rather than the passed
		// context, so login can restore it; until then the field holds the -999999 marker.
		softInputMode = AkSDK.getInstance().getActivity().getWindow().getAttributes().softInputMode;
		mAllUsers = AppUtil.getAllUserData(context);
	}


	/**
	 * 注册切换帐号回调
	 */
	public void setChangeAccountCallback(DkmCallBack callback) {
		DKMConfigManager.setChangeAccountCallback(callback);
	}

	public void setPayCallback(DkmCallBack callback){
		DKMConfigManager.setPayCallback(callback);
	}

	public void setLoginCallback(DkmCallBack callback){
		DKMConfigManager.setLoginCallback(callback);
	}

	/**
	 * 登录
	 */
	public void login(final Context context) {
		//恢复输入框模式
		if(softInputMode != -999999) {
			// Skipped while the -999999 marker remains, that is, before initSDK has saved a mode.
			AkSDK.getInstance().getActivity().getWindow().setSoftInputMode(softInputMode);
		}

		//统计
		AKStatistics.getInstance().onLoginInter("");

		boolean canAutoLogin = UserDateCacheUtil.getCanAutoLogin();
		if (canAutoLogin) {// 支持自动登录
		    boolean thirdLogin = UserDateCacheUtil.isThirdLogin(); //第三方登录
			if(thirdLogin){

                //登陆方式
                SharedPreferences sharedPreferences = UserDateCacheUtil.getThirdLoginUser();
                //登录的类型登录uid
                final String user_id = sharedPreferences.getString("user_id","");
                //用于自动登录的token；
                final String sdkTokenKey = "sdkToekn" ;
                final String sdkToken = sharedPreferences.getString(sdkTokenKey,  "");
                final String nickName = sharedPreferences.getString("nickName",  "");



                // Both uid and token must be non-empty; otherwise a toast is shown and no login
                // starts.
                if(!"".equals(user_id) && !"".equals(sdkToken)){
                    //显示加载的滚动条
                    loginloadingToast.Show(context, nickName, new DkmCallBack<DkmBaseResult>() {
                            // Token login starts only when the loading toast calls back, and
                            // context is cast to Activity, so login needs an Activity on this
                            // path.
                            @Override
                            public void onCallback(DkmBaseResult result) {
                                //发起登陆
                                DkmUserModel.SdkTokenlogin((Activity) context, user_id, sdkToken) ;
                            }
                        });
                }else{
                    ToastUtil.showToast(context, "第三方登陆异常!");
                }
            }else {
                final String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(context);
                // A null list and an empty one are both reloaded, so accounts saved after initSDK
                // are still seen.
                if (mAllUsers == null) {
                    mAllUsers = AppUtil.getAllUserData(context);
                }
			    if(mAllUsers != null && mAllUsers.size() == 0) {
                    mAllUsers = AppUtil.getAllUserData(context);
                }
                AKLogUtil.d("lastLoginUserName = " + lastLoginUserName);
                // 用户类型 5 为游客
                String logintype = SharePreferencesHelper.getInstance().getCommonPreferences(context, 0
                    , "data", "user_type", "");
                if ("5".equals(logintype)) {
                    DkmUserModel.SdkGuestlogin((Activity) context);
                } else {
                    loginloadingToast.Show(context, lastLoginUserName, new DkmCallBack<DkmBaseResult>() {
                        @Override
                        public void onCallback(DkmBaseResult result) {
                            //使用自动登录参数重新登录
                            ArrayList<UserData> allUser = getFilterUserData() ;

                            //是否拿到本地的用户
                            boolean hasUser = false;
                            // The first entry whose user name equals the last login name supplies
                            // uid and token. For example, with last user "a" and saved users "b",
                            // "a", the second entry logs in and the loop stops.
                            for(int i = 0 ; i < allUser.size() ; i ++ ) {
                                if(lastLoginUserName.equals(allUser.get(i).getUserName())) {
                                    String uid = allUser.get(i).getUid();
                                    String sdktokenByUsername = allUser.get(i).getSdkToken();
                                    DkmUserModel.SdkTokenlogin((Activity) context, uid, sdktokenByUsername);
                                    hasUser = true;
                                    break;
                                }
                            }
                            //本地没有该用户: 显示帐号列表登录
                            if(!hasUser) {
                                // No match falls back to dialog type 10, the account list; this
                                // includes the case where mAllUsers is null and the copy is empty.
                                DkmDialogManager.show(context, 10);
                            }

                        }
                    });
                }
            }
		} else {// 非自动登录
			// Null and empty differ here. An empty list leads to dialog 21 with phone login or
			// registration, depending on the SIM; null leads to dialog 20 with mobile login; any
			// saved account leads to dialog 10.
			if(mAllUsers != null) {
				if(mAllUsers.size() == 0) {
					//用户不存在
					boolean hasSimCard = hasSimCard(context);
					if(hasSimCard) {
						//有simCard
						DkmDialogManager.show(context, 21);
						DkmNewRegister.getInstance(context).showMobileLogin();
					}else {
						//无sim卡
						DkmDialogManager.show(context, 21);
						DkmNewRegister.getInstance(context).showRegister();
					}
				}else {
					//用户存在，进行登录页面调用
					DkmDialogManager.show(context, 10);
				}
			}else {
				//登陆页面MOBILE
				DkmDialogManager.show(context, 20);
				DkmNewLogin.getInstance(context).showMobileLogin();

			}
		}
	}

	/**
	 * Gives a new list holding the same UserData objects, or an empty list when mAllUsers is null,
	 * so the caller can loop without a null check.
	 */
	private ArrayList<UserData> getFilterUserData() {
		ArrayList<UserData> datas = new ArrayList<>() ;

		if(mAllUsers == null) {
			return datas;
		}
		for(UserData d : mAllUsers){
			datas.add(d);
		}
		return datas;
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Shows dialog 1 after about a second. timeValue starts at 1; the tick at 500 ms makes it 0
	 * and the tick at 1000 ms makes it -1, when the UI-thread runnable cancels the timer and shows
	 * the dialog.
	 */
	private void loginTask(final Activity context) {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			int timeValue = 1;

			@Override
			public void run() {
				timeValue--;
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (timeValue < 0) {
							timer.cancel();
							DkmDialogManager.show(context, 1);
						}

					}
				});
			}
		};

		timer.schedule(task, 500, 500);

	}


	/**
	 * 注销
	 */
	public void logout(Context context, final DkmCallBack<DkmBaseResult> logoutCallBack) {
		// Before init, a non-null callback just gets -1 and nothing is cleared. With a null
		// callback the state is cleared anyway, but no result is sent and sdkLogoutFlag is left
		// unchanged.
		if(!DKMConfigManager.isSDKInit() && logoutCallBack != null) {
			logoutCallBack.onCallback(new DkmBaseResult(-1, "未初始化"));
		} else {
			FloatBallPlugin.getInstance().closeFloat();
			DkmUserModel.setLoginUserInfo(null);
			// 清空登录缓存
			DKMPlatform.getInstance().setUserData(null);
			// With auto login off, the next login takes the manual branch and shows dialogs
			// instead of reusing a saved token.
			UserDateCacheUtil.setCanAutoLogin(false);

			if(logoutCallBack != null) {
				logoutCallBack.onCallback(new DkmBaseResult(0, "注销成功"));
				sdkLogoutFlag = true;
			}
		}

	}

	/**
	 * 退出游戏
	 */
	public void exitGame(Context context) {
		// Clears only the login info in DkmUserModel; unlike logout, the cached UserData and the
		// auto-login flag stay.
		DkmUserModel.setLoginUserInfo(null);
		sdkStatistics.exitSdk();
	}

	public void openCustomerserviceCenter(Activity context) {
		DkmUserInfo user = DkmUserModel.getUser();
		Intent intent = new Intent(context, DkmGoWebsiteActivity.class);
		// The current user's id and token are built into the customer service URL passed to
		// DkmGoWebsiteActivity as the url extra.
		intent.putExtra("url", dkmHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "kefuonline"));
		context.startActivity(intent);
	}


	/**
	 * 创建游戏桌面快捷方式
	 */
	public void createShortcut(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		PackageManager packageManager = context.getPackageManager();
		String name = (String) packageManager.getApplicationLabel(info);

		// Uses the launcher's INSTALL_SHORTCUT broadcast with the app label, launch intent and
		// icon; duplicate=false asks the launcher not to add a second shortcut of the same name.
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(
				android.content.Intent.EXTRA_SHORTCUT_NAME,
				name);
		shortcutIntent.putExtra("duplicate", false);
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
				context, info.icon);
		shortcutIntent.putExtra(
				Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);
		context.sendBroadcast(shortcutIntent);
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }


	/**
	 * 创建角色回调
	 */
	public  void dkmcreateRole(AkRoleParam rdParam){
        DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS = true;
        AKLogUtil.d("DKM_CREATE_ROLE_SUCCESS");
	}


	/**
	 * 进入游戏
	 */
	public  void dkmenterGame(AkRoleParam rdParam){
        DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS = true;
        AKLogUtil.d("DKM_ENTER_GAME_SUCCESS");
	}

	/**
	 * 角色升级
	 */
	public  void dkmroleUpLevel(AkRoleParam rdParam){

	}


	public void sendPlayInfo(AkRoleParam roleParam, String accountOrCreateOrUp) {

	}



	public void onStop() {

	}



	public void onPause() {

	}

	public void onResume() {

	}





	/**
	 * 当前手机是否有SIM卡
	 */

	public static boolean hasSimCard(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = true;
		// Only ABSENT and UNKNOWN count as no SIM; any other state, for example PIN_REQUIRED or
		// READY, returns true.
		switch (telMgr.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false; // 没有SIM卡
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = false;
			break;
		}
		AKLogUtil.d("hasSimCard", result ? "有SIM卡" : "无SIM卡");
		return result;
	}








}
