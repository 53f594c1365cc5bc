/*
 * Shows a short toast from any thread. On the main thread it shows at once; on any other thread it
 * is posted to a lazily created Handler on the main looper.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.sylerel.framework.utils.x;

/**
 * Toast 提示, 可在任意线程调用 (切到主线程显示)
 */
public class ToastUtil {
    private static Handler sHandler;

    public static void showToast(Context ctx, final String msg) {
        final Context context = ctx != null ? ctx : x.app();
        // Nothing is shown for an empty message, or for a null context when no Application has
        // been set.
        if (context == null || StringUtil.isEmpty(msg)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Comparing loopers avoids a needless post when the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            handler().post(show);
        }
    }

    private static synchronized Handler handler() {
        if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }
}
