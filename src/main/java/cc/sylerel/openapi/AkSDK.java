/*
 * Single entry point a game calls to set up the SDK and to forward login, logout, role events,
 * payment, splash, exit and customer service to the platform and plugin layers. attachBaseContext
 * runs first from the Application, so that x.app() and crash reporting are ready. init then stores
 * the activity and result callback and registers plugins. dkmInit later initializes the platform
 * and calls the server init endpoint. The game learns whether init succeeded or failed only
 * through the stored IResultCallBack.
 */
package cc.sylerel.openapi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import cc.raltato.dkm.plugin.stacrash.tencentcrash;
import cc.sylerel.changedkm.plugin.ProxyChangeDkmPlugin;
import cc.sylerel.copydata.plugin.ProxyCopyDataPlugin;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.framework.callback.IShowLogoCallBack;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.plugin.ICrashPlugin;
import cc.sylerel.framework.plugin.IPayPlugin;
import cc.sylerel.framework.plugin.IUserPlugin;
import cc.sylerel.framework.recharge.DkmExitDialog;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AkBuriedPointTypeConstant;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.dkm.event.PluginEvent;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.aidl.AidlManager;
import com.obbenex.sdk.aidl.AidlPluginImp;

import org.json.JSONObject;

/**
 * SDK 对外入口: 初始化、登录、注销、角色上报、支付, 并把各环节分发给插件
 */
public class AkSDK {

    /** 初始化完成的广播 (InitializationAbs 监听) */
    public static final String ACTION_INITIALIZATION = "dkmsdk.action.initialization";

    /**
     * Created lazily under the class lock by getInstance; the private constructor keeps it the
     * only instance.
     */
    private static AkSDK sInstance;

    /**
     * Null until init runs. dkmInit, login and openCustomerserviceCenter all read it, and login
     * calls runOnUiThread on it directly.
     */
    private Activity mActivity;
    private IResultCallBack mResultCallBack;
    /**
     * Created in attachBaseContext; getCrashPlugin returns null before that call.
     */
    private ICrashPlugin mCrashPlugin;

    private AkSDK() {
    }

