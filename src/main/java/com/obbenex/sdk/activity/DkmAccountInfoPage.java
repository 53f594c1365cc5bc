/*
 * Dialog that shows a user name and a password in two text views, which are looked up by resource
 * name in the activity's package.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 帐号信息：绑定帐号后显示帐号与密码
 */
public class DkmAccountInfoPage extends DkmBaseDialog {
	private final Activity mActivity;
	private final String mUserName;
	private final String mPassword;

	public DkmAccountInfoPage(Activity activity, String userName, String password) {
		// The theme is looked up by name, so a missing ActDialog style gives id 0.
		super(activity, ResourcesUtil.getStyleId(activity, "ActDialog"));
		mActivity = activity;
		mUserName = userName;
		mPassword = password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name when the dialog is created, so a renamed
		// resource fails here rather than at build time.
		setContentView(ResourcesUtil.getLayoutId(mActivity, "dkmsdk_account_quickplayinfo"));
		((TextView) findViewById(ResourcesUtil.getViewID(mActivity, "dkm_account_info_username"))).setText("帐号：" + mUserName);
		((TextView) findViewById(ResourcesUtil.getViewID(mActivity, "dkm_account_info_password"))).setText("密码：" + mPassword);
	}
}
