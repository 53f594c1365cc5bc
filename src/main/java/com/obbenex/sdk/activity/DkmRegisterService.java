/*
 * Shows a registration service page in a WebView and returns to an earlier dialog when left. The
 * caller must set url and fromFlag on the instance from getInstance before the dialog is created,
 * since initView reads url once. Leaving by the back key or the back arrow shows a dialog chosen
 * by fromFlag, dismisses 17, destroys the WebView and drops the singleton, so the next open builds
 * a new instance.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;

/**注册服务
 *
 */
public class DkmRegisterService extends DkmBaseDialogAct {

	private static DkmRegisterService sDialog = null;
	private ImageView iv_callback;
	private WebView sylerel_register_service_webview;
	private String url;
	/**
	 * Per instance, unlike DkmNewService's static flag: 1, 2 and 3 show dialogs 6, 16 and 2 when
	 * leaving; any other value shows none.
	 */
	private int fromFlag;
	public int getFromFlag() {
		return fromFlag;
	}
	public void setFromFlag(int fromFlag) {
		this.fromFlag = fromFlag;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public DkmRegisterService(Context context) {
		super(context);
 	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_register_service"));
		initView();
 	}

	/**
	 * 获取单例模式
	 */
	public static DkmRegisterService getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmRegisterService(context);
				}
			}
		}
		return sDialog;
	}

	/**
	 * 隐藏
	 */
	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	/**
	 * 销毁
	 */
	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}


	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		iv_callback = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		sylerel_register_service_webview = (WebView) findViewById(ResourcesUtil.getViewID(mContext,
				"sylerel_register_service_webview"));
		sylerel_register_service_webview.getSettings().setJavaScriptEnabled(true);
		sylerel_register_service_webview = (WebView) findViewById(ResourcesUtil.getViewID(mContext,
				"sylerel_register_service_webview"));
		WebSettings settings = sylerel_register_service_webview.getSettings();
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setAppCacheEnabled(true);
		// Serves a cached copy whenever one exists, even a stale one, and uses the network only on
		// a cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setBuiltInZoomControls(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			settings.setAllowContentAccess(true);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
		}
		settings.setAppCacheEnabled(true);
		// Images load automatically from KitKat on and are off on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		// Closes the progress dialog opened after loadUrl, both when the page finishes and on an
		// error; an error also shows a network toast.
		sylerel_register_service_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppProgressDialog.closeSecDialog();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppProgressDialog.closeSecDialog();
				ToastUtil.showToast(mContext,ResourcesUtil.getStringFormResouse(mContext, "dkm_neterror"));
			}
		});
		// With an empty url nothing loads and no progress dialog appears, so the page stays blank.
		if(StringUtil.isEmpty(url)==false){
			sylerel_register_service_webview.loadUrl(url);
			AppProgressDialog.showSecDialog(mContext);
		}
		setListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (1 == getFromFlag()) {
				DkmDialogManager.show(mContext, 6);
			} else if (2 == getFromFlag()) {
				DkmDialogManager.show(mContext, 16);
			} else if (3 == getFromFlag()) {
				DkmDialogManager.show(mContext, 2);
			}
			DkmDialogManager.dismiss(17);

			// The WebView is destroyed and cannot be reused, so the singleton is dropped as well;
			// the next getInstance creates a fresh dialog and WebView.
			sylerel_register_service_webview.removeAllViews();
			sylerel_register_service_webview.destroy();
			DestoryInstance();
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 设置监听事件
	 */
	protected void setListener() {
		iv_callback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same exit path as the back key, guarded against fast repeat taps.
				if (!CheckDoubleClick.isFastDoubleClick()) {
					if (1 == getFromFlag()) {
						DkmDialogManager.show(mContext, 6);
					} else if (2 == getFromFlag()) {
						DkmDialogManager.show(mContext, 16);
					} else if (3 == getFromFlag()) {
						DkmDialogManager.show(mContext, 2);
					}
					DkmDialogManager.dismiss(17);
					sylerel_register_service_webview.removeAllViews();
					sylerel_register_service_webview.destroy();
					DestoryInstance();
	 			}
			}
		});

	}

}
