/*
 * After a 20-second delay, asks checkOrderId to check the status of this order, passing the
 * application context and an empty string, then logs completion.
 */
package cc.sylerel.framework.util;

import android.os.SystemClock;

import cc.sylerel.framework.utils.x;

public class CheckStatusTask implements Runnable {

    public String orderId;


    public CheckStatusTask(String orderId) {
        super();

        this.orderId = orderId;
    }

    @Override
    public void run() {

        // 20 × 1000 ms blocks whichever pool thread runs the task.
        SystemClock.sleep(20 * 1000);


        // 延迟情况，调用该方法

        checkOrderId.checkOrderIdStatusForSetGamePayment(x.app(), "", orderId);

        AKLogUtil.d("CheckStatusTask", orderId + "checkOrderIdStatusForSetGamePayment executed OK");

    }


    public String getFileId() {
        return orderId;
    }

}
