/*
 * Register entry dialog that installs DkmNewLogin.setMobileListener with fromFlag 2, so its phone
 * screen works exactly like the login one, and dialog 22 can send the user back here. A tap on the
 * top button opens dialog 2 and closes this one. One static instance is kept, and DestoryInstance
 * drops it so the next getInstance builds a new dialog.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 注册（编号 21）：showRegister() 转到用户名注册（2）；
 * 手机模式 showMobileLogin() 显示手机号输入，与 DkmNewLogin 的手机模式相同（进入短信登录 12）；
 * 顶部 account_register_top_btn 转到用户名注册
 */
public class DkmNewRegister extends DkmBaseDialogAct {
	private static DkmNewRegister sDialog = null;

	public DkmNewRegister(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_newregister"));
		DkmNewLogin.setMobileListener(this, 2);
		findViewById(ResourcesUtil.getViewID(mContext, "account_register_top_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegister();
			}
		});
	}

	public static DkmNewRegister getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null)
					sDialog = new DkmNewRegister(context);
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
			sDialog = null;
		}
	}

	/** 用户名注册 */
	public void showRegister() {
		DkmDialogManager.show(mContext, 2);
		dismiss();
	}

	/** 手机号登录 */
	public void showMobileLogin() {
		// Shows the dialog only when it is hidden, so calling this on a visible dialog does
		// nothing.
		if (!isShowing())
			show();
	}
}
