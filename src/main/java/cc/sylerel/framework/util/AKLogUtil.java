/*
 * Sends debug, info and error messages to android.util.Log, using the fixed tag AkSDK when no tag
 * is given.
 */
package cc.sylerel.framework.util;

import android.util.Log;

/**
 * 日志工具, 包装 android.util.Log; 单参数形式使用默认TAG
 */
public class AKLogUtil {
    public static final String TAG = "AkSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null" instead of handing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
