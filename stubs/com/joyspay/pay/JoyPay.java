// Stand-in for the JoyPay SDK (com.joyspay.pay, YouYu pay, not served): there is no billing here, so every
// pay answers "not paid" to the listener; the SDK then asks its own server for the order's status.
package com.joyspay.pay;

import android.app.Activity;

public class JoyPay {

    public static final int NOT_PAID = -1;

    public static void pay(Activity activity, String appno, String param, ResultListener listener) {
        if (!appno.equals(Ext.getInstance(activity).getAppno())) {
            throw new IllegalStateException("JoyPay: Ext not initialised with " + appno);
        }
        listener.result(NOT_PAID, "未支付");
    }
}
