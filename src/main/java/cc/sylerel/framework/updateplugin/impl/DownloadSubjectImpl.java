/*
 * Sends download lifecycle events to every registered observer through one shared instance.
 * Download code calls the IDownloadCallback methods on getInstance(), and each call is passed on
 * to the observers in the shared list, in the order they registered. Observers join and leave
 * through registerObserver and removeObserver, and a duplicate is judged by the observer's equals
 * method.
 */
package cc.sylerel.framework.updateplugin.impl;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.inter.IDownloadCallback;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;
import cc.sylerel.framework.updateplugin.observer.ISubject;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 一个查看者, 包含多个观察者
 */
public class DownloadSubjectImpl implements ISubject, IDownloadCallback {

    //单例
    private final static DownloadSubjectImpl instance = new DownloadSubjectImpl();

    /**
     * Returns the single instance, created when the class loads, so all callers share one observer
     * list.
     */
    public static DownloadSubjectImpl getInstance(){
        return instance;
    }

    /**
     * Keeps registration order, which is the order in which callbacks reach observers.
     */
    private List<IDownloadObserver> observers = new ArrayList<IDownloadObserver>();


    @Override
    public void registerObserver(IDownloadObserver observer) {

        // contains uses equals, so with SimpleDownloadObserverImpl a second observer for the same
        // URL is only logged and is not added.
        if (!observers.contains(observer)){
            observers.add(observer);
        } else {
            AKLogUtil.e("已经添加过此观察者 ;");
        }
    }

    @Override
    public void removeObserver(IDownloadObserver observer) {
        // Also matches by equals; removing an observer that is not registered changes nothing.
        observers.remove(observer);
    }

    @Override
    public void onPrepare(DownloadEntity downloadEntity) {
        for (IDownloadObserver observer : observers) {
            observer.onPrepare(downloadEntity);
        }
    }

    @Override
    public void onDownloadListener(DownloadEntity downloadEntity, int max, int current) {
        for (IDownloadObserver observer : observers) {
            observer.onDownloadListener(downloadEntity,max,current);
        }
    }

    @Override
    public void onFail(DownloadEntity downloadEntity, Throwable throwable) {
        // Loops over a copy, so an observer may remove itself from the subject inside this
        // callback without disturbing the loop.
        for (IDownloadObserver observer : new ArrayList<IDownloadObserver>(observers)) {
            observer.onFail(downloadEntity, throwable);
        }
    }

    @Override
    public void onSuccess(DownloadEntity downloadEntity, File file) {
        // Loops over a copy for the same reason as onFail.
        for (IDownloadObserver observer : new ArrayList<IDownloadObserver>(observers)) {
            observer.onSuccess(downloadEntity, file);
        }
    }

    @Override
    public void onSuccessed(String localInstallFile, int downloadApkType ,TreeMap<String, String> currentVersion, File file) {
        // Loops over a copy so observers can unregister while handling completion.
        for (IDownloadObserver observer : new ArrayList<IDownloadObserver>(observers)) {
            observer.onSuccessed(localInstallFile , downloadApkType ,currentVersion, file);
        }
    }

    @Override
    public void onPause(DownloadEntity downloadEntity) {
        for (IDownloadObserver observer : observers) {
            observer.onPause(downloadEntity);
        }
    }

    @Override
    public void onError(DownloadEntity downloadEntity) {
        // Loops over a copy for the same reason as onFail.
        for (IDownloadObserver observer : new ArrayList<IDownloadObserver>(observers)) {
            observer.onError(downloadEntity);
        }
    }
}
