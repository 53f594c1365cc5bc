/*
 * Full-screen launcher: onCreate inits AkSDK, and each result is posted to the UI thread, where
 * init success starts login, login success loads the game URL with the user id and token, and
 * logout blanks the page and logs in again. The current instance sits in a static field so
 * DkmGameWebViewManager can reach its web view. mOpenUrl records whether the game page is open,
 * and hideBg hides the background view only while it is set. Lifecycle and activity-result
 * callbacks are forwarded to AkPublicPlugin.
 */
package com.quanenex.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.openapi.AkSDK;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 游戏入口: 全屏网页, 初始化 SDK 后登录, 登录成功打开游戏页面
 */
public class aksdkactivityweb extends Activity {

    private static aksdkactivityweb sInstance;

    private DkmGameSystemWebView mWebView;
    private View mWebTips;
    private boolean mOpenUrl = false;

    public static aksdkactivityweb getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourcesUtil.getLayoutId(this, "akweb_fullscreen"));
        mWebView = findViewById(ResourcesUtil.getViewID(this, "full_web_webview"));
        mWebTips = findViewById(ResourcesUtil.getViewID(this, "webTips"));

        AkSDK.getInstance().init(this, new IResultCallBack() {
            @Override
            public void onResult(final int code, final JSONObject data) {
                // Posting to the UI thread lets onSdkResult touch views whatever thread delivers
                // the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSdkResult(code, data);
                    }
                });
            }
        });
        AkPublicPlugin.getInstance().onCreate(savedInstanceState);
    }

    private void onSdkResult(int code, JSONObject data) {
        AKLogUtil.d("aksdkactivityweb onResult " + code + " " + data);
        switch (code) {
            case IResultCallBack.INIT_SUCCESS:
                AkSDK.getInstance().login();
                break;
            case IResultCallBack.INIT_FAIL:
                ToastUtil.showToast(this, "初始化失败，请检查网络后重试");
                break;
            case IResultCallBack.LOGIN_SUCCESS:
                // optString gives "" for a missing key, so absent fields become empty query
                // values, not null.
                openGame(data.optString("user_id"), data.optString("token"));
                break;
            case IResultCallBack.LOGOUT:
                setOpenUrl(false);
                AkSDK.getInstance().login();
                break;
            default:
                break;
        }
    }

    /** 打开游戏页面, 带上用户id和token */
    private void openGame(String userId, String token) {
        String url = PlatformConfig.getInstance().getData("AK_GAME_URL", "");
        try {
            // A base that already has "?" gets "&user_id=…&token=…", otherwise "?user_id=…";
            // values are URL-encoded, e.g. a token "a+b/c" is sent as a%2Bb%2Fc.
            url = url + (url.contains("?") ? "&" : "?") + "user_id=" + URLEncoder.encode(userId, "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8");
        } catch (Exception e) {
            // url is reassigned only after the whole expression succeeds, so on any exception the
            // bare base URL is loaded.
            e.printStackTrace();
        }
        AKLogUtil.d("aksdkactivityweb open " + url);
        mWebView.loadUrl(url);
        // This runs on the UI thread, so runOnUiThread in setOpenUrl runs at once and mOpenUrl is
        // set before openGame returns.
        setOpenUrl(true);
    }

    /** 游戏页面是否已打开; 关闭时清空页面并显示背景 */
    public void setOpenUrl(final boolean openUrl) {
        // Called from another thread, the update is queued, so mOpenUrl may still hold the old
        // value when this call returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpenUrl = openUrl;
                if (!openUrl) {
                    // Opening only sets the flag; the background is hidden later through hideBg.
                    mWebView.loadUrl("about:blank");
                    mWebTips.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean isOpenUrl() {
        return mOpenUrl;
    }

    /** 游戏页面加载完后隐藏背景 */
    public void hideBg() {
        if (mOpenUrl && mWebTips != null) {
            mWebTips.setVisibility(View.GONE);
        }
    }

    /** 返回键: 退出对话框 */
    @Override
    public void onBackPressed() {
        // Back goes to AkSDK's exit handling instead of finishing the activity.
        AkSDK.getInstance().exit(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AkPublicPlugin.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AkPublicPlugin.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AkPublicPlugin.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AkPublicPlugin.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AkPublicPlugin.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        AkPublicPlugin.getInstance().onDestroy();
        super.onDestroy();
        // Cleared only if it still points at this activity, so destroying an older instance cannot
        // wipe a newer one's reference.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AkPublicPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
