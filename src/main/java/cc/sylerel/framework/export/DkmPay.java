/*
 * Starts an in-app payment. The static block registers the pay callback plugin once, when the
 * class is first used, so the SDK activity must already be available then. Each pay call first
 * records whether the unfinished-payment tips dialog may show. It then either resumes a payment
 * type already chosen in the tips dialog, or opens the channel selection dialog.
 */
package cc.sylerel.framework.export;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.dialog.PayTipsDialogController;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONArray;

/**
 * SDK内购对接
 */

public class DkmPay {
    static{
        AkPublicPlugin.getInstance().addPlugin(new ImplPublicPayPlugin(AkSDK.getInstance().getActivity()));
    }

    public static void pay(Activity activity, AkPayParam param, JSONArray payChannel,String payUnFinishedTipsDialogFlag) {
        AKLogUtil.i("payUnFinishedTipsDialogFlag:" + payUnFinishedTipsDialogFlag);
        // Any value other than "1", including null, sets the flag to 0.
        if ("1".equals(payUnFinishedTipsDialogFlag)) {
            PayTipsDialogController.getInstance().setShowFlag(1);
        } else {
            PayTipsDialogController.getInstance().setShowFlag(0);
        }

        NativePayDialogController controller = NativePayDialogController.getInstance();
        if (!TextUtils.isEmpty(PayTipsDialogController.sCurrPayType)) {
            controller.setPayParam(param);
            PayEvent.uploadForParam("pay_continue_pay");
            String payName = PayTipsDialogController.getInstance().getPayName();
            controller.uploadPayEvent(payName);
            controller.startPay(PayTipsDialogController.sCurrPayType, param);
            // Clearing the pending type makes the next call open the channel dialog again.
            PayTipsDialogController.sCurrPayType = "";
        } else {
            if (activity == null) {
                activity = AkSDK.getInstance().getActivity();
            }
            try {
                controller.initDialoger(activity, param, payChannel);
                controller.show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                controller.dismiss();
            }
        }
    }

}
