/*
 * Turns server login replies into the signed-in state. Each entry point (password, sdk token,
 * guest, SMS code, new-phone registration) sends a request whose reply goes to a LoginCallback. A
 * successful reply reaches parseSuccessLogin, which builds a DkmUserInfo, keeps it in the static
 * sLoginUserInfo, saves the account locally, copies the user id and token into AkSDKConfig and
 * DKMPlatform, notifies the public plugin and crash plugin, closes the login dialogs and finally
 * calls the game's login callback. showbindDialog opens the bind reminder for a given user.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.ICrashPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmFastLogin;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmSaftbindTips;
import com.obbenex.sdk.result.DkmLoginResult;
import com.obbenex.sdk.view.welcomeToast;

import org.json.JSONObject;

/**
 * 登录模型: 帐号登录、token自动登录、游客登录, 登录成功后的保存与回调
 */
public class DkmUserModel {
    /**
     * Null until parseSuccessLogin or setLoginUserInfo assigns it.
     */
    private static DkmUserInfo sLoginUserInfo;

    /** 登录成功后要关闭的登录界面编号 (1 和 10 另行销毁) */
    private static final int[] LOGIN_DIALOGS = {2, 9, 12, 13, 14, 15, 17, 19, 20, 21, 22};

    public static DkmUserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static void setLoginUserInfo(DkmUserInfo loginUserInfo) {
        sLoginUserInfo = loginUserInfo;
    }

    /** 当前登录用户 (getUserType: 1 帐号, 2 手机, 5 游客) */
    public static DkmUserInfo getUser() {
        // Before login this returns an empty DkmUserInfo rather than null; that object is not
        // stored, so each call makes a new one.
        return sLoginUserInfo != null ? sLoginUserInfo : new DkmUserInfo();
    }

    /** 帐号(或手机号)密码登录 */
    public static void login(final Activity activity, final String userName, final String password) {
        // The typed name and password go to the callback, so the saved account uses what the user
        // entered rather than values from the reply.
        dkmHttp.SdkLogin(userName, password, new LoginCallback(activity, userName, password));
    }

    /** 用 sdk_token 自动登录 */
    public static void SdkTokenlogin(final Activity activity, String uid, String sdkToken) {
        // Null name and password make onSuccess take user_name from the reply and fall back to the
        // password cached for that name.
        dkmHttp.SdkTokenlogin(uid, sdkToken, new LoginCallback(activity, null, null) {
            // Only onFail is overridden: a failure opens dialog 10, and the base class's network
            // toast does not run because super is not called.
            @Override
            public void onFail(JSONObject result) {
                // token 失效: 回到帐号列表
                DkmDialogManager.show(activity, 10);
            }
        });
    }

    /** 游客登录 (每台设备一个游客帐号) */
    public static void SdkGuestlogin(final Activity activity) {
        dkmHttp.SdkGuestlogin(DeviceUtil.getOneDeviceId(), new LoginCallback(activity, null, null));
    }

    /** 手机号 + 短信验证码登录 */
    public static void phoneLogin(Activity activity, String phone, String smsCode) {
        // The phone number serves as the user name but no password is sent, so the password
        // already cached for that phone is kept.
        dkmHttp.SdkPhoneLogin(phone, smsCode, new LoginCallback(activity, phone, null));
    }

    /** 新手机号设置密码: 注册并登录 */
    public static void phoneRegister(Activity activity, String phone, String smsCode, String password) {
        // Both phone and password are known here, so the typed password is what gets saved.
        dkmHttp.SdkSetPwd(phone, smsCode, password, new LoginCallback(activity, phone, password));
    }

    /** 登录类请求的回调: 成功即 parseSuccessLogin, 失败提示服务端消息 */
    static class LoginCallback implements dkmHttp.HttpCallback {
        final Activity activity;
        final String userName;
        final String password;

        LoginCallback(Activity activity, String userName, String password) {
            this.activity = activity;
            this.userName = userName;
            this.password = password;
        }

        @Override
        public void onSuccess(JSONObject data) {
            // Example: an SMS login for a phone number keeps that number as name, while a token or
            // guest login takes name from the reply's user_name.
            String name = userName != null ? userName : data.optString("user_name");
            // 登录未带密码 (自动、短信登录) 时保留该用户已保存的密码
            String pwd = password != null ? password : data.optString("password", UserDateCacheUtil.getPasswordByUsername(activity, name));
            // isMobile is true only when user_type is exactly 2; any other or missing type counts
            // as an account login.
            parseSuccessLogin(activity, data, name, pwd, data.optInt("user_type") == 2);
        }

        @Override
        public void onFail(JSONObject result) {
            // Only a null result shows the network toast; a failure that carries a body shows
            // nothing here.
            if (result == null) {
                ToastUtil.showToast(activity, "网络异常,请稍后再试");
            }
        }

