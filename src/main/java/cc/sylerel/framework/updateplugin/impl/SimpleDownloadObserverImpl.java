/*
 * Base observer that ignores every callback and is identified by its download URL, so subclasses
 * override only the events they need.
 */
package cc.sylerel.framework.updateplugin.impl;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;

import java.io.File;
import java.util.TreeMap;

public class SimpleDownloadObserverImpl implements IDownloadObserver {

    /**
     * Identity key for equals and hashCode, set by the constructor.
     */
    protected String mDownloadUrl = "";

    public SimpleDownloadObserverImpl(String url) {
        this.mDownloadUrl = url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SimpleDownloadObserverImpl)) {
            return false;
        }
        SimpleDownloadObserverImpl observer = (SimpleDownloadObserverImpl) o;
        // Two observers with the same URL are equal even when they are different subclasses of
        // this type, so the subject keeps only the first one registered.
        return this.mDownloadUrl.equals(observer.mDownloadUrl);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal URLs always give equal hashes.
        return mDownloadUrl == null ? 0 : mDownloadUrl.hashCode();
    }

    @Override
    public void onPrepare(DownloadEntity downloadEntity) {

    }

    @Override
    public void onDownloadListener(DownloadEntity downloadEntity, int max, int current) {

    }

    @Override
    public void onFail(DownloadEntity downloadEntity, Throwable throwable) {

    }

    @Override
    public void onSuccess(DownloadEntity downloadEntity, File file) {

    }

    @Override
    public void onSuccessed(String localInstallFile, int downloadApkType, TreeMap<String, String> currentVersion, File file) {

    }

    @Override
    public void onPause(DownloadEntity downloadEntity) {

    }

    @Override
    public void onError(DownloadEntity downloadEntity) {

    }
}
