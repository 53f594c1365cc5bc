// Stands in for RePlugin's com.qihoo360.replugin.RePluginConfig (replugin-host-lib, not served):
// the host's settings, only the members the host calls.
package com.qihoo360.replugin;

public class RePluginConfig {

    private RePluginEventCallbacks mEventCallbacks;

    public RePluginConfig() {
    }

    /** 插件 APK 不加载, 设置不起作用 */
    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClassIfNotFound) {
        return this;
    }

    /** 插件 APK 不加载, 设置不起作用 */
    public RePluginConfig setVerifySign(boolean verifySign) {
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        mEventCallbacks = eventCallbacks;
        return this;
    }

    public RePluginEventCallbacks getEventCallbacks() {
        return mEventCallbacks;
    }
}
