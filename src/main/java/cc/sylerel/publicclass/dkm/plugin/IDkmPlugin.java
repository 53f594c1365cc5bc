/*
 * Declares the account operations a plugin exposes: reading and setting cached user data and login
 * info, reacting to guest phone binding and password changes, and logging out.
 */
package cc.sylerel.publicclass.dkm.plugin;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;

import org.json.JSONObject;

public interface IDkmPlugin {

	UserData getUserData();

	void setUserData(UserData userData);

	DkmUserInfo getLoginUserInfo();

	void setLoginUserInfo(DkmUserInfo loginUserInfo);

	void dkmGuestBindPhoneSuccess(JSONObject map, String mobile, String password);

	void dkmChangePasswordByOldSuccess(JSONObject map, String password);

	void dkmChangePasswordByPhoneSuccess(JSONObject map, String password);

	void dkmLogout();
}
