// Stands in for RePlugin's com.qihoo360.replugin.RePluginEventCallbacks (replugin-host-lib, not served):
// install and start events told to the host, only the members the host calls.
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginEventCallbacks {

    public RePluginEventCallbacks(Context context) {
    }

    public void onInstallPluginFailed(String path, InstallResult code) {
    }

    public void onInstallPluginSucceed(PluginInfo info) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }

    public enum InstallResult {
        SUCCEED,
        V5_FILE_BUILD_FAIL,
        V5_FILE_UPDATE_FAIL,
        READ_PKG_INFO_FAIL,
        VERIFY_SIGN_FAIL,
        VERIFY_VER_FAIL,
        COPY_APK_FAIL
    }
}
