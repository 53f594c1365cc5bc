/*
 * Shows an account-and-password login dialog and fills it from accounts already saved on the
 * device. The class keeps one shared instance in a static field, created lazily by getInstance and
 * dropped by DestoryInstance. onCreate picks a layout and then calls initView, which loads the
 * saved accounts, wires the widgets and listeners, pre-fills the fields through processLogic and
 * builds the account drop-down popup only when some accounts exist. Pressing login checks the
 * input locally and hands it to DkmUserModel.login. The back arrow, the back key, register and
 * forgot-password each ask DkmDialogManager to show another dialog and dismiss this one.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.LoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 游戏登录界面
 */
public class DkmLoginActivity extends DkmBaseDialogAct {
  private TextView mLoginTitle;//标题
  private EditText mAccountEditText;//注册的用户名
  private EditText mPasswordEditText;//注册的密码
  private TextView mForgetPwdText;//忘记密码
  private TextView mRegistText;//立即注册
  private Button mLoginButton;//登录按钮
  private ImageView mCallbackAllow;//返回箭头
  private ImageView iv_account_delete;
  private ImageView iv_password_delete;
  private ImageView iv_more;
  private ImageView iv_logo;

  private LinearLayout m_ll_userName;
  private LinearLayout m_ll_userPwd;

  private PopupWindow popView;
  private LoginAdapter dropDownAdapter;//下拉列表适配器
  // 注册按钮启动activity的REQUEST代号
  public static final int REGISTER_REQUEST_CODE = 51;

  private LinearLayout dkm_login_ll_username_out;
  private LinearLayout dkm_login_ll_password_out;

  /**
   * Saved accounts loaded in initView; getFilterUserData and getFirstUserData iterate it, so it
   * must be set before either runs.
   */
  private ArrayList<UserData> mAllUsers;

  private long mTimeOut = 2000;

  //最近一次显示更多链接的时间记录
  private long mMoretime = 0;
  private long mLastivmoreTime = 0;

  /**
   * Shared instance returned by getInstance; DismissInstance only hides it, while DestoryInstance
   * also clears it so the next getInstance builds a new dialog.
   */
  private static DkmLoginActivity sDialog = null;



  public DkmLoginActivity(Context context) {
    super(context);
  }

  public DkmLoginActivity(Context context, int theme) {
    super(context, theme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An empty, "0" or any other unknown value falls through to the default layout; only the exact
    // string "jimi" selects the second layout and sets its logo.
    String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");//游戏是否需要标记
    switch (type) {
      case "":
      case "0":
      default:
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login"));
        break;
      case "jimi":
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login_2"));
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        String orientation = PlatformConfig.getInstance().getData("orientation", "0");
        if (orientation.equals("0")) {// 竖屏
          int resId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
          iv_logo.setImageResource(resId);

        } else {
          int resId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
          iv_logo.setImageResource(resId);
        }
        break;
    }

    // initView must run after setContentView, because every findViewById lookup it does depends on
    // the chosen layout.
    initView();
  }

  /**
   * Returns null when no instance exists yet and context is null; otherwise the first context
   * given creates the instance and later contexts are ignored.
   */
  public static DkmLoginActivity getInstance(Context context) {
    if (sDialog == null && context != null) {
      synchronized (DkmBaseDialog.class) {
        if (sDialog == null) {
          sDialog = new DkmLoginActivity(context);
        }
      }
    }
    return sDialog;
  }

  public static void DismissInstance() {
    if (sDialog != null) {
      sDialog.dismiss();
    }
  }

  public static void DestoryInstance() {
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
    // The platform's cached list is used first; it falls back to reading accounts through AppUtil
    // when that list is null or empty.
    mAllUsers = DKMPlatform.getInstance().getmAllUsers();

    if (mAllUsers != null && mAllUsers.size() == 0) {
      mAllUsers = AppUtil.getAllUserData(mContext);
    }

    if(mAllUsers == null)
    {
      mAllUsers = AppUtil.getAllUserData(mContext);
    }

    m_ll_userName = (LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_username"));

    m_ll_userPwd = (LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_password"));

    dkm_login_ll_username_out = (LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_username_out"));
    dkm_login_ll_password_out = (LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_ll_password_out"));

    mAccountEditText = (EditText)findViewById(ResourcesUtil.getViewID(mContext, "et_username"));// 用户名/手机号
    mAccountEditText.setCursorVisible(false);// 设置光标闪动不可见

    mPasswordEditText = (EditText)findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
    mForgetPwdText = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "tv_forgetpwd"));// 忘记密码
    mRegistText = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "tv_register"));// 注册
    mLoginButton = (Button)findViewById(ResourcesUtil.getViewID(mContext, "btn_login"));// 登录
    mLoginButton.getPaint().setFakeBoldText(true);//粗体

    mCallbackAllow = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
    mCallbackAllow.setVisibility(View.VISIBLE);//可见 返回的左箭头

    mLoginTitle = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
    mLoginTitle.getPaint().setFakeBoldText(true);
    mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_account_login_type_title"));
    iv_logo = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
    iv_more = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));
    iv_account_delete = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
    iv_password_delete = (ImageView)findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
    setEditTextWithDelete(mAccountEditText,iv_account_delete);
    setEditTextWithDelete(mPasswordEditText,iv_password_delete);

