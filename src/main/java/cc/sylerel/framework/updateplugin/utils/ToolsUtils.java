/*
 * Static helpers for the update flow: hashing, naming and verifying the APK, reading network
 * state, building the install intent, toasts and browser launches, file-size lookup over HTTP,
 * reflective styleable lookup, size formatting and choosing the download folder. getApkName and
 * the spDownloadUtils keys both rest on md5 of the URL, and checkMD5 rests on encrytionToMD5, so
 * the lowercase hex form these produce matters to callers. UI work is posted to the main looper,
 * while getFileSize runs its request on the ThreadPoolManager pool.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import cc.sylerel.framework.updateplugin.core.ThreadPoolManager;
import cc.sylerel.framework.updateplugin.network.NetworkCallback;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.utils.x;

import com.obbenex.sdk.util.PermissionUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class ToolsUtils implements Serializable {


    /**
     * Return values of getNetWorkState; NETWORK_OTHER means a network is active but neither the
     * Wi-Fi nor the mobile entry reports connected.
     */
    public static final int NETWORK_CLOSE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_DATA = 2;
    public static final int NETWORK_OTHER = 3;
    private static final long serialVersionUID = 1L;

    public interface Callback {
        void doSomething();
    }

    /**
     * Closes each stream in turn and skips nulls; an IOException on one is printed and the rest
     * are still closed.
     */
    public static void closeStream(Closeable... cs) {
        for (Closeable c : cs) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the callback on the main thread after at least time milliseconds, so it can be called
     * from any thread.
     */
    public static void runOnUIThreadDelay(long time, final Callback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.doSomething();
            }
        }, time);
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string for null or empty input.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 becomes "ff"
                // rather than "ffffffff".
                String temp = Integer.toHexString(b & 0xff);
                // Pads single-digit bytes: 0x0A gives "a" from toHexString and is stored as "0a",
                // keeping the result at 32 characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 传入文档地址，返回MD5
     */
    public static String encrytionToMD5(String path) {
        // Streams the file through MD5 in 1 MiB chunks, so a large APK is never loaded whole, and
        // yields the same lowercase 32-character hex form as md5. Any failure, such as a missing
        // file, returns an empty string.
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.reset();
            fis = new FileInputStream(path);
            byte[] buf = new byte[1024 * 1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            byte[] datas = md.digest();
            StringBuilder sb = new StringBuilder();
            int temp;
            String s;
            for (int i = 0; i < datas.length; i++) {
                temp = datas[i] & 0xff;
                s = Integer.toHexString(temp);
                if (s.length() < 2) {
                    sb.append("0");
                }
                sb.append(s);
            }
            fis.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(fis);
        }
        return "";
    }


    /**
     * Reports 0 when no network is active; otherwise Wi-Fi is checked before mobile, so with both
     * connected the result is 1.
     */
    public static int getNetWorkState() {
        int state = NETWORK_CLOSE;
        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo nifs = cm.getActiveNetworkInfo(); // 获取网络连接状态
        if (nifs != null) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                state = NETWORK_WIFI;
            } else {
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobile != null && mobile.isConnected()) {
                    state = NETWORK_DATA;
                } else {
                    state = NETWORK_OTHER;
                }
            }
        }

        return state;
    }


    /**
     * Names the file md5(url) plus ".apk"; the fallback below runs only when md5 gives an empty
     * string.
     */
    public static String getApkName(String url) {
        //url链接的md5+".apk"
        String name = md5(url);
        if (!TextUtils.isEmpty(name)) {
            name = name + ".apk";
        } else {
            //截取
            int index = url.lastIndexOf("/");
            name = url.substring(index + 1);
            try {
                String s = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                name = URLDecoder.decode(name, "utf-8");
                StringBuilder sb = new StringBuilder();

                // Keeps only ASCII letters and digits after URL-decoding. The dot is dropped too,
                // so "my%20app-1.apk" becomes "myapp1apk" and then "myapp1apk.apk".
                for (char c : name.toCharArray()) {
                    if (s.contains(c + "")) {
                        sb.append(c + "");
                    }
                }

                name = sb.toString();
                if (!name.endsWith(".apk")) {
                    name = name + ".apk";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return name;
    }

    /**
     * Compares case-sensitively against a lowercase hex digest, so apkMd5 must be lowercase; a
     * file that cannot be read hashes to an empty string and fails against any real digest.
     */
    public static boolean checkMD5(String apkMd5, File checkFile) {
        String md5 = encrytionToMD5(checkFile.getAbsolutePath());
        return apkMd5.equals(md5);
    }


    /**
     * 存储配置
     */
    public static void setSharePreContent(final Context context,
                                          final String key, final String value) {

        // Uses the "updateConfig" file, separate from the "downloadInfo" file that spDownloadUtils
        // writes; apply updates memory at once and writes to disk in the background.
        SharedPreferences updateConfig = context.getSharedPreferences("updateConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = updateConfig.edit();
        edit.putString(key, value);
        edit.apply();
    }



    /**
     * 获取之前的配置信息
     */
    public static String getSharePreValue(final Context context, final String key) {
        SharedPreferences updateConfig = context.getSharedPreferences("updateConfig", Context.MODE_PRIVATE);
        return updateConfig.getString(key, "");

    }

    /**
     * 安装程序
     */
    public static void installPackage(File file) {
        Intent intent = getInstallIntent(file);
        x.app().startActivity(intent);
    }

    public static Intent getInstallIntent(File file) {
        AKLogUtil.i("SDK_INT -> " + (Build.VERSION.SDK_INT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity launch from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri apkUri;
        // From API 24, file URIs cannot be shared with other apps, so a FileProvider URI under
        // authority "<package>.fileprovider" is used and read/write access is granted. If the
        // provider is missing or the file lies outside its paths, getUriForFile throws and the
        // plain file URI is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String packageName = AppInfo.getAppPackage();
                apkUri = FileProvider.getUriForFile(x.app(), packageName + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                apkUri = Uri.fromFile(file);
            }
        } else {
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        return intent;
    }

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 吐司
     */
    public static void showToast(final String msg, final int time) {
        // Posted to the main looper because a Toast needs a thread with a Looper; this makes
        // showToast callable from worker threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(x.app(), msg, time).show();
            }
        });
    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 打开浏览器
     */
    public static void openBrower(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.app().startActivity(intent);
    }


    /**
     * Runs a GET on the pool and reports the Content-Length to the callback on the main thread. A
     * non-200 status, a timeout (5 s each for connect and read) or any error reports -1, and a
     * server that sends no length also yields -1.
     */
    public static void getFileSize(final String sUrl, final NetworkCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            // Kept as a field so the inner posted Runnable can read the value set inside try,
            // which a reassigned local could not.
            private int len = -1;

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(sUrl);
                    // 通过调用URL的openConnection()方法来获取URLConnection对象
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    // Any status but 200 goes to the catch below, so the failure path sends -1
                    // once.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取文件的大小
                        len = conn.getContentLength();
                    } else {
                        // 显示获取失败
                        throw new Exception();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.getFileSize(len);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.getFileSize(-1);
                            }
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });

    }

    public static int getStyleableId(String name) {
        int id = 0;
        try {
            // Looks up a static field of the app's R$styleable class by name, which assumes R
            // lives under the runtime package name; returns 0 if the class or field is missing.
            id = (int) Class.forName(x.app().getPackageName() + ".R$styleable").getDeclaredField(name).get(null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return id;
    }

    public static int[] getStyleableIntArray(String name) {
        try {
            return (int[]) Class.forName(x.app().getPackageName() + ".R$styleable").getDeclaredField(name).get(null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Null signals that the class or field could not be read.
        return null;
    }


    /**
     * 转换文件大小
     */
    public static String FormetFileSize(long fileS) {
        // Formats with two decimals in binary units: 1536 gives 1536/1024 = 1.5, shown as "1.50
        // KB"; 0 returns "0B" without a space.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";
        if (fileS == 0) {
            return wrongSize;
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + " B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + " KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + " MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + " GB";
        }
        return fileSizeString;
    }
    /**
     * 获取下载基本目录
     */
    public static File getDownloadBaseDir(String baseDir) {
        // Prefers the app's external cache dir. If that is unavailable, it uses a fixed folder on
        // external storage when write permission is granted, or else AppUtil.DOWNLOAD_PATH.
        File baseDownloadPath = null;
        File cacheDir = x.app().getExternalCacheDir();


        if (cacheDir != null) {
            baseDownloadPath = cacheDir;
        } else {
            //自己定义了一个地址
            if (PermissionUtils.checkPermission(x.app(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                baseDownloadPath = new File(Environment.getExternalStorageDirectory(), "Android/data/dkmGameSdk/");
            } else {
                baseDownloadPath = new File(AppUtil.DOWNLOAD_PATH);
            }
        }
        String absolutePath = baseDownloadPath.getAbsolutePath();
        // baseDir is appended as a subfolder, created with any missing parents.
        baseDownloadPath = new File(absolutePath, baseDir);
        if (!baseDownloadPath.exists()) {
            baseDownloadPath.mkdirs();
        }
        return baseDownloadPath;
    }

}
