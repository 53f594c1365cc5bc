/*
 * Collects an account or phone number and an SMS code, has the server check them, and on success
 * passes the returned user id and auth code to the shared DkmSelfHelpConfirmPwd instance before
 * swapping dialog 5 for dialog 19. The code button asks DkmCommonModel for a code under the
 * "forget" and "forget_pwd" tags. Back, from the key or from the iv_callback view, shows dialog 15
 * and closes this one. One instance lives in a static field and is reused, so typed text survives
 * a hide.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.model.DkmCommonModel;

import org.json.JSONObject;

/**
 * 自助找回密码（编号 5）：账号或手机号 + 短信验证码，服务端验证后进入设置新密码（19）
 */
public class DkmForgetPwd extends DkmBaseDialogAct {
	/**
	 * Nothing in this class resets it, so DismissInstance only hides the dialog and getInstance
	 * keeps returning the same one.
	 */
	private static DkmForgetPwd sDialog = null;

	public DkmForgetPwd(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_forgetpwd"));
		final EditText et_account = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
		final EditText et_code = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
		final Button btn_code = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = et_account.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					ToastUtil.showToast(mContext, "请输入账号或手机号");
				} else {
					DkmCommonModel.getVerCode((Activity) mContext, btn_code, account, "forget", "forget_pwd");
				}
			}
		});
		findViewById(ResourcesUtil.getViewID(mContext, "btn_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = et_account.getText().toString().trim();
				String code = et_code.getText().toString().trim();
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
					ToastUtil.showToast(mContext, "请输入账号和验证码");
					return;
				}
				// The empty-field toast is checked first, so it still shows on a fast repeat tap;
				// the guard only throttles server requests.
				if (CheckDoubleClick.isFastDoubleClick()) {
					return;
				}
				dkmHttp.SdkSelfHelpCheck(account, code, new dkmHttp.HttpCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						// Both values are set before dialog 19 is shown, and a missing key gives
						// an empty string.
						DkmSelfHelpConfirmPwd.getInstance(mContext).setUid(data.optString("user_id"));
						DkmSelfHelpConfirmPwd.getInstance(mContext).setAuthCode(data.optString("auth_code"));
						DkmDialogManager.show(mContext, 19);
						DkmDialogManager.dismiss(5);
					}

					@Override
					public void onFail(JSONObject result) {
					}

					@Override
					public void onMessage(String msg) {
						ToastUtil.showToast(mContext, msg);
					}

					@Override
					public void onComplete() {
					}
				});
			}
		});
		findViewById(ResourcesUtil.getViewID(mContext, "iv_callback")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null event works here because onKeyDown returns for the back key before
				// reading it.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	public static DkmForgetPwd getInstance(Context context) {
		if (sDialog == null && context != null) {
			// Locks on DkmBaseDialog.class like the other dialogs here and checks again inside the
			// lock, so two racing callers get one instance; a null context with no instance yet
			// returns null.
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null)
					sDialog = new DkmForgetPwd(context);
			}
		}
		return sDialog;
	}

	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext, 15);
			DkmDialogManager.dismiss(5);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
