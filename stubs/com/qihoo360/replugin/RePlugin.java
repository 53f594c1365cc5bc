// Stands in for RePlugin's com.qihoo360.replugin.RePlugin (replugin-host-lib, not served).
// Keeps in memory the installed plugins (name and version, read from the file name
// "<name>_<version>_<md5>.apk" the downloader gives them) and the binders registered with it.
// Plugin APKs are not loaded: activities are started when the host has the class, binders are the
// ones registered here. Only the members the host calls, plus registerPluginBinder/getGlobalBinder
// so that a test can stand in for a plugin.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RePlugin {

    private static RePluginConfig sConfig = new RePluginConfig();
    private static RePluginCallbacks sCallbacks;
    private static final Map<String, PluginInfo> sPlugins = new HashMap<String, PluginInfo>();
    private static final Map<String, IBinder> sGlobalBinders = new HashMap<String, IBinder>();
    private static final Map<String, IBinder> sPluginBinders = new HashMap<String, IBinder>();

    /** RePluginApplication.attachBaseContext 交来的配置 */
    static synchronized void attach(RePluginConfig config, RePluginCallbacks callbacks) {
        sConfig = config;
        sCallbacks = callbacks;
    }

    private static RePluginEventCallbacks events() {
        return sConfig == null ? null : sConfig.getEventCallbacks();
    }

    /** 安装插件文件; 文件名为 名称_版本_md5.apk, 名称可含下划线 */
    public static PluginInfo install(String path) {
        PluginInfo info = null;
        File file = path == null ? null : new File(path);
        if (file != null && file.isFile()) {
            String base = file.getName();
            if (base.endsWith(".apk")) {
                base = base.substring(0, base.length() - 4);
            }
            // Name and version come from the file name, unlike RePlugin, which reads them from the
            // APK itself. For example, "my_plugin_3_ab12.apk" becomes base "my_plugin_3_ab12",
            // which gives name "my_plugin" and version 3. A name with fewer than two underscores,
            // one that starts with the version underscore, or a version that is not a number gives
            // null and READ_PKG_INFO_FAIL.
            int md5At = base.lastIndexOf('_');
            int verAt = md5At > 0 ? base.lastIndexOf('_', md5At - 1) : -1;
            if (verAt > 0) {
                try {
                    int version = Integer.parseInt(base.substring(verAt + 1, md5At));
                    info = new PluginInfo(base.substring(0, verAt), version);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        RePluginEventCallbacks events = events();
        if (info == null) {
            if (events != null) {
                events.onInstallPluginFailed(path, RePluginEventCallbacks.InstallResult.READ_PKG_INFO_FAIL);
            }
            return null;
        }
        synchronized (RePlugin.class) {
            sPlugins.put(info.getName(), info);
        }
        if (events != null) {
            events.onInstallPluginSucceed(info);
        }
        return info;
    }

    /** 预加载: 已安装即成功 */
    public static boolean preload(PluginInfo info) {
        return info != null && isPluginInstalled(info.getName());
    }

    public static synchronized boolean isPluginInstalled(String pluginName) {
        return sPlugins.containsKey(pluginName);
    }

    /** 插件版本, 未安装为 -1 */
    public static synchronized int getPluginVersion(String pluginName) {
        PluginInfo info = sPlugins.get(pluginName);
        return info == null ? -1 : info.getVersion();
    }

    public static Intent createIntent(String pluginName, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, cls));
        return intent;
    }

    /** 宿主里有这个类时打开它 (插件 APK 不加载) */
    private static Intent hostIntent(Context context, Intent intent) {
        ComponentName cn = intent == null ? null : intent.getComponent();
        if (cn == null) {
            return null;
        }
        try {
            Class.forName(cn.getClassName());
        } catch (Throwable e) {
            return null;
        }
        Intent start = new Intent(intent);
        start.setClassName(context, cn.getClassName());
        return start;
    }

    public static boolean startActivity(Context context, Intent intent) {
        Intent start = hostIntent(context, intent);
        return started(context, intent, start, start != null && run(context, start, null, -1));
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        Intent start = hostIntent(activity, intent);
        return started(activity, intent, start, start != null && run(activity, start, options, requestCode));
    }

    private static boolean run(Context context, Intent start, Bundle options, int requestCode) {
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(start, requestCode, options);
        } else {
            if (!(context instanceof Activity)) {
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(start);
        }
        // This gives true once the start call returns, so the result says only that a host class
        // was found and started.
        return true;
    }

    private static boolean started(Context context, Intent intent, Intent start, boolean result) {
        ComponentName cn = intent == null ? null : intent.getComponent();
        String plugin = cn == null ? "" : cn.getPackageName();
        String activity = cn == null ? "" : cn.getClassName();
        if (start == null && sCallbacks != null) {
            sCallbacks.onPluginNotExistsForActivity(context, plugin, intent, 0);
        }
        RePluginEventCallbacks events = events();
        if (events != null) {
            events.onStartActivityCompleted(plugin, activity, result);
        }
        return result;
    }

    /** 插件 APK 不加载, 签名不校验 */
    public static void addCertSignature(String sign) {
        if (sign == null || sign.length() == 0) {
            throw new IllegalArgumentException("sign is empty");
        }
    }

    /** 插件的类加载器: 未安装为 null; 已安装时为宿主的 (插件 APK 不加载) */
    public static ClassLoader fetchClassLoader(String pluginName) {
        return isPluginInstalled(pluginName) ? RePlugin.class.getClassLoader() : null;
    }

    /** 插件注册的 Binder, 没有时为 null */
    public static synchronized IBinder fetchBinder(String pluginName, String module) {
        return sPluginBinders.get(pluginName + ":" + module);
    }

    /** 代替插件注册它的 Binder (测试用) */
    public static synchronized void registerPluginBinder(String pluginName, String module, IBinder binder) {
        sPluginBinders.put(pluginName + ":" + module, binder);
    }

    public static synchronized boolean registerGlobalBinder(String name, IBinder binder) {
        sGlobalBinders.put(name, binder);
        return true;
    }

    public static synchronized IBinder getGlobalBinder(String name) {
        return sGlobalBinders.get(name);
    }
}
