// Stands in for RePlugin's com.qihoo360.replugin.RePluginConfig (replugin-host-lib, not served):
// the host's settings, only the members the host calls.
package com.qihoo360.replugin;

public class RePluginConfig {

    private boolean mUseHostClassIfNotFound = false;
    private boolean mVerifySign = false;
    private RePluginEventCallbacks mEventCallbacks;

    public RePluginConfig() {
    }

    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClassIfNotFound) {
        mUseHostClassIfNotFound = useHostClassIfNotFound;
        return this;
    }

    public boolean isUseHostClassIfNotFound() {
        return mUseHostClassIfNotFound;
    }

    public RePluginConfig setVerifySign(boolean verifySign) {
        mVerifySign = verifySign;
        return this;
    }

    public boolean getVerifySign() {
        return mVerifySign;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        mEventCallbacks = eventCallbacks;
        return this;
    }

    public RePluginEventCallbacks getEventCallbacks() {
        return mEventCallbacks;
    }
}
