/*
 * Shows a payment-failure notice that the back key cannot close. Showing it reports PAY_FAIL with
 * the stored JSON to the SDK result callback and uploads a close event. Dismissing it clears the
 * native pay controller's current pay name and stored order id.
 */
package cc.sylerel.framework.dialog;

import android.content.Context;
import android.view.View;

import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

public class PayFailDialog extends BaseDialog {

    private JSONObject mJsonObj = null;

    public PayFailDialog(Context context) {
        super(context);
        View rootView = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_fail"), null);
        rootView.findViewById(ResourcesUtil.getViewID(context, "rl_recharge_center_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(rootView);
    }

    /**
     * Call this before show(), which passes the object to the result callback; without it, null is
     * passed.
     */
    public void setFailJsonObj(JSONObject jsonObj) {
        mJsonObj = jsonObj;
    }

    @Override
    public void show() {
        super.show();
        AkSDK.getInstance().getResultCallback().onResult(IResultCallBack.PAY_FAIL, mJsonObj);
        PayEvent.uploadForParam("pay_close_by_no_success");
    }

    @Override
    public void onBackPressed() {
        //不能返回
    }

    @Override
    public void dismiss() {
        // Resetting pay state inside dismiss means both the sure button and any other dismiss path
        // clear it.
        super.dismiss();
        NativePayDialogController.sNowPayName = "";
        NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
    }
}
