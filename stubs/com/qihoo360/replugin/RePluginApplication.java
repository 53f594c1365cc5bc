// Stands in for RePlugin's com.qihoo360.replugin.RePluginApplication (replugin-host-lib, not served):
// the host Application that asks for its config and callbacks when attached and hands them to RePlugin.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePluginConfig config = createConfig();
        if (config == null) {
            config = new RePluginConfig();
        }
        RePluginCallbacks callbacks = createCallbacks();
        if (callbacks == null) {
            callbacks = new RePluginCallbacks(this);
        }
        RePlugin.attach(config, callbacks);
    }

    protected RePluginConfig createConfig() {
        return new RePluginConfig();
    }

    protected RePluginCallbacks createCallbacks() {
        return null;
    }
}
