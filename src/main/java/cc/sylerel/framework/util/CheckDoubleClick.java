/*
 * Process-wide click throttle based on elapsedRealtime.
 */
package cc.sylerel.framework.util;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class CheckDoubleClick {
    private static final long INTERVAL = 500;
    /**
     * -1 marks that no click has happened yet, so the first click is always accepted.
     */
    private static long sLastClickTime = -1;

    /** 距上一次点击不足 INTERVAL 毫秒时返回 true (忽略这次点击) */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime >= 0 && now - sLastClickTime < INTERVAL) {
            return true;
        }
        // Only accepted clicks reset the timer. Steady taps every 300 ms therefore let every other
        // tap through.
        sLastClickTime = now;
        return false;
    }
}
