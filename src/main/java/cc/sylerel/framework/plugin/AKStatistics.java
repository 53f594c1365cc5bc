/*
 * Lazily created singleton that passes the login-screen, register-screen and register-button
 * events, with their info string, to ReyunPlugin.
 */
package cc.sylerel.framework.plugin;

import com.obbenex.sdk.aidl.ReyunPlugin;

/**
 * 统计: 交给统计插件 (AkSDK_REYUN)
 */
public class AKStatistics {

    private static AKStatistics sInstance;

    private AKStatistics() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized AKStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new AKStatistics();
        }
        return sInstance;
    }

    public void onLoginInter(String info) {
        ReyunPlugin.getInstance().onLoginInter(info);
    }

    public void onRegisterInter(String info) {
        ReyunPlugin.getInstance().onRegisterInter(info);
    }

    public void onRegisterBtn(String info) {
        ReyunPlugin.getInstance().onRegisterBtn(info);
    }
}
