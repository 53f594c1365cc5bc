/*
 * Shows a payment-success dialog built from a layout resource: a title, a positive button and an
 * optional negative button. Showing it reports PAY_SUCCESS to the game's result callback with the
 * JSON given to setSuccessJsonObj, so that setter must be called before show. Dismissing it clears
 * NativePayDialogController.sNowPayName. Button clicks go to the listener, or simply dismiss when
 * there is none.
 */
package cc.sylerel.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

/**
 * 支付成功通知: 标题, 一个或两个按钮; 显示时告诉游戏支付成功
 */
public class DkmPaySuccessDialog extends BaseDialog implements View.OnClickListener {

    public interface OnDialogOperateListener {
        void onPositiveButtonClick(Dialog dialog);

        void onNegativeButtonClick(Dialog dialog);
    }

    /**
     * Passed unchanged to the PAY_SUCCESS callback; it is null if setSuccessJsonObj was never
     * called.
     */
    private JSONObject mJsonObj = null;
    private OnDialogOperateListener mListener;
    /**
     * View ids are resolved by name once in the constructor and kept so onClick can tell the two
     * buttons apart.
     */
    private int resPositiveId, resNegativeId;

    public DkmPaySuccessDialog(Context context, String positiveText, String negativeText, String title, boolean twoButton, OnDialogOperateListener listener) {
        super(context);
        mListener = listener;
        View rootView = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkmsdk_pay_success_dialog_frame"), null);
        ((TextView) rootView.findViewById(ResourcesUtil.getViewID(context, "paysuccess_title_tv"))).setText(title);
        resPositiveId = ResourcesUtil.getViewID(context, "btn_dialog_positive");
        TextView positive = (TextView) rootView.findViewById(resPositiveId);
        positive.setOnClickListener(this);
        // An empty positiveText keeps the layout's own label, whereas the negative text is always
        // applied.
        if (!StringUtil.isEmpty(positiveText)) {
            positive.setText(positiveText);
        }
        resNegativeId = ResourcesUtil.getViewID(context, "btn_dialog_negative");
        TextView negative = (TextView) rootView.findViewById(resNegativeId);
        negative.setOnClickListener(this);
        negative.setText(negativeText);
        // GONE rather than INVISIBLE, so a one-button dialog reserves no space for the hidden
        // button.
        negative.setVisibility(twoButton ? View.VISIBLE : View.GONE);
        setContentView(rootView);
    }

    public void setSuccessJsonObj(JSONObject jsonObj) {
        mJsonObj = jsonObj;
    }

    @Override
    public void onClick(View v) {
        // With no listener any click dismisses. With a listener, the dialog stays open unless the
        // listener dismisses it.
        if (mListener == null) {
            dismiss();
        } else if (v.getId() == resPositiveId) {
            mListener.onPositiveButtonClick(this);
        } else if (v.getId() == resNegativeId) {
            mListener.onNegativeButtonClick(this);
        }
    }

    @Override
    public void show() {
        super.show();
        // Every call to show reports success, so showing the same dialog twice notifies the game
        // twice.
        AkSDK.getInstance().getResultCallback().onResult(IResultCallBack.PAY_SUCCESS, mJsonObj);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NativePayDialogController.sNowPayName = "";
    }
}
