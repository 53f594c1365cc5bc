/*
 * Shows a dialog that takes an account name and password and submits them through
 * dkmHttp.SdkGuestBindUserName. It keeps a lazily created instance in a static field, which
 * getInstance, DismissInstance and DestoryInstance manage. onCreate picks a layout from the
 * AK_NOMARKED config value, resolves the agreement URL and calls initView, which binds the views,
 * fills uName from the platform user data when it is empty, and hands off to setListener. The bind
 * button and the keyboard Done action both go through userNameBind, which validates input, logs
 * tracking events tagged by DkmDialogManager.bindForPay, and on success passes the response to
 * DkmUserModel.parseSuccessLogin. When bindForPay is set, success also clears that flag and
 * notifies DkmDialogManager.mListener.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * mContext and the setEditText and setPasswordTransformat helpers are not declared here, so they
 * come from DkmBaseDialogAct. The view fields below are only assigned in initView, so they stay
 * null until onCreate has run.
 */
public class DkmAccountSaftbind extends DkmBaseDialogAct {
    /**
     * Instance returned by getInstance. Only DestoryInstance resets it to null, so the next
     * getInstance after that builds a new dialog with the context it is given.
     */
    private static DkmAccountSaftbind sDialog = null;

    private EditText    mAccountEdit;
    private EditText    mPwdEdit;
    private Button      mAccountBindBtn;
    private ImageView   mCallbackAllow, iv_password_delete, iv_logo, dkm_iv_pwd_see;

    private ImageView   iv_account_delete;
    private TextView mLoginTitle, licese;

    private LinearLayout dkm_account_bind_ll_username_out;
    private LinearLayout dkm_account_bind_ll_username;
    private LinearLayout dkm_account_bind_ll_password_out;
    private LinearLayout dkm_account_bind_ll_password;
    private TextView dkm_tv_mobile_bird;
    private CheckBox dkm_select_service;
    /**
     * Set in onCreate and read at click time by the licence listener, which hands it to
     * DkmRegisterService.
     */
    private String licenceUrl = "";
    /**
     * uId is only reached through its accessors. initView replaces an empty uName with the
     * platform user's name, so setuName has to be called before the dialog is created for its
     * value to be kept.
     */
    private String uId = "", uName = "" ;
    /**
     * Only read and written through its accessors in this class.
     */
    private String bindPageType;

    public String getuName() {
        return uName;
    }

    public String getBindPageType() {
        return bindPageType;
    }

