/*
 * A singleton dialog for signing in with a phone number and a password. The caller sets the phone
 * number, which initView copies into the display once. initView also applies an optional branded
 * look and links the password field to its delete icon. The confirm button checks the password
 * length and then calls DkmUserModel.login. The callback icon, the other-login link and Back
 * switch dialogs through DkmDialogManager and dismiss dialog 13.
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
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmUserModel;

public class DkmMobileLoginWithPwd extends DkmBaseDialogAct {

    private EditText mPasswordEditText;
    private Button mMobileLoginSure;
    /**
     * Shared instance made by getInstance. DismissInstance hides it but keeps it and its state;
     * only DestoryInstance clears it.
     */
    private static DkmMobileLoginWithPwd sDialog = null;
    private TextView mPhoneTextView;
    private ImageView mCallbackAllow;
    /**
     * Stored through setExist, but no code in this dialog reads it.
     */
    private int exist;
    /**
     * Copied into mPhoneTextView only when initView runs; the login uses the displayed text
     * instead.
     */
    private String phoneNumber;
    private ImageView iv_logo;
    private TextView tv_otherlogintip;
    private ImageView iv_password_delete;

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public DkmMobileLoginWithPwd(Context context, int theme) {
        super(context, theme);
    }

    public DkmMobileLoginWithPwd(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // setContentView must come before initView, which finds its views in this layout.
        super.onCreate(saveInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,
                "dkmnew_mobile_login_with_pwd"));
        initView();
    }

    /**
     * Returns the shared dialog and creates it with the first non-null context. Later contexts are
     * ignored until DestoryInstance. A null context with no instance yields null. It locks
     * DkmBaseDialog.class, like the SMS code dialog.
     */
    public static DkmMobileLoginWithPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithPwd(context);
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

    protected void initView() {
        mPhoneTextView = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account"));
        mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
        mMobileLoginSure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_mobile_login_sure"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        // Forces the callback icon visible whatever the layout declares.
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        // A missing AK_NOMARKED key gives "", which keeps the layout's default look.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        tv_otherlogintip = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));//其他登录方式标识
        // Set once at creation, so the number has to be supplied before the first show.
        mPhoneTextView.setText(getPhoneNumber());

        if (iv_logo != null) {
            switch (type) {
                case "jimi":
                    //横竖屏图片
                    if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                        int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(id);
                    } else {
                        int id = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(id);
                    }
                    mMobileLoginSure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                    break;
                case "":
                case "0":
                default:
                    break;
            }
        }

        // Uses the base-class helper to pair the password field with its delete icon before the
        // listeners are wired.
        setEditTextWithDelete(mPasswordEditText, iv_password_delete);
        setListener();
    }

    /**
     * set touch Event
     */
    public void setListener() {

        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //阻止按钮双重点击事件启动
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // Shows 12 and dismisses 13, the same switch Back performs.
                DkmDialogManager.show(mContext, 12);
                DkmDialogManager.dismiss(13);
            }
        });

        mPhoneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mPhoneTextView.setCursorVisible(true);
            }
        });

        //手机密码登录
        mMobileLoginSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the trimmed displayed number and password at click time.
                String phone_str = mPhoneTextView.getText().toString().trim();
                String password_str = mPasswordEditText.getText().toString().trim();
                mobilePwdLogin(phone_str, password_str);
            }
        });

        //其他登录方式
        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(13);
            }
        });
    }

    /**
     * Logs in with the phone number and password.
     */
    private void mobilePwdLogin(String phone_str, String password_str) {
        // Checks run in order: an empty password is rejected first, then one under 6 characters,
        // for example "abc12" with 5, and only then does login run. mContext must be an Activity
        // for the login call.
        if (TextUtils.isEmpty(password_str)) {
            ToastUtil.showToast(mContext, "请输入密码");
        } else if (password_str.length() < 6) {
            ToastUtil.showToast(mContext, "用户名或是密码错误");
        } else {
            DkmUserModel.login((Activity) mContext, phone_str, password_str);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the dialog does not just close. It shows 12 and
        // dismisses 13, like the callback icon; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 12);
            DkmDialogManager.dismiss(13);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
