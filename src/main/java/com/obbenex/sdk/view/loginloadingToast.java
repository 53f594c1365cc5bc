/*
 * Shows a top-anchored dialog saying the named account is logging in, with a switch-account
 * button, and closes it after a short timer. Show builds the dialog, whose constructor also wires
 * the button through initListener, and then starts the timer. The static fields mDialog,
 * btn_dkm_swtich_account, sTimer and blogout carry state between Show, the click handler and the
 * timer task. If the timer finishes first, the caller's callback gets a status-0 result. If the
 * button is pressed first, blogout suppresses that callback, the platform logs out and
 * DkmDialogManager.show is called with 10.
 */
package com.obbenex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmBaseDialog;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;

import java.util.Timer;
import java.util.TimerTask;

public class loginloadingToast {
    private static Button btn_dkm_swtich_account;
    private static loginloadingDialog mDialog;
    /**
     * Set when switch account is tapped; the timer reads it to skip the success callback.
     */
    private static boolean blogout = false;

    private static Timer sTimer = null;

    public static void Show(Context context, String username, final DkmCallBack<DkmBaseResult> callback) {
        DkmUpdataEventCls.trackEvent("switch_account_show", null);
        blogout = false;
        // The show event has already been tracked by this point, even when a null or empty
        // username returns without showing anything.
        if (username == null || username.equals(""))
            return;
        // The earlier countdown and dialog are dropped first, so only one dialog and one timer are
        // live at a time.
        if (sTimer != null) {
            sTimer.cancel();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new loginloadingDialog((Activity) context, username,
                ResourcesUtil.getStyleId(context, "popupDialogBlack"));
        mDialog.show();
        beginTimeTask((Activity) context,btn_dkm_swtich_account, callback);
    }

    /**
     * Binds the click handler to the static button, so it must run after the dialog constructor
     * has assigned btn_dkm_swtich_account. On click it sets blogout and logs out through
     * DKMPlatform. In the logout callback it dismisses the dialog, clears the statics and then
     * calls DkmDialogManager.show.
     */
    private static void initListener(final Context context ) {
        btn_dkm_swtich_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DkmUpdataEventCls.trackEvent("switch_account_click", null);
                blogout = true;
                DKMPlatform.getInstance().logout(AkSDK.getInstance().getActivity(), new DkmCallBack<DkmBaseResult>() {
                    @Override
                    public void onCallback(DkmBaseResult result) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                            btn_dkm_swtich_account = null;
                        }

                        DkmDialogManager.show(context, 10
                        );
                    }
                });
            }
        });
    }

    private static void beginTimeTask(final Activity activity, Button switchAccountButton, final DkmCallBack<DkmBaseResult> callback) {
        sTimer = new Timer();
        TimerTask task = new TimerTask() {
            // Starts at 1. The tick at 1 s brings it to 0 and the tick at 2 s brings it to -1, so
            // the dialog closes about two seconds after it is shown.
            int timeValue = 1;

            public void run() {
                timeValue--;
                // Timer tasks run on the timer's own thread, so the callback and the dismiss are
                // posted to the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (timeValue < 0) {
                            // The timer is cancelled before the callback so no further ticks are
                            // scheduled.
                            if (sTimer != null ) {
                                sTimer.cancel();
                                sTimer = null;
                            }

                            if (callback != null && !blogout ) {
                                callback.onCallback(new DkmBaseResult(0,
                                        ""));
                            }
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                                btn_dkm_swtich_account = null;
                            }

                        }
                    }
                });
            }
        };
        sTimer.schedule(task, 1000, 1000);
    }


    static class loginloadingDialog extends DkmBaseDialog {
        public loginloadingDialog(Context context) {
            super(context);
        }

        public loginloadingDialog(Context context, String username, int theme) {
            super(context, theme);

            // The string resource is formatted with the username, and userindex marks where the
            // name sits so that only the name is coloured.
            final String content = context.getString(ResourcesUtil.getStringId(context, "dkm_account_login_loading"), username);
            int userindex = content.indexOf(username);

            SpannableString spannableStringName = new SpannableString(content);

            View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkmsdk_toast_account_loginloading"), null);
            TextView view_name = (TextView) view.findViewById(ResourcesUtil.getViewID(context, "txt_tip"));
            btn_dkm_swtich_account = (Button) view.findViewById(ResourcesUtil.getViewID(context, "btn_dkm_swtich_account"));
            String noMarked = PlatformConfig.getInstance().

                    getData("AK_NOMARKED", "");

            // Both branches apply the same red span to the username. For example, a name of length
            // 3 found at index 5 colours characters 5 to 7.
            switch (noMarked){
                case "jimi":

                    spannableStringName.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourcesUtil.getColorId(context, "dkm_red"))), userindex, username.length() + userindex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;
                case "":
                case "0":
                default:

                    spannableStringName.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourcesUtil.getColorId(context, "dkm_red"))), userindex, username.length() + userindex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;
            }



            // This runs after btn_dkm_swtich_account has been found in the inflated view, so the
            // listener attaches to this dialog's button.
            initListener(context);
            view_name.setText(spannableStringName);
            setContentView(view);
            Window window = getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            int hpi = ComUtil.getHpixels(AkSDK.getInstance().getActivity());
            // The vertical offset is a quarter of the value from ComUtil.getHpixels, using integer
            // division; for example, 1920 gives 480.
            localLayoutParams.y = hpi/4*1;
            window.setAttributes(localLayoutParams);
        }
    }
}
