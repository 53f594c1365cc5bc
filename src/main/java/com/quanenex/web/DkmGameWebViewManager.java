/*
 * Lazily created singleton whose reload reloads the full_web_webview view of the current
 * aksdkactivityweb; with no such activity or view it does nothing. DKM_WEB_HIDE_BG_DELAY_TIME is a
 * public setting this class never reads.
 */
package com.quanenex.web;

import android.webkit.WebView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 游戏网页管理: 重新加载、隐藏背景的延时
 */
public class DkmGameWebViewManager {

    /** 页面加载完后隐藏背景前等待的秒数 */
    public static int DKM_WEB_HIDE_BG_DELAY_TIME = 1;

    private static DkmGameWebViewManager sInstance;

    private DkmGameWebViewManager() {
    }

    /**
     * synchronized keeps two threads from each creating an instance.
     */
    public static synchronized DkmGameWebViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new DkmGameWebViewManager();
        }
        return sInstance;
    }

    /** 重新加载游戏网页 */
    public void reload() {
        aksdkactivityweb act = aksdkactivityweb.getInstance();
        if (act == null) {
            return;
        }
        WebView webView = act.findViewById(ResourcesUtil.getViewID(act, "full_web_webview"));
        if (webView != null) {
            webView.reload();
        }
    }
}
