// Stands in for android.support.v4.content.ContextCompat (Android Support Library, not served here):
// only the member the SDK calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
