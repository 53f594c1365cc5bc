/*
 * Shows the quick-login dialog, which signs in again with an account already stored on the device
 * using that account's saved uid and SDK token. onCreate inflates the layout, fixes its size and
 * calls initView. initView loads the saved accounts, binds the views, wires the listeners, then
 * fills the fields from the last-used account. The account list in mAllUsers is shared by the
 * popup, processLogic and the login button; mUid and mSdkToken hold the credentials that the login
 * click sends. Other login screens are reached through DkmDialogManager and DkmNewLogin.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.FastLoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmFastLogin extends DkmBaseDialogAct {
	
	/**
	 * 注册页面返回值
	 */
	public static final int REGISTER_REQUEST_CODE = 51;
	/**
	 * One shared dialog per process, created by getInstance and cleared only by DestoryInstance;
	 * it keeps the context it was first built with.
	 */
	private static DkmFastLogin sDialog = null;
	private Button account_login_btn;
	private Button mobile_login_btn;
	private Button guest_login_btn;
	private PopupWindow popView;
	private ArrayList<UserData> mAllUsers;
	private String mUid = "";
	private String mSdkToken = "";
	private FastLoginAdapter dropDownAdapter;
	private TextView fastloginLicese;
	private CheckBox dkm_fast_login_service;
	private ImageView iv_logo,dkm_small_login_type_logo_iv;
	private View drwpdownView;
	private LinearLayout dkm_fast_login_ll_username;
	private LinearLayout dkm_fast_login_ll_username_out;
	private LinearLayout m_ll_userPwd;
	private ImageView iv_more,iv_account_delete,iv_password_delete;
	private EditText mPasswordEditText;
	private TextView mAccountEditText;
	private Button mLoginButton;
	private ImageView iv_callback;
	private View convertView;
	//计时
	private long mTimeOut=2000;
	private long mMoretime = 0;
	private long mLastivmoreTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches inflate the same layout; the "jimi" value only adds hiding of the logo.
		String type=PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (type) {
		case "jimi":
			convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "dkmnew_fast_login"), null);
			setContentView(convertView);
			iv_logo=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
			iv_logo.setVisibility(View.GONE);
			break;
		case "0":
		case "":
		default:
			convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "dkmnew_fast_login"), null);
			setContentView(convertView);
			break;
		}
		
		// This runs after setContentView has attached the view, and it forces the dialog to 320 by
		// 235 dp, converted to pixels for the device density.
		ViewGroup.LayoutParams layoutParams=convertView.getLayoutParams();
		layoutParams.width= (int) Utils.dpToPx(mContext, 320F);
		layoutParams.height= (int) Utils.dpToPx(mContext, 235F);
		convertView.setLayoutParams(layoutParams);
		initView();
	}
	
	public DkmFastLogin(Context context, int theme) {
		super(context, theme);
	}

	public DkmFastLogin(Context context) {
		super(context);
	}

	/**
	 * The null check is repeated inside the lock so two racing callers cannot both build a dialog.
	 * A null context returns whatever instance already exists, which may be null.
	 */
	public static DkmFastLogin getInstance(Context context){
		if (sDialog == null && context != null) {
		    synchronized(DkmBaseDialog.class) {
		        if (sDialog == null) {
		        	sDialog = new DkmFastLogin(context);
		        }
		    }
		}
		return sDialog;
	}
	
	public static void DismissInstance(){
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}
	
	/**
	 * Unlike DismissInstance, this also drops the reference, so the next getInstance builds a
	 * fresh dialog with the new context.
	 */
	public static void DestoryInstance(){
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	private void initView() {
		//加载本机所有的账号信息
		mAllUsers = DKMPlatform.getInstance().getmAllUsers();
		// A list from the platform that is empty or null is replaced with the accounts AppUtil
		// reads from local storage.
		if (mAllUsers !=null && mAllUsers.size() == 0) {
			mAllUsers = AppUtil.getAllUserData(mContext);
		}
		if (mAllUsers == null) {
			mAllUsers = AppUtil.getAllUserData(mContext);
		}
		//返回
		iv_callback=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		iv_callback.setVisibility(View.INVISIBLE);
		//用户名输入框所在布局
		dkm_fast_login_ll_username=(LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_fast_login_ll_username"));
		//用户名输入框点击布局
		dkm_fast_login_ll_username_out=(LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_fast_login_ll_username_out"));
		//用户名输入框
		mAccountEditText = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "et_username"));
		mAccountEditText.setCursorVisible(false);
		mAccountEditText.getPaint().setFakeBoldText(true);
		//密码输入框
		mPasswordEditText = (EditText)findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
		//快速登录
		mLoginButton = (Button)findViewById(ResourcesUtil.getViewID(mContext, "btn_login"));
		// 账号登录
		account_login_btn=(Button) findViewById(ResourcesUtil.getViewID(mContext, "account_login_btn"));
		// 手机号登录
		mobile_login_btn=(Button) findViewById(ResourcesUtil.getViewID(mContext, "mobile_login_btn"));
		// 游客登录
		guest_login_btn=(Button) findViewById(ResourcesUtil.getViewID(mContext, "guest_login_btn"));
		mLoginButton.getPaint().setFakeBoldText(true);
		//logo
		iv_logo=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		//上次登录方式图标
		dkm_small_login_type_logo_iv=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_small_login_type_logo_iv"));
		//用户名输入框后面的下拉框箭头
		iv_more=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));
		// 用户名输入框后面的删除按钮
		iv_account_delete=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
		//密码输入框后面的删除按钮
		iv_password_delete=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
		//如果输入框有下拉框，则下拉框后面的分割线
		drwpdownView=findViewById(ResourcesUtil.getViewID(mContext, "drwpdownView"));
		//用户服务协议
		dkm_fast_login_service=(CheckBox) findViewById(ResourcesUtil.getViewID(mContext, "dkm_fast_login_service"));
		fastloginLicese=(TextView) findViewById(ResourcesUtil.getViewID(mContext, "fastloginLicese"));
		//密码输入框的删除控制
		setEditTextWithDelete(mPasswordEditText,iv_password_delete);
		//注册监听事假
		setListener();
		//处理逻辑
		processLogic();
		//不处理用户输入框
		mAccountEditText.setCursorVisible(false);
		// 判断是否存在账号信息
		if (mAllUsers != null && mAllUsers.size() > 0) {
			// The dropdown exists only when there are saved accounts, so popView stays null in the
			// call below when the list is empty.
			initPopView();
		}
		//给用户输入框添加监听事件
		setEditTextWithShadow(mAccountEditText,iv_more,popView,dkm_fast_login_ll_username,mAllUsers,iv_account_delete,dkm_fast_login_ll_username_out,convertView,drwpdownView,"fast_login_more_click");
		
	}
	
	/**
	 * 初始化引用弹窗
	 */
	private void initPopView() {
		ArrayList<UserData> userData = getFilterUserData();
		 // popView is still null at this point, so the adapter is given the real popup afterwards
		 // through setPopView.
		 dropDownAdapter = new FastLoginAdapter(null, "DkmFastLoginActivity", mContext,
				 userData, mAccountEditText, mPasswordEditText,dkm_fast_login_ll_username,m_ll_userPwd,iv_password_delete,null,iv_more,popView,dkm_small_login_type_logo_iv);
			ListView listView = new ListView(mContext);
			listView.setDividerHeight(1);
			listView.setFocusable(false);
			listView.setAdapter(dropDownAdapter);
			// The popup is as wide as the username row and twice its measured height. Being
			// focusable and outside-touchable lets a tap outside close it.
			popView=new PopupWindow(listView,dkm_fast_login_ll_username.getMeasuredWidth(),dkm_fast_login_ll_username.getMeasuredHeight()*2,true);
			popView.setFocusable(true); 
			popView.setOutsideTouchable(true);
			dropDownAdapter.setPopView(popView);
			dropDownAdapter.notifyDataSetChanged();
	}

   /**
    * 页面中各按钮的事件
    */
	protected void setListener() {
		// Clearing the account also clears the password field, because that field holds the saved
		// token of the chosen account.
		iv_account_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAccountEditText.setText("");
				mPasswordEditText.setText("");
			}
		});	
		// 快速登录
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					DkmUpdataEventCls.trackEvent("fast_login_click", null);
                    String str_username =mAccountEditText.getText().toString().trim();
                    // An empty field means no stored account was loaded, hence the "no account
                    // record" toast.
                    if(TextUtils.isEmpty(str_username)){
                    	ToastUtil.showToast(mContext,"暂无账号相关记录");
                    }else{
                    	ArrayList<UserData> userData = getFilterUserData();
                    	// 账号信息不为空时
            			 for( int i = 0; i < userData.size(); i++) {
            				    String userName = userData.get(i).getUserName();
            					if (str_username.equals(userName)) {
            						mUid = userData.get(i).getUid();
        							mSdkToken = userData.get(i).getSdkToken();
            					}
            			 }
            			// The cast requires that the dialog was created with an Activity context.
            			DkmUserModel.SdkTokenlogin((Activity)mContext,mUid,mSdkToken);
                    	DkmDialogManager.dismiss(10);
            		}
			}
				
			}
		});
		// 账号登录
		account_login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					// The next dialog is shown and its screen selected before manager dialog 10 is
					// closed.
					DkmDialogManager.show(mContext, 20);
					DkmNewLogin.getInstance(mContext).showLogin();
					DkmDialogManager.dismiss(10);
					DkmUpdataEventCls.trackEvent("fast_login_account_login_btn_click", null);
			
				}
			}
		});
			// 手机登录
		 mobile_login_btn.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					DkmDialogManager.show(mContext, 20);
					DkmNewLogin.getInstance(mContext).showMobileLogin();
					DkmDialogManager.dismiss(10);
					DkmUpdataEventCls.trackEvent("fast_login_mobile_login_btn_click", null);
				}
			}
		});
		//游客登录
		guest_login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					// Guest login leaves this dialog open; nothing here dismisses it.
					DkmUserModel.SdkGuestlogin((Activity)mContext);
					DkmUpdataEventCls.trackEvent("fast_login_fast_login_btn_click", null);
				}
			}
		});
		//选择服务协议
		dkm_fast_login_service.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unticking the agreement disables only token login and guest login; the account
				// and mobile buttons stay enabled.
				if(isChecked){
					mLoginButton.setEnabled(true);
					guest_login_btn.setEnabled(true);
				}else{
					ToastUtil.showToast(mContext, "请先勾选协议!");
					mLoginButton.setEnabled(false);
					guest_login_btn.setEnabled(false);
				}
			}
		});
		fastloginLicese.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CheckDoubleClick.isFastDoubleClick()){
					DkmDialogManager.show(mContext, 22);
					// The flag is set on DkmNewService so that screen can see it was opened from
					// here.
					DkmNewService.fromFlag = 5;
					DkmDialogManager.dismiss(10);
					DkmUpdataEventCls.trackEvent("mobile_login_service_btn_click", null);
				
				}
			}
		});	
	}
	
	
	/**
	 * Returns a new list holding the same UserData objects, so callers can change the list without
	 * touching mAllUsers.
	 */
	private ArrayList<UserData> getFilterUserData() {
		ArrayList<UserData> userDatas = new ArrayList<UserData>();
		for(UserData user : mAllUsers) {
			userDatas.add(user);
		}
		return userDatas;
	}
	
	@Override
	protected boolean isMobileNumCorrect(String phone) {
		boolean flag = false;
		if (!TextUtils.isEmpty(phone)) {
			// The anchors make find() match the whole string: a "1" followed by exactly ten
			// digits. An 11-digit number starting with 1 passes, while a 10-digit one or one with
			// a "+" prefix fails. Empty or null input returns false.
			Pattern p = Pattern
					.compile("^[1][\\d]{10}$");
			Matcher m = p.matcher(phone);
			flag = m.find();
		}
		return flag;
	}
	
	/**
	 * 判断新账号
	 */
	private boolean isNewAccount() {
		// An account counts as new unless the cache of logged-in users is non-null and holds at
		// least one entry.
		boolean isNewAccount = true;
		Set<String> cache = UserDateCacheUtil.getAllLoginUserBySDCard(mContext);
		if (cache != null) {
			if (cache.size() > 0) {
				isNewAccount = false;
			}
		}
		
		return isNewAccount;
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so the key is left unhandled here and the
		// dialog's own key handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void processLogic() {
		ArrayList<UserData> userData = getFilterUserData();
		//关于账号信息的处理
		if (userData == null || (userData != null && userData.size() < 1)) {
			// With no saved accounts, the dropdown arrow and both delete icons are hidden.
			iv_more.setVisibility(View.GONE);
			iv_account_delete.setVisibility(View.INVISIBLE);
			iv_password_delete.setVisibility(View.INVISIBLE);
		} 
		//加载最后一次登录的信息
		String lastLoginUser = UserDateCacheUtil.getLastLoginUser(mContext);
		UserData lastUser = null;
		if (userData != null && userData.size() > 0) {
			for (int i = 0; i < userData.size(); i++) {
				// Matches the cached last-login name against each account's user name, stopping at
				// the first hit.
				if (userData.get(i).getUserName().equals(lastLoginUser)) {
					lastUser = userData.get(i);
					break;
				}
			}
		}
		// When the last login is not in the list, the first saved account is used instead; for an
		// empty list that is null and nothing is filled.
		if (lastUser == null) {	
			lastUser = getFirstUserData();
		}
		if (lastUser != null && lastUser.getUserName() != null) {
			setTextByUserData(lastUser);
		}
		
	}

	/**
	 * 获取数据库中第一个账号信息
	 * @return
	 */
	private UserData getFirstUserData() {
		// Returns the first element of mAllUsers, or null when the list is empty.
		UserData userData = null;
		ArrayList<UserData> array = new ArrayList<UserData>();
		for(UserData user : mAllUsers) {
			if (userData == null) {
				userData = user;
			}
			array.add(user);
		}
		return userData;
	}
	
	private void setTextByUserData(UserData userData) {
		String usertype = userData.getUsertype();
		  String type=PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		if(!StringUtil.isEmpty(usertype)){
			// Usertype "1" shows the account icon and "2" the mobile icon, using the "_2" variants
			// for "jimi". Any other value leaves the icon as it was.
			switch (usertype) {
			case "1":
				if("jimi".equals(type)){
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_account_login_icon_2"));
				}else{
				dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_account_login_icon"));
				}
				break;
			case "2":
				if("jimi".equals(type)){
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_mobile_login_icon_2"));
				}else{
					dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_mobile_login_icon"));
				}
				break;

			default:
				break;
			}
		}
		// The account field shows the passport and the password field shows the SDK token. mUid
		// and mSdkToken are primed here so a login click works even if the name lookup finds
		// nothing.
		mAccountEditText.setText(userData.getPassport());
		mPasswordEditText.setText(userData.getSdkToken());
		mUid = userData.getUid();
		mSdkToken = userData.getSdkToken();
	}
}
