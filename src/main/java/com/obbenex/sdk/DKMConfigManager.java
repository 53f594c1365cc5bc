/*
 * Static store for SDK init state, the real-name check flag, and three callbacks for login,
 * account change and payment. Setters replace the stored value and getters return it, with null
 * until a value is set. initConfig resets the two flags but leaves the callbacks in place.
 */
package com.obbenex.sdk;

import com.obbenex.sdk.listener.DkmCallBack;

/**
 * SDK 状态与回调
 */
public class DKMConfigManager {
    /** 是否需要实名 (登录应答 id_check) */
    public static boolean idno_check = false;

    /**
     * False until setSDKInitSuccess(true) is called; initConfig sets it back to false.
     */
    private static boolean sSDKInit = false;
    private static DkmCallBack sLoginCallback;
    private static DkmCallBack sChangeAccountCallback;
    private static DkmCallBack sPayCallback;

    public static void initConfig() {
        sSDKInit = false;
        idno_check = false;
    }

    public static void setSDKInitSuccess(boolean success) {
        sSDKInit = success;
    }

    public static boolean isSDKInit() {
        return sSDKInit;
    }

    public static void setLoginCallback(DkmCallBack callback) {
        sLoginCallback = callback;
    }

    public static DkmCallBack getLoginCallback() {
        return sLoginCallback;
    }

    public static void setChangeAccountCallback(DkmCallBack callback) {
        sChangeAccountCallback = callback;
    }

    public static DkmCallBack getChangeAccountCallback() {
        return sChangeAccountCallback;
    }

    public static void setPayCallback(DkmCallBack callback) {
        sPayCallback = callback;
    }

    public static DkmCallBack getPayCallback() {
        return sPayCallback;
    }
}