    public void setBindPageType(String bindPageType) {
        this.bindPageType = bindPageType;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public DkmAccountSaftbind(Context context) {
        super(context);
    }

    public DkmAccountSaftbind(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on this value: empty, "0" and any unmatched value use
        // dkmnew_account_saftbind, while "jimi" uses dkmnew_account_saftbind_2 and also sets the
        // logo image.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case "":
            case "0":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_account_saftbind"));
                break;

            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_account_saftbind_2"));
                iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                // The orientation value defaults to "0" when the config has no entry.
                if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                    int drawHorizontalId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawHorizontalId);
                } else {
                    int drawVerticalId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawVerticalId);
                }
                break;
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_account_saftbind"));
                break;

        }
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement");
        // This must run after setContentView, because every findViewById in initView resolves
        // against the layout chosen above.
        initView();
    }

    /**
     * Uses double-checked creation. With a null context it returns whatever is stored, which may
     * be null, and once an instance exists the context argument is ignored.
     */
    public static DkmAccountSaftbind getInstance(Context context) {
        if (null == sDialog && null != context) {
            synchronized (DkmBaseDialog.class) {
                if (null == sDialog) {
                    sDialog = new DkmAccountSaftbind(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the stored dialog but keeps the reference, so a later getInstance returns the same
     * object with its fields as they were.
     */
    public static void DismissInstance() {
        if (null != sDialog) {
            sDialog.dismiss();
        }
    }


    /**
     * Dismisses the stored dialog and drops it, so the next getInstance creates a new one. It does
     * nothing when no instance is stored.
     */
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
     * 初始化页面
     */


    protected void initView() {
        ResourcesUtil.getStringFormResouse(mContext, "dkm_reglicensetip");

        mAccountEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        // The account cursor stays hidden until the field is clicked, when its click listener
        // turns it on.
        mAccountEdit.setCursorVisible(false);

        mPwdEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));

        mAccountBindBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_account_bind"));
        mAccountBindBtn.getPaint().setFakeBoldText(true);
        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_account_bind_tip")); //设置标题
        mLoginTitle.getPaint().setFakeBoldText(true);

        dkm_account_bind_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_account_bind_ll_username_out"));
        dkm_account_bind_ll_username = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_account_bind_ll_username"));
        dkm_account_bind_ll_password_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_account_bind_ll_password_out"));
        dkm_account_bind_ll_password = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_account_bind_ll_password"));

        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));

        licese = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "licese"));
        iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
        // This lookup runs for every layout, so with the "jimi" layout it repeats the lookup
        // already done in onCreate.
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        dkm_iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
        // The password clear icon starts hidden. The account clear icon keeps whatever visibility
        // the layout gives it.
        iv_password_delete.setVisibility(View.GONE);


        dkm_select_service = (CheckBox) findViewById(ResourcesUtil.getViewID(mContext, "dkm_select_service"));
        dkm_tv_mobile_bird = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_mobile_bird"));
        // A name set through setuName before creation is kept. Otherwise the current platform
        // user's name is used.
        if(StringUtil.isEmpty(uName))
        {
            uName = DKMPlatform.getInstance().getUserData().getUserName();
        }
        mCallbackAllow.setVisibility(View.VISIBLE);

        setEditTextWithDelete(mAccountEdit, iv_account_delete);
        setEditTextWithDelete(mPwdEdit, iv_password_delete);
        setListener();
        // With this transformation the password characters are displayed rather than masked.
        // dkm_iv_pwd_see switches the display through setPasswordTransformat.
        mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        setEditTextWithShadow(mAccountEdit, null, null, dkm_account_bind_ll_username, null, iv_account_delete, dkm_account_bind_ll_username_out);
        setEditTextWithShadow(mPwdEdit, null, null, dkm_account_bind_ll_password, null, iv_account_delete, dkm_account_bind_ll_password_out);

    }

    public void setListener() {

        // Fast repeat taps are ignored. A normal tap points DkmRegisterService at licenceUrl with
        // flag 2, shows manager entry 17 and dismisses entry 16.
        licese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    //双击屏蔽
                    return;
                } else {
                    DkmRegisterService.getInstance(mContext).setUrl(licenceUrl);
                    DkmRegisterService.getInstance(mContext).setFromFlag(2);
                    DkmDialogManager.show(mContext, 17);
                    DkmDialogManager.dismiss(16);
                }

            }
        });


        // This listener alone sets whether the bind button is enabled and which background it
        // uses. Until the first change, the button keeps the state the layout gives it.
        dkm_select_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {

                if (isCheck) {
                    mAccountBindBtn.setEnabled(true);
                    mAccountBindBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_shadow_bg"));
                } else {
                    mAccountBindBtn.setEnabled(false);
                    mAccountBindBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "raltato_btn_light_gray_selector"));
                }
            }

        });

        // The icon bound to iv_callback only dismisses entry 16, while the back key in onKeyDown
        // also shows entry 6.
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CheckDoubleClick.isFastDoubleClick()) {
                    //双击屏蔽
                    return;
                } else {
                    DkmDialogManager.dismiss(16);
                }
            }
        });

        // setText(null) empties the field. The field is also re-enabled so the user can type
        // again.
        iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAccountEdit.setText(null);
                mAccountEdit.setEnabled(true);
            }
        });
        iv_password_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPwdEdit.setText(null);
                mPwdEdit.setEnabled(true);
            }
        });


        mPwdEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits only when the service box is checked, which
                // matches the button's enabled state. In every other case it returns false and
                // leaves the action to the editor.
                if (actionId == EditorInfo.IME_ACTION_DONE && dkm_select_service.isChecked()) {
                    InputMethodManager imm = (InputMethodManager) mPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Both values are trimmed before validation, so surrounding spaces do not
                    // count toward the 6 to 12 length limits.
                    String account = mAccountEdit.getText().toString().trim();
                    String password = mPwdEdit.getText().toString().trim();
                    userNameBind(account, password);
                    return true;
                }
                return false;
            }
        });

        mAccountEdit.setOnClickListener(new View.OnClickListener() {
            // The annotation covers isCursorVisible, and AppInfo.SupportAndroidVersion gates the
            // block that calls it. Because the cursor is made visible just above, the clear icon's
            // visibility then follows whether the trimmed text is empty.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                mAccountEdit.setCursorVisible(true);
                String userName = mAccountEdit.getText().toString().trim();
                if (AppInfo.SupportAndroidVersion()) {
                    if (userName.equals("") || !mAccountEdit.isCursorVisible())
                        iv_account_delete.setVisibility(View.INVISIBLE);
                    else
                        iv_account_delete.setVisibility(View.VISIBLE);
                }
            }
        });


        dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the drawable names for the two eye states to the shared helper, which
                // changes the password display on each tap.
                setPasswordTransformat(mPwdEdit, dkm_iv_pwd_see,
                        "raltato_see", "raltato_nosee");
            }
        });


        mAccountBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button does not check the service box itself. It relies on being disabled
                // while the box is unchecked.
                String account = mAccountEdit.getText().toString().trim();
                String password = mPwdEdit.getText().toString().trim();

                userNameBind(account, password);

            }
        });


        dkm_tv_mobile_bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CheckDoubleClick.isFastDoubleClick()) {
                    //双击屏蔽
                    return;
                } else {
                    // Performs the same dialog switch as the back key (show entry 6, dismiss entry
                    // 16) and also logs a tracking event.
                    DkmDialogManager.show(mContext, 6);
                    DkmDialogManager.dismiss(16);

                    // The event's ext1 is always guest, and its ext2 is pay_phone when bindForPay
                    // is set and login_phone otherwise.
                    if (DkmDialogManager.bindForPay) {
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("ext1", "guest");
                        sdkParam.put("ext2", "pay_phone");
                        DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
                    } else {
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("ext1", "guest");
                        sdkParam.put("ext2", "login_phone");
                        DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
                    }
                }
            }
        });


    }

    /**
     * A fast repeat call is dropped before any check. The checks run in order: empty account,
     * empty password, account length, password length, and only the first failure is toasted. For
     * example, account "abc" with an empty password reports the missing password, and "abcdefg"
     * with "12345" reports the password length. Both lengths must be between 6 and 12 inclusive.
     */
    private void userNameBind(final String account, final String password) {

        if (CheckDoubleClick.isFastDoubleClick()) {
            //双击屏蔽
            return;
        } else {
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(mContext, "请输入用户名");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(mContext, "请输入密码");
            } else if (account.length() < 6 || account.length() > 12) {
                ToastUtil.showToast(mContext, "用户名过短,用户名为6-12个字母或数字");
            } else if (password.length() < 6 || password.length() > 12) {
                ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
            } else {


                // phonebind_click is logged before the request is sent, tagged pay_account or
                // login_account according to bindForPay.
                if(DkmDialogManager.bindForPay){
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("ext1", "guest");
                    sdkParam.put("ext2", "pay_account");
                    DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                }else
                {
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("ext1", "guest");
                    sdkParam.put("ext2", "login_account");
                    DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                }


                dkmHttp.SdkGuestBindUserName(account, password, new dkmHttp.HttpCallback() {


                    @Override
                    public void onSuccess(JSONObject data) {

                        if(DkmDialogManager.bindForPay){
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "pay_account");
                            DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                        }else
                        {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "login_account");

                            DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                        }


                        // The username comes from the response, not from the typed account. That
                        // name goes to parseSuccessLogin and the info page, together with the
                        // typed password.
                        String userName = data.optString("username");
                        DkmUserModel.parseSuccessLogin(mContext, data, userName, password, false);
                        //切换dialog
                        new DkmTipDailog(mContext).setMessage("绑定成功");
                        // The dialog is closed on success before the info page is built, but
                        // sDialog still holds it.
                        dismiss();
                        DkmAccountInfoPage accountInfoPage = new DkmAccountInfoPage(AkSDK.getInstance().getActivity(), userName, password);
                        accountInfoPage.show();
                        accountInfoPage.dismiss();

                        // Clearing the flag here means later events from this dialog use the
                        // login_ tags until the flag is set again. The listener is only called in
                        // this pay case.
                        if (DkmDialogManager.bindForPay) {
                            DkmDialogManager.bindForPay = false;
                            if (DkmDialogManager.mListener != null) {
                                DkmDialogManager.mListener.onBindSuccessListener(true);
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject result) {


                        // Failures only log phonebind_fail_sdk. Any text the user sees comes
                        // through onMessage, which shows whatever message the request layer passes
                        // in.
                        if(DkmDialogManager.bindForPay){
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "pay_account");
                            DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                        }else
                        {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "login_account");

                            DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onMessage(String msg) {

                        ToastUtil.showToast(mContext, msg);
                    }
                });
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed: entry 6 is shown and entry 16 dismissed, the same switch the
        // dkm_tv_mobile_bird text makes but without its tracking event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            DkmDialogManager.show(mContext, 6);
            DkmDialogManager.dismiss(16);


            return true;
        } else {

            // Every other key goes to the base dialog's default handling.
            return super.onKeyDown(keyCode, event);
        }

    }

}
