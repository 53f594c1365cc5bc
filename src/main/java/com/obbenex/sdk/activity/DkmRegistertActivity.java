/*
 * Shows a one-key account registration dialog. onCreate picks a layout from the AK_NOMARKED
 * platform setting, initView binds and styles the widgets, and setListener wires up the controls.
 * The register button and the keyboard Done action both pass the trimmed account and password to
 * userNameRegister, which validates them before calling DkmRegisterModel.registerDKM. Moves to the
 * login, callback and agreement screens go through DkmDialogManager by numeric id, mostly showing
 * the target and dismissing id 2. One static instance lives in sDialog: getInstance creates it
 * lazily, and only DestoryInstance clears it.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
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

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmRegisterModel;

public class DkmRegistertActivity extends DkmBaseDialogAct {
    /**
     * Lazily created shared instance. DismissInstance hides it but keeps the reference, so
     * getInstance keeps returning this object until DestoryInstance resets it to null.
     */
    private static DkmRegistertActivity sDialog = null;
    private ImageView iv_logo;
    private EditText mAccountEdit;
    private EditText mPwdEdit;
    private Button mRegisterBtn;
    private Button mSendCodeBtn;
    private TextView mTitleTv;
    private ImageView iv_account_delete, iv_password_delete;
    private CheckBox dkm_select_service;
    private LinearLayout dkm_register_ll_username, dkm_register_ll_password, dkm_register_ll_username_out, dkm_register_ll_password_out;
    private ImageView mCallbackAllow;
    private TextView dkm_tv_login;
    private ImageView dkm_iv_pwd_see;

    private TextView licese;
    /**
     * Agreement address. It stays empty until onCreate fills it from dkmHttp.SdkOpenUrl, and the
     * licence link hands it to DkmRegisterService when clicked.
     */
    private String licenceUrl = "";
    private TextView mAgreementText;
    private TextView mLoginTitle;

    public DkmRegistertActivity(Context context) {
        super(context);
    }

    public DkmRegistertActivity(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AK_NOMARKED value selects the layout: "jimi" uses the alternate register layout and
        // sets its own logo, while empty, "0" and every other value fall through to the default
        // layout.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED","");
        switch (type){
                case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_register_2"));
                // Only the alternate layout sets the logo image here; initView looks the logo view
                // up again for both layouts.
                iv_logo=(ImageView)findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                if(PlatformConfig.getInstance().getData("orientation","0").equals("0")){
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }else{
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(drawId);
                }
                break;
                case "":
                case "0":
                default:
                setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_register"));
                break;
        }
        // initView has to run after setContentView, because every findViewById in it resolves
        // against the layout just inflated.
        initView();
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement");
    }

    /**
     * Double-checked lazy creation. It returns null when no instance exists yet and context is
     * null, and it ignores the context argument once an instance exists.
     */
    public static DkmRegistertActivity getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class ) {
                if (sDialog == null)
                    sDialog = new DkmRegistertActivity(context);
            }
        }
        return sDialog;
    }

    /**
     * 关闭实例
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Unlike DismissInstance, this also drops the reference, so the next getInstance builds a new
     * dialog with the context it is given then.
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

    protected void initView() {
        ResourcesUtil.getStringFormResouse(mContext, "dkm_reglicensetip");
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        mAccountEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        // The cursor stays hidden until the account field is clicked, when the click listener set
        // in setListener turns it on.
        mAccountEdit.setCursorVisible(false);
        mPwdEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mRegisterBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_register"));
        mRegisterBtn.getPaint().setFakeBoldText(true);
        mTitleTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
        dkm_select_service = (CheckBox) findViewById(ResourcesUtil.getViewID(mContext, "dkm_select_service"));
        dkm_register_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_register_ll_username_out"));
        dkm_register_ll_username = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_register_ll_username"));
        dkm_register_ll_password_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_register_ll_password_out"));
        dkm_register_ll_password = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_register_ll_password"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        dkm_iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));

        // Both clear buttons start hidden and are then passed to the base-class helpers
        // setEditTextWithDelete and setEditTextWithShadow below.
        iv_account_delete.setVisibility(View.GONE);
        iv_password_delete.setVisibility(View.GONE);
        dkm_tv_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_tv_login"));
        licese = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "licese"));
        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true);
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext,"dkm_onekey_register"));
        setEditTextWithDelete(mPwdEdit, iv_password_delete);
        AKStatistics.getInstance().onRegisterInter("");
        setListener();
        // The password starts out shown as plain text; the eye button toggles this through
        // setPasswordTransformat with the see and nosee icons.
        mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        setEditTextWithShadow(mAccountEdit, null, null, dkm_register_ll_username, null, iv_account_delete, dkm_register_ll_username_out, "register_account_infocus");
        setEditTextWithShadow(mPwdEdit, null, null, dkm_register_ll_password, null, iv_account_delete, dkm_register_ll_password_out, "register_password_infocus");
    }

    public void setListener() {
        // The service checkbox gates the register button. Unchecking disables the button and swaps
        // in the grey background, and checking re-enables it with the orange one. The keyboard
        // Done path tests the checkbox directly instead of relying on the button state.
        dkm_select_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRegisterBtn.setEnabled(true);
                    mRegisterBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_shadow_bg"));
                } else {
                    mRegisterBtn.setEnabled(false);
                    mRegisterBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "raltato_btn_light_gray_selector"));
                }
            }
        });

        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckDoubleClick drops rapid repeat taps, so a quick double tap shows dialog 1
                // and logs the event only once.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    DkmDialogManager.show(mContext,1);
                    DkmDialogManager.dismiss(2);
                    DkmUpdataEventCls.trackEvent("register_callbackallow_click", null);
                }
            }
        });
        iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also re-enables the field.
                mAccountEdit.setText(null);
                mAccountEdit.setEnabled(true);
            }
        });
        iv_password_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdEdit.setText(null);
                mPwdEdit.setEnabled(true);
            }
        });
        //监听软键盘按钮
        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only while the agreement box is checked. Otherwise false is
                // returned, so the editor action is left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE && dkm_select_service.isChecked()) {
                    InputMethodManager imm = (InputMethodManager) mPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token comes from the currently focused view, and the keyboard is
                    // hidden before validation and registration start.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String userName = mAccountEdit.getText().toString().trim();
                    String password = mPwdEdit.getText().toString().trim();
                    userNameRegister(userName, password);
                    return true;
                }
                return false;
            }
        });
        mAccountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountEdit.setCursorVisible(true);
            }
        });

        /**
         * 眼睛按钮
         */
        dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(mPwdEdit, dkm_iv_pwd_see, "raltato_see", "raltato_nosee");
            }
        });
        /**
         * 跳转登录，加上防抖
         */
        dkm_tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    DkmDialogManager.show(mContext,1);
                    DkmUpdataEventCls.trackEvent("register_account_login_btn_click", null);
                }
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before validation, so it is logged even when
                // userNameRegister rejects the input with a toast.
                DkmUpdataEventCls.trackEvent("register_register_btn_click", null);
                String userName = mAccountEdit.getText().toString().trim();
                String password = mPwdEdit.getText().toString().trim();
                userNameRegister(userName, password);
            }
        });
        licese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // The agreement URL and a source flag of 3 are set on the shared
                    // DkmRegisterService first, so they are already in place when dialog 17 is
                    // shown by id alone.
                    DkmRegisterService.getInstance(mContext).setUrl(licenceUrl);
                    DkmRegisterService.getInstance(mContext).setFromFlag(3);
                    DkmDialogManager.show(mContext,17);
                    DkmDialogManager.dismiss(2);
                    DkmUpdataEventCls.trackEvent("register_service_click", null);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each failure showing one toast:
     * empty name, empty password, then name length, then password length. Both lengths must be 6
     * to 12 characters inclusive. For example, a 5-character name fails the third check, and a
     * valid name with a 13-character password fails the fourth. Only input that passes all four
     * checks is reported to AKStatistics and sent to registerDKM. Callers trim both values first,
     * so whitespace-only input counts as empty.
     */
    private void userNameRegister(String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(mContext, "请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, "请输入密码");
        } else if (userName.length() < 6 || userName.length() > 12) {
            ToastUtil.showToast(mContext, "用户名过短,用户名为6-12个字母或数字");
        } else if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
        } else {
            AKStatistics.getInstance().onRegisterBtn("");
            DkmRegisterModel.registerDKM(userName, password, "", false);
        }
    }

    /**
     * 返回键回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true: it shows dialog 1 and dismisses dialog 2
        // instead of using the default back handling. Every other key goes to the base class, and
        // its result is returned.
        boolean isBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext,1);
            DkmDialogManager.dismiss(2);
            DkmUpdataEventCls.trackEvent("register_keycode_back", null);
        } else {
            isBack=super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    protected void registerCommon() {
        DkmRegisterModel.getRegisterName(mAccountEdit, mPwdEdit);
    }

    @Override
    public void show() {
        super.show();
    }

}