    // Listeners are attached before processLogic fills the fields, and processLogic runs before
    // the popup is built, so the drop-down icon may already be hidden by the time initPopView
    // decides whether to run.
    setListener();
    processLogic();

    mAccountEditText.setCursorVisible(false);// 设置光标闪动不可见
    // With no saved accounts popView stays null, and that null is what the account field's shadow
    // setup receives below.
    if(mAllUsers != null && mAllUsers.size() > 0){
      initPopView();
    }
    setEditTextWithShadow(mAccountEditText, iv_more,popView,m_ll_userName,mAllUsers, iv_account_delete,dkm_login_ll_username_out, "account_login_account_infocus");
    setEditTextWithShadow(mPasswordEditText,null,null,m_ll_userPwd,mAllUsers, iv_account_delete, dkm_login_ll_password_out, "account_login_password_infocus");

  }

  /**初始化popview*/
  private void initPopView()
  {
    ArrayList<UserData> allUser = getFilterUserData();

    // The adapter is built while popView is still null (or left over from an earlier call), so
    // setPopView below links it to the new PopupWindow once that exists.
    dropDownAdapter = new LoginAdapter(null,"DkmLoginActivity", mContext, allUser, mAccountEditText, mPasswordEditText, m_ll_userName, m_ll_userPwd, iv_password_delete, null, iv_more, popView);
    ListView listView = new ListView(mContext);
    listView.setDivider(new ColorDrawable(0xFFFFFFFF));   //设置分割线颜色为白色
    listView.setDividerHeight(2);   //设置分割线高度
    listView.setFocusable(false);
    listView.setAdapter(dropDownAdapter);
    // Width and height come from the username row as measured at this moment; the popup is two
    // rows tall, and the true flag makes it focusable so it takes touches away from the dialog.
    popView = new PopupWindow(listView,m_ll_userName.getWidth(),2*m_ll_userName.getHeight(),true);
    popView.setFocusable(true);
    popView.setOutsideTouchable(true);
    dropDownAdapter.setPopView(popView);
    dropDownAdapter.notifyDataSetChanged();
  }
  protected void setListener() {
    //返回按钮
    mCallbackAllow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The back arrow does the same steps as the back key in onKeyDown: show dialog 9, dismiss
        // dialog 1, log an event and set twiceOperationFlag.
        DkmDialogManager.show(mContext, 9);
        DkmDialogManager.dismiss(1);
        DkmUpdataEventCls.trackEvent("account_login_callbackallow_click", null);

        DkmDialogManager.twiceOperationFlag = true;
      }
    });
    //删除账户按钮
    iv_account_delete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clearing the account also clears the password, so a password is never left paired with
        // an account that was wiped.
        mAccountEditText.setText("");
        mPasswordEditText.setText("");
      }
    });
    //按钮登录
    mLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DkmUpdataEventCls.trackEvent("account_login_login_btn_click", null);
        // Both values are trimmed before checking, so a password of only spaces counts as empty.
        String userName = mAccountEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty name, empty password, then
        // length. For example "abc" with password "123456" gets the too-short name toast and never
        // reaches login.
        if (TextUtils.isEmpty(userName)) {
          ToastUtil.showToast(mContext, "请输入用户名");//toast提醒用户输入用户名
          return;
        }
        if (TextUtils.isEmpty(password)) {
          ToastUtil.showToast(mContext, "请输入密码");
          return;
        }
        if (userName.length() < 6) {
          ToastUtil.showToast(mContext, "用户名过短，用户名为6-12个字母或数字");
          return;
        }
        // A short password gets the same message as a wrong login, not a length hint.
        if (password.length() < 6) {
          ToastUtil.showToast(mContext, "用户名或是密码错误");
          return;
        }
        // mContext must be an Activity here, or the cast throws ClassCastException.
        DkmUserModel.login((Activity)mContext, userName, password);
      }
    });

    //注册
    mRegistText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The double-click guard keeps a fast second tap from showing the register dialog twice.
        if (!CheckDoubleClick.isFastDoubleClick()) {
          DkmDialogManager.show(mContext, 2);
          DkmDialogManager.dismiss(1);
          DkmUpdataEventCls.trackEvent("account_login_register_btn_click", null);
        }
      }
    });

    //忘记用户名和密码
    mForgetPwdText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!CheckDoubleClick.isFastDoubleClick()) {
          DkmDialogManager.show(mContext, 15);
          DkmDialogManager.dismiss(1);
          DkmUpdataEventCls.trackEvent("account_login_forgetpwd_btn_click", null);
        }
      }
    });

    mAccountEditText.setOnClickListener(new View.OnClickListener() {
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      @Override
      public void onClick(View v) {
        // Tapping the field turns the cursor on, which initView turned off; the delete icon is
        // then shown only if the field holds text, and only when AppInfo.SupportAndroidVersion
        // returns true.
        mAccountEditText.setCursorVisible(true);//可见
        String accountName = mAccountEditText.getText().toString().trim();
        boolean flag = AppInfo.SupportAndroidVersion();

        if(flag){
          if(!"".equals(accountName) && mAccountEditText.isCursorVisible()){
            iv_account_delete.setVisibility(View.VISIBLE);
          }else{
            iv_account_delete.setVisibility(View.INVISIBLE);
          }
        }
      }
    });
  }

  /**
   * Builds a new list each call, dropping entries whose user type is "2" and whose password is
   * empty; every other entry keeps its original order, and an empty mAllUsers gives an empty list.
   */
  private ArrayList<UserData> getFilterUserData() {
    //过滤账号和密码
    ArrayList<UserData> allUser = new ArrayList<UserData>();
    String userType;
    String password;
    for (UserData userData : mAllUsers) {

      userType = userData.getUsertype();
      password = userData.getPassword();

      //游客帐号且密码为空
      if (!StringUtil.isEmpty(userType) && "2".equals(userType) &&StringUtil.isEmpty(password)) {
        continue;
      }
      allUser.add(userData);
    }
    return allUser;

  }

  @Override
  protected boolean isMobileNumCorrect(String mobileNum) {
    boolean isCorrect = false;
    if (!TextUtils.isEmpty(mobileNum)) {
      // Matches exactly 11 digits with a leading 1; find() with the ^ and $ anchors makes it a
      // full match, so 10 digits or a trailing letter fail.
      Pattern pattern = Pattern.compile("^[1][\\d]{10}$");
      Matcher matcher = pattern.matcher(mobileNum);
      isCorrect = matcher.find();
    }
    return isCorrect;
  }

  /**
   * 判断是否是新的游戏帐号
   */
  private boolean isNewAccount() {//判断是否是新账户
    // Reports a new account when the stored login set is null or has no entries.
    Set<String> users = UserDateCacheUtil.getAllLoginUserBySDCard(mContext);
    if (users == null || users.size() <= 0) {
      return true;
    }
    return false;
  }
  /**
   * 处理后退键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the back key, so the dialog is not closed by the default handling;
    // the dialog manager swaps dialogs instead.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      DkmDialogManager.show(mContext, 9);
      DkmDialogManager.dismiss(1);
      DkmUpdataEventCls.trackEvent("account_login_keycode_back", null);

      DkmDialogManager.twiceOperationFlag = true;
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void processLogic() {
    ArrayList<UserData> allUser = getFilterUserData();
    // getFilterUserData never returns null, so in practice this runs when the filtered list is
    // empty and hides the drop-down and both delete icons.
    if(allUser == null || allUser != null && allUser.size() < 1)
    {
      iv_more.setVisibility(View.GONE);
      iv_account_delete.setVisibility(View.INVISIBLE);
      iv_password_delete.setVisibility(View.INVISIBLE);
    }


    // The saved last-login name is matched against getUserName of each filtered account; the first
    // match wins.
    String lastLoginUserName = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data"
            , "dkm_account_login_username", "");
    UserData userData = null;

    if(allUser != null && allUser.size() > 0 && !StringUtil.isEmpty(lastLoginUserName))
    {
      for(int i =0; i < allUser.size(); i++)
      {
        if(allUser.get(i).getUserName().equals(lastLoginUserName))
        {
          userData = allUser.get(i);
          break;
        }
      }
    }

    // With no saved name or no match, the first filtered account is used; it stays null only when
    // every account was filtered out.
    if(userData == null)
    {
      userData = getFirstUserData();
    }
    if(userData != null && userData.getUserName() != null){
      setTextByUserData(userData);
    }
  }

  private void setTextByUserData(UserData userData) {
    // These cached values are read here, but only lastLoginUserName is used, and only in the log
    // line.
    String lastLoginUserName = UserDateCacheUtil.getLastLoginUser(mContext);
    String passwordByUsername = UserDateCacheUtil.getPasswordByUsername(mContext, lastLoginUserName);
    String user_type = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data"
            , "user_type", "");
    user_type = "1";
    AKLogUtil.d("lastLoginUserName = "+lastLoginUserName);
    if(!StringUtil.isEmpty(user_type))
    {
      // For type "5" the first filtered account fills the form, and a password longer than 12
      // characters is left blank rather than shown.
      if("5".equals(user_type))//上次是手机号注册(登录)
      {
        UserData firstUser = getFirstUserData();
        if(firstUser != null)
        {
          String username = firstUser.getUserName();
          String pwd = firstUser.getPassword();

          if(!TextUtils.isEmpty(username))
          {
            mAccountEditText.setText(username);

            if(!TextUtils.isEmpty(pwd))
            {
              if(pwd.length() > 12)
              {
                mPasswordEditText.setText("");
              }
              else{
                mPasswordEditText.setText(pwd);
              }
            }
          }
        }
        else{
          mAccountEditText.setText("");
          mPasswordEditText.setText("");
        }
      }
      else{



        // The account field shows the passport, not the user name matched earlier, and the
        // password is filled only when that passport is non-empty; otherwise the password field
        // keeps whatever it held.
        mAccountEditText.setText(userData.getPassport());

        if(!StringUtil.isEmpty(userData.getPassport()))
        {
          if(!StringUtil.isEmpty(userData.getPassword()) && userData.getPassword().length() > 0){
            mPasswordEditText.setText(userData.getPassword());
          }else{
            mPasswordEditText.setText("");
          }
        }
      }
    }
  }

  /**
   * Applies the same filter as getFilterUserData and returns the first account that passes, or
   * null if none does or the list is empty.
   */
  private UserData getFirstUserData()
  {
    ArrayList<UserData> allUser = new ArrayList<UserData>();
    UserData firstUser = null;

    String userType;
    String password;
    for (UserData userData : mAllUsers) {
      userType = userData.getUsertype();
      password = userData.getPassword();

      //游客帐号且密码为空
      if (!StringUtil.isEmpty(userType) && "2".equals(userType) &&StringUtil.isEmpty(password)) {

        continue;
      }
      if(firstUser == null)
      {
        firstUser = userData;
      }
      allUser.add(userData);
    }
    return firstUser;
  }

  /**
   * 展示登录界面
   */
  public void show(String account) {
    // The dialog is shown first and the fields set afterwards, so the given account replaces
    // whatever processLogic filled in and the password is always cleared.
    super.show();

    mAccountEditText.setText(account);
    mPasswordEditText.setText("");
  }



}
