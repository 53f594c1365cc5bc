/*
 * Callbacks through which a download reports progress, pause, success, failure, an error response,
 * file size and an unknown total size; NetworkManager posts most of them to the main thread.
 */
package cc.sylerel.framework.updateplugin.network;

import java.io.File;

public interface NetworkCallback {

    /**
     * 下载时监听
     * 调用频繁，注意不要做耗时处理
     */
    void onDownloadListener(int totalSize, int downloadedSize);

    /**
     * 下载报错监听
     */
    void onFail(Throwable error);

    /**
     * 下载完成监听
     */
    void onSuccess(File saveFile);

    /**
     * 下载暂停监听
     */
    void onPause();

    /**
     * 错误回调通知
     */
    void onError();

    /**
     * 获取文件的大小
     */
    void getFileSize(int size) ;

    /**
     * apk大小未知时 回调
     */
    void unKnowApkSizeListen();
}
