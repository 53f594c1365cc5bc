/*
 * Backs the saved-account drop-down. Each row shows a UserData name; tapping it copies that
 * account's name and password into the login fields and closes the popup, and tapping its delete
 * icon removes the saved file and the list entry. The adapter keeps the caller's list object, so
 * removals are seen by the caller too. When the last entry goes, the selector arrow is hidden, the
 * popup closes and both fields are cleared.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;

import java.util.ArrayList;

/**
 * 账号登录页的账号下拉列表：点选账号填入账号密码，点删除移除保存的账号
 */
public class LoginAdapter extends BaseAdapter {
	private ArrayList<UserData> mUsers = new ArrayList<UserData>();
	private Context context;
	private TextView mUserName;
	private TextView mPassword;
	private PopupWindow popView;
	private ImageView mAccountSelect;

	public LoginAdapter(TextView mBind, String activityName, Context context,
						ArrayList<UserData> mUsers,
						TextView mUserName,
						TextView mPassword,
						LinearLayout llUserName,
						LinearLayout llPassword,
						ImageView iv_password_delete,
						CheckBox cb_mindPassword,
						ImageView mAccountSelect,
						PopupWindow popView) {
		this.mUsers = mUsers;
		this.context = context;
		this.mUserName = mUserName;
		this.mPassword = mPassword;
		this.mAccountSelect = mAccountSelect;
		this.popView = popView;
	}

	/**
	 * Rows call popView.dismiss() on tap, so a popup must be set before any row is tapped.
	 */
	public void setPopView(PopupWindow popView) {
		this.popView = popView;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated view, but its text and both listeners are set again on
		// every call, so the row acts for the user now at that position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_login_dropdown_item"), null);
		}
		TextView tv = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_text"));
		ImageView btn = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_delete"));
		final UserData userData = mUsers.get(position);
		tv.setText(userData.getUserName());
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserName.setText(userData.getUserName());
				mPassword.setText(userData.getPassword());
				popView.dismiss();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.deleteDataFile(userData);
				// Removes by object rather than by position, so the captured entry is dropped even
				// if positions have shifted since the row was bound.
				mUsers.remove(userData);
				if (mUsers.size() < 1) {
					mAccountSelect.setVisibility(View.INVISIBLE);
					popView.dismiss();
					mUserName.setText(null);
					mPassword.setText(null);
				}
				// Runs in both branches so the list redraws without the removed row.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
