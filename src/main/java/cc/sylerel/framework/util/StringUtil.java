/*
 * Offers one emptiness check: null and a zero-length string count as empty, but whitespace does
 * not.
 */
package cc.sylerel.framework.util;

public class StringUtil {

    /** null 或 "" 为空 */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
