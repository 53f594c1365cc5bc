/*
 * Shows the "retrieve password" help dialog, which offers three routes: a self-help screen, an
 * online support web page, and dialing a support number. onCreate picks the layout, binds the
 * views and then loads the phone number from the SDK init data. The singleton handling and back
 * navigation follow the other login dialogs: leaving swaps manager dialog 15 for dialog 20 and
 * selects the mobile login screen.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmForgetPwdCustom extends DkmBaseDialogAct {

	/**
	 * Process-wide single instance; see getInstance and DestoryInstance.
	 */
	private static DkmForgetPwdCustom sDialog = null;
	private ImageView mCallbackAllow,iv_logo;
	private TextView mLoginTitle;
	private LinearLayout btn_selfhelp;
	private LinearLayout btn_online;
	private LinearLayout btn_phone;
	/**
	 * The fallback number is used when no init data has been loaded or it lacks "service_phone".
	 */
	private String phoneNum = "02000000000";//默认提供一个客服号码

	public DkmForgetPwdCustom(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type=PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (type) {
		case "jimi":
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_forgetpwd_custom"));
			iv_logo=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
			iv_logo.setVisibility(View.GONE);
			break;
		case "0":
		case "":
		default:
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_forgetpwd_custom"));
			break;
		}
		
		// initView runs before phoneNum is loaded, but the dial listener reads the field at click
		// time, so it still gets the loaded value.
		initView();
		JSONObject initData = AkSDKConfig.AK_INITDATA;
		if (initData != null) {
			phoneNum = initData.optString("service_phone", "02000000000");
			if(!StringUtil.isEmpty(phoneNum)){
				// Hyphens are removed before the number goes into a tel: URI; for example "12-34"
				// becomes "1234".
				phoneNum = phoneNum.replaceAll("-", "");
				AKLogUtil.d(phoneNum);
			}
		}
	}
	
	/**
	 * Double-checked creation under the DkmBaseDialog.class lock; the first non-null context is
	 * kept for the dialog's lifetime.
	 */
	public static DkmForgetPwdCustom getInstance(Context context){
		if (sDialog == null && context != null) {
		    synchronized(DkmBaseDialog.class) {
		        if (sDialog == null) {
		        	sDialog = new DkmForgetPwdCustom(context);
		        }
		    }
		}
		return sDialog;
	}
	
	public static void DismissInstance(){
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}
	
	public static void DestoryInstance(){
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}
	
	private void initView() {
		iv_logo=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		btn_selfhelp = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "btn_selfhelp"));
		btn_online = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "btn_online"));
		btn_phone = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "btn_phone"));
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		mCallbackAllow.setVisibility(View.VISIBLE);
		mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
		mLoginTitle.getPaint().setFakeBoldText(true);
		mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_retrieve_pwd"));
		setListener();
	}


	protected void setListener() {
		// 自助服务
		btn_selfhelp.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					DkmUpdataEventCls.trackEvent("forgetpwd_self_help_btn_click", null);
					// Self-help is opened on the SDK's current activity rather than mContext, then
					// this dialog (manager id 15) is closed.
					DkmDialogManager.show(AkSDK.getInstance().getActivity(), 5);
					DkmDialogManager.dismiss(15);
				}
			}
		});
		// 在线客服
		btn_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmUpdataEventCls.trackEvent("forgetpwd_custom_online_btn_click", null);
				DkmUserInfo loginUserInfo = DkmUserModel.getLoginUserInfo();
				String userId = "";
			    String sdktoken = "";
			    // With no logged-in user, the id and token are sent as empty strings to build the
			    // support URL.
			    if(loginUserInfo != null){
			        userId = loginUserInfo.getUserId();
			        sdktoken = loginUserInfo.getSdkToken();
			    }
				String url = dkmHttp.SdkOpenUrl(userId, sdktoken, "kefuonline");
				DkmUpdataEventCls.trackEvent("open_kfonline_success", null);
			    Intent intent = new Intent();
		        intent.setClass(mContext, DkmGoWebsiteActivity.class);
		        intent.putExtra("url", url);
		        mContext.startActivity(intent);
			}
		});
		// 联系客服
		btn_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DkmUpdataEventCls.trackEvent("forgetpwd_custom_hotline_btn_click", null);
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)); 
					// FLAG_ACTIVITY_NEW_TASK lets the dial intent start even when mContext is not
					// an Activity. ACTION_DIAL only opens the dialer with the number filled in and
					// does not place a call.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					DkmUpdataEventCls.trackEvent("open_phone_success", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//返回
		mCallbackAllow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					// The same three steps as the hardware back key below: show dialog 20, close
					// this one, select the mobile login screen.
					DkmDialogManager.show(mContext, 20);
					DkmDialogManager.dismiss(15);
					DkmNewLogin.getInstance(mContext).showMobileLogin();
					DkmUpdataEventCls.trackEvent("forgetpwd_custom_callbackallow_click", null);
			     }
		    }
	   });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext, 20);
			DkmDialogManager.dismiss(15);
			DkmNewLogin.getInstance(mContext).showMobileLogin();
			DkmUpdataEventCls.trackEvent("forgetpwd_custom_keycode_back", null);
			// Returning true consumes back, so the default dismiss does not run and the
			// manager-driven navigation replaces it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
