/*
 * Forwards login state and account callbacks to an IDkmPlugin implementation that is loaded by
 * reflection the first time the class is used. Loading happens once in the static block; if it
 * fails, the plugin stays null for the life of the process. In that case every method falls back:
 * getLoginUserInfo returns a fresh DkmUserInfo, getUserData returns null, and the other methods
 * only log an error.
 */
package cc.sylerel.publicclass.dkm;

import android.util.Log;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.publicclass.dkm.plugin.IDkmPlugin;

import org.json.JSONObject;

public class DkmPluginProxy {
	/**
	 * The tag is the interface's simple name, not this class's.
	 */
	private static final String TAG = IDkmPlugin.class.getSimpleName();
	private static IDkmPlugin sImplDkmPlugin = null;
	static {
		try {
			// newInstance needs an accessible no-argument constructor; a missing class, a failed
			// cast or an error in construction all land in the catch.
			Class claz = Class.forName("com.obbenex.sdk.plugin.ImplDkmPlugin");
			sImplDkmPlugin = (IDkmPlugin) claz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			sImplDkmPlugin = null;
		}
		// Logged at error level on both paths; a null value here means the plugin failed to load.
		Log.e(TAG, "sImplDkmPlugin:" + sImplDkmPlugin);
	}

	/**
	 * 获取登录的账号信息.
	 */
	public static DkmUserInfo getLoginUserInfo() {
		// Callers always receive an object, an empty DkmUserInfo when no plugin is loaded.
		return sImplDkmPlugin != null ? sImplDkmPlugin.getLoginUserInfo() : new DkmUserInfo();
	}

	/**
	 * 登录成功里面存储用戶信息.
	 * 
	 * @param loginUser
	 */
	public static void setLoginUserInfo(DkmUserInfo loginUser) {
		if (sImplDkmPlugin != null) {
			sImplDkmPlugin.setLoginUserInfo(loginUser);
		} else {
			Log.e(TAG, "sImplDkmPlugin = null ;");
		}
	}

	/** 设置用户信息. */
	public static void setUserData(UserData userData) {
		if (sImplDkmPlugin != null) {
			sImplDkmPlugin.setUserData(userData);
		} else {
			Log.e(TAG, "sImplDkmPlugin = null ;");
		}
	}

	/** 获取用户信息. */
	public static UserData getUserData() {
		// Unlike getLoginUserInfo, this returns null when no plugin is loaded, so callers must
		// check the result.
		if (sImplDkmPlugin != null) {
			return sImplDkmPlugin.getUserData();
		}
		Log.e(TAG, "sImplDkmPlugin = null ;");
		return null;
	}

	/**
	 * 退出登录
	 */
	public static void dkmLogout() {
		if (sImplDkmPlugin != null) {
			sImplDkmPlugin.dkmLogout();
		} else {
			Log.e(TAG, "sImplDkmPlugin = null ;");
		}
	}

	/**
	 * 游客绑定手机号成功回调
	 * @param userObj
	 */
	public static void dkmGuestBindPhoneSuccess(JSONObject userObj,String phone,String newPassword) {
		if (sImplDkmPlugin != null) {
			sImplDkmPlugin.dkmGuestBindPhoneSuccess(userObj,phone,newPassword);
		} else {
			Log.e(TAG, "sImplDkmPlugin = null ;");
		}
	}

	/**
	 * 通过手机号修改密码成功回调
	 * @param userObj
	 */
	public static void dkmChangePasswordByPhoneSuccess(JSONObject userObj,String newPassword) {
		if (sImplDkmPlugin != null) {
			sImplDkmPlugin.dkmChangePasswordByPhoneSuccess(userObj,newPassword);
		} else {
			Log.e(TAG, "sImplDkmPlugin = null ;");
		}
	}

	/**
	 * 通过旧密码修改新密码成功回调
	 * @param userObj
	 */
	public static void dkmChangePasswordByOldSuccess(JSONObject userObj,String newPassword) {
		if (sImplDkmPlugin != null) {
			sImplDkmPlugin.dkmChangePasswordByOldSuccess(userObj,newPassword);
		} else {
			Log.e(TAG, "sImplDkmPlugin = null ;");
		}
	}

}
