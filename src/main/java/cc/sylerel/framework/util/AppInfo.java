/*
 * Reports host app facts through x.app(): the app label, the package name, and whether the device
 * runs API 16 or higher. Each call queries again; nothing is cached.
 */
package cc.sylerel.framework.util;

import android.os.Build;

import cc.sylerel.framework.utils.x;

/**
 * 宿主应用信息
 */
public class AppInfo {

    /** Android 4.1 (API 16) 及以上 */
    public static boolean SupportAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String getAppName() {
        return x.app().getApplicationInfo().loadLabel(x.app().getPackageManager()).toString();
    }

    public static String getAppPackage() {
        return x.app().getPackageName();
    }
}
