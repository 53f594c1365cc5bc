/*
 * Implements the service-side user and download callbacks. The current login user lives in
 * DkmUserModel, and the cached credentials live in DKMPlatform's UserData plus the data file and
 * preference helpers. The two password-change callbacks rebuild the cached UserData with the new
 * password. After a guest binds a phone, dkmGuestBindPhoneSuccess builds a full login session from
 * the server JSON and publishes it through DkmPluginProxy and the static AkSDKConfig fields.
 * Logout goes to AkSDK and downloads go to DownloadManagerProxy. The credential, bind and download
 * methods catch and log every Exception instead of passing it back to the caller.
 */
package com.obbenex.sdk.aidl.impl;

import android.app.Activity;
import android.os.RemoteException;

import cc.sylerel.AbstractIPublicImpl;
import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class IPublicImpl extends
        AbstractIPublicImpl {

    @Override
    public DkmUserInfo getUserInfo() throws RemoteException {
        return DkmUserModel.getLoginUserInfo();
    }

    @Override
    public void setUserInfo(DkmUserInfo userInfo) throws RemoteException {
        DkmUserModel.setLoginUserInfo(userInfo);
    }

    @Override
    public int getUserCenterAnimationId() throws RemoteException {
        // Stays 0 when there is no current activity or the lookup throws. getIdentifier also
        // returns 0 when the host package has no style named AniTranslucent, so a result of 0
        // means no animation style was found.
        int styleId = 0;
        Activity act = AkSDK.getInstance().getActivity();
        if (act != null) {
            try {

                String packageName = act.getPackageName();
                styleId = act.getResources().getIdentifier(
                        "AniTranslucent", "style", packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return styleId;
    }

    @Override
    public void dkmChangePasswordByOldSuccess(String userObj, String password) throws RemoteException {
        try {
        // Any null along this chain (no login user, no cached UserData) throws inside the try and
        // only gets logged, so the password update is silently skipped.
        String userName = DkmUserModel.getLoginUserInfo().getUserName();
         UserData userData = DKMPlatform.getInstance().getUserData();
        // Credentials are rewritten only when the cached record belongs to the logged-in account;
        // a cache for another account is left untouched.
        if(userName.equals(userData.getUserName())) {
            DkmUserInfo loginInfo = DkmUserModel.getLoginUserInfo();
            String sessionid = (String) userData.get("sessionid");
            Boolean checked = (Boolean) userData.get("checked");
            String nickname = (String) userData.get("nickname");
            String time = userData.getTime();
            // The old data file is deleted before the replacement is written, so only one record
            // for this account remains on disk.
            AppUtil.deleteDataFile(userData);
            // The new record keeps the old session id, nickname, time and checked flag and swaps
            // in only the new password; the slot after the session id is passed as an empty
            // string.
            UserData data = new UserData(loginInfo.getUserId(), userName, nickname, password, sessionid, "", time, checked);
            AppUtil.saveDatatoFile(data);
             if(DkmUserModel.getLoginUserInfo().getUserName().equals(userName)) {
                 DkmUserModel.getLoginUserInfo().setPassword(password);
             }
            UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), userName, password, false);
            // Stores autoLogin = "NO" in the "data" preferences after saving the new password with
            // its flag set to false.
            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "autoLogin", "NO");
            // Replaces the in-memory UserData last, so later reads through DKMPlatform see the
            // same record that was written to file.
            DKMPlatform.getInstance().setUserData(data);
        }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmChangePasswordByPhoneSuccess(String userObj, String password) throws RemoteException {
        try {
            // Same steps and account check as the old-password callback, used when the password
            // was reset through the phone flow.
            String userName = DkmUserModel.getLoginUserInfo().getUserName();
            UserData userData = DKMPlatform.getInstance().getUserData();
            if (userName.equals(userData.getUserName())) {
                DkmUserInfo loginInfo = DkmUserModel.getLoginUserInfo();
                String sessionid = (String) userData.get("sessionid");
                Boolean checked = (Boolean) userData.get("checked");
                String nickname = (String) userData.get("nickname");
                String time = userData.getTime();
                AppUtil.deleteDataFile(userData);
                UserData data = new UserData(loginInfo.getUserId(), userName, nickname, password, sessionid, "", time, checked);
                AppUtil.saveDatatoFile(data);
                if (DkmUserModel.getLoginUserInfo().getUserName().equals(userName)) {
                    DkmUserModel.getLoginUserInfo().setPassword(password);
                }
                UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), userName, password, false);
                SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "autoLogin", "NO");
                DKMPlatform.getInstance().setUserData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sdkHuaweiPushData(String jsonObject) throws RemoteException {

    }

    @Override
    public void sdkXioamiPushData(String jsonObject) throws RemoteException {

    }

    @Override
    public void sdkTipsonline(String jsonObject) throws RemoteException {

    }

    @Override
    public void sdkPushOnlineOnSuccess(String jsonObject) throws RemoteException {
    }

    @Override
    public void sdkPushOnlineOnFail(String jsonObject) throws RemoteException {
    }

    @Override
    public void showNotice(String noticeInfo) throws RemoteException {
    }

    @Override
    public void sdkVivoPushData(String jsonObject) throws RemoteException {
    }

    @Override
    public void sdkOppoPushData(String jsonObject)
            throws RemoteException {

    }

    @Override
    public void dkmGuestBindPhoneSuccess(String jsonObject, String phone, final String password) throws RemoteException {
        try {
            // A malformed jsonObject throws here and skips the whole bind handling; a missing key
            // yields "" (or 0 for optInt) rather than an exception.
            JSONObject responseObj = new JSONObject(jsonObject);

            DkmUserInfo userInfo = new DkmUserInfo();
            String uid = responseObj.optString("user_id");
            userInfo.setUserId(uid);
            String token = responseObj.optString("token");
            String sdk_token = responseObj.optString("sdk_token");
            // id_check defaults to "0", so DKMConfigManager.idno_check becomes true only when the
            // server sends exactly "1".
            String idCheck = "0";
            if (responseObj.has("id_check")) {
                idCheck = responseObj.optString("id_check");
            }
            DKMConfigManager.idno_check = idCheck.equals("1");

            // The bound phone number becomes the account's user name.
            userInfo.setUserName(phone);
            userInfo.setSpecialUser(responseObj
                    .optString("specialUser"));
            userInfo.setUserStatus(responseObj
                    .optInt("userStatus"));
            userInfo.setNickName(responseObj
                    .optString("nick_name"));
            userInfo.setChannelId(responseObj
                    .optString("channelId"));

            userInfo.setGameId(responseObj
                    .optString("gameId"));

            userInfo.setPassword(password);

            userInfo.setToken(token);
            userInfo.setSdkToken(sdk_token);
            userInfo.setMobile(true);
            // These parses run in their own try so the session is still built when a field is
            // missing. For example, a missing bind_phone gives optString "" and parseInt("")
            // throws, so user type and id check are then left unset as well.
            try {
                userInfo.setBindPhone(Integer.parseInt(responseObj.optString("bind_phone")));
                userInfo.setUserType(Integer.parseInt(responseObj.optString("user_type")));
                userInfo.setIdCheck(Integer.parseInt(idCheck));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //========设置信息到sdk使用

            DkmPluginProxy.setLoginUserInfo(userInfo);
            String time = System.currentTimeMillis() + "";
            // Session record: the nickname slot holds the user name, the token and sdk token take
            // the session slots, the time is now in milliseconds as text, and the checked flag is
            // true.
            UserData data = new UserData(userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserName(), password, userInfo.getToken(), userInfo.getSdkToken(), time, true);
            DkmPluginProxy.setUserData(data);
            String nickname = userInfo.getNickName();
            // Falls back to the user name when the server sent no nick_name, so the third-party
            // cache never gets an empty display name.
            if (nickname.equals("")) {
                nickname = userInfo.getUserName();
            }
            // The same user id fills the uid, account and new-uid fields that other SDK code reads
            // statically.
            AkSDKConfig.sUid = userInfo.getUserId();
            AkSDKConfig.sAccount = userInfo.getUserId();
            AkSDKConfig.sNewUid = userInfo.getUserId();
            AkSDKConfig.sToken = userInfo.getToken();
            AkSDKConfig.sUserName = userInfo.getUserName();

            // Writes user_type "2" to the shared preferences whatever type the response carried.
            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "user_type", 2 + "");
            // Types 3 and 4 are cached as quick/third-party logins with tokens. Every other value,
            // including an unparsed type, is cached as a phone/password account and written to the
            // data file.
            switch (userInfo.getUserType()) {
                case 3:
                case 4:
                {
                    //保存快捷登录用户

                    UserDateCacheUtil.saveThirdLoginUser(userInfo.getUserType(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getToken(), userInfo.getSdkToken(), nickname);
                    break;
                }

                default://account
                {
                    //保存帐号密码数据
                    UserDateCacheUtil.saveLoginUser(x.app(), phone, password, false);
                    AppUtil.saveDatatoFile(data);
                    //保存悬浮球切换第三方登录标记
                    UserDateCacheUtil.setThirdLoginType(false);
                    break;

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dkmLogout() throws RemoteException {
        AkSDK.getInstance().logout();
    }


    @Override
    public void prepare() throws RemoteException {

        try {
            // Download setup and start only forward their arguments; failures are logged and not
            // reported back over the binder.
            DownloadManagerProxy.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void startDownload(String url, boolean showNotification, int downType, int minute, String notifyTitle, String certificateCode) throws RemoteException {

        try {
            DownloadManagerProxy.startDownload(url, showNotification, downType, minute, notifyTitle, certificateCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
