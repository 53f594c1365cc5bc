/*
 * Adapts the IDownloadPlugin interface to DownloadHelper's static methods: prepare resumes saved
 * tasks, startDownload starts a normal APK download, and startDownloadForPlugin starts a plugin
 * download in the plugin directory.
 */
package cc.sylerel.framework.updateplugin.export;

import cc.sylerel.publicclass.download.plugin.IDownloadPlugin;

import java.util.TreeMap;

public class ImplJDownloadManagerPlugin implements IDownloadPlugin {
    @Override
    public void prepare() {
        DownloadHelper.prepare();
    }

    @Override
    public void startDownload(String apkUrl, boolean isShowNotification, int downloadType, int fileSize, String nitifyTitle, String packageName) {
        DownloadHelper.startDownload(apkUrl,isShowNotification,downloadType,fileSize,nitifyTitle,packageName);
    }

    @Override
    public void startDownloadForPlugin(String apkUrl, String apkName, TreeMap<String, String> extendsParams, boolean isShowNotification, String nitifyTitle) {
        DownloadHelper.startDownload(apkUrl,apkName,extendsParams,isShowNotification,nitifyTitle);
    }
}
