/*
 * Callback contract for a download's life: prepare, progress against total size, success with the
 * file, pause, failure with its Throwable, and error. Each is given the DownloadEntity, plus a
 * URL-level success carrying status code, headers and file.
 */
package cc.sylerel.framework.updateplugin.observer;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;

import java.io.File;
import java.util.TreeMap;

public interface IDownloadObserver{
    void onSuccessed(String apkUrl,int code,TreeMap<String,String> responseHeaders, File file);
    void onPrepare(DownloadEntity downloadEntity);
    void onDownloadListener(DownloadEntity downloadEntity,int progress,int totalSize);
    void onSuccess(DownloadEntity downloadEntity,File file);
    void onPause(DownloadEntity downloadEntity);
    void onFail(DownloadEntity downloadEntity,Throwable throwable);
    void onError(DownloadEntity downloadEntity);

}
