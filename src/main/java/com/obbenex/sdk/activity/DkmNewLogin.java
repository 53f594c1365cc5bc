/*
 * Hosts the phone-number screen that DkmNewLogin and DkmNewRegister share through
 * setMobileListener. A number that passes the format check goes to the server, and the number and
 * the reply's exist flag are given to fresh instances of dialogs 12 and 13 before dialog 12 opens.
 * The agreement link stores the caller's fromFlag in the static DkmNewService.fromFlag before
 * opening dialog 22, and Back opens dialog 9. The dialog itself is a static singleton that
 * DestoryInstance clears.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import org.json.JSONObject;

/**
 * 登录（编号 20）：账号模式 showLogin() 转到账号密码登录（1）；
 * 手机模式 showMobileLogin() 即手机号输入（编号 11）：服务端检查号码是否已注册，再进入短信登录（12）；
 * 顶部 account_login_top_btn 转到账号模式
 */
public class DkmNewLogin extends DkmBaseDialogAct {
	private static DkmNewLogin sDialog = null;

	public DkmNewLogin(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_newlogin"));
		setMobileListener(this, 1);
		findViewById(ResourcesUtil.getViewID(mContext, "account_login_top_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogin();
			}
		});
	}

	/**
	 * 手机号输入（本屏与 DkmNewRegister 共用）：号码检查后把号码与是否已注册交给 12 和 13；
	 * 协议链接打开 22（fromFlag：1 登录、2 注册，返回时回到本屏的手机模式）；后退键打开登录方式选择（9）
	 */
	static void setMobileListener(final DkmBaseDialogAct dialog, final int fromFlag) {
		dialog.findViewById(ResourcesUtil.getViewID(dialog.mContext, "dkm_mobile_select_service")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DkmNewService.fromFlag = fromFlag;
				DkmDialogManager.show(dialog.mContext, 22);
				dialog.dismiss();
			}
		});
		// A key listener, rather than an onKeyDown override, lets this static helper give both
		// host dialogs the same Back behaviour.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				// Acts on ACTION_DOWN only, yet also returns true for the matching ACTION_UP, so
				// no part of the back press reaches the dialog's default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					DkmDialogManager.show(dialog.mContext, 9);
					dialog.dismiss();
				}
				return true;
			}
		});
		final EditText et_mobile = (EditText) dialog.findViewById(ResourcesUtil.getViewID(dialog.mContext, "et_mobile"));
		dialog.findViewById(ResourcesUtil.getViewID(dialog.mContext, "btn_mobile_login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = et_mobile.getText().toString().trim();
				if (!dialog.isMobileNumCorrect(phone)) {
					ToastUtil.showToast(dialog.mContext, "请输入正确的手机号");
					return;
				}
				dkmHttp.SdkCheckPhone(phone, new dkmHttp.HttpCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						// 号码显示在 12、13 创建时, 换号码要新建
						DkmMobileLoginWithCode.DestoryInstance();
						DkmMobileLoginWithPwd.DestoryInstance();
						DkmMobileLoginWithCode.getInstance(dialog.mContext).setPhoneNumber(phone);
						// exist defaults to 0 when the reply lacks it; dialogs 12 and 13 receive
						// the same number and flag.
						DkmMobileLoginWithCode.getInstance(dialog.mContext).setExist(data.optInt("exist"));
						DkmMobileLoginWithPwd.getInstance(dialog.mContext).setPhoneNumber(phone);
						DkmMobileLoginWithPwd.getInstance(dialog.mContext).setExist(data.optInt("exist"));
						// Dialog 13 is filled in but not shown here.
						DkmDialogManager.show(dialog.mContext, 12);
						dialog.dismiss();
					}

					@Override
					public void onFail(JSONObject result) {
					}

					@Override
					public void onMessage(String msg) {
						ToastUtil.showToast(dialog.mContext, msg);
					}

					@Override
					public void onComplete() {
					}
				});
			}
		});
	}

	public static DkmNewLogin getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null)
					sDialog = new DkmNewLogin(context);
			}
		}
		return sDialog;
	}

	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
			// Clearing the field makes the next getInstance build a new dialog, unlike
			// DismissInstance, which only hides it.
			sDialog = null;
		}
	}

	/** 账号登录 */
	public void showLogin() {
		DkmDialogManager.show(mContext, 1);
		dismiss();
	}

	/** 手机号登录 */
	public void showMobileLogin() {
		// Shows the dialog only when it is hidden, so a repeated call does nothing.
		if (!isShowing())
			show();
	}
}
