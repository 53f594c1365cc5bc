/*
 * Shows a dialog where the user picks a login method. onCreate inflates the layout and, when the
 * AK_NOMARKED setting is "jimi", sets a logo. It then has initData turn the login_sort array from
 * the init data (or a fixed default) into beans, and has initView draw one tappable item per bean.
 * Each item carries its logo code as its view tag, and onClick routes on that code to guest login
 * or to the mobile or account screens of DkmNewLogin, logging tracking events. A single static
 * instance is shared through getInstance, DismissInstance and DestoryInstance.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.bean.DkmLoginTypeBean;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录方式选择
 */


public class DkmLoginTypeSelect extends DkmBaseDialogAct implements View.OnClickListener {
    private View mRootViews;
    private LinearLayout typelogincontiner;
    /**
     * Read once in onCreate and checked again in initView to pick the "_2" drawable variants, so
     * it must be set before initView runs.
     */
    String type = "";
    private List<DkmLoginTypeBean> loginTypeBeans;
    /**
     * Shared instance; it stays set after DismissInstance and is cleared only by DestoryInstance.
     */
    private static DkmLoginTypeSelect sDialog = null;
    private ImageView iv_logo;
    public DkmLoginTypeSelect(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int layoutId = ResourcesUtil.getLayoutId(mContext, "dkmnew_login_type_select");
        mRootViews = View.inflate(mContext, layoutId, null);

        // An empty default means no case matches, so iv_logo stays unassigned and the layout's own
        // logo is kept.
        type = PlatformConfig.getInstance().getData("AK_NOMARKED","");
        switch (type){
            case "jimi":
                iv_logo = mRootViews.findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
                if (PlatformConfig.getInstance().getData("orientation", "0").equals("0")) {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                    iv_logo.setImageResource(drawId);
                }else {
                    int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                    iv_logo.setImageResource(drawId);
                }
                break;
        }
        // The content view must be set before initView, because initView finds the container
        // through the dialog's findViewById.
        setContentView(mRootViews);
        // login_sort may be absent, in which case optJSONArray gives null and initData falls back
        // to its fixed list.
        initData(AkSDKConfig.AK_INITDATA.optJSONArray("login_sort"));
        initView();
        DkmUpdataEventCls.trackEvent("open_user_win_success",null);
        // Global flag set on every open of this dialog, for other code to read.
        DkmBuriedPointConstant.DKM_OPEN_REGISTER_UI = true;
        AKLogUtil.d("DKM_OPEN_REGISTER_UI");
    }

