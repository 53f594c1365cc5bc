/*
 * Binds a phone number to the current user through an SMS code. The user types a phone number and
 * asks for a code via DkmCommonModel.getVerCode, then presses bind, which sends one of two HTTP
 * requests: SdkGuestBindPhoneV4 when userType is 5, and SdkBindPhoneExt with the logged-in user's
 * id and token otherwise. Each step logs analytics events whose labels depend on the shared static
 * DkmDialogManager.bindForPay flag. On success the login data is stored, the dialog closes, and a
 * payment-triggered bind notifies DkmDialogManager.mListener and clears that flag. One instance is
 * kept statically, and setUserType must be called before onCreate because initView reads userType
 * once.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmMobileSaftbind extends DkmBaseDialogAct {

    /**
     * The single shared dialog, built by the first getInstance call that has a non-null context
     * and kept until DestoryInstance clears it, so it stays tied to the context it was first built
     * with.
     */
    private static DkmMobileSaftbind sDialog = null;
    private Button btn_bind;
    private EditText et_phonenum;
    private EditText dkm_edt_veficode;
    private Button dkm_get_veticode;
    private LinearLayout dkm_mobile_bind_ll_username;
    private LinearLayout dkm_mobile_bind_ll_veficode;
    private LinearLayout dkm_mobile_bind_ll_username_out;
    private LinearLayout dkm_mobile_bind_ll_veficode_out;
    private ImageView dkm_iv_phone_delete;
    private ImageView iv_logo;
    private TextView mLoginTitle;

    /**
     * Caller-supplied user fields: userType 1 hides the account-bind row, 5 picks the guest bind
     * request, and any other value uses the account request; uName selects the saved password
     * after an account bind.
     */
    private String uId;
    private String uName;
    private int userType;

    private String bindPageType;
    /**
     * Saved account list, filled only when an account bind succeeds, taken from the platform's
     * in-memory list or else from local storage.
     */
    private ArrayList<UserData> mAllUsers;
    /**
     * Stays empty unless an account bind finds a saved account matching uName; whatever value it
     * holds is passed to parseSuccessLogin on both bind paths.
     */
    String mPassword = "";
    private TextView tv_account_bird;
    private RelativeLayout rl_account_bird;

    public String getBindPageType() {
        return bindPageType;
    }

    public void setBindPageType(String bindPageType) {
        this.bindPageType = bindPageType;
    }

    public DkmMobileSaftbind(Context context) {
        super(context);
    }

    public DkmMobileSaftbind(Context context, int theme) {
        super(context, theme);
    }

    public String getuName() {
        return uName;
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

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime, so renaming a resource
        // breaks these lookups only when the dialog opens, not at compile time.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind_3"));

        // initView must run before setListener because the listeners are attached to the views it
        // looks up.
        initView();

        // This overwrites the empty default from the field initializer, which has already run in
        // the constructor by the time onCreate is called.
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement");

        setListener();
    }

    /**
     * 单例模式
     */
    public static DkmMobileSaftbind getInstance(Context context) {
        // Double-checked creation, locked on DkmBaseDialog.class; with a null context no instance
        // is created and the current one, possibly null, is returned.
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null)
                    sDialog = new DkmMobileSaftbind(context);
            }
        }
        return sDialog;
    }

    /**
     * 关闭实例
     */
    public static void DismissInstance() {
        // Only hides the dialog and keeps the reference, so a later getInstance returns the same
        // object with its earlier uName, userType and field contents.
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * DestoryInstance：销毁实例
     */
    public static void DestoryInstance() {
        // Drops the reference without dismissing, so a dialog that is still showing stays on
        // screen while the next getInstance builds a second one.
        if (sDialog != null) {
            sDialog = null;
        }
    }

    private String licenceUrl = "";

    protected void initView() {
        btn_bind = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        btn_bind.getPaint().setFakeBoldText(true);
        et_phonenum = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        dkm_edt_veficode = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        dkm_get_veticode = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        dkm_mobile_bind_ll_username = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username"));
        dkm_mobile_bind_ll_veficode = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode"));
        dkm_mobile_bind_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username_out"));
        dkm_mobile_bind_ll_veficode_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode_out"));
        dkm_iv_phone_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete"));
        tv_account_bird = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account_bird"));
        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true);
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_mobile_bind_tip"));
        rl_account_bird = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mContext, "rl_account_bird"));

        // Pairs the phone field with its delete icon through the base class helper.
        setEditTextWithDelete(et_phonenum, dkm_iv_phone_delete);
        // Checked once while the view is built, so changing userType after creation does not
        // change the row's visibility; the default 0 shows the row.
        if (userType == 1) {
            rl_account_bird.setVisibility(View.GONE);
        } else {
            rl_account_bird.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 所有监听事件方法都抽取出来
     */
    public void setListener() {
        //绑定
        btn_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged before validation, so clicks with empty fields are counted too.
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_bind_click", null);//绑定手机输入界面点击绑定
                final String phonenum = et_phonenum.getText().toString().trim();
                String smscode = dkm_edt_veficode.getText().toString().trim();
                // Only emptiness is checked here; the phone format and the code's validity are
                // left to the server's reply.
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                } else if (TextUtils.isEmpty(smscode)) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else {
                    //判断是账号登录还是游客登录
                    if (getUserType() == 5) {
                        //guest
                        if (DkmDialogManager.bindForPay) {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "pay_phone");//支付绑定手机
                            DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                        } else {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "guest");
                            sdkParam.put("ext2", "login_account");//登录绑定手机
                            DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                        }
                        // A fresh empty map is handed to the request; the tracking maps built
                        // above are separate objects.
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        dkmHttp.SdkGuestBindPhoneV4(sdkParam, phonenum, smscode, new dkmHttp.HttpCallback() {

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onMessage(String loginMsg) {
                                // Server messages are shown as toasts whether the request succeeds
                                // or fails.
                                ToastUtil.showToast(mContext, loginMsg);
                            }

                            @Override
                            public void onSuccess(JSONObject data) {
                                // Order matters: track, store the login, show the tip, close, and
                                // only then notify a payment listener.
                                if (DkmDialogManager.bindForPay) {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "pay_phone");//支付绑定手机成功
                                    DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                } else {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "login_phone");//登录绑定手机成功
                                    DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                }
                                // Passes the phone number and mPassword, which is empty here
                                // unless an earlier account bind on this same instance set it.
                                DkmUserModel.parseSuccessLogin(mContext, data, phonenum, mPassword, true);
                                new DkmTipDailog(mContext).setMessage("绑定成功");
                                dismiss();
                                // Clearing bindForPay after notifying stops later binds from being
                                // labelled as payment binds and stops the listener from firing
                                // again.
                                if(DkmDialogManager.bindForPay && DkmDialogManager.mListener != null) {
                                    DkmDialogManager.mListener.onBindSuccessListener(true);
                                    DkmDialogManager.bindForPay = false;
                                }

                            }

                            @Override
                            public void onFail(JSONObject result) {
                                // Failure is only tracked; the dialog stays open with its input so
                                // the user can retry.
                                if (DkmDialogManager.bindForPay) {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "pay_phone");//支付绑定手机
                                    DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                } else {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "guest");
                                    sdkParam.put("ext2", "login_phone");//登录绑定手机
                                    DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                }
                            }
                        });
                    } else {
                        //account
                        if (DkmDialogManager.bindForPay) {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "account");
                            sdkParam.put("ext2", "pay_phone");//支付绑定手机
                            DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                        } else {
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                            sdkParam.put("ext1", "account");
                            sdkParam.put("ext2", "login_account");//登录绑定手机
                            DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                        }
                        // Falls back to the platform's current user name when the caller did not
                        // set one, because onSuccess needs a name to match against saved accounts.
                        if (StringUtil.isEmpty(uName)) {
                            uName = DKMPlatform.getInstance().getUserData().getUserName();
                        }
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        // The account request authenticates with the user id and SDK token of the
                        // login held by DkmUserModel, not with uId.
                        dkmHttp.SdkBindPhoneExt(sdkParam, phonenum, smscode, DkmUserModel.getLoginUserInfo().getUserId(), DkmUserModel.getLoginUserInfo().getSdkToken(), new dkmHttp.HttpCallback() {

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onMessage(String loginMsg) {
                                ToastUtil.showToast(mContext, loginMsg);
                            }

                            @Override
                            public void onSuccess(JSONObject data) {
                                if (DkmDialogManager.bindForPay) {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "account");
                                    sdkParam.put("ext2", "pay_phone");//支付绑定手机成功
                                    DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                } else {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "account");
                                    sdkParam.put("ext2", "login_phone");//登录绑定手机成功
                                    DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                }
                                // Prefers the platform's cached account list and reads locally
                                // saved accounts only when that cache is null.
                                mAllUsers = DKMPlatform.getInstance().getmAllUsers();
                                if (mAllUsers == null) {
                                    //没有缓存的账号列表时从本地保存的信息读取
                                    mAllUsers = AppUtil.getAllUserData(mContext);
                                }
                                ArrayList<UserData> filterUser = getFilterUserData();
                                // The success steps run only for saved accounts whose name equals
                                // uName. Example: accounts named a and b with uName b give one
                                // match at index 1, which takes b's password. With no match the
                                // dialog stays open with no tip and no listener call, and each
                                // duplicate match repeats the login, tip and dismiss.
                                for (int i = 0; i < filterUser.size(); i++) {
                                    if (getuName().equals(filterUser.get(i).getUserName())) {
                                        mPassword = filterUser.get(i).getPassword();
                                        DkmUserModel.parseSuccessLogin(mContext, data, phonenum, mPassword, true);
                                        new DkmTipDailog(mContext).setMessage("绑定成功");
                                        dismiss();
                                        if(DkmDialogManager.bindForPay && DkmDialogManager.mListener != null) {
                                            DkmDialogManager.mListener.onBindSuccessListener(true);
                                            // Because the flag is cleared here, a second matching
                                            // account in the same loop does not notify the
                                            // listener again.
                                            DkmDialogManager.bindForPay = false;
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFail(JSONObject result) {
                                // Same failure tracking as the guest path, with ext1 set to
                                // account.
                                if (DkmDialogManager.bindForPay) {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "account");
                                    sdkParam.put("ext2", "pay_phone");//支付绑定手机
                                    DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                } else {
                                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                    sdkParam.put("ext1", "account");
                                    sdkParam.put("ext2", "login_phone");//登录绑定手机
                                    DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                }
                            }
                        });
                    }
                }
            }
        });

        //获取验证码
        dkm_get_veticode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phone = et_phonenum.getText().toString().trim();
                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                // Status -1 logs empty_click, 1 logs code_click, and any other value logs nothing;
                // the code request below does not depend on this status.
                switch (Utils.getPhoneStatus(phone)) {
                    case -1:
                        if (DkmDialogManager.bindForPay) {
                            sdkParam.put("ext1", "pay_phone");//支付绑定手机
                            sdkParam.put("ext2", phone);
                            DkmUpdataEventCls.trackEventForParam("empty_click", sdkParam);
                        } else {
                            sdkParam.put("ext1", "login_phone");//登录绑定手机
                            sdkParam.put("ext2", phone);
                            DkmUpdataEventCls.trackEventForParam("empty_click", sdkParam);
                        }
                        break;
                    case 1:
                        if (DkmDialogManager.bindForPay) {
                            sdkParam.put("ext1", "pay_phone");//支付绑定手机
                            sdkParam.put("ext2", phone);
                            DkmUpdataEventCls.trackEventForParam("code_click", sdkParam);
                        } else {
                            sdkParam.put("ext1", "login_phone");//登录绑定手机
                            sdkParam.put("ext2", phone);
                            DkmUpdataEventCls.trackEventForParam("code_click", sdkParam);
                        }
                        break;

                    default:
                        break;
                }
                // Only an empty number blocks the request, so a non-empty number with any status
                // still asks for a code.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                } else {
                    if (DkmDialogManager.bindForPay) {//支付绑定手机流程
                        // mContext is cast to Activity, so the dialog must be built with an
                        // Activity context; the button itself, the purpose "bind" and a pay or
                        // login label are passed along.
                        DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind", "pay_phone");
                    } else {
                        DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind", "login_phone");
                    }
                }
            }
        });
        tv_account_bird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog DkmDialogManager knows as 16 before closing the one it knows as
                // 6, the same id the back key closes here.
                DkmDialogManager.show(mContext, 16);
                DkmDialogManager.dismiss(6);
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_account_bind_click", null);//绑定手机输入界面点击账户绑定
                if (DkmDialogManager.bindForPay) {
                    //guest
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("ext1", "guest");
                    sdkParam.put("ext2", "pay_account");//支付绑定账号
                    // ext1 is "guest" in both branches whatever userType is; only ext2 follows
                    // bindForPay.
                    DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam); } else {
                    SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                    sdkParam.put("ext1", "guest");
                    sdkParam.put("ext2", "login_account");//登录绑定账号
                    DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the base class does not handle it; closing goes
        // through DkmDialogManager.dismiss(6) rather than dismiss(), and other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.dismiss(6);
            DkmUpdataEventCls.trackEvent("saft_bind_mobile_keycode_back", null);//绑定手机输入页实体按键返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns a new list with the same entries in the same order and no filtering, so changes to
     * it do not touch mAllUsers; mAllUsers must be non-null when this is called.
     */
    private ArrayList<UserData> getFilterUserData() {
        ArrayList<UserData> filterUser = new ArrayList<UserData>();
        for (UserData user : mAllUsers) {
            filterUser.add(user);
        }
        return filterUser;
    }

}
