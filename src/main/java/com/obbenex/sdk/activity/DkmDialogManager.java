/*
 * Maps a screen number to a login-flow screen and shows or closes that screen's shared instance
 * through its getInstance and DismissInstance. A number without a case does nothing: 3, 4, 7 and 8
 * have no screen at all, and 11 only has a show case. The public static fields are process-wide
 * state for other code; nothing in this class reads or sets them.
 */
package com.obbenex.sdk.activity;

import android.content.Context;

/**
 * 登录相关弹窗的统一管理：按编号显示 / 关闭单例界面
 */
public class DkmDialogManager {
	/** 支付流程中的绑定手机 */
	public static boolean bindForPay = false;
	/** 绑定成功回调（支付流程） */
	public static OnBindSuccessListener mListener;
	/** 二次操作（从登录页返回选择页） */
	public static boolean twiceOperationFlag = false;
	public static int dkmLoginTypeFlag = 0;

	/**
	 * Listener type held in mListener; the flag tells whether binding worked.
	 */
	public interface OnBindSuccessListener {
		void onBindSuccessListener(boolean success);
	}

	/**
	 * The context goes only to getInstance, and case 6's DkmMobileSaftbind branch does not pass it
	 * on.
	 */
	public static void show(Context context, int index) {
		switch (index) {
		case 1:
			DkmLoginActivity.getInstance(context).show();
			break;
		case 2:
			DkmRegistertActivity.getInstance(context).show();
			break;
		case 5:
			DkmForgetPwd.getInstance(context).show();
			break;
		case 6: // 调用方先配置了 DkmMobileSaftbind 时显示它, 否则 DkmSaftbind
			if (DkmMobileSaftbind.getInstance(null) != null)
				DkmMobileSaftbind.getInstance(null).show();
			else
				DkmSaftbind.getInstance(context).show();
			break;
		case 9:
			DkmLoginTypeSelect.getInstance(context).show();
			break;
		case 10:
			DkmFastLogin.getInstance(context).show();
			break;
		case 11: // 手机号输入: 登录页的手机模式
			// Mobile mode reuses the DkmNewLogin instance, so it is closed with dismiss(20);
			// dismiss has no case 11.
			DkmNewLogin.getInstance(context).showMobileLogin();
			break;
		case 12:
			DkmMobileLoginWithCode.getInstance(context).show();
			break;
		case 13:
			DkmMobileLoginWithPwd.getInstance(context).show();
			break;
		case 14:
			DkmSetPwd.getInstance(context).show();
			break;
		case 15:
			DkmForgetPwdCustom.getInstance(context).show();
			break;
		case 16:
			DkmAccountSaftbind.getInstance(context).show();
			break;
		case 17:
			DkmRegisterService.getInstance(context).show();
			break;
		case 18:
			DkmSaftbindTips.getInstance(context).show();
			break;
		case 19:
			DkmSelfHelpConfirmPwd.getInstance(context).show();
			break;
		case 20:
			DkmNewLogin.getInstance(context).show();
			break;
		case 21:
			DkmNewRegister.getInstance(context).show();
			break;
		case 22:
			DkmNewService.getInstance(context).show();
			break;
		}
	}

	/**
	 * Closing needs no context because each DismissInstance is static.
	 */
	public static void dismiss(int index) {
		switch (index) {
		case 1:
			DkmLoginActivity.DismissInstance();
			break;
		case 2:
			DkmRegistertActivity.DismissInstance();
			break;
		case 5:
			DkmForgetPwd.DismissInstance();
			break;
		case 6:
			// Both bind screens are closed since show(6) may have opened either one.
			DkmSaftbind.DismissInstance();
			DkmMobileSaftbind.DismissInstance();
			break;
		case 9:
			DkmLoginTypeSelect.DismissInstance();
			break;
		case 10:
			DkmFastLogin.DismissInstance();
			break;
		case 12:
			DkmMobileLoginWithCode.DismissInstance();
			break;
		case 13:
			DkmMobileLoginWithPwd.DismissInstance();
			break;
		case 14:
			DkmSetPwd.DismissInstance();
			break;
		case 15:
			DkmForgetPwdCustom.DismissInstance();
			break;
		case 16:
			DkmAccountSaftbind.DismissInstance();
			break;
		case 17:
			DkmRegisterService.DismissInstance();
			break;
		case 18:
			DkmSaftbindTips.DismissInstance();
			break;
		case 19:
			DkmSelfHelpConfirmPwd.DismissInstance();
			break;
		case 20:
			DkmNewLogin.DismissInstance();
			break;
		case 21:
			DkmNewRegister.DismissInstance();
			break;
		case 22:
			DkmNewService.DismissInstance();
			break;
		}
	}
}
