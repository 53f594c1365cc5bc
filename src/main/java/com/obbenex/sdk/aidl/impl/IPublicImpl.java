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
    public void setUserInfo(DkmUserInfo io) throws RemoteException {
        DkmUserModel.setLoginUserInfo(io);
    }

    @Override
    public int getUserCenterAnimationId() throws RemoteException {
        int styleId = 0;
        Activity act = AkSDK.getInstance().getActivity();
        if (act != null) {
            try {

                String pgName = act.getPackageName();
                styleId = act.getResources().getIdentifier(
                        "AniTranslucent", "style", pgName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return styleId;
    }

    @Override
    public void dkmChangePasswordByOldSuccess(String paramJSONObject, String password) throws RemoteException {
        try {
        String userNamepro = DkmUserModel.getLoginUserInfo().getUserName();
         UserData userData = DKMPlatform.getInstance().getUserData();
        if(userNamepro.equals(userData.getUserName())) {
            DkmUserInfo loginInfo = DkmUserModel.getLoginUserInfo();
            String sessionid = (String) userData.get("sessionid");
            Boolean checked = (Boolean) userData.get("checked");
            String nickname = (String) userData.get("nickname");
            String str = userData.getTime();
            AppUtil.deleteDataFile(userData);
            UserData data = new UserData(loginInfo.getUserId(), userNamepro, nickname, password, sessionid, "", str, checked);
            AppUtil.saveDatatoFile(data);
             if(DkmUserModel.getLoginUserInfo().getUserName().equals(userNamepro)) {
                 DkmUserModel.getLoginUserInfo().setPassword(password);
             }
            UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), userNamepro, password, false);
            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "autoLogin", "NO");
            DKMPlatform.getInstance().setUserData(data);
        }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmChangePasswordByPhoneSuccess(String paramJSONObject, String password) throws RemoteException {
        try {
            String userNamepro = DkmUserModel.getLoginUserInfo().getUserName();
            UserData userData = DKMPlatform.getInstance().getUserData();
            if (userNamepro.equals(userData.getUserName())) {
                DkmUserInfo loginInfo = DkmUserModel.getLoginUserInfo();
                String sessionid = (String) userData.get("sessionid");
                Boolean checked = (Boolean) userData.get("checked");
                String nickname = (String) userData.get("nickname");
                String str = userData.getTime();
                AppUtil.deleteDataFile(userData);
                UserData data = new UserData(loginInfo.getUserId(), userNamepro, nickname, password, sessionid, "", str, checked);
                AppUtil.saveDatatoFile(data);
                if (DkmUserModel.getLoginUserInfo().getUserName().equals(userNamepro)) {
                    DkmUserModel.getLoginUserInfo().setPassword(password);
                }
                UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), userNamepro, password, false);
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
    public void dkmGuestBindPhoneSuccess(String jsonObject, String phone, final String newpass) throws RemoteException {
        try {
            JSONObject responseObj = new JSONObject(jsonObject);

            DkmUserInfo _loResult = new DkmUserInfo();
            String uid = responseObj.optString("user_id");
            _loResult.setUserId(uid);
            String token = responseObj.optString("token");
            String sdk_token = responseObj.optString("sdk_token");
            String idno_check = "0";
            if (responseObj.has("id_check")) {
                idno_check = responseObj.optString("id_check");
            }
            DKMConfigManager.idno_check = idno_check.equals("1") ? true : false;

            _loResult.setUserName(phone);
            _loResult.setSpecialUser(responseObj
                    .optString("specialUser"));
            _loResult.setUserStatus(responseObj
                    .optInt("userStatus"));
            _loResult.setNickName(responseObj
                    .optString("nick_name"));
            _loResult.setChannelId(responseObj
                    .optString("channelId"));

            _loResult.setGameId(responseObj
                    .optString("gameId"));

            String password = newpass;
            _loResult.setPassword(password);

            _loResult.setToken(token);
            _loResult.setSdkToken(sdk_token);
            _loResult.setMobile(true);
            try {
                _loResult.setBindPhone(Integer.parseInt(responseObj.optString("bind_phone")));
                _loResult.setUserType(Integer.parseInt(responseObj.optString("user_type")));
                _loResult.setIdCheck(Integer.parseInt(idno_check));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //========设置信息到sdk使用

            DkmPluginProxy.setLoginUserInfo(_loResult);
            String iTime = System.currentTimeMillis() + "";
            UserData data = new UserData(_loResult.getUserId(), _loResult.getUserName(), _loResult.getUserName(), password, _loResult.getToken(), _loResult.getSdkToken(), iTime, true);
            DkmPluginProxy.setUserData(data);
            String nickname = _loResult.getNickName();
            if (nickname.equals("")) {
                nickname = _loResult.getUserName();
            }
            AkSDKConfig.sUid = _loResult.getUserId();
            AkSDKConfig.sAccount = _loResult.getUserId();
            AkSDKConfig.sNewUid = _loResult.getUserId();
            AkSDKConfig.sToken = _loResult.getToken();
            AkSDKConfig.sUserName = _loResult.getUserName();

            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "user_type", 2 + "");
            switch (_loResult.getUserType()) {
                case 3:
                case 4:
                {
                    //保存快捷登录用户

                    UserDateCacheUtil.saveThirdLoginUser(_loResult.getUserType(), _loResult.getUserId(), _loResult.getUserName(), _loResult.getToken(), _loResult.getSdkToken(), nickname);
                    break;
                }

                default://account
                {
                    //保存帐号密码数据
                    UserDateCacheUtil.saveLoginUser(x.app(), phone, newpass, false);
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
            DownloadManagerProxy.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void startDownload(String url, boolean showNitification, int downType, int minute, String nitifyTitle, String certificateCode) throws RemoteException {

        try {
            DownloadManagerProxy.startDownload(url, showNitification, downType, minute, nitifyTitle, certificateCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
