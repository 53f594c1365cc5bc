/*
 * Shows the page named by the intent's "url" extra in a full-screen WebView with JavaScript and
 * DOM storage turned on. Because a plain WebViewClient is set, links load in the same view. Back
 * walks the view's history first and finishes the activity only when there is nothing to go back
 * to.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 网页（在线客服、支付与退出对话框的链接）：显示 intent 的 "url"
 */
public class DkmGoWebsiteActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		String url = getIntent().getStringExtra("url");
		AKLogUtil.d("DkmGoWebsiteActivity " + url);
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
