/*
 * Singleton holding the active pay plugin. The plugin is created by reflection from a class name
 * so the implementation can be swapped at runtime. If none was set, getPlugin loads the default
 * class.
 */
package cc.sylerel.framework.plugin;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * 当前的支付插件 (按类名反射加载, 渠道可切换)
 */
public class AkPay {

    /** 默认支付插件 */
    public static final String DEFAULT_PLUGIN = "cc.raltato.dkm.plugin.DKMPayPlugin";

    private static AkPay sInstance;
    private IPayPlugin mPlugin;

    private AkPay() {
    }

    public static synchronized AkPay getInstance() {
        if (sInstance == null) {
            sInstance = new AkPay();
        }
        return sInstance;
    }

    /** 按类名加载支付插件, 失败时保留原插件 */
    public void setPlugin(String className) {
        try {
            // The class needs a public no-arg constructor and must implement IPayPlugin. A missing
            // class, a failing constructor or a wrong type is logged, and mPlugin keeps its
            // previous value.
            mPlugin = (IPayPlugin) Class.forName(className).newInstance();
            AKLogUtil.d("AkPay setPlugin " + className);
        } catch (Exception e) {
            AKLogUtil.e("AkPay setPlugin " + className + " failed: " + e);
        }
    }

    /** 当前支付插件, 未设置时加载默认插件 */
    public IPayPlugin getPlugin() {
        if (mPlugin == null) {
            setPlugin(DEFAULT_PLUGIN);
        }
        // Still null if the default class also failed to load.
        return mPlugin;
    }
}
