/*
 * Implements IDkmPlugin purely by forwarding: user data goes to and from DKMPlatform, login info
 * to and from DkmUserModel's static field, and the guest-bind and password-change results to a new
 * IPublicImpl on each call, which takes the reply as a JSON string. Logout goes to AkSDK. The
 * class keeps no state of its own.
 */
package com.obbenex.sdk.plugin;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.plugin.IDkmPlugin;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * DkmPluginProxy 按类名加载的帐号实现: 登录信息在 DkmUserModel, 本地帐号在 DKMPlatform,
 * 改密码与游客绑定手机同 IPublicImpl
 */
public class ImplDkmPlugin implements IDkmPlugin {

    public ImplDkmPlugin() {
    }

    @Override
    public UserData getUserData() {
        return DKMPlatform.getInstance().getUserData();
    }

    @Override
    public void setUserData(UserData userData) {
        DKMPlatform.getInstance().setUserData(userData);
    }

    @Override
    public DkmUserInfo getLoginUserInfo() {
        return DkmUserModel.getLoginUserInfo();
    }

    @Override
    public void setLoginUserInfo(DkmUserInfo loginUserInfo) {
        DkmUserModel.setLoginUserInfo(loginUserInfo);
    }

    @Override
    public void dkmGuestBindPhoneSuccess(JSONObject map, String mobile, String password) {
        try {
            // The reply is passed on as its JSON text; a null map or any exception from the call
            // is printed and swallowed, so the caller sees no failure.
            new IPublicImpl().dkmGuestBindPhoneSuccess(map.toString(), mobile, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmChangePasswordByOldSuccess(JSONObject map, String password) {
        try {
            // Same conversion and error handling as dkmGuestBindPhoneSuccess.
            new IPublicImpl().dkmChangePasswordByOldSuccess(map.toString(), password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmChangePasswordByPhoneSuccess(JSONObject map, String password) {
        try {
            new IPublicImpl().dkmChangePasswordByPhoneSuccess(map.toString(), password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmLogout() {
        AkSDK.getInstance().logout();
    }
}
