// Stands in for RePlugin's com.qihoo360.replugin.model.PluginInfo (replugin-host-lib, not served):
// an installed plugin's name and version.
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final String mName;
    private final int mVersion;

    public PluginInfo(String name, int version) {
        mName = name;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }
}
