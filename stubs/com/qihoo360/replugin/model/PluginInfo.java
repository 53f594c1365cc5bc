// Stands in for RePlugin's com.qihoo360.replugin.model.PluginInfo (replugin-host-lib, not served):
// an installed plugin's name, version and file.
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final String mName;
    private final int mVersion;
    private final String mPath;

    public PluginInfo(String name, int version, String path) {
        mName = name;
        mVersion = version;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + mName + ", v" + mVersion + ", " + mPath + "}";
    }
}
