/*
 * Small helpers: one converts dp to pixels by screen density, and one checks for an 11-digit phone
 * number that starts with 1.
 */
package cc.sylerel.publicclass.publicutils;

import android.content.Context;

public class Utils {

    public static float dpToPx(Context context, float dp) {
        // For example, 10 dp at density 2.0 gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** -1 为空, 1 为11位手机号, 0 为格式不对 */
    public static int getPhoneStatus(String phone) {
        if (phone == null || phone.trim().length() == 0) {
            return -1;
        }
        // The number is trimmed first, so padding spaces are ignored. Twelve digits, or a leading
        // digit other than 1, gives 0.
        return phone.trim().matches("^1\\d{10}$") ? 1 : 0;
    }
}
