/*
 * Reads and writes single string values in a named SharedPreferences file through one lazily
 * created shared instance. Both methods fall back to the global Application from x.app() when the
 * context passed in is null.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import cc.sylerel.framework.utils.x;

/**
 * SharedPreferences 读写
 */
public class SharePreferencesHelper {
    private static SharePreferencesHelper sInstance;

    public static synchronized SharePreferencesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharePreferencesHelper();
        }
        return sInstance;
    }

    /** 读取, 没有该键时返回 defValue */
    public String getCommonPreferences(Context ctx, int mode, String fileName, String key, String defValue) {
        Context context = ctx != null ? ctx : x.app();
        return context.getSharedPreferences(fileName, mode).getString(key, defValue);
    }

    public void setCommonPreferences(Context ctx, int mode, String fileName, String key, String value) {
        Context context = ctx != null ? ctx : x.app();
        // commit() writes synchronously on the calling thread, so the value is stored by the time
        // this method returns.
        context.getSharedPreferences(fileName, mode).edit().putString(key, value).commit();
    }
}
