// Stand-in for the JoyPay SDK (com.joyspay.pay, YouYu pay, not served): only the calls YouYuPay makes.
package com.joyspay.pay;

import android.content.Context;

public class Ext {

    private static Ext sInstance;
    private String appno;

    public static synchronized Ext getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Ext();
        }
        return sInstance;
    }

    public void init(String appno) {
        this.appno = appno;
    }

    public String getAppno() {
        return appno;
    }
}
