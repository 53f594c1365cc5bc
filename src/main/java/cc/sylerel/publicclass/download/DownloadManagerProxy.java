/*
 * Forwards download requests to an IDownloadPlugin implementation loaded by class name through
 * reflection. The implementation is created once when this class is initialized and kept in one
 * static field shared by all callers. Each public method uses it if present. Otherwise the method
 * retries loading once and does nothing if that still fails.
 */
package cc.sylerel.publicclass.download;

import android.util.Log;

import cc.sylerel.publicclass.download.plugin.IDownloadPlugin;

import java.util.TreeMap;

/**
 * 下载管理代理类
 */
public class DownloadManagerProxy {


    /**
     * Null whenever the latest load attempt failed, which is why every public method checks it
     * before use.
     */
    private static IDownloadPlugin sImplDownloadPlugin ;

    static{
        initDownloadPlugin();
    }

    /**
     * 调用下载插件的准备工作, 插件未加载时先尝试加载
     */
    public static void prepare() {
        if (sImplDownloadPlugin != null) {
            sImplDownloadPlugin.prepare();
        } else {
            initDownloadPlugin();
            if(sImplDownloadPlugin != null) {
                sImplDownloadPlugin.prepare();
            }
        }
    }

    public static void startDownload(String apkUrl, boolean isShowNotification,
                                     int type, int fileSize, String nitifyTitle, String packageName) {

        if (sImplDownloadPlugin != null) {
            sImplDownloadPlugin.startDownload(apkUrl, isShowNotification, type, fileSize, nitifyTitle, packageName) ;
        } else {
            initDownloadPlugin();
            if(sImplDownloadPlugin != null) {
                sImplDownloadPlugin.startDownload(apkUrl, isShowNotification, type, fileSize, nitifyTitle, packageName) ;
            }
        }

    }

    /**
     * 通过下载插件下载插件包
     */
    public static void startDownloadForPlugin(String apkUrl, String apkName,
                                              TreeMap<String, String> extendsParams, boolean isShowNotification,
                                              String nitifyTitle) {
        if (sImplDownloadPlugin != null) {
            sImplDownloadPlugin.startDownloadForPlugin(apkUrl, apkName, extendsParams, isShowNotification, nitifyTitle);
        } else {
            initDownloadPlugin();
            if(sImplDownloadPlugin != null) {
                sImplDownloadPlugin.startDownloadForPlugin(apkUrl, apkName, extendsParams, isShowNotification, nitifyTitle);
            }
        }
    }

    /*
    * 通过反射加载下载插件的实现类
    */
    private static void initDownloadPlugin(){
        try {
            // Class.forName plus newInstance needs an accessible no-argument constructor. A
            // missing class, a constructor that throws, or a class not implementing
            // IDownloadPlugin (ClassCastException) each land in the catch and leave the field
            // null.
            Class<?> classDownload = Class.forName("cc.sylerel.framework.updateplugin.export.ImplJDownloadManagerPlugin");
            sImplDownloadPlugin = (IDownloadPlugin) classDownload.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            sImplDownloadPlugin = null;
        }
        Log.e(DownloadManagerProxy.class.getSimpleName(), "sImplDownloadPlugin:" + sImplDownloadPlugin);
    }

}
