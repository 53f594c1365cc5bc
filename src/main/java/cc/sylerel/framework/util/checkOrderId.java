/*
 * Asks the server whether an order is paid, then reports the outcome to the public plugin as a
 * JSON object that holds only orderNo. addOrderId records one pending order in a static field, and
 * checkState queries that order. An unpaid or failed answer is reported as PayFail and queued for
 * a later recheck through CheckStatusTaskManager. The delayed recheck reports only PaySuccess and
 * stays silent while the order is still unpaid.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;

import org.json.JSONObject;

/**
 * 订单状态查询: 已支付交给插件 PaySuccess, 未支付交给插件 PayFail 并排队延迟再查
 */
public class checkOrderId {

    /**
     * Only the latest order is kept: a second addOrderId overwrites the first. If checkState runs
     * before any addOrderId, the empty default is queried.
     */
    private static String sOrderId = "";

    /** 记下要查询的订单 */
    public static void addOrderId(Context context, String orderId, AkPayParam payParam) {
        AKLogUtil.d("checkOrderId addOrderId " + orderId);
        // Only the order id is kept; the context and payParam are not stored.
        sOrderId = orderId;
    }

    /** 查询当前订单 */
    public static void checkState() {
        // Copied to a local final so the callback reports the order that was queried, even if
        // addOrderId changes the field while the request runs.
        final String orderId = sOrderId;
        dkmHttp.SdkCheckOrder(orderId, new Callback() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    AkPublicPlugin.getInstance().PaySuccess(order(orderId));
                } else {
                    AkPublicPlugin.getInstance().PayFail(order(orderId));
                    // checkOrderIdStatusForSetGamePayment queues nothing, so this is the only
                    // place in this class that schedules a recheck.
                    CheckStatusTaskManager.getInstance().addCheckStatusTask(new CheckStatusTask(orderId));
                }
            }
        });
    }

    /** 延迟再查: 到账了就交给插件 PaySuccess */
    public static void checkOrderIdStatusForSetGamePayment(Context context, String type, final String orderId) {
        dkmHttp.SdkCheckOrder(orderId, new Callback() {
            @Override
            public void onResult(boolean paid) {
                AKLogUtil.d("checkOrderId delayed " + orderId + " paid: " + paid);
                if (paid) {
                    AkPublicPlugin.getInstance().PaySuccess(order(orderId));
                }
            }
        });
    }

    private static JSONObject order(String orderId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("orderNo", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** 订单状态应答: data.status 为1表示已支付 */
    private abstract static class Callback implements dkmHttp.HttpCallback {
        public abstract void onResult(boolean paid);

        @Override
        public void onSuccess(JSONObject data) {
            onResult(data.optInt("status", 0) == 1);
        }

        @Override
        public void onFail(JSONObject result) {
            onResult(false);
        }

        @Override
        public void onMessage(String msg) {
        }

        @Override
        public void onComplete() {
        }
    }
}
