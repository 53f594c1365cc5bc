// Stands in for RePlugin's replugin-host-lib generated BuildConfig (package com.qihoo360.mobilesafe.core),
// which is not served; only the member the host calls.
package com.qihoo360.mobilesafe.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
