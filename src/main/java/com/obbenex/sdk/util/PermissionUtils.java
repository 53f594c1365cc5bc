/*
 * Asks ContextCompat about one runtime permission and returns true only when the answer is
 * PERMISSION_GRANTED; any other answer gives false.
 */
package com.obbenex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /** 已授权返回 true */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
