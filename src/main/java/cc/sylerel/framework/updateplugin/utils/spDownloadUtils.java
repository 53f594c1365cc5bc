/*
 * Persists per-URL download bookkeeping in the "downloadInfo" preferences: the breakpoint file
 * path, a completion flag and an MD5 value. Each sits under a key built from md5 of the APK URL
 * plus a suffix. Reads return defaults when nothing was stored (empty string, false, 0), and every
 * write uses apply, so the value is visible at once but reaches disk later. getIntValue and
 * setIntValue use the key as given, without URL hashing.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.utils.x;

public class spDownloadUtils {
    public static int getIntValue(String key) {
        SharedPreferences sp = getSharePreferences();
        return sp.getInt(key, 0);
    }

    public static void setIntValue(String key, int value) {
        SharedPreferences sp = getSharePreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static String getBreakpointFile(String apkUrl) {
        String key = getKey(apkUrl, "breakpointFile");
        return getSharePreferences().getString(key, "");

    }


    /**
     * 设置断点文件名
     */
    public static void setBreakpointFile(String apkUrl, String absolutePath) {
        String key = getKey(apkUrl, "breakpointFile");
        SharedPreferences sp = getSharePreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, absolutePath);
        edit.apply();
    }

    public static void setCompleteMarker(String apkUrl, boolean flag) {
        String key = getKey(apkUrl, "complete");
        SharedPreferences sp = getSharePreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, flag);
        edit.apply();
    }

    public static boolean getCompleteMarker(String apkUrl) {
        String key = getKey(apkUrl, "complete");
        return getSharePreferences().getBoolean(key, false);
    }

    /**
     * The DownloadEntity overloads read or write the same key as the URL ones, taken from that
     * entity's getApkUrl().
     */
    public static String getMd5Marker(DownloadEntity downloadEntity){
        String key = getKey(downloadEntity.getApkUrl(), "md5");
        return getSharePreferences().getString(key, "");
    }
    public static String getMd5Marker(String apkUrl){
        String key = getKey(apkUrl, "md5");
        return getSharePreferences().getString(key, "");
    }
    public static void setMd5Marker(String apkUrl, String md5Value) {
        String key = getKey(apkUrl, "md5");
        SharedPreferences sp = getSharePreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, md5Value);
        edit.apply();
    }

    public static void setMd5Marker(DownloadEntity downloadEntity) {
        String key = getKey(downloadEntity.getApkUrl(), "md5");
        // Hashes the finished target file now; if it cannot be read, encrytionToMD5 gives an empty
        // string and that is stored.
        String md5 = ToolsUtils.encrytionToMD5(downloadEntity.getTargetApkFile().getAbsolutePath());
        SharedPreferences sp = getSharePreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, md5);
        edit.apply();
    }

    /**
     * Example: a URL whose md5 is the 32 hex characters h gives h + "complete" for the completion
     * flag; an empty URL hashes to "", so the key is the suffix alone.
     */
    private static String getKey(String apkUrl, String mark) {
        String md5 = ToolsUtils.md5(apkUrl);
        return new StringBuilder().append(md5).append(mark).toString();
    }

    private static SharedPreferences getSharePreferences() {
        return x.app().getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
    }
}
