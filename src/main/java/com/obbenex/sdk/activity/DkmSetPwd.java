/*
 * Final step of registering a new phone number. Callers set the phone number and SMS code on the
 * shared instance, show() writes the number into tv_account, and the confirm button sends the
 * number, code and password to DkmUserModel.phoneRegister, which logs the user in on success. Back
 * shows dialog 12, closes this one and consumes the key.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;

import com.obbenex.sdk.model.DkmUserModel;

/**
 * 设置密码（编号 14）：新手机号收到验证码后设置密码，注册并登录
 */
public class DkmSetPwd extends DkmBaseDialogAct {
	private static DkmSetPwd sDialog = null;
	/** 2: 新手机号注册 */
	private int flag;
	private String smsCode;
	private String phoneNum;
	private TextView tv_account;

	public DkmSetPwd(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_setpwd"));
		tv_account = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account"));
		final EditText et_pwd = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
		findViewById(ResourcesUtil.getViewID(mContext, "btn_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = et_pwd.getText().toString().trim();
				// Only the trimmed length is checked, 6 to 12 inclusive; the characters are not.
				// For example, "abc12" (5) gets the toast and "abc123" (6) passes.
				if (pwd.length() < 6 || pwd.length() > 12) {
					ToastUtil.showToast(mContext, "密码为6-12个字母或数字");
				} else if (!CheckDoubleClick.isFastDoubleClick()) {
					// The double-tap guard runs only after the length check, so invalid input
					// still gets its toast.
					DkmUserModel.phoneRegister((Activity) mContext, phoneNum, smsCode, pwd);
				}
			}
		});
	}

	@Override
	public void show() {
		// super.show() runs first so that onCreate has inflated the layout and tv_account exists
		// on the first show; setPhoneNum must be called before this.
		super.show();
		tv_account.setText(phoneNum);
	}

	public static DkmSetPwd getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null)
					sDialog = new DkmSetPwd(context);
			}
		}
		return sDialog;
	}

	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext, 12);
			DkmDialogManager.dismiss(14);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
