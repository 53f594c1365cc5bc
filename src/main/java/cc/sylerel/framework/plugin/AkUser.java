/*
 * Singleton holding the active user plugin. The plugin is created by reflection from a class name
 * so the implementation can be swapped at runtime. If none was set, getPlugin loads the default
 * class.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 当前的用户插件 (按类名反射加载, 渠道可切换)
 */
public class AkUser {

    /** 默认用户插件 */
    public static final String DEFAULT_PLUGIN = "cc.raltato.dkm.plugin.DKMUserPlugin";

    private static AkUser sInstance;
    private IUserPlugin mPlugin;

    private AkUser() {
    }

    public static synchronized AkUser getInstance() {
        if (sInstance == null) {
            sInstance = new AkUser();
        }
        return sInstance;
    }

    /** 按类名加载用户插件, 失败时保留原插件 */
    public void setPlugin(String className) {
        try {
            // The class needs a public no-arg constructor and must implement IUserPlugin. A
            // missing class, a failing constructor or a wrong type is logged, and mPlugin keeps
            // its previous value.
            mPlugin = (IUserPlugin) Class.forName(className).newInstance();
            AKLogUtil.d("AkUser setPlugin " + className);
        } catch (Exception e) {
            AKLogUtil.e("AkUser setPlugin " + className + " failed: " + e);
        }
    }

    /** 当前用户插件, 未设置时加载默认插件 */
    public IUserPlugin getPlugin() {
        if (mPlugin == null) {
            setPlugin(DEFAULT_PLUGIN);
        }
        // Still null if the default class also failed to load.
        return mPlugin;
    }
}
