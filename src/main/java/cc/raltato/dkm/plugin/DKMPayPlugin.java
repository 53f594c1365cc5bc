/*
 * Implements the pay plugin in two steps. dkmHttp first creates an order on the server. On
 * success, the returned order id is stored in the payment parameters and DkmPay opens the payment
 * UI with the server's channel list. On failure, the game's result callback gets PAY_FAIL with the
 * server result, or an empty object when that is null.
 */
package cc.raltato.dkm.plugin;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.framework.export.DkmPay;
import cc.sylerel.framework.plugin.IPayPlugin;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONObject;

/**
 * 默认支付插件: 向服务端下单, 再用下发的支付渠道打开支付对话框
 */
public class DKMPayPlugin implements IPayPlugin {

    public DKMPayPlugin() {
    }

    @Override
    public void pay(final AkPayParam param) {
        dkmHttp.SdkCreateOrder(param, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The order id goes into the same param object that DkmPay.pay receives next; a
                // missing order_id becomes "".
                param.setOrderID(data.optString("order_id", ""));
                // pay_tips_flag defaults to "0" when absent, while a missing pay_channel arrives
                // as null.
                DkmPay.pay(AkSDK.getInstance().getActivity(), param, data.optJSONArray("pay_channel"), data.optString("pay_tips_flag", "0"));
            }

            @Override
            public void onFail(JSONObject result) {
                // 下单失败, 告诉游戏支付失败
                AkSDK.getInstance().getResultCallback().onResult(IResultCallBack.PAY_FAIL, result == null ? new JSONObject() : result);
            }

            @Override
            public void onMessage(String msg) {
                // Server messages become a toast on the SDK's current activity.
                ToastUtil.showToast(AkSDK.getInstance().getActivity(), msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
