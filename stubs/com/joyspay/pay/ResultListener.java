// Stand-in for the JoyPay SDK (com.joyspay.pay, YouYu pay, not served): the pay result listener YouYuPay implements.
package com.joyspay.pay;

public interface ResultListener {
    void result(int code, String message);
}
