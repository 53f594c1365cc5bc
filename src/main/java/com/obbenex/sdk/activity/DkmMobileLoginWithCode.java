/*
 * A singleton dialog for signing in with a phone number and an SMS code, or for starting
 * registration when the number is not yet known. Callers set the phone number and the exist flag.
 * initView copies the number into the display once, applies an optional branded look from
 * PlatformConfig, and wires the listeners. The send button requests an SMS code, with action login
 * or reg chosen by exist, and starts a countdown on success. The confirm button either logs in
 * through DkmUserModel or hands the phone and code to DkmSetPwd. Other controls and the Back key
 * switch dialogs through DkmDialogManager and dismiss dialog 12.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmMobileLoginWithCode extends DkmBaseDialogAct {

    private EditText mVerificationCodeEdit;
    private Button mSendCodeBtn;
    private Button mMobileLoginSure;
    /**
     * Shared instance made by getInstance. Only DestoryInstance clears it, so DismissInstance
     * hides the dialog but keeps it, with its exist and phoneNumber, for the next show.
     */
    private static DkmMobileLoginWithCode sDialog = null;
    private TextView mPhoneTextView;
    private ImageView mCallbackAllow;
    /**
     * Read at click time, not at creation. 1 means the number is already registered; any other
     * value, including the default 0, takes the registration path.
     */
    private int exist;
    /**
     * Copied into mPhoneTextView only when initView runs, and sent unchanged with the SMS code
     * request.
     */
    private String phoneNumber;
    private ImageView iv_logo;
    private TextView dkm_tv_mobile_pwd_login;
    private TextView tv_otherlogintip;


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

    /**
     * Both constructors only pass through to the base dialog; getInstance uses the one without a
     * theme.
     */
    public DkmMobileLoginWithCode(Context context, int theme) {
        super(context, theme);
    }

    public DkmMobileLoginWithCode(Context context) {
        super(context);
    }

    /**
     * initView must come after setContentView because it finds its views in the layout that call
     * installs, looked up by name at runtime.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,
                "dkmnew_mobile_login_with_code"));
        initView();
    }

    /**
     * Returns the shared dialog and creates it on the first call with that context. Later contexts
     * are ignored until DestoryInstance clears the instance. With a null context and no instance
     * it returns null. The lock object is DkmBaseDialog.class, the same one the password dialog's
     * getInstance uses.
     */
    public static DkmMobileLoginWithCode getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithCode(context);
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

    /**
     * Runs once per created dialog, so setPhoneNumber has to be called before the first show for
     * the number to appear here.
     */
    protected void initView() {
        mPhoneTextView = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account"));
        mVerificationCodeEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        mSendCodeBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        mMobileLoginSure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_mobile_login_sure"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        // Forces the callback icon visible whatever the layout declares.
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        // If AK_NOMARKED is missing the value is "", which falls into the default case and keeps
        // the layout's own look.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        tv_otherlogintip = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_otherlogintip"));//其他登录方式标识
        dkm_tv_mobile_pwd_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_mobile_pwd_login"));
        mPhoneTextView.setText(getPhoneNumber());

        // Branding is applied only when the layout has a logo view; without one the buttons and
        // link keep their default styling too.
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
                    mMobileLoginSure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_bg"));
                    mSendCodeBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                    dkm_tv_mobile_pwd_login.setTextColor(Color.parseColor("#ff4200"));
                    break;
                case "":
                case "0":
                default:
                    break;
            }
        }

        setListener();
    }

    /**
     * set touch Event
     */
    public void setListener() {

        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Drops taps that CheckDoubleClick judges too close to the previous one, so one
                // tap causes only one dialog switch.
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                DkmDialogManager.show(mContext, 11);
                DkmDialogManager.dismiss(12);
            }
        });

        mPhoneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mPhoneTextView.setCursorVisible(true);
            }
        });

        //发送验证码
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run on the trimmed displayed text: an empty string is rejected first,
                // then anything under 8 characters, for example "1234567" with 7.
                String phone = mPhoneTextView.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                    return;
                }

                if (phone.length() < 8) {
                    ToastUtil.showToast(mContext, "手机号码不能小于8位");
                    return;
                }

                String action;
                // exist 1 asks for a login code; 0, 2 or any other value asks for a registration
                // code.
                if (getExist() == 1){ //  手机号存在
                    action = "login";
                } else{ // 手机号不存在
                    action = "reg";
                }

                // The number sent is the phoneNumber field, while the checks above ran on the
                // displayed text.
                dkmHttp.SdkSmsCode(phoneNumber, action, "mobile_login", new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The countdown on the send button starts only after the request succeeds.
                        // mContext must be an Activity for this cast.
                        DkmCommonModel.beginTimeTask((Activity) mContext, mSendCodeBtn);
                    }

                    // onFail and onComplete do nothing; only onMessage shows text to the user.
                    @Override
                    public void onFail(JSONObject result) {

                    }

                    @Override
                    public void onMessage(String msg) {
                        ToastUtil.showToast(mContext, msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        //手机验证码登录
        mMobileLoginSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }

                // Both values are trimmed, so a code typed as " 1234 " is sent as "1234".
                String phone_str = mPhoneTextView.getText().toString().trim();
                String code_str = mVerificationCodeEdit.getText().toString().trim();
                if (getExist() == 1) {//已注册
                    mobileCodeLogin(phone_str, code_str);
                } else {
                    // For an unregistered number, flag 2, the code and the phone are stored on the
                    // shared DkmSetPwd dialog before it is shown as 14, so it already holds them
                    // when it opens.
                    DkmSetPwd.getInstance(mContext).setFlag(2);
                    DkmSetPwd.getInstance(mContext).setSmsCode(code_str);
                    DkmSetPwd.getInstance(mContext).setPhoneNum(phone_str);
                    DkmDialogManager.show(mContext, 14);
                    DkmDialogManager.dismiss(12);
                }
            }
        });

        //其他登录方式
        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(12);
            }
        });

        //手机密码登录
        dkm_tv_mobile_pwd_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                DkmDialogManager.show(mContext, 13);
                DkmDialogManager.dismiss(12);
            }
        });

    }

    /**
     * Logs in with the phone number and SMS code.
     */
    private void mobileCodeLogin(String phone_str, String code_str) {
        // An empty code stops here with a toast. Otherwise mContext must be an Activity for the
        // login call.
        if (TextUtils.isEmpty(code_str)) {
            ToastUtil.showToast(mContext, "验证码不能为空");
        } else {
            DkmUserModel.phoneLogin((Activity) mContext, phone_str, code_str);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the dialog does not simply close. It shows 11 and
        // dismisses 12, just like the callback icon; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 11);
            DkmDialogManager.dismiss(12);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
