/*
 * Holds the key names for plugin analytics events and a JSON list of installed plugins.
 * updateCurrentPlugins rebuilds that list from the plugin names AidlManager knows, keeping only
 * the plugins RePlugin reports a version for.
 */
package cc.sylerel.publicclass.dkm.event;

import com.obbenex.sdk.aidl.AidlManager;
import com.qihoo360.replugin.RePlugin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件相关埋点的键
 */
public class PluginEvent {
    public static String current_plugins = "current_plugins";
    public static String plugin_download_success = "plugin_download_success";
    public static String plugin_check_md5 = "plugin_check_md5";
    public static String plugin_install = "plugin_install";

    /** 当前已安装的插件 (plugin_name, plugin_ver), 启动时与安装插件后更新 */
    public static JSONArray currentPlugins = new JSONArray();

    public static void updateCurrentPlugins() {
        JSONArray plugins = new JSONArray();
        try {
            for (String name : AidlManager.getPluginArr()) {
                int version = RePlugin.getPluginVersion(name);
                // Negative versions are skipped; for example, a plugin reporting -1 is left out of
                // the list.
                if (version >= 0) {
                    plugins.put(new JSONObject().put("plugin_name", name).put("plugin_ver", version));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is assigned only after the loop ends, so readers never see a half-built array.
        // If the loop throws, the entries gathered so far are kept.
        currentPlugins = plugins;
    }
}