    public static synchronized AkSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AkSDK();
        }
        return sInstance;
    }

    /**
     * Application.attachBaseContext 中调用: 全局 Application、崩溃上报
     */
    public void attachBaseContext(Context base, Application application) {
        // Sets the global Application that x.app() hands to helpers when their context argument is
        // null.
        x.init(application);
        mCrashPlugin = new tencentcrash();
        mCrashPlugin.initCreash(base);
    }

    /**
     * Application.onCreate 中调用
     */
    public void applicationOnCreate(Context context, Application application) {
        AKLogUtil.d("AkSDK applicationOnCreate " + context.getPackageName());
    }

    /**
     * 游戏初始化 SDK: 保存 Activity 与结果回调, 注册插件, 开始初始化 (权限检查后进入 dkmInit)
     */
    public void init(Activity activity, IResultCallBack callBack) {
        mActivity = activity;
        mResultCallBack = callBack;
        AidlManager.getInstance().init(activity);
        // Records the time at which init began.
        AidlManager.getInstance().setmInitTime(System.currentTimeMillis());
        // Refreshes the installed plugin list before any plugin is registered.
        PluginEvent.updateCurrentPlugins();
        AkPublicPlugin.getInstance().addPlugin(AidlPluginImp.getInstance());
        AkPublicPlugin.getInstance().addPlugin(new ProxyCopyDataPlugin());
        AkPublicPlugin.getInstance().addPlugin(new ProxyChangeDkmPlugin());
        // The three addPlugin calls come first, so the registry already holds them when initstart
        // begins initialization.
        AkPublicPlugin.getInstance().initstart();
    }

    /**
     * 权限处理完后继续初始化: 平台初始化, 然后请求服务端初始化接口
     */
    public void dkmInit() {
        try {
            // Each config value defaults to an empty string when its key is missing, so initSDK
            // gets empty strings rather than null.
            DKMPlatform.getInstance().initSDK(mActivity, getGameId(), getGameKey(), getSdkPartnerid(), "",
                    getChannelId(), getGamePkg(), false);
        } catch (Exception e) {
            AKLogUtil.e("AkSDK initSDK " + e);
            // If platform init throws, the server init call is skipped and the game gets INIT_FAIL
            // with an empty JSON object.
            result(IResultCallBack.INIT_FAIL, new JSONObject());
            return;
        }
        dkmHttp.SdkInit(new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The init data is stored globally before any plugin or game callback runs, so
                // those callbacks can read it.
                AkSDKConfig.AK_INITDATA = data;
                JSONObject answer = new JSONObject();
                try {
                    // Plugins get the data wrapped as state 1 plus data, while the game callback
                    // gets the raw data.
                    answer.put("state", 1);
                    answer.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AkPublicPlugin.getInstance().initSuccessData(answer);
                AkPublicPlugin.getInstance().initChannel();
                // The broadcast is sent only when init was given an activity.
                if (mActivity != null) {
                    mActivity.sendBroadcast(new Intent(ACTION_INITIALIZATION));
                }
                AKLogUtil.d("AkSDK 初始化成功");
                result(IResultCallBack.INIT_SUCCESS, data);
            }

            @Override
            public void onFail(JSONObject result) {
                AKLogUtil.e("AkSDK 初始化失败 " + result);
                // A null result is replaced by an empty object, so the game callback never gets
                // null data.
                result(IResultCallBack.INIT_FAIL, result == null ? new JSONObject() : result);
            }

            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The result is dropped when init was called with a null callback.
     */
    private void result(int code, JSONObject data) {
        if (mResultCallBack != null) {
            mResultCallBack.onResult(code, data);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public IResultCallBack getResultCallback() {
        return mResultCallBack;
    }

    public ICrashPlugin getCrashPlugin() {
        return mCrashPlugin;
    }

    public String getGamePkg() {
        // Each of these getters reads one PlatformConfig key with an empty-string default.
        return PlatformConfig.getInstance().getData("AK_GAME_PKG", "");
    }

    public String getGameId() {
        return PlatformConfig.getInstance().getData("AK_GAMEID", "");
    }

    public String getGameKey() {
        return PlatformConfig.getInstance().getData("AK_GAMEKEY", "");
    }

    public String getSdkPartnerid() {
        return PlatformConfig.getInstance().getData("AK_PARTNERID", "");
    }

    public String getChannelId() {
        return PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "");
    }

    /**
     * 登录: 通知插件, 交给当前用户插件 (在 UI 线程: 页面的桥从 WebView 的线程调用)
     */
    public void login() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plugins are told that login is starting and are then asked to log in; only after
                // that does the current user plugin log in.
                AkPublicPlugin.getInstance().loginstart();
                AkPublicPlugin.getInstance().login();
                IUserPlugin plugin = AkUser.getInstance().getPlugin();
                // With no user plugin, only the plugin notifications above take place.
                if (plugin != null) {
                    plugin.login();
                }
            }
        });
    }

    /**
     * 注销: 交给当前用户插件
     */
    public void logout() {
        // With no user plugin, logout does nothing.
        IUserPlugin plugin = AkUser.getInstance().getPlugin();
        if (plugin != null) {
            plugin.logout();
        }
    }

    /** 创建角色 */
    public void createRole(AkRoleParam roleParam) {
        DKMPlatform.getInstance().dkmcreateRole(roleParam);
        AkPublicPlugin.getInstance().createRole(roleJson(roleParam));
    }

    /** 进入游戏 */
    public void enterGame(AkRoleParam roleParam) {
        // The role is saved in AkSDKConfig before the platform and the plugins are told about it.
        AkSDKConfig.onEnterRoleInfo = roleParam;
        DKMPlatform.getInstance().dkmenterGame(roleParam);
        AkPublicPlugin.getInstance().enterGame(roleJson(roleParam));
    }

    /** 角色升级 */
    public void roleUpLevel(AkRoleParam roleParam) {
        DKMPlatform.getInstance().dkmroleUpLevel(roleParam);
        AkPublicPlugin.getInstance().roleUpLevel(roleJson(roleParam));
    }

    /**
     * Builds the plugin-facing role JSON with lowercase keys. If a put fails, the fields added
     * before it are kept.
     */
    private static JSONObject roleJson(AkRoleParam roleParam) {
        JSONObject json = new JSONObject();
        try {
            json.put("roleid", roleParam.getRoleId());
            json.put("rolename", roleParam.getRoleName());
            json.put("rolelevel", roleParam.getRoleLevel());
            json.put("serverid", roleParam.getServerId());
            json.put("servername", roleParam.getServerName());
            json.put("rolecreatetime", roleParam.getRoleCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 支付: 交给当前支付插件 */
    public void pay(AkPayParam payParam) {
        IPayPlugin plugin = AkPay.getInstance().getPlugin();
        // The public plugins learn of a payment only after the pay plugin has received it, and not
        // at all when no pay plugin exists.
        if (plugin != null) {
            plugin.pay(payParam);
            AkPublicPlugin.getInstance().pay(payParam);
        } else {
            AKLogUtil.e("AkSDK pay: 没有支付插件");
        }
    }

    /** 闪屏: 全屏显示名为 splashName 的图片, time 毫秒后关闭并回调 */
    public void showLogo(final Activity activity, final String splashName, final int time, final IShowLogoCallBack callBack) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full-screen dialog that cannot be cancelled, so the back key cannot skip the
                // splash.
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView logo = new ImageView(activity);
                logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // An unknown splashName gives id 0, which ResourcesUtil logs; the dialog then
                // shows no image.
                logo.setImageResource(ResourcesUtil.getDrawableId(activity, splashName));
                dialog.setContentView(logo);
                dialog.setCancelable(false);
                dialog.show();
                // The timer starts after show, so the dialog closes and the callback fires on the
                // main thread about time milliseconds later. For example, 2000 gives two seconds.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.onFinished(splashName, time);
                        }
                    }
                }, time);
            }
        });
    }

    /** 退出游戏: 确定则退出并关闭应用, 取消则关闭对话框继续游戏 */
    public void exit(final Activity activity) {
        // The exit dialog loads the exit page built for the current uid.
        new DkmExitDialog(activity, "退出游戏", "继续游戏", dkmHttp.SdkExitPage(AkSDKConfig.sUid),
                new DkmExitDialog.OnDialogOperateListener() {
                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        // The steps run in order: platform exit, then finishing the activity, then
                        // killing the process so that the whole app stops.
                        DKMPlatform.getInstance().exitGame(activity);
                        activity.finish();
                        Process.killProcess(Process.myPid());
                    }
                }).show();
    }

    /** 客服中心 */
    public void openCustomerserviceCenter() {
        DKMPlatform.getInstance().openCustomerserviceCenter(mActivity);
    }

    /** 检查更新开始 */
    public void CheckUpdateStart(AkRoleParam roleParam) {
        // Each of the three tracking methods sends only its event name, with no extra fields.
        DkmUpdataEventCls.trackEvent(AkBuriedPointTypeConstant.CHECK_UPDATE_START, null);
    }

    /** 检查更新结束 */
    public void CheckUpdateFinish(AkRoleParam roleParam) {
        DkmUpdataEventCls.trackEvent(AkBuriedPointTypeConstant.CHECK_UPDATE_FINISH, null);
    }

    /** 点击进入游戏 */
    public void ClickEnterGameButton(AkRoleParam roleParam) {
        DkmUpdataEventCls.trackEvent(AkBuriedPointTypeConstant.CLICK_ENTER_GAME_BUTTON, null);
    }
}
