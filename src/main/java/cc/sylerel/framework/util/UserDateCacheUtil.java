/*
 * Keeps login state in three private SharedPreferences files: the flags with the last user name, a
 * map from user name to password, and the fields of one quick-login user. Writes use commit(), so
 * values are on disk when a save returns, and both save methods turn canAutoLogin on.
 * getCanAutoLogin() also checks autoLogin in the "data" preferences through
 * SharePreferencesHelper.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import cc.sylerel.framework.utils.x;

/**
 * 登录缓存 (SharedPreferences):
 * "dkm_login_cache": canAutoLogin, thirdLogin, lastLoginUser;
 * "dkm_login_users": 用户名 -> 密码;
 * "dkm_third_login_user": 快捷(第三方)登录用户 user_id, sdkToekn, nickName, userName, token, userType
 */
public class UserDateCacheUtil {
    private static final String CACHE = "dkm_login_cache";
    private static final String USERS = "dkm_login_users";
    private static final String THIRD_USER = "dkm_third_login_user";

    private static SharedPreferences prefs(Context ctx, String name) {
        // A null context falls back to x.app(); every method without a context parameter relies on
        // this.
        Context context = ctx != null ? ctx : x.app();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 插件改了密码 ("data" 的 autoLogin 为 "NO") 时不自动登录, 直到再次登录 */
    public static boolean getCanAutoLogin() {
        // Both must hold: canAutoLogin is true (default false) and autoLogin is not "NO"; an
        // absent autoLogin reads as "" and allows it.
        return prefs(null, CACHE).getBoolean("canAutoLogin", false)
                && !"NO".equals(SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "autoLogin", ""));
    }

    public static void setCanAutoLogin(boolean can) {
        prefs(null, CACHE).edit().putBoolean("canAutoLogin", can).commit();
    }

    public static boolean isThirdLogin() {
        return prefs(null, CACHE).getBoolean("thirdLogin", false);
    }

    public static void setThirdLoginType(boolean third) {
        prefs(null, CACHE).edit().putBoolean("thirdLogin", third).commit();
    }

    public static SharedPreferences getThirdLoginUser() {
        return prefs(null, THIRD_USER);
    }

    /** 保存快捷登录用户, 之后可自动登录 */
    public static void saveThirdLoginUser(int userType, String userId, String userName, String token, String sdkToken, String nickname) {
        // userType is stored as text, so 2 becomes "2"; there is one quick-login user, and each
        // save overwrites the same keys.
        prefs(null, THIRD_USER).edit()
                .putString("userType", "" + userType)
                .putString("user_id", userId)
                .putString("userName", userName)
                .putString("token", token)
                .putString("sdkToekn", sdkToken)
                .putString("nickName", nickname)
                .commit();
        // Written to the flags file after the user file, and sets thirdLogin and canAutoLogin
        // together.
        prefs(null, CACHE).edit().putBoolean("thirdLogin", true).putBoolean("canAutoLogin", true).commit();
    }

    /** 保存帐号密码, 记为最近登录帐号, 之后可自动登录 */
    public static void saveLoginUser(Context ctx, String userName, String password, boolean isThird) {
        // Saving a user name that already exists replaces its stored password.
        prefs(ctx, USERS).edit().putString(userName, password).commit();
        // lastLoginUser is set here, while thirdLogin keeps its old value.
        prefs(ctx, CACHE).edit().putString("lastLoginUser", userName).putBoolean("canAutoLogin", true).commit();
    }

    /** 最近登录的用户名, 没有时为"" */
    public static String getLastLoginUser(Context ctx) {
        return prefs(ctx, CACHE).getString("lastLoginUser", "");
    }

    public static String getPasswordByUsername(Context ctx, String userName) {
        return prefs(ctx, USERS).getString(userName, "");
    }

    /** 登录过的所有用户名 */
    public static Set<String> getAllLoginUserBySDCard(Context ctx) {
        // Returns a copy of the keys, so changing the set does not touch the stored map.
        return new HashSet<String>(prefs(ctx, USERS).getAll().keySet());
    }
}
