/*
 * Registers an account through dkmHttp.SdkRegister and on success reports it to AkPublicPlugin and
 * logs the user in through DkmUserModel; also fills account and password fields with random text
 * drawn from a SecureRandom.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.widget.EditText;

import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 注册模型: 用户名注册, 一键生成帐号密码
 */
public class DkmRegisterModel {
    /**
     * LETTERS lacks l and o, and CHARS adds only the digits 2 to 9, so generated text never holds
     * l, o, 0 or 1.
     */
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";
    private static final String CHARS = LETTERS + "23456789";
    private static final Random sRandom = new SecureRandom();

    /**
     * 用户名注册, 成功即登录
     *
     * @param authCode 验证码 (用户名注册为"")
     * @param isMobile 手机号注册
     */
    public static void registerDKM(final String userName, final String password, String authCode, final boolean isMobile) {
        final Activity activity = AkSDK.getInstance().getActivity();
        dkmHttp.SdkRegister(userName, password, new DkmUserModel.LoginCallback(activity, userName, password) {
            @Override
            public void onSuccess(JSONObject data) {
                // The plugin hears of the registration before parseSuccessLogin handles the login
                // data.
                AkPublicPlugin.getInstance().registerSuccess(data);
                DkmUserModel.parseSuccessLogin(activity, data, userName, password, isMobile);
            }
        });
    }

    /** 生成帐号(字母开头, 6-12位字母数字, 不全为数字)和密码, 填入输入框 */
    public static void getRegisterName(EditText nameEdit, EditText pwdEdit) {
        // The name is always 10 characters, two letters then eight of CHARS, e.g. "kq" +
        // "7m3xa9bz"; the password is eight characters of CHARS.
        String name = random(LETTERS, 2) + random(CHARS, 8);
        String pwd = random(CHARS, 8);
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());
        pwdEdit.setText(pwd);
    }

    private static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(sRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
