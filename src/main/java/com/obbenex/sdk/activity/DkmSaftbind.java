/*
 * Shows a dialog where the user types a phone number and an SMS code and binds that phone to an
 * account, logging each step as a tracking event. onCreate sets the layout, then initView looks up
 * the views and setListener wires them, in that order. The bind button picks one of two requests
 * by userType: 5 uses the guest bind, any other value the account bind with the logged-in user's
 * id and token. On success the response goes to DkmUserModel.parseSuccessLogin and the dialog
 * closes. Static style and showClose, plus DkmDialogManager.bindForPay, steer button colors, Back
 * handling and event tags.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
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

// 填写手机号绑定界面
public class DkmSaftbind extends DkmBaseDialogAct {


    /**
     * Static, so one value applies to every instance. 2 gives a red enabled bind button, any other
     * value above 1 a blue one, and 1 or less orange. Values 2 and 3 also let showClose decide
     * whether Back is handled.
     */
    public static int style = 1;
    /**
     * Static. initView uses it to show or hide the back icon, and for style 2 or 3 it decides
     * whether the Back key closes the dialog.
     */
    public static boolean showClose = true;
    /**
     * Password passed to parseSuccessLogin. It stays empty on the guest path and is replaced by
     * the matching saved account's password on the account path.
     */
    String mPassword = "";

    private CheckBox dkm_select_service;
    private Button btn_bind;

    private TextView licese;
    /**
     * Filled in onCreate from dkmHttp.SdkOpenUrl and handed to DkmRegisterService when the licence
     * text is tapped.
     */
    private String licenceUrl = "";

    private ImageView iv_logo;
    private ImageView iv_close;

    private TextView mLoginTitle;

    private ImageView mCallbackAllow;

    private TextView tv_account_bird;
    private RelativeLayout rl_account_bird;

    private String bindPageType;

    public String getBindPageType() {
        return bindPageType;
    }


    public void setBindPageType(String bindPageType) {
        this.bindPageType = bindPageType;
    }

    /**
     * xml 布局上添加
     */
    private EditText et_phonenum;//手机号码
    private EditText dkm_edt_veficode;//验证码
    private Button dkm_get_veticode;//获取验证码
    private LinearLayout dkm_mobile_bind_ll_username;
    private LinearLayout dkm_mobile_bind_ll_veficode;
    private LinearLayout dkm_mobile_bind_ll_username_out;
    private LinearLayout dkm_mobile_bind_ll_veficode_out;
    private ImageView dkm_iv_phone_delete;
    private ImageView iv_focus_line1;
    private ImageView iv_focus_line2;

    public DkmSaftbind(Context context) {
        super(context);
    }

    public DkmSaftbind(Context context, int theme) {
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

    /**
     * Account name matched against the saved users after an account bind. If it is empty when bind
     * is clicked, it is taken from the platform's current user data.
     */
    private String uName;

    private String uId;
    /**
     * Read when the bind button is clicked: 5 takes the guest bind request and anything else the
     * account bind request, so it must be set before the user taps bind.
     */
    private int userType;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AK_NOMARKED equal to jimi uses the same layout but hides the logo. Every other value,
        // including empty and 0, falls through to default and only sets the layout. setContentView
        // must come first because initView finds its views in this layout.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind"));

                //logo
                iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                iv_logo.setVisibility(View.GONE);
                break;
            case "":
            case "0":

            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind"));
                break;
        }
        initView();

        // Resolved after initView and before setListener, so the licence click handler already has
        // the address it passes on.
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement");
        setListener();
    }

    /**
     * Single shared dialog, kept across calls to getInstance until DestoryInstance clears it.
     */
    private static DkmSaftbind sDialog = null;

    /**
     * Creates the dialog lazily and checks for null a second time inside the lock, so two threads
     * that both pass the first check still build only one instance. With no instance yet and a
     * null context, it returns null.
     */
    public static DkmSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmSaftbind(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the shared dialog but keeps the reference, so a later getInstance returns the same
     * object.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Drops the reference without dismissing the dialog. The next getInstance with a non-null
     * context builds a new dialog.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog = null;
        }
    }

    /**
     * Looks up views by resource name through ResourcesUtil. The bind button, checkbox and licence
     * text are used later without null checks, so the layout must contain them; the back icon and
     * title are optional.
     */
    protected void initView() {
        btn_bind = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        btn_bind.getPaint().setFakeBoldText(true);

        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        if (mCallbackAllow != null) {
            // The hidden state uses INVISIBLE rather than GONE, so the icon still takes up its
            // space in the layout.
            if (showClose) {
                mCallbackAllow.setVisibility(View.VISIBLE);
            } else {
                mCallbackAllow.setVisibility(View.INVISIBLE);
            }
        }

        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        if (mLoginTitle != null) {
            mLoginTitle.getPaint().setFakeBoldText(true);
            mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_mobile_bind_tip"));
        }

        et_phonenum = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        dkm_edt_veficode = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        dkm_get_veticode = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        dkm_mobile_bind_ll_username = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username"));
        dkm_mobile_bind_ll_veficode = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode"));
        dkm_mobile_bind_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username_out"));
        dkm_mobile_bind_ll_veficode_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode_out"));
        dkm_iv_phone_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete"));
        tv_account_bird = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account_bird"));


        dkm_select_service = (CheckBox) findViewById(ResourcesUtil.getViewID(mContext, "dkm_select_service"));
        licese = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "licese"));

        // Both input fields get the same delete icon in their shadow setup, each with its own
        // inner and outer layout and its own focus name.
        setEditTextWithDelete(et_phonenum, dkm_iv_phone_delete);

        setEditTextWithShadow(et_phonenum, null, null, dkm_mobile_bind_ll_username, null,
                dkm_iv_phone_delete, dkm_mobile_bind_ll_username_out, "saft_bind_mobile_phonenum_infocus");

        setEditTextWithShadow(dkm_edt_veficode, null, null, dkm_mobile_bind_ll_veficode, null,
                dkm_iv_phone_delete, dkm_mobile_bind_ll_veficode_out, "saft_bind_mobile_smscode_infocus");
    }

    /**
     * Must run after initView. The licence text, checkbox, bind button and code button are
     * dereferenced directly, while the back icon, account link and close icon get listeners only
     * when present.
     */
    public void setListener() {

        if (mCallbackAllow != null) {
            mCallbackAllow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that CheckDoubleClick judges too fast are skipped, so a double tap
                    // closes the dialog once and logs one event.
                    if (!CheckDoubleClick.isFastDoubleClick()) {

                        dismiss();
                        DkmUpdataEventCls.trackEvent("saft_bind_mobile_callbackallow_click", null);
                    }
                }
            });
        }

        if (tv_account_bird != null) {
            tv_account_bird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows dialog 16 and dismisses dialog 6 through DkmDialogManager, then logs
                    // the tap. The open_phonebind_success_new event gets ext2 pay_account when
                    // bindForPay is set and login_account otherwise.
                    DkmDialogManager.show(mContext, 16);
                    DkmDialogManager.dismiss(6);
                    DkmUpdataEventCls.trackEvent("saft_bind_mobile_account_bind_click", null);

                    if (DkmDialogManager.bindForPay) {
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("ext1", "guest");
                        sdkParam.put("ext2", "pay_account");
                        DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
                    } else {
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("ext1", "guest");
                        sdkParam.put("ext2", "login_account");
                        DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", sdkParam);
                    }
                }
            });
        }

        if (iv_close != null) {
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckDoubleClick.isFastDoubleClick()) {
                        DkmDialogManager.dismiss(6);
                    }
                }
            });
        }


        licese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // The URL and from-flag 1 are set on the shared DkmRegisterService before
                    // dialog 17 is shown, so that dialog opens with them already in place.
                    DkmRegisterService.getInstance(mContext).setUrl(licenceUrl);
                    DkmRegisterService.getInstance(mContext).setFromFlag(1);
                    DkmDialogManager.show(mContext, 17);
                    DkmDialogManager.dismiss(6);
                    DkmUpdataEventCls.trackEvent("saft_bind_mobile_service_click", null);
                }
            }
        });

        // Enables the bind button only while the agreement box is checked. When checked, style
        // picks the background: 2 red, 3 or higher blue, 1 or lower orange. When unchecked, a
        // style above 1 uses a gray background and any other style a gray selector. Until the box
        // first changes, the button keeps the layout's own state.
        dkm_select_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_bind.setEnabled(true);
                    if (style > 1) {
                        if (style == 2) {
                            btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_bindphone_red_btn_bg"));
                        } else {
                            btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_bindphone_blue_btn_bg"));
                        }
                    } else {
                        btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_shadow_bg"));
                    }
                } else {
                    btn_bind.setEnabled(false);
                    if (style > 1) {
                        btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_bindphone_gray_btn_bg"));
                    } else {
                        btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "raltato_btn_light_gray_selector"));
                    }
                }
            }
        });

        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the trimmed phone first and then the trimmed code, shows one toast for
                // the first empty one, and sends nothing. For example, a phone of three spaces
                // trims to empty and only the phone prompt appears.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    DkmUpdataEventCls.trackEvent("saft_bind_mobile_bind_click", null);

                    final String phonenum = et_phonenum.getText().toString().trim();
                    String smscode = dkm_edt_veficode.getText().toString().trim();

                    if (TextUtils.isEmpty(phonenum)) {
                        ToastUtil.showToast(mContext, "请输入手机号码");
                    } else if (TextUtils.isEmpty(smscode)) {
                        ToastUtil.showToast(mContext, "请输入验证码");
                    } else {

                        // User type 5 logs with ext1 guest and calls the guest bind request. In
                        // every event on this path, ext2 follows bindForPay.
                        if (getUserType() == 5) {

                            if (DkmDialogManager.bindForPay) {
                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                sdkParam.put("ext1", "guest");
                                sdkParam.put("ext2", "pay_phone");
                                DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                            } else {
                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                sdkParam.put("ext1", "guest");
                                sdkParam.put("ext2", "login_account");
                                DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                            }

                            // An empty parameter map; the phone and code go in as separate
                            // arguments.
                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();

                            dkmHttp.SdkGuestBindPhoneV4(sdkParam, phonenum, smscode, new dkmHttp.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {

                                    if (DkmDialogManager.bindForPay) {
                                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                        sdkParam.put("ext1", "guest");
                                        sdkParam.put("ext2", "pay_phone");
                                        DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                    } else {
                                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                        sdkParam.put("ext1", "guest");
                                        sdkParam.put("ext2", "login_phone");
                                        DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                    }
                                    // Logs in with the phone number and the still-empty mPassword,
                                    // then shows the success tip and closes the dialog.
                                    DkmUserModel.parseSuccessLogin(mContext, data, phonenum, mPassword, true);
                                    new DkmTipDailog(mContext).setMessage("绑定成功");
                                    dismiss();
                                    // bindForPay is reset only when a listener is present and has
                                    // been told of success. Without a listener the flag stays set,
                                    // and later events keep their pay tags.
                                    if (DkmDialogManager.bindForPay && DkmDialogManager.mListener != null) {
                                        DkmDialogManager.mListener.onBindSuccessListener(true);
                                        DkmDialogManager.bindForPay = false;
                                    }
                                }

                                @Override
                                public void onFail(JSONObject jsonObject) {

                                    if (DkmDialogManager.bindForPay) {
                                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                        sdkParam.put("ext1", "guest");
                                        sdkParam.put("ext2", "pay_phone");
                                        DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                    } else {
                                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                        sdkParam.put("ext1", "guest");
                                        sdkParam.put("ext2", "login_phone");
                                        DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                    }
                                }

                                @Override
                                public void onMessage(String msg) {
                                    // Empty messages are dropped, so no blank toast appears.
                                    if (!StringUtil.isEmpty(msg)) {
                                        ToastUtil.showToast(mContext, msg);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                        } else {
                            if (DkmDialogManager.bindForPay) {
                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                sdkParam.put("ext1", "account");
                                sdkParam.put("ext2", "pay_phone");
                                DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                            } else {
                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                sdkParam.put("ext1", "account");
                                sdkParam.put("ext2", "login_account");
                                DkmUpdataEventCls.trackEventForParam("phonebind_click", sdkParam);
                            }

                            // Falls back to the platform's current user name when no name was set
                            // on this dialog.
                            if (StringUtil.isEmpty(uName)) {
                                uName = DKMPlatform.getInstance().getUserData().getUserName();
                            }

                            SortedMap<String, String> sdkParam = new TreeMap<String, String>();

                            // The account request carries the logged-in user's id and SDK token
                            // from DkmUserModel along with the phone and code.
                            dkmHttp.SdkBindPhoneExt(sdkParam, phonenum, smscode, DkmUserModel.getLoginUserInfo().getUserId(),
                                    DkmUserModel.getLoginUserInfo().getSdkToken(), new dkmHttp.HttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject data) {

                                            if (DkmDialogManager.bindForPay) {
                                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                                sdkParam.put("ext1", "account");
                                                sdkParam.put("ext2", "pay_phone");
                                                DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                            } else {
                                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                                sdkParam.put("ext1", "account");
                                                sdkParam.put("ext2", "login_phone");
                                                DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", sdkParam);
                                            }

                                            // Uses the platform's user list, or loads the saved
                                            // users through AppUtil when the platform's list is
                                            // null.
                                            mAllUsers = DKMPlatform.getInstance().getmAllUsers();
                                            if (mAllUsers == null) {
                                                mAllUsers = AppUtil.getAllUserData(mContext);
                                            }
                                            ArrayList<UserData> filterUser = getFilterUserData();
                                            // Finishes the bind only for a saved user whose name
                                            // equals uName; with no match, nothing happens beyond
                                            // the success event. The loop does not stop at a
                                            // match, so each entry with the same name repeats
                                            // these steps.
                                            for (int i = 0; i < filterUser.size(); i++) {
                                                if (getuName().equals(filterUser.get(i).getUserName())) {
                                                    //设置对应账号的密码
                                                    mPassword = filterUser.get(i).getPassword();
                                                    // Logs in with the phone number and that saved
                                                    // password, then shows the tip, closes the dialog
                                                    // and notifies a waiting pay flow, as on the guest
                                                    // path.
                                                    DkmUserModel.parseSuccessLogin(mContext, data, phonenum, mPassword, true);
                                                    new DkmTipDailog(mContext).setMessage("绑定成功");
                                                    dismiss();

                                                    if (DkmDialogManager.bindForPay && DkmDialogManager.mListener != null) {
                                                        DkmDialogManager.mListener.onBindSuccessListener(true);
                                                        DkmDialogManager.bindForPay = false;
                                                    }
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFail(JSONObject result) {

                                            if (DkmDialogManager.bindForPay) {
                                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                                sdkParam.put("ext1", "account");
                                                sdkParam.put("ext2", "pay_phone");
                                                DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                            } else {
                                                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                                                sdkParam.put("ext1", "account");
                                                sdkParam.put("ext2", "login_phone");
                                                DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", sdkParam);
                                            }

                                        }

                                        @Override
                                        public void onMessage(String info) {
                                            // Unlike the guest path, the message is shown without
                                            // an empty check.
                                            ToastUtil.showToast(mContext, info);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                    }
                }
            }
        });

        dkm_get_veticode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the bind button, this handler has no double-click guard.
                final String phone = et_phonenum.getText().toString().trim();

                SortedMap<String, String> sdkParam = new TreeMap<String, String>();

                // Logs empty_click for status -1 and code_click for status 1, tagged pay_phone or
                // login_phone according to bindForPay; other statuses log nothing. The empty check
                // below runs separately, so an empty phone still gets its toast.
                switch (Utils.getPhoneStatus(phone)) {
                    case -1:
                        if (DkmDialogManager.bindForPay) {
                            sdkParam.put("ext1", "pay_phone");
                            DkmUpdataEventCls.trackEventForParam("empty_click", sdkParam);
                        } else {
                            sdkParam.put("ext1", "login_phone");
                            DkmUpdataEventCls.trackEventForParam("empty_click", sdkParam);
                        }
                        break;
                    case 1:
                        if (DkmDialogManager.bindForPay) {
                            sdkParam.put("ext1", "pay_phone");
                            DkmUpdataEventCls.trackEventForParam("code_click", sdkParam);
                        } else {
                            sdkParam.put("ext1", "login_phone");
                            DkmUpdataEventCls.trackEventForParam("code_click", sdkParam);
                        }
                        break;
                    default:
                        break;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                } else {

                    // mContext must be an Activity for this cast. The code button is passed along
                    // with the phone, the bind scene and the same pay or login tag used in the
                    // events.
                    if (DkmDialogManager.bindForPay) {
                        DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind", "pay_phone");
                    } else {
                        DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind", "login_phone");
                    }
                }
            }
        });
    }


    /**
     * 重写onKeyDown方法，监听按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 覆写默认的按键处理
        boolean result = true;
        // With style 2 or 3, Back closes the dialog only when showClose is true; otherwise the
        // method returns false and leaves the key unhandled. Any other style always closes on Back
        // and logs it, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (style == 2 || style == 3) {
                if (showClose) {
                    DkmDialogManager.dismiss(6);
                    DkmUpdataEventCls.trackEvent("saft_bind_mobile_keycode_back", null);
                } else {
                    result = false;
                }
            } else {
                DkmDialogManager.dismiss(6);
                DkmUpdataEventCls.trackEvent("saft_bind_mobile_keycode_back", null);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Set by the account bind success handler just before getFilterUserData reads it.
     */
    private ArrayList<UserData> mAllUsers;

    /**
     * Returns a new list holding every entry of mAllUsers in the same order, so callers can
     * iterate it without touching the field. mAllUsers must be non-null by the time this runs.
     */
    private ArrayList<UserData> getFilterUserData() {

        ArrayList<UserData> filterUser = new ArrayList<UserData>();

        for (UserData user : mAllUsers) {
            filterUser.add(user);
        }

        return filterUser;
    }
}