        @Override
        public void onMessage(String msg) {
            ToastUtil.showToast(activity, msg);
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * 登录成功(或绑定成功)的处理
     *
     * @param data     服务端的登录数据 (user_id, token, sdk_token, user_type ...)
     * @param isMobile 手机号帐号 (绑定手机为 true, 绑定帐号为 false)
     */
    public static void parseSuccessLogin(Context context, JSONObject data, String userName, String password, boolean isMobile) {
        // Every step shares one try, so an exception from any call below is logged and all
        // remaining steps, including the game callback, are skipped.
        try {
            DkmUserInfo info = new DkmUserInfo();
            info.setUserId(data.optString("user_id"));
            // A null or empty userName falls back to the reply's user_name.
            info.setUserName(StringUtil.isEmpty(userName) ? data.optString("user_name") : userName);
            info.setNickName(data.optString("nick_name"));
            // A null password is stored as an empty string.
            info.setPassword(password == null ? "" : password);
            info.setToken(data.optString("token"));
            info.setSdkToken(data.optString("sdk_token"));
            info.setSpecialUser(data.optString("specialUser"));
            info.setUserStatus(data.optInt("userStatus"));
            info.setChannelId(data.optString("channelId"));
            info.setGameId(data.optString("gameId"));
            info.setMobile(isMobile);
            info.setBindPhone(data.optInt("bind_phone"));
            // The reply's user_type wins; without it isMobile chooses 2 or 1. Through
            // LoginCallback a missing user_type makes isMobile false, so the type becomes 1.
            info.setUserType(data.optInt("user_type", isMobile ? 2 : 1));
            info.setIdCheck(data.optInt("id_check"));
            // This global flag turns on only when id_check is exactly 1; 0, any other value or a
            // missing key turns it off.
            DKMConfigManager.idno_check = info.getIdCheck() == 1;
            // The user is stored before the saving steps, so getUser returns the new user even if
            // a later step throws.
            setLoginUserInfo(info);

            // When the reply has no nick name, the user name is used instead.
            String nickname = StringUtil.isEmpty(info.getNickName()) ? info.getUserName() : info.getNickName();
            UserData userData = new UserData(info.getUserId(), info.getUserName(), nickname, info.getPassword(),
                    info.getToken(), info.getSdkToken(), System.currentTimeMillis() + "", true);
            userData.setUsertype(info.getUserType() + "");
            // 保存帐号
            if (info.getUserType() == 3 || info.getUserType() == 4) {
                // Types 3 and 4 go to a separate store keyed by type and uid, without a password;
                // every other type is written to the account file and to the name and password
                // cache.
                UserDateCacheUtil.saveThirdLoginUser(info.getUserType(), info.getUserId(), info.getUserName(),
                        info.getToken(), info.getSdkToken(), nickname);
            } else {
                AppUtil.saveDatatoFile(userData);
                UserDateCacheUtil.saveLoginUser(x.app(), info.getUserName(), info.getPassword(), false);
                UserDateCacheUtil.setThirdLoginType(false);
            }
            // Enables automatic login, blanks the stored autoLogin value and records the current
            // user_type.
            UserDateCacheUtil.setCanAutoLogin(true);
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "autoLogin", "");
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "user_type", info.getUserType() + "");
            DKMPlatform.getInstance().setUserData(userData);
            // The list is reloaded after the save above, so DKMPlatform's list includes this
            // account.
            DKMPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(x.app()));

            // sUid, sNewUid and sAccount all get the user id; sToken gets the token, not the
            // sdk_token.
            AkSDKConfig.sUid = info.getUserId();
            AkSDKConfig.sNewUid = info.getUserId();
            AkSDKConfig.sAccount = info.getUserId();
            AkSDKConfig.sToken = info.getToken();
            AkSDKConfig.sUserName = info.getUserName();

            welcomeToast.Show(context, info.getUserName());

            // The plugin receives state 1 and the full reply under "data"; JSONObject.put declares
            // JSONException, which the outer catch handles.
            AkPublicPlugin.getInstance().loginSuccess(new JSONObject().put("state", 1).put("data", data));
            ICrashPlugin crash = AkSDK.getInstance().getCrashPlugin();
            // The crash plugin can be absent, hence the null check.
            if (crash != null) {
                crash.setUserId(info.getUserId());
            }

            // 关闭登录界面; 1 和 10 销毁, 下次按保存的帐号列表新建
            for (int index : LOGIN_DIALOGS) {
                DkmDialogManager.dismiss(index);
            }
            DkmLoginActivity.DestoryInstance();
            DkmFastLogin.DestoryInstance();
            // The game callback runs last, after every dialog is closed, with status 0 and the
            // success message.
            if (DKMConfigManager.getLoginCallback() != null) {
                DKMConfigManager.getLoginCallback().onCallback(new DkmLoginResult(0, "登录成功", info));
            }
        } catch (Exception e) {
            AKLogUtil.e("parseSuccessLogin " + e);
            e.printStackTrace();
        }
    }

    /** 绑定提醒 (公告关闭后): 提示页 18, 其 "立即绑定" 经 DkmCommonModel.getBindtip 的频率限制打开绑定 */
    public static void showbindDialog(Activity activity, DkmUserInfo userInfo) {
        // A null user opens nothing.
        if (userInfo == null) {
            return;
        }
        // The user is handed over before show, so dialog 18 already has it when it opens.
        DkmSaftbindTips.getInstance(activity).setUserInfo(userInfo);
        DkmDialogManager.show(activity, 18);
    }
}
