/*
 * Defines what a download implementation must provide: a setup step, a general download of a URL,
 * and a download of a plugin package with extra parameters.
 */
package cc.sylerel.publicclass.download.plugin;

import java.util.TreeMap;

/**
 * 下载插件的接口
 */
public interface IDownloadPlugin {

    /**
     * 准备, 在插件端做初始化的工作
     */
    void prepare();
    
    void startDownload(String apkUrl, boolean isShowNotification, int type, int fileSize,  String nitifyTitle, String packageName);

    void startDownloadForPlugin(String apkUrl, String apkName,
                                TreeMap<String, String> extendsParams, boolean isShowNotification,
                                String nitifyTitle);

}
