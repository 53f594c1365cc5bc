package cc.sylerel.publicclass.dkm.event;

import org.json.JSONArray;

/**
 * 插件相关埋点的键
 */
public class PluginEvent {
    public static String current_plugins = "current_plugins";
    public static String plugin_download_success = "plugin_download_success";
    public static String plugin_check_md5 = "plugin_check_md5";
    public static String plugin_install = "plugin_install";

    /** 当前已安装的插件 */
    public static JSONArray currentPlugins = new JSONArray();
}
