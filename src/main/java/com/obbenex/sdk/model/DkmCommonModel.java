/*
 * Handles SMS verification codes and the phone-binding prompt. getVerCode requests a code and, on
 * success, starts a countdown that keeps the send button disabled and relabels it every second.
 * getBindtip reads a per-user record from the "datauser" preferences (keyed by user id) through
 * getBindType, points the bind dialogs at the user, and may show dialog 6. It then calls
 * setBindType to write the updated counters. getBindType resets the counters once a full day has
 * passed since showtime.
 */
package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.activity.DkmAccountSaftbind;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmSaftbind;

import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DkmCommonModel {

    public interface DkmCommonCallBack {
        void onSuccess();
    }

    /**
     * 86,400,000 ms = 24 × 60 × 60 × 1000, used to measure whole days in getBindType.
     */
    private static Long oneday = 86400000l;//一整天的毫秒数


    /**
     * 获取验证码
     *
     * @param activity
     * @param verCodeBtn
     * @param account
     * @param pageType
     */
    public static void getVerCode(final Activity activity, final Button verCodeBtn, final String account, final String smsType, String pageType) {
        dkmHttp.SdkSmsCode(account, smsType, pageType, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {

                AKLogUtil.d(data.toString());
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the button clickable.
                beginTimeTask(activity, verCodeBtn,smsType);
                switch (smsType){
                    // The tracking event is sent only for the "bind" SMS type.
                    case "bind":
                        DkmUpdataEventCls.trackEvent("saft_bind_mobile_get_veticode_click",null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFail(JSONObject result) {

            }

            @Override
            public void onMessage(String info) {
                // Server messages are shown to the user as a toast.
                ToastUtil.showToast(activity, info);

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 验证码倒计时
     *
     * @param activity
     * @param verCodeBtn
     */
    public static void beginTimeTask(final Activity activity, final Button verCodeBtn) {
        final Timer timer = new Timer();     //创建构造器  用于调度任务的设施  类似于一个定时服务
        TimerTask task = new TimerTask() {
            // Ticks run once a second after a one-second delay. The label shows 59 down to 0; the
            // 61st tick sees -1, cancels the timer and restores the button, so it stays disabled
            // about 61 seconds.
            int timeValue = 60;

            @Override
            public void run() {
                timeValue--;  //每次减小1
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeValue < 0) {
                            timer.cancel();  //小于0  取消任务
                            verCodeBtn.setClickable(true);   //设置控件可用
                            //设置显示文案
                            verCodeBtn.setText(ResourcesUtil.getStringFormResouse(activity, "dkm_getveri_code"));
                            PlatformConfig.getInstance().getData("AK_NOMARKED", "");
                        } else {
                            //设置显示文案
                            verCodeBtn.setText(timeValue + ResourcesUtil.getStringFormResouse(activity, "dkm_seconds_code"));
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);  //等待时间一秒，停顿时间一秒
        // Disabled right away so the button cannot be tapped again during the first second, before
        // any tick has run.
        verCodeBtn.setClickable(false);  //因为一开始就会执行一次 所以一开始设置为不可点击
    }

    public static void beginTimeTask(final Activity activity, final Button verCodeBtn,final String smsType) {
        final Timer timer = new Timer();     //创建构造器  用于调度任务的设施  类似于一个定时服务
        TimerTask task = new TimerTask() {
            // Same countdown as the two-argument version, but the button is also repainted gray
            // with white text on every tick.
            int timeValue = 60;

            @Override
            public void run() {
                timeValue--;  //每次减小1
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeValue < 0) {
                            timer.cancel();  //小于0  取消任务
                            verCodeBtn.setClickable(true);   //设置控件可用
                            //设置显示文案
                            verCodeBtn.setText(ResourcesUtil.getStringFormResouse(activity, "dkm_getveri_code"));
                            verCodeBtn.setTextColor(ResourcesUtil.getColorState(activity, "dkm_white"));
                            String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
                            // The background is restored only for the "bind" type: an orange
                            // drawable when DkmSaftbind.style is above 2, otherwise green when
                            // AK_NOMARKED is "jimi", otherwise blue. Other types keep the gray set
                            // during the countdown.
                            if("bind".equals(smsType)) {
                                if(DkmSaftbind.style > 2){
                                    verCodeBtn.setBackgroundResource(ResourcesUtil.getDrawableId(activity,"dkm_rect_orange_bg"));}
                                else if ("jimi".equals(type)) {
                                    verCodeBtn.setBackgroundColor(Color.parseColor("#22D174"));
                                } else {
                                    verCodeBtn.setBackgroundColor(Color.parseColor("#29bbff"));
                                }
                            }
                        } else {
                            verCodeBtn.setBackgroundColor(activity.getResources().getColor(ResourcesUtil.getColorId(activity,"dkm_gray")));
                            //设置显示文案
                            verCodeBtn.setText(timeValue + ResourcesUtil.getStringFormResouse(activity, "dkm_seconds_code"));
                            verCodeBtn.setTextColor(ResourcesUtil.getColorState(activity, "dkm_white"));
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);  //等待时间一秒，停顿时间一秒
        verCodeBtn.setClickable(false);  //因为一开始就会执行一次 所以一开始设置为不可点击
    }

    /**
     * Defaults describe a user with no stored record: empty userId, zero shows and a login count
     * of 1.
     */
    public static class BindResult {
        String userName = "";
        String userId = "";
        Long currenttime = 0L;
        Long showtime = 0L;
        int showcound = 0;
        int logincound = 1;
    }

    public static void getBindtip(final Context ctx, String userName, String userId, int userType) {
        // Read before setBindType runs, so the decision below uses the counts from before this
        // login is recorded.
        BindResult result = getBindType(userName, userId);
        DkmSaftbind.getInstance(ctx).setuId(userId);
        DkmSaftbind.getInstance(ctx).setuName(userName);
        DkmSaftbind.getInstance(ctx).setUserType(userType);
        DkmSaftbind.getInstance(ctx).setBindPageType("login_phone");//手机
        DkmAccountSaftbind.getInstance(ctx).setuId(userId);
        DkmAccountSaftbind.getInstance(ctx).setuName(userName);
        DkmAccountSaftbind.getInstance(ctx).setBindPageType("login_account");//账号
        AKLogUtil.d("logincound = "+result.logincound);
        AKLogUtil.d("logincound%4 = "+result.logincound%4);
        AKLogUtil.d("showcound = "+result.showcound);
        AKLogUtil.d("userName = "+userName);
        AKLogUtil.d("userId = "+userId);

        // Type 5 users get the bind dialog whenever the stored user_type preference is "5",
        // regardless of the counters.
        if(userType == 5){
            String user_type = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "user_type", "");
            if("5".equals(user_type)){
                DkmDialogManager.show(ctx, 6);
                SortedMap<String, String> sdkParam = new TreeMap<>();
                sdkParam.put("ext1", "guest");
                sdkParam.put("ext2", "login_phone");
                DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new",sdkParam);
            }
        } else {
            // Shown on every fourth login, at most five times per day window. Example: a stored
            // logincound of 4 with showcound 0 shows the dialog, then setBindType stores 5 and 1.
            // Right after a daily reset logincound is 0, so the first login of the new day
            // qualifies.
            if (result.logincound % 4 == 0 && result.showcound < 5) {
                DkmDialogManager.show(ctx, 6);
                SortedMap<String, String> sdkParam = new TreeMap<>();
                sdkParam.put("ext1", "account");
                sdkParam.put("ext2", "login_phone");
                DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new",sdkParam);
            }
        }
        // Runs on both branches, so every call counts as one login.
        setBindType(userName, userId);
    }

    public static void setBindType(String userName, String userId) {
        BindResult result = getBindType(userName, userId);
        // An empty userId means no record was found or it failed to parse; a fresh record starts
        // with logincound 1 and showtime now.
        if (result.userId.equals("")) {
            JSONObject jsObj = new JSONObject();
            try {

                long curtime = System.currentTimeMillis();
                jsObj.put("userName", userName);
                jsObj.put("userId", userId);
                jsObj.put("showtime", curtime);
                jsObj.put("showcound", result.showcound);
                jsObj.put("logincound", 1);
                jsObj.put("currenttime", curtime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "datauser", userId, jsObj.toString());
        } else {
            JSONObject jsObj = new JSONObject();
            try {

                long curtime = System.currentTimeMillis();
                jsObj.put("userName", userName);
                jsObj.put("userId", userId);
                // showtime is carried over, so the one-day window runs from when the record was
                // created or last reset, not from this login.
                jsObj.put("showtime", result.showtime);
                // showcound is bumped under the same logincound % 4 test used in getBindtip, so it
                // counts the times the dialog was eligible.
                if (result.logincound%4 == 0) {
                    jsObj.put("showcound", result.showcound + 1);
                } else {
                    jsObj.put("showcound", result.showcound);
                }
                jsObj.put("logincound", result.logincound + 1);
                jsObj.put("currenttime", curtime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "datauser", userId, jsObj.toString());
        }
    }

    public static BindResult getBindType(String userName, String userId) {
        BindResult result = new BindResult();
        String jsonstring = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "datauser", userId, "");

        // A missing record returns the BindResult defaults and writes nothing.
        if (jsonstring.equals("")) {
            return result;
        } else {
            try {
                JSONObject jsObj = new JSONObject(jsonstring);
                result.userName = jsObj.optString("userName", "");
                // If parsing fails, the fields not yet filled keep their defaults and the error is
                // only logged.
                result.userId = jsObj.optString("userId", "");
                result.showtime = jsObj.optLong("showtime", 0);
                result.showcound = jsObj.optInt("showcound", 0);
                result.logincound = jsObj.optInt("logincound", 1);
                result.currenttime = jsObj.optLong("currenttime", 0);
                long curtime = System.currentTimeMillis();
                // Integer division in whole days: any gap of 24 hours or more resets the counters.
                // A missing showtime reads as 0, so such a record resets at once.
                if ((curtime - result.showtime) / oneday >= 1) {
                    result.userName = jsObj.optString("userName", "");
                    result.userId = jsObj.optString("userId", "");
                    result.showtime = curtime;
                    result.showcound = 0;
                    result.logincound = 0;
                    result.currenttime = curtime;
                    jsObj.put("userName", result.userName);
                    jsObj.put("userId", result.userId);
                    jsObj.put("showtime", result.showtime);
                    jsObj.put("showcound", result.showcound);
                    jsObj.put("logincound", result.logincound);
                    jsObj.put("currenttime", result.currenttime);
                    // The reset is saved only when the stored record has a non-empty userId.
                    if (!result.userId.equals("")) {
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "datauser", userId, jsObj.toString());
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }


}
