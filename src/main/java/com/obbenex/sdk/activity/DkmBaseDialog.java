/*
 * Plain Dialog subclass offering the default-theme and given-theme constructors;
 * DkmAccountInfoPage builds on it.
 */
package com.obbenex.sdk.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK 对话框基类（登录各屏与加载提示共用）
 */
public class DkmBaseDialog extends Dialog {

	public DkmBaseDialog(Context context) {
		super(context);
	}

	public DkmBaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
