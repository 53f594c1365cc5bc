/*
 * Feeds a dropdown list of saved login accounts into a login form, each row showing an account
 * name, an icon for its account type and a side button. Tapping a name stores that account on
 * DKMPlatform, copies its name, password and type icon into the form views passed to a
 * constructor, and dismisses the dropdown popup. The side button deletes the account, or, when the
 * stored "partner_out" preference is "1", shows a role-info popup over the username field while it
 * is held down. The list is the caller's own instance, so deletions made here change it directly.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;

import java.util.ArrayList;

public class FastLoginAdapter extends BaseAdapter {
	private static final String TAG = "LoginAdapter";
	/**
	 * Replaced by the constructor argument, so removals in the delete handler mutate the caller's
	 * list and the count the adapter reports.
	 */
	private ArrayList<UserData> mUsers = new ArrayList<UserData>();
	private Context context;
	private TextView mUserName;
	private TextView mPassword;
	private PopupWindow popView;
	private ImageView mAccountSelect;
	private ImageView dkm_small_login_type_logo_iv;

	private LinearLayout llUserName;

	/**
	 * This field and the three role-info text views below are overwritten each time getView
	 * inflates a new row, so every row's touch handler writes into the most recently created
	 * role-info popup.
	 */
	private LinearLayout dkm_role_info_layout;
	private TextView dkm_service_name_tv;
	private TextView dkm_role_name_tv;
	private TextView dkm_role_level_tv;
	private LinearLayout llPassword;
	private ImageView iv_password_delete;
	private CheckBox cb_mindPassword;
	private String activityName;
	private TextView mBind;

	private PopupWindow loginRoleInfoPopView;

	/**
	 * Minimal form: llUserName, llPassword, iv_password_delete, activityName and the small type
	 * logo stay null, so the popup anchors on mUserName and deleting the last account never opens
	 * the dialog.
	 */
	public FastLoginAdapter(Context context,
							ArrayList<UserData> mUsers,
							TextView mUserName,
							TextView mPassword,

							CheckBox cb_mindPassword,
							ImageView mAccountSelect,
							PopupWindow popView
	) {
		this.mUsers = mUsers;
		this.context = context;

		this.mUserName = mUserName;
		this.mPassword = mPassword;

		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	/**
	 * Each constructor differs only in which views it receives; any view not passed stays null,
	 * and the null checks in getView and fillUser skip or replace it.
	 */
	public FastLoginAdapter(TextView mBind, String activityName, Context context,
							ArrayList<UserData> mUsers,
							TextView mUserName,
							TextView mPassword,
							LinearLayout llUserName,
							LinearLayout llPassword,
							ImageView iv_password_delete,
							CheckBox cb_mindPassword,
							ImageView mAccountSelect,
							PopupWindow popView
	) {
		this.mBind = mBind;
		this.mUsers = mUsers;
		this.activityName = activityName;
		this.context = context;

		this.mUserName = mUserName;
		this.mPassword = mPassword;

		this.llUserName = llUserName;
		this.llPassword = llPassword;
		this.iv_password_delete = iv_password_delete;

		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
	}

	/**
	 * 快速登录  带登录方式图标
	 */
	public FastLoginAdapter(TextView mBind, String activityName, Context context,
							ArrayList<UserData> mUsers,
							TextView mUserName,
							TextView mPassword,
							LinearLayout llUserName,
							LinearLayout llPassword,
							ImageView iv_password_delete,
							CheckBox cb_mindPassword,
							ImageView mAccountSelect,
							PopupWindow popView,
							ImageView dkm_small_login_type_logo_iv
	) {
		// Only this constructor sets dkm_small_login_type_logo_iv, which is what lets fillUser
		// update the form's account-type icon.
		this.mBind = mBind;
		this.mUsers = mUsers;
		this.activityName = activityName;
		this.context = context;

		this.mUserName = mUserName;
		this.mPassword = mPassword;

		this.llUserName = llUserName;
		this.llPassword = llPassword;
		this.iv_password_delete = iv_password_delete;

		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;
		this.mAccountSelect = mAccountSelect;
		this.dkm_small_login_type_logo_iv = dkm_small_login_type_logo_iv;
	}

	/**
	 * Leaves llUserName null, so the role-info popup is sized from and anchored to mUserName.
	 */
	public FastLoginAdapter(String activityName, Context context,
							ArrayList<UserData> mUsers,
							TextView mUserName,
							TextView mPassword,
							ImageView iv_password_delete,
							CheckBox cb_mindPassword,
							ImageView mAccountSelect,
							PopupWindow popView
	) {
		this.mUsers = mUsers;
		this.activityName = activityName;
		this.context = context;

		this.mUserName = mUserName;
		this.mPassword = mPassword;

		this.iv_password_delete = iv_password_delete;

		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;

		this.mAccountSelect = mAccountSelect;
	}

	public FastLoginAdapter(String activityName, Context context,
							ArrayList<UserData> mUsers,
							TextView mUserName,
							TextView mPassword,
							LinearLayout llUserName,
							LinearLayout llPassword,
							ImageView iv_password_delete,
							CheckBox cb_mindPassword,
							ImageView mAccountSelect,
							PopupWindow popView
	) {
		this.mUsers = mUsers;
		this.activityName = activityName;
		this.context = context;

		this.mUserName = mUserName;
		this.mPassword = mPassword;

		this.llUserName = llUserName;
		this.llPassword = llPassword;
		this.iv_password_delete = iv_password_delete;

		this.cb_mindPassword = cb_mindPassword;
		this.popView = popView;

		this.mAccountSelect = mAccountSelect;
	}

	/**
	 * Replaces the popup dismissed after a name is picked or the last account is deleted.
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

	/**
	 * Ids are the list position, so they shift when an earlier account is deleted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled through the ViewHolder tag; the inflation branch runs only for new
		// rows, while the icon, text and listeners are rebound on every call.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					 ResourcesUtil.getLayoutId(context, "dkm_fast_login_dropdown_item"), null);
			// With partner_out equal to "1" the side button shows a role-info image instead of the
			// default drawable from the layout.
			String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "partner_out", "");
			holder.btn = (ImageView) convertView.findViewById( ResourcesUtil.getViewID(context, "dkm_login_dropdown_delete"));
			holder.logo = (ImageView) convertView.findViewById( ResourcesUtil.getViewID(context, "dkm_login_dropdown_logo"));
			dkm_role_info_layout = (LinearLayout) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_info_layout"));
			if (!StringUtil.isEmpty(partner_out) && partner_out.equals("1")) {
				holder.btn.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_login_dropdown_iv_roleinfo"));
			}
			holder.tv = (TextView) convertView.findViewById( ResourcesUtil.getViewID(context, "dkm_login_dropdown_text"));

			View loginRoleInfoPopWindowView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_login_role_info_popwindow"), null);
			dkm_service_name_tv = (TextView) loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_service_name_tv"));
			dkm_role_name_tv = (TextView) loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_name_tv"));
			dkm_role_level_tv = (TextView) loginRoleInfoPopWindowView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_level_tv"));
			View userNameView = llUserName != null ? llUserName : mUserName;
			// The popup takes the anchor's current width and height, so it covers exactly the
			// username field, with llUserName preferred over mUserName when both exist.
			loginRoleInfoPopView = new PopupWindow(loginRoleInfoPopWindowView, userNameView.getWidth(), userNameView.getHeight(), true);
			loginRoleInfoPopView.setFocusable(true);
			loginRoleInfoPopView.setOutsideTouchable(true);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the listeners below act on this row's account; a recycled row gets
		// new listeners on the next bind.
		final UserData userData = mUsers.get(position);

		String userType =userData.getUsertype();
		
		// When AK_NOMARKED is "jimi" every icon uses its "_2" drawable variant; any other value or
		// an empty default uses the plain one.
		String type= PlatformConfig.getInstance().getData("AK_NOMARKED" ,"");
		// Usertype "1" maps to the account icon and "2" to the mobile icon; any other value, or an
		// empty one, maps to the fast-login logo.
		if(!StringUtil.isEmpty(userType)) {
			switch (userType) {
				case "1":
					if("jimi".equals(type)){
						holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon_2"));
					}else{
						holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon"));
					}
					break;
				case "2":
					if("jimi".equals(type)){
						holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon_2"));
					}else{
						holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon"));
					}
					break;
				default:
					if("jimi".equals(type)){
						holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo_2"));
					}else{
						holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
					}
					break;
			}
		}else{
			if("jimi".equals(type)){
				holder.logo.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_small_fast_login_type_logo_2"));
			}else{
				holder.logo.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_small_fast_login_type_logo"));
			}
		}

		holder.tv.setText(userData.getUserName());
		// Picking a name hands the account to DKMPlatform before filling the form, then closes the
		// dropdown.
		holder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DKMPlatform.getInstance().setUserData(userData);
				fillUser(userData);
				popView.dismiss();
			}
		});

		// Returning true consumes the whole gesture, so with partner_out "1" the click listener
		// below never runs; returning false lets the click go on to the delete path.
		holder.btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean handled = true;
				// The preference is read again on each touch, so a change takes effect without
				// rebinding the row.
				String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "partner_out", "");
				if (!StringUtil.isEmpty(partner_out) && partner_out.equals("1")) {
					String serviceName = userData.getServerName();
					String roleName = userData.getRoleName();
					String roleLevel = userData.getRoleLevel();
					// A missing server, role name or level shows a failure text; a level such as
					// "35" shows with a level suffix appended.
					if (StringUtil.isEmpty(serviceName)){
						serviceName = "获取失败";
					}
					if (StringUtil.isEmpty(roleName)){
						roleName = "获取失败";
					}
					if (StringUtil.isEmpty(roleLevel)){
						roleLevel = "获取失败";
					} else {
						roleLevel = roleLevel + "级";
					}
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							dkm_service_name_tv.setText(serviceName);
							dkm_role_name_tv.setText(roleName);
							dkm_role_level_tv.setText(roleLevel);
							View userNameView = llUserName != null ? llUserName : mUserName;
							// showAsDropDown places the popup under the anchor, and a y offset of
							// minus its height moves it back up; for an anchor 120 px high the
							// offset is -120, so the popup covers the field itself.
							loginRoleInfoPopView.showAsDropDown(userNameView, 0, 0 - userNameView.getHeight());
							break;
						}
						// The popup shows only while the finger is down; lifting dismisses it, and
						// other actions such as cancel leave it unchanged.
						case MotionEvent.ACTION_UP:
							if (loginRoleInfoPopView.isShowing()) {
								loginRoleInfoPopView.dismiss();
							}
							break;
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the partner_out check so a click that does reach here cannot delete an
				// account while the button works as role-info.
				String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "partner_out", "");
				if (!StringUtil.isEmpty(partner_out) && partner_out.equals("1")) {
					return;
				}

				if (mUsers == null||mUsers.size() < 1) {
					return;
				}
				// Delegates to AppUtil.deleteDataFile, then calls AppUtil.getUserData only when
				// the deleted account's name matches the form's current username and a password
				// field exists.
				AppUtil.deleteDataFile(mUsers.get(position));
				if (mPassword != null){
					if (mUsers.get(position).getUserName().equals(mUserName.getText().toString())){
						AppUtil.getUserData();
					}
				}

				// Removes by the bound position, which matches the visible row because
				// notifyDataSetChanged rebinds every row after each deletion.
				mUsers.remove(position);
				
				// When the last account is gone the selector arrow is hidden and the dropdown
				// closed.
				if (mUsers.size() < 1) {
					mAccountSelect.setVisibility(View.INVISIBLE);

					popView.dismiss();
					//快速登录 删除最后一个账号
					if(activityName!=null && activityName.equals("DkmLoginActivity")){
						// On the login activity this opens dialog 1 and returns before the
						// username is cleared or the list refreshed.
						DkmDialogManager.show(context, 1);
						return;
					}
					mUserName.setText(null);
				}

				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	/**
	 * Returns true on every path; the click handler ignores the result.
	 */
	private boolean fillUser(UserData userData) {

		mUserName.setText(userData.getUserName());
		// The form's type icon follows the same usertype and "jimi" mapping as the row logo in
		// getView.
		if (dkm_small_login_type_logo_iv!=null){
			String userType =userData.getUsertype();
			String type= PlatformConfig.getInstance().getData("AK_NOMARKED" ,"");

			if(!StringUtil.isEmpty(userType)) {
				switch (userType) {
					case "1":
						if("jimi".equals(type)){
							dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon_2"));
						}else{
							dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon"));
						}

						break;
					case "2":
						if("jimi".equals(type)){
							dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon_2"));
						}else{
							dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon"));
						}
						break;
					default:
						if("jimi".equals(type)){
							dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo_2"));
						}else{
							dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
						}
						break;
				}
			}else{
				if("jimi".equals(type)){
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_small_fast_login_type_logo_2"));
				}else{
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_small_fast_login_type_logo"));
				}
			}

		}
		mUserName.setEnabled(true);
		if (mPassword != null){
			// A stored password longer than 12 characters leaves the password field blank instead
			// of filling it; one of 12 or fewer is copied as is.
			if (userData.getPassword().length() > 12) {
				mPassword.setText("");
			} else {
				mPassword.setText(userData.getPassword());
			}
			mPassword.setEnabled(true);
		}
		return true;
	}
	/**
	 * Holds one row's name text, side button and type logo so rebinding avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder{
		private TextView tv;
		private ImageView btn;
		private ImageView logo;
	}
}
