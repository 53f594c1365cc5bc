/*
 * Stores local accounts as one JSON file per account under USER_DATA_PATH and keeps the current
 * account in a static field. saveDatatoFile() writes a file and makes that account current.
 * getUserData() returns the current account, or loads every file and takes the newest when none is
 * set. The file name comes from uid, or from the user name when uid is empty, so saving the same
 * key again overwrites the same file.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import cc.sylerel.framework.utils.x;

/**
 * 本地帐号: 每个帐号一个文件, 存在 USER_DATA_PATH 下 (内容为 UserData.toJson())
 * 路径默认在应用私有目录 getDir("userData")/dkmGameSdk/, ProxyCopyDataPlugin.setPath() 可改
 */
public class AppUtil {
    /**
     * Computed once at class load, and the three paths below are built from it at that point, so a
     * later change to ROOT_PATH does not move them.
     */
    public static String ROOT_PATH = defaultRoot();
    public static String USER_DATA_PATH = ROOT_PATH + "/UserData/";
    public static String CONFIG_PATH = ROOT_PATH + "/Config/";
    public static String DOWNLOAD_PATH = ROOT_PATH + "/dkmGameSdk/downs/";

    /** 最近保存(或最近一次登录)的帐号 */
    private static UserData sUserData;

    private static String defaultRoot() {
        if (x.app() == null) {
            return "";
        }
        return x.app().getDir("userData", Context.MODE_PRIVATE).getAbsolutePath() + "/dkmGameSdk/";
    }

    private static File fileOf(UserData data) throws Exception {
        // With uid "" and user name "a b" the key is "a b", which URL-encodes to the file name
        // "a+b".
        String key = !StringUtil.isEmpty(data.getUid()) ? data.getUid() : data.getUserName();
        return new File(USER_DATA_PATH, URLEncoder.encode(String.valueOf(key), "UTF-8"));
    }

    /** 所有本地帐号, 最近登录的在前; 目录不存在时返回空列表 */
    public static ArrayList<UserData> getAllUserData(Context context) {
        ArrayList<UserData> list = new ArrayList<UserData>();
        File[] files = new File(USER_DATA_PATH).listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            // Subdirectories are skipped, and a file that cannot be read or parsed is logged and
            // left out instead of failing the whole list.
            if (!f.isFile()) continue;
            try {
                FileInputStream in = new FileInputStream(f);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                try {
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                } finally {
                    in.close();
                }
                list.add(UserData.fromJson(bytes.toString("UTF-8")));
            } catch (Exception e) {
                AKLogUtil.e("AppUtil read " + f + ": " + e);
            }
        }
        Collections.sort(list, new Comparator<UserData>() {
            @Override
            public int compare(UserData a, UserData b) {
                // The arguments are swapped to sort newest first: times 200 and 100 give 200
                // before 100.
                return Long.compare(time(b), time(a));
            }
        });
        return list;
    }

    private static long time(UserData d) {
        try {
            // A time that is null or not a number counts as 0, so such accounts sort last.
            return Long.parseLong(d.getTime());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveDatatoFile(UserData data) {
        try {
            new File(USER_DATA_PATH).mkdirs();
            FileOutputStream out = new FileOutputStream(fileOf(data));
            try {
                out.write(data.toJson().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Set only after the write succeeds, so a failed save leaves the current account
            // unchanged.
            sUserData = data;
        } catch (Exception e) {
            AKLogUtil.e("AppUtil save: " + e);
        }
    }

    public static void deleteDataFile(UserData data) {
        try {
            fileOf(data).delete();
        } catch (Exception e) {
            AKLogUtil.e("AppUtil delete: " + e);
        }
        // Cleared only when the user names match; a null name on the deleted account compares as
        // the text "null".
        if (sUserData != null && data != null && String.valueOf(data.getUserName()).equals(sUserData.getUserName())) {
            sUserData = null;
        }
    }

    /** 当前帐号: 最近保存的, 否则最近登录的本地帐号 */
    public static UserData getUserData() {
        if (sUserData == null) {
            // While no account is current, each call reads and parses every account file again,
            // for example when the directory is empty.
            ArrayList<UserData> all = getAllUserData(x.app());
            if (!all.isEmpty()) {
                sUserData = all.get(0);
            }
        }
        return sUserData;
    }
}
