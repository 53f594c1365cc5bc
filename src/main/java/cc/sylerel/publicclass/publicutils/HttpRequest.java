/*
 * Classifies the active network connection as none, WIFI, mobile or other, using
 * ConnectivityManager.
 */
package cc.sylerel.publicclass.publicutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpRequest {

    /** 0 没有网络, 1 WIFI, 2 移动网络, 3 其他 */
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not yet connected all count
        // as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        // Any other connected type, such as ethernet, gives 3.
        return 3;
    }
}
