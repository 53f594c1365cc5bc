/*
 * Moves saved SDK user data into app-private storage and starts the SDK once runtime permissions
 * are settled. On start it bumps a run counter kept in shared preferences. For apps targeting API
 * 23 or higher, it either initializes the SDK at once when phone-state access is already held, or
 * requests four permissions and handles each result as it arrives. Granting storage access copies
 * an external `dkmGameSdk` folder into the private root and repoints the `AppUtil` paths. Each
 * result's permission name is added to an allowed, refused or don't-ask-again array.
 */
package cc.sylerel.copydata.plugin;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.FileUtilEx;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.util.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyCopyDataPlugin extends IPublicPlugin {
    public static String TAG = "ProxyCopyDataPlugin";
    /**
     * Resolved when the class loads, using `getDir` on the app context, which creates the private
     * `userData` directory (stored by Android as `app_userData`) if it is missing.
     */
    public static final String SDCARD_PATH = x.app().getDir("userData", Context.MODE_PRIVATE).getAbsolutePath();
    /**
     * Stays empty until `initstart` runs, and `setPath` copies whatever value it holds at that
     * moment.
     */
    public static String rootPath = "";
    public final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Static run counter starting at 1. `initstart` replaces it with the stored count plus one and
     * writes it back.
     */
    public static int current = 1;
    private SortedMap<String, String> mSignParams = new TreeMap<String, String>();
    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };
    /**
     * Static, so the `targetsdk_version` and `current` entries put here are shared by all
     * instances.
     */
    private static JSONObject permissionInfo = new JSONObject();
    private JSONArray permissioConditionArray  = new JSONArray();
    private JSONArray permissionRefuseArray  = new JSONArray();
    private JSONArray permissionDonotAskArray  = new JSONArray();
    private JSONArray permissionAllowArray  = new JSONArray();

    private Context mContext;
    @Override
    public void initstart() {
        mContext = x.app();
        AKLogUtil.d("SDCARD_PATH = " + SDCARD_PATH);
        // The trailing slash matters because `copy` appends child names to the target without a
        // separator, giving for example `<SDCARD_PATH>/dkmGameSdk/UserData/`.
        rootPath = SDCARD_PATH + "/dkmGameSdk/";
        AKLogUtil.d(TAG, "rootPath=" + rootPath);

        // Only logged; the copy below runs whether or not the directory already exists.
        boolean isExist = FileUtilEx.isExist(rootPath);
        AKLogUtil.d(TAG, "isExist=" + isExist);

        int targetSdkVersion = x.app().getApplicationInfo().targetSdkVersion;

        if (permissionInfo == null){
            permissionInfo = new JSONObject();
        }
        try {
            permissionInfo.put("targetsdk_version", targetSdkVersion);
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // An empty result means no count has been stored yet, so `current` keeps its
                // value.
                String permissionNumAsk = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), 0, "data", "permission_num_ask", "");
                if (!StringUtil.isEmpty(permissionNumAsk)) {
                    try {
                        // For example, a stored "3" gives `current = 4`, which is then stored. A
                        // parse failure leaves `current` unchanged and skips the `current` entry.
                        current = Integer.parseInt(permissionNumAsk);
                        current = current+1;
                        permissionInfo.put("current", current);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    permissionInfo.put("current", current);
                }
                // Written even when parsing failed, so the next run starts from the current value.
                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "permission_num_ask", "" + current);
            }
        }catch (Exception  e) {
            e.printStackTrace();
        }
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            // When phone-state access is already granted, no permissions are requested, so the
            // copy, `setPath` and the user-list refresh do not run here.
            if (PermissionUtils.checkPermission(x.app(), Manifest.permission.READ_PHONE_STATE)) {
                AkSDK.getInstance().dkmInit();
            }else{
                RxPermissions rxPermissions = new RxPermissions(AkSDK.getInstance().getActivity());
                // `requestEach` emits one `Permission` per requested name, so this consumer runs
                // once for each of the four permissions.
                rxPermissions.requestEach(permissions).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(@NonNull Permission permission) throws Exception {
                        if (permission.granted) {
                            switch (permission.name) {
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    // Copies `<external storage>/Android/data/dkmGameSdk/` into
                                    // `rootPath`. `setPath` runs only when every entry copied and
                                    // the source existed, meaning `copy` returned 0.
                                    int moveFinishFlag = copy(Environment.getExternalStorageDirectory()
                                            .getAbsolutePath() + "/Android/data/dkmGameSdk/", rootPath);
                                    if (moveFinishFlag != -1) {
                                        setPath();
                                    }
                                    // Reloads the user list from `AppUtil` even when the copy
                                    // failed.
                                    DKMPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(mContext));
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    AkSDK.getInstance().dkmInit();
                                    break;
                            }

                            try {
                                // Collects permission names for the allowed category.
                                permissionAllowArray.put(permission.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 权限被拒绝，但仍可再次询问

                            switch (permission.name) {
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    // The paths still move to `rootPath` even though nothing was
                                    // copied.
                                    setPath();
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    AkSDK.getInstance().dkmInit();
                                    break;

                            }
                            // Maps the permission to a display label for the toast.
                            // `WRITE_EXTERNAL_STORAGE` gets no case, so its label stays empty.
                            String name="";
                            switch (permission.name) {
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    name="读写外部存储";
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    name="读取电话状态";
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    name="获取位置";
                                    break;
                            }
                            // A short warning toast naming the refused permission.
                            Toast.makeText(mContext, "请问小主是否忍心关闭游戏" + name + "权限？可能会引起账号数据丢失，游戏登录异常等问题，请主三思！", Toast.LENGTH_SHORT).show();
                            try {
                                permissionRefuseArray.put(permission.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 权限被拒绝，并且用户选不再询问

                            switch (permission.name) {
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    // Same path switch as a plain refusal, so the SDK setup does
                                    // not depend on which kind of denial occurred.
                                    setPath();
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    AkSDK.getInstance().dkmInit();
                                    break;

                            }

                            String name="";
                            switch (permission.name) {
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    name="读写外部存储";
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    name="读取电话状态";
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                    name="获取位置";
                                    break;
                            }
                            // This toast points the user to the system settings, since the app can
                            // no longer ask.
                            Toast.makeText(mContext, "提示小主！系统自动关闭了本游戏相关的手机"+name+"权限 ！为了您能够得到完整的游戏功能和更好的游戏体验，避免游戏账号数据丢失，请打开以下相关权限喔~通用打开办法：设置-应用-权限管理", Toast.LENGTH_SHORT).show();

                            try {
                                permissionDonotAskArray.put(permission.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }else{
            AkSDK.getInstance().dkmInit();
        }
    }

    /**
     * Login results are not used by this plugin.
     */
    @Override
    public void loginSuccess(JSONObject jsonObject) {

    }

    /**
     * Copies a directory tree recursively. It returns -1 if the source is missing or cannot be
     * listed, or if any nested file or directory fails; otherwise it returns 0. Copying continues
     * past failures, so a -1 can still leave a partial copy. Both paths must end in "/".
     */
    public static int copy(String fromFile, String toFile) {
        File[] currentFiles;
        File root = new File(fromFile);
        //如果源目录不存在则 return出去
        if (!root.exists()) {
            return -1;
        }
        //如果存在则获取当前目录下的全部文件 填充数组
        currentFiles = root.listFiles();

        //目标目录
        File targetDir = new File(toFile);
        //创建目录
        if (!targetDir.exists()) {
            // The `mkdirs` result is not checked, and the target is created before the
            // unreadable-source check.
            targetDir.mkdirs();
        }
        //源目录无法读取
        if (currentFiles == null) {
            return -1;
        }
        //任一文件拷贝失败则返回-1
        int result = 0;
        //遍历要复制该目录下的全部文件
        for (int i = 0; i < currentFiles.length; i++) {
            if (currentFiles[i].isDirectory())//如果当前项为子目录 进行递归
            {
                // For example, a subdirectory `UserData` under the source recurses into `toFile +
                // "UserData/"`.
                if (copy(currentFiles[i].getPath() + "/", toFile + currentFiles[i].getName() + "/") == -1) result = -1;
            } else//如果当前项为文件则进行文件拷贝
            {
                if (CopySdcardFile(currentFiles[i].getPath(), toFile + currentFiles[i].getName()) == -1) result = -1;
            }
        }
        return result;
    }

    /**
     * Streams one file in 1 KB chunks. Because `FileOutputStream` truncates, an existing target is
     * overwritten. Any exception, such as a missing source or an unwritable target, returns -1.
     */
    public static int CopySdcardFile(String fromFile, String toFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int count;
            // `read` returns -1 at end of file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
            return 0;

        } catch (Exception ex) {
            return -1;
        } finally {
            // Closing a stream that is already closed has no effect, so these calls are harmless
            // after a successful copy.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets `ROOT_PATH` to `rootPath` and builds the other three paths by appending to it. Calling
     * this before `initstart` has set `rootPath` would make every path relative to an empty root.
     */
    public static void setPath() {
        AppUtil.ROOT_PATH = rootPath;
        AppUtil.USER_DATA_PATH = AppUtil.ROOT_PATH + "/UserData/";
        AppUtil.CONFIG_PATH = AppUtil.ROOT_PATH + "/Config/";
        AppUtil.DOWNLOAD_PATH = AppUtil.ROOT_PATH + "/dkmGameSdk/downs/";
    }

}
