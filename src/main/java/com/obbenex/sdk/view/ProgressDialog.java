/*
 * Loading dialog whose theme, layout and message view are found by resource name through
 * ResourcesUtil; createDialog applies the "ProgressDialog" style and the "progress_dialog" layout,
 * and setMessage returns the dialog for chaining.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 加载中对话框（转圈 + 提示文字）
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context, ResourcesUtil.getStyleId(context, "ProgressDialog"));
		dialog.setContentView(ResourcesUtil.getLayoutId(context, "progress_dialog"));
		return dialog;
	}

	public ProgressDialog setMessage(String message) {
		// findViewById finds the message view only once createDialog has set the layout.
		TextView tv = (TextView) findViewById(ResourcesUtil.getViewID(getContext(), "id_tv_loadingmsg"));
		tv.setText(message);
		return this;
	}
}
