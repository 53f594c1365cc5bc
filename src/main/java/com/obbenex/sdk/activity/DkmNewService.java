/*
 * Shows a dialog with two switchable panes, a user agreement and a privacy policy, whose HTML text
 * is fetched from the server and rendered into text views. onCreate picks the layout from config,
 * then binds views, wires clicks, starts the request and opens the agreement pane first. The one
 * instance is kept in static sDialog. The static fromFlag, set before the dialog is shown, decides
 * which dialog the back arrow and the back key return to, and both run the same switch.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import org.json.JSONObject;

public class DkmNewService extends DkmBaseDialogAct {

	/**
	 * Created lazily by getInstance and cleared only by DestoryInstance; DismissInstance hides it
	 * but keeps it for reuse.
	 */
	private static DkmNewService sDialog = null;
	private TextView user_agreement_tv ;	//用户协议
	private TextView privacy_policy_tv ;	//隐私政策
	private LinearLayout layout_user_agreement_module ;	//用户协议内容页
	private LinearLayout layout_privacy_policy_module ;	//隐私政策内容页
	private ImageView user_agreement_top_btn ;	//用户协议按钮
	private ImageView privacy_policy_top_btn ;	//隐私政策按钮	
	/**
	 * Static and read only when leaving, so it must be set before the user presses back; -1 or any
	 * value outside 1 to 5 makes leaving do nothing.
	 */
	public  static int  fromFlag = -1; // 从哪里过来的（1、3 登录  2、4 注册  5 启动默认图）
	private ImageView iv_logo ; // logo
	private ImageView mCallbackAllow ;	//返回按钮	

	public DkmNewService(Context context) {
		super(context);
	}
	public DkmNewService(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "jimi" value uses the same layout but hides the logo; empty, "0" and any other value
		// fall through to the plain default layout.
		String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");     // 是否使用奇弥Style
		switch (type) {
			case "jimi":
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_newservice"));
				iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
				iv_logo.setVisibility(View.GONE);
				break;

			case "":
			case "0":


			default:
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_newservice"));
				break;
		}

		// Order matters: views must be bound before listeners are attached and before the request
		// callback or showUserAgreement touch them.
		initView();
		setListener();
		// Asynchronous; until onSuccess runs, the text views keep their layout text, and an empty
		// field leaves its view unchanged.
		getSdkAgreement();
		showUserAgreement();
	}

	private void getSdkAgreement(){
		dkmHttp.SdkGetSdkAgreement(new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				String agreement = data.optString("agreement", "");
				String privacyAgreement = data.optString("privacyAgreement", "");
				if(!StringUtil.isEmpty(agreement)){
					// Server markup becomes styled text, e.g. "<b>Terms</b>" shows a bold "Terms".
					user_agreement_tv.setText(Html.fromHtml(agreement));
				}
				if(!StringUtil.isEmpty(privacyAgreement)){
					privacy_policy_tv.setText(Html.fromHtml(privacyAgreement));
				}
			}

			@Override
			public void onFail(JSONObject result) {
				// Failure is only logged; the user sees nothing unless onMessage fires.
				if(result!=null){
					AKLogUtil.d("SdkGetSdkAgreement onFail = " + result.toString());
				}
			}

			@Override
			public void onMessage(String msg) {
				ToastUtil.showToast(mContext,msg);
			}

			@Override
			public void onComplete() {

			}
		});
	}



	/**
	 * 获取单例模式
	 */
	public static DkmNewService getInstance(Context context) {
		// Double-checked lazy creation; a null context returns the current instance, which may
		// still be null. The lock is DkmBaseDialog.class, the same one DkmRegisterService uses.
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmNewService(context);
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
			// Dismissing before clearing closes the window; the next getInstance then builds a new
			// dialog.
			sDialog.dismiss();
			sDialog = null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 初始化控件
	 */
	protected void initView() {
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
		mCallbackAllow.setVisibility(View.VISIBLE);
		layout_user_agreement_module = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,
				"layout_user_agreement_module"));
		layout_privacy_policy_module = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,
				"layout_privacy_policy_module"));
		user_agreement_top_btn = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "user_agreement_top_btn"));
		privacy_policy_top_btn = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "privacy_policy_top_btn"));
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
		user_agreement_tv = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "user_agreement_tv"));
		privacy_policy_tv = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "privacy_policy_tv"));
	}

	/**
	 * 显示用户协议
	 *
	 */
	public void showUserAgreement(){
		try {
			// Exactly one pane is visible at a time, and the two tab icons swap between select and
			// default drawables; a view not yet bound makes the catch print the stack trace
			// instead of crashing.
			layout_user_agreement_module.setVisibility(View.VISIBLE);
			layout_privacy_policy_module.setVisibility(View.GONE);
			user_agreement_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext,"dkmnew_newservice_user_agreement_select"));
			privacy_policy_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext,"dkmnew_newservice_privacy_policy_default"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示隐私政策
	 *
	 */
	public void showPrivacypolicy(){
		try {
			layout_user_agreement_module.setVisibility(View.GONE);
			layout_privacy_policy_module.setVisibility(View.VISIBLE);
			user_agreement_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext,"dkmnew_newservice_user_agreement_default"));
			privacy_policy_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext,"dkmnew_newservice_privacy_policy_select"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置监听事件
	 */
	public void setListener(){

		mCallbackAllow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fast repeat taps are ignored. Cases 1 to 4 show dialog 20 or 21, dismiss 22 and
				// switch the login or register instance to its mobile or account view; case 5 only
				// shows 10 and dismisses 22.
				if (!CheckDoubleClick.isFastDoubleClick()) {
					switch (fromFlag) {
						case 1:
							DkmDialogManager.show(mContext, 20);
							DkmDialogManager.dismiss(22);
							DkmNewLogin.getInstance(mContext).showMobileLogin();
							break;
						case 2:
							DkmDialogManager.show(mContext, 21);
							DkmDialogManager.dismiss(22);
							DkmNewRegister.getInstance(mContext).showMobileLogin();
							break;
						case 3: // 账号登陆点击用户协议跳转
							DkmDialogManager.show(mContext, 20);
							DkmDialogManager.dismiss(22);
							DkmNewLogin.getInstance(mContext).showLogin();
							break;
						case 4: // 账号注册点击用户协议跳转
							DkmDialogManager.show(mContext, 21);
							DkmDialogManager.dismiss(22);
							DkmNewRegister.getInstance(mContext).showRegister();
							break;
						case 5: // 启动默认图点击用户协议跳转
							DkmDialogManager.show(mContext, 10);
							DkmDialogManager.dismiss(22);
							break;
						default:

							break;
					}
				}
			}
		});

		user_agreement_top_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUserAgreement();
			}
		});
		privacy_policy_top_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrivacypolicy();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Mirrors the back-arrow switch without the double-click check. It returns true for the
		// back key even when fromFlag matches no case, so the default back handling never runs
		// here; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (fromFlag) {
				case 1:
					DkmDialogManager.show(mContext, 20);
					DkmDialogManager.dismiss(22);
					DkmNewLogin.getInstance(mContext).showMobileLogin();
					break;
				case 2:
					DkmDialogManager.show(mContext, 21);
					DkmDialogManager.dismiss(22);
					DkmNewRegister.getInstance(mContext).showMobileLogin();
					break;
				case 3: // 账号登陆点击用户协议跳转
					DkmDialogManager.show(mContext, 20);
					DkmDialogManager.dismiss(22);
					DkmNewLogin.getInstance(mContext).showLogin();
					break;
				case 4: // 账号注册点击用户协议跳转
					DkmDialogManager.show(mContext, 21);
					DkmDialogManager.dismiss(22);
					DkmNewRegister.getInstance(mContext).showRegister();
					break;
				case 5: // 启动默认图点击用户协议跳转
					DkmDialogManager.show(mContext, 10);
					DkmDialogManager.dismiss(22);
					break;
				default:
					break;
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};

}