    /**
     * Double-checked creation: a null context with no instance returns null, and once an instance
     * exists the context argument is ignored.
     */
    public static DkmLoginTypeSelect getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmLoginTypeSelect(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Only hides the dialog; the same instance, with its built views, is returned by later
     * getInstance calls.
     */
    public static void DismissInstance() {

        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Hides the dialog and drops the reference, so the next getInstance builds a fresh dialog and
     * reruns onCreate when shown.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Each array entry maps name to the label, logo to the login-type code and icon to the
     * tag-badge code. optString returns "" for a missing key, which later falls to the default
     * branches.
     */
    private void initData(JSONArray datas) {

        loginTypeBeans = new ArrayList<>();
        if(datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                try {
                    JSONObject jsObj = datas.getJSONObject(i);
                    String name = jsObj.optString("name");
                    String logo = jsObj.optString("logo");
                    String icon = jsObj.optString("icon");
                    DkmLoginTypeBean dkmLoginTypeBean = new DkmLoginTypeBean();
                    dkmLoginTypeBean.setName(name);
                    dkmLoginTypeBean.setLoginIcon(logo);
                    dkmLoginTypeBean.setLoginTagIcon(icon);
                    loginTypeBeans.add(dkmLoginTypeBean);

                } catch (Exception e) {
                    // A bad entry, such as a non-object element, is skipped and the remaining
                    // entries are still read.
                    e.printStackTrace();
                }
            }
        }else {
            // Fallback order is codes "1", "2", "3", all with tag code "0", so each item shows
            // without a badge.
            DkmLoginTypeBean dkmLoginTypeBean = new DkmLoginTypeBean();
            dkmLoginTypeBean.setName("快速登陆");
            dkmLoginTypeBean.setLoginIcon("1");
            dkmLoginTypeBean.setLoginTagIcon("0");
            DkmLoginTypeBean dkmLoginTypeBean2 = new DkmLoginTypeBean();
            dkmLoginTypeBean2.setName("手机登陆");
            dkmLoginTypeBean2.setLoginIcon("2");
            dkmLoginTypeBean2.setLoginTagIcon("0");
            DkmLoginTypeBean dkmLoginTypeBean3 = new DkmLoginTypeBean();
            dkmLoginTypeBean3.setName("账号登陆");
            dkmLoginTypeBean3.setLoginIcon("3");
            dkmLoginTypeBean3.setLoginTagIcon("0");
            loginTypeBeans.add(dkmLoginTypeBean);
            loginTypeBeans.add(dkmLoginTypeBean2);
            loginTypeBeans.add(dkmLoginTypeBean3);

        }
    }
    /**
     * 登录方式显示
     */
    private void initView() {

        typelogincontiner = findViewById(ResourcesUtil.getViewID(mContext, "typelogincontiner"));
        // A single weighted horizontal row holds every item, centred inside the container.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
        layout.setGravity(Gravity.CENTER);
        ArrayList<Integer> loginIcon = new ArrayList<>();
        ArrayList<Integer> tagIcon = new ArrayList<>();
        for(int i = 0; i < loginTypeBeans.size(); i++) {
            View vSelectItem = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, "dkm_login_type_select_item"), null);
            DkmLoginTypeBean dkmLoginTypeBean = loginTypeBeans.get(i);
            String loginIconStr = dkmLoginTypeBean.getLoginIcon();
            // The logo code doubles as the click tag, so onClick must use the same codes "1" to
            // "3" as this switch.
            vSelectItem.setTag(loginIconStr);
            // Codes select the drawable. For example, "2" with type "jimi" resolves
            // dkm_mobile_login_type_logo_2, and otherwise dkm_mobile_login_type_logo.
            switch (loginIconStr){
                case "1":
                    if("jimi".equals(type)) {
                        loginIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_fast_login_type_logo_2"));
                    }else{
                        loginIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_fast_login_type_logo"));
                    }
                    break;
                case "2":
                    if("jimi".equals(type)) {
                        loginIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_mobile_login_type_logo_2"));
                    }else {
                        loginIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_mobile_login_type_logo"));
                    }
                    break;
                case "3":
                    if("jimi".equals(type)) {
                        loginIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_account_login_type_logo_2"));
                    }else {
                        loginIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_account_login_type_logo"));
                    }
                    break;
                default:
                    // An unknown code stores 0, which keeps loginIcon in step with the loop index
                    // used by get(i). Such an item has no onClick case, so it does nothing when
                    // tapped.
                    loginIcon.add(0);
                    break;
            }
            String tagLoginIcon = dkmLoginTypeBean.getLoginTagIcon();
            // Tag codes "1" to "4" pick a badge drawable; "0" or anything else stores 0.
            switch (tagLoginIcon){
                case "0":
                    tagIcon.add(0);
                    break;
                case "1":
                    tagIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_login_type_tag_recommend"));
                    break;
                case "2":
                    tagIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_login_type_tag_official"));
                    break;
                case "3":
                    tagIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_login_type_tag_default"));
                    break;
                case "4":
                    tagIcon.add(ResourcesUtil.getDrawableId(mContext, "dkm_login_type_tag_safe"));
                    break;
                default:
                    tagIcon.add(0);
                    break;
            }
            ImageView loginTypeIcon = vSelectItem.findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_iv"));
            loginTypeIcon.setImageResource(loginIcon.get(i));
            ImageView loginTagIcon = vSelectItem.findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_tag_iv"));
            // tagIcon holds i + 1 entries at this point, so the last call wins and the badge ends
            // up as tagIcon.get(i), this item's own code.
            for (int j = 0; j < tagIcon.size();j++){
                loginTagIcon.setImageResource(tagIcon.get(j));
            }

            TextView tv_name = vSelectItem.findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_type_tv"));
            tv_name.setText(dkmLoginTypeBean.getName());
            layout.addView(vSelectItem);

            // Every item shares this dialog as its listener; onClick tells them apart only by the
            // tag set above.
            vSelectItem.setOnClickListener(this);
        }
        // The row is added on each call, so running initView again on the same instance would add
        // a second row.
        typelogincontiner.addView(layout);

    }

    @Override
    public void onClick(View v) {

        // String concatenation turns a null tag into "null", which matches no case, so untagged
        // views are ignored.
        String tag = ""+v.getTag();
        switch (tag){
            case "1":
                // Each branch is guarded by the double-click check, so a second tap within its
                // window starts nothing.
                if (!CheckDoubleClick.isFastDoubleClick()){
                    DkmUserModel.SdkGuestlogin((Activity) mContext);
                    // Guest login is started before the dialog manager dismisses its entry 9.
                    DkmDialogManager.dismiss(9);
                    DkmUpdataEventCls.trackEvent("type_select_guest_login_click",null);

                    // Reports the earlier login-type flag once. For example, with dkmLoginTypeFlag
                    // 2 it sends ext1 "2" and ext2 "1". Both fields are then reset, so the next
                    // guest tap reports nothing.
                    if(DkmDialogManager.twiceOperationFlag) {
                        SortedMap<String, String> sdkParam = new TreeMap<>();
                        sdkParam.put("ext1", "" + DkmDialogManager.dkmLoginTypeFlag);
                        sdkParam.put("ext2", "1");
                        DkmUpdataEventCls.trackEventForParam("twice_operation", sdkParam);
                        DkmDialogManager.dkmLoginTypeFlag = 0;
                        DkmDialogManager.twiceOperationFlag = false;
                        DkmUpdataEventCls.trackEvent("twice_operation_login_success",null);
                    }
                    // Logs the post-logout re-login once and clears the flag so the event is not
                    // repeated.
                    if(DKMPlatform.sdkLogoutFlag){
                        DkmUpdataEventCls.trackEventForParam("logout_twice_operation","ext1","1");
                        DKMPlatform.sdkLogoutFlag = false;
                    }
                }
                break;
            case "2":
                if (!CheckDoubleClick.isFastDoubleClick()){
                    // The mobile and account branches show the dialog manager's entry 20 before
                    // dismissing entry 9, then open the matching DkmNewLogin screen.
                    DkmDialogManager.show(mContext, 20);
                    DkmDialogManager.dismiss(9);
                    DkmNewLogin.getInstance(mContext).showMobileLogin();
                    DkmUpdataEventCls.trackEvent("type_select_mobile_login_click",null);
                }
                break;
            case "3":
                // Unlike the other two branches, this path logs no click event.
                if (!CheckDoubleClick.isFastDoubleClick()){
                    DkmDialogManager.show(mContext, 20);
                    DkmDialogManager.dismiss(9);
                    DkmNewLogin.getInstance(mContext).showLogin();
                }
                break;
        }
    }
}
