// Stands in for android.support.v4.app.NotificationManagerCompat (Android Support Library, not served here):
// only from and areNotificationsEnabled.
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationManagerCompat {

    private final NotificationManager mManager;

    private NotificationManagerCompat(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        // True below API 24 here; library checks app ops from API 19.
        return Build.VERSION.SDK_INT < 24 || mManager.areNotificationsEnabled();
    }
}
