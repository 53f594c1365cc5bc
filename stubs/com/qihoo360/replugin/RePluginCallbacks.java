// Stands in for RePlugin's com.qihoo360.replugin.RePluginCallbacks (replugin-host-lib, not served):
// the host's callbacks, only the members the host calls.
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class RePluginCallbacks {

    public RePluginCallbacks(Context context) {
    }

    /** 要打开的插件不存在; 返回 true 表示宿主已处理 */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
