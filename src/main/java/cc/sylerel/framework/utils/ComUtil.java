/*
 * Static helpers: one reports whether a package is installed by asking the PackageManager for its
 * info, the other reads the screen height in pixels from an activity's default display.
 */
package cc.sylerel.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class ComUtil {

    public static boolean isAppInstalled(Context context, String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return false;
        }
        try {
            // An unknown package throws NameNotFoundException, which the catch turns into false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 屏幕高度(像素) */
    public static int getHpixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
