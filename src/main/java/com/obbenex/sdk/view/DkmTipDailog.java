/*
 * Draws no dialog: setMessage shows a toast at once through ToastUtil and returns this, so calls
 * can be chained.
 */
package com.obbenex.sdk.view;

import android.content.Context;

import cc.sylerel.framework.util.ToastUtil;

/**
 * 操作结果提示（如“绑定成功”），setMessage 即显示
 */
public class DkmTipDailog {
	private Context mContext;

	public DkmTipDailog(Context context) {
		mContext = context;
	}

	public DkmTipDailog setMessage(String message) {
		ToastUtil.showToast(mContext, message);
		return this;
	}
}
