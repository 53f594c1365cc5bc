/*
 * Serves as the base class plugins extend: every hook has an empty body, so a subclass overrides
 * only the stages it needs and AkPublicPlugin can call all of them without checks.
 */
package cc.sylerel.framework.plugin;

import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;

import org.json.JSONObject;

/**
 * 插件基类: 各插件按需重写 SDK 的各个环节, 由 AkPublicPlugin 分发
 */
public class IPublicPlugin {

    public IPublicPlugin() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void initstart() {
    }

    public void initSuccessData(JSONObject jsObj) {
    }

    public void initChannel() {
    }

    public void registerSuccess(JSONObject jsonObject) {
    }

    public void login() {
    }

    public void loginstart() {
    }

    public void loginSuccess(JSONObject jsonObject) {
    }

    public void logout() {
    }

    /**
     * AkPublicPlugin has no dispatcher for this hook, so it runs only when called on a plugin
     * directly.
     */
    public void OnlineMessage(JSONObject message) {
    }

    public void createRole(JSONObject roleData) {
    }

    public void enterGame(JSONObject roleData) {
    }

    public void roleUpLevel(JSONObject roleData) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    /**
     * Like OnlineMessage, this hook is not dispatched by AkPublicPlugin.
     */
    public void ExtendedFunctions(String func, String args) {
    }

    public void PaySuccess(JSONObject jsObj) {
    }

    public void PayFail(JSONObject jsObj) {
    }

    public void pay(AkPayParam param) {
    }
}
