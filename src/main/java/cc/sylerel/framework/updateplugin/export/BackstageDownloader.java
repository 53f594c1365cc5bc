/*
 * Runs background APK downloads through one process-wide instance. prepare accepts an entity once
 * per URL, resets its retry budget, registers a connectivity receiver the first time it is called
 * and calls attemptDownload, which starts only when the current network suits the entity's
 * downloadType. downloadFile wraps the entity in a DownloadTask stored in mDownloadTaskMap under
 * the entity's id and hands it to ThreadPoolManager. The task's NetworkManager callbacks update
 * notifications, remove finished entities from downloadLists, post messages to the DownloadHelper
 * and plugin-completion handlers and forward to DownloadSubjectImpl. A failure schedules a delayed
 * retry through resetConn, and a network change makes the receiver call downloadFile for the
 * waiting entities.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cc.sylerel.framework.updateplugin.core.ThreadPoolManager;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.impl.DownloadSubjectImpl;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.inter.IDownloadCallback;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.receiver.NetworkReceiver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.download.DownloadConstant;
import cc.sylerel.publicclass.download.PluginDownloadCompleteInformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 后台下载器
 */

public class BackstageDownloader {
    
    /**
     * Retry budget given to each entity in prepare; every retry from resetConn uses up one.
     */
    public static final int MAX_DOWNLOAD_COUNT = 10;
    
    /** 最大重试次数 */
    public static final int MAX_RETRY_CONNECT = 5;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BackstageDownloader INSTANCE = new BackstageDownloader();
    
    /**
     * Created and registered on the first prepare; the null check stops later calls from
     * registering a second receiver.
     */
    private NetworkReceiver networkReceiver;
    
    /**
     * Entities that are queued or running; the task callbacks, pauseDownload and the receiver all
     * read or change it, and matching goes through DownloadEntity.equals, which compares apkUrl
     * only.
     */
    public List<DownloadEntity> downloadLists;
    
    /**
     * Latest task for each entity id; a new task for the same id replaces the old entry.
     */
    public ConcurrentHashMap<String, BackstageDownloader.DownloadTask> mDownloadTaskMap;
    
    private BackstageDownloader() {
        downloadLists = new ArrayList<>();
        mDownloadTaskMap = new ConcurrentHashMap<>();
    }
    
    public static BackstageDownloader getInstance() {
        return INSTANCE;
    }
    
    /**
     * Synchronized so the contains check and the add happen as one step; an entity whose URL is
     * already listed is ignored completely, with no callback and no reset.
     */
    public synchronized void prepare(DownloadEntity entity) {
        if (!downloadLists.contains(entity)) {
            DownloadSubjectImpl.getInstance().onPrepare(entity);
            // Starts with a full retry budget and a cleared start flag so the guard in
            // downloadFile lets the first launch through.
            entity.setDownloadCount(MAX_DOWNLOAD_COUNT);
            entity.setStart(false);
            downloadLists.add(entity);
            if (networkReceiver == null) {
                networkReceiver = new BackstageDownloadReceiver();
                IntentFilter inf = new IntentFilter();
                inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                x.app().registerReceiver(networkReceiver, inf);
            }
            attemptDownload(entity);
        }
    }
    
    private void attemptDownload(DownloadEntity entity) {
        // The entity's downloadType is matched against the current network: wifi suits TYPE_WIFI
        // and TYPE_ALL, mobile data suits TYPE_DATA and TYPE_ALL, a closed network starts nothing.
        int type = ToolsUtils.getNetWorkState();
        int downloadType = entity.getDownloadType();
        boolean started = false;
        switch (type) {
            case ToolsUtils.NETWORK_CLOSE:
                break;
            
            case ToolsUtils.NETWORK_WIFI:
                if (downloadType == DownloadEntity.TYPE_WIFI || downloadType == DownloadEntity.TYPE_ALL) {
                    started = true;
                    downloadFile(entity);
                }
                break;
            
            case ToolsUtils.NETWORK_DATA:
                if (downloadType == DownloadEntity.TYPE_DATA || downloadType == DownloadEntity.TYPE_ALL) {
                    started = true;
                    downloadFile(entity);
                }
                break;
            
            // Any other network state starts only TYPE_ALL entities.
            default:
                if (downloadType == DownloadEntity.TYPE_ALL) {
                    started = true;
                    downloadFile(entity);
                }
                break;
        }
        // An entity that did not start stays in downloadLists until the receiver sees a suitable
        // network. The entity must carry a NotificationEntity when notifications are on, because
        // its download id is read here.
        if (!started) {
            if (entity.isShowNotification()) {
                NotificationUtils.sendNotification("正在等待建立连接...", "", null, true, entity.getNitificationEntity().getDownloadId());
            }
        }
    }
    
    /** 启动下载任务，已有任务时先取消再重新启动 */
    private void downloadFile(DownloadEntity entity) {
        
        // The start flag stops a second launch while a task is running, so repeated connectivity
        // broadcasts do not start the same download twice.
        if (!entity.isStart()) {
            entity.setStart(true);
            DownloadTask downloadTask;
            String id = entity.getId();
            // An existing task is reused only if it wraps this very entity object, compared by
            // identity; otherwise a new task replaces the map entry. The chosen task is then
            // paused and cancelled in the pool before it is started again.
            if (mDownloadTaskMap.containsKey(id)) {
                downloadTask = mDownloadTaskMap.get(id);
                if (downloadTask == null || downloadTask.getDownloadEntity() != entity) {
                    // 同一id换了新的下载实体时用新任务
                    downloadTask = new DownloadTask(entity);
                    mDownloadTaskMap.put(id, downloadTask);
                }
                downloadTask.getNetworkManager().setState(NetworkManager.STATE_PAUSE);
                ThreadPoolManager.getInstance().cancel(downloadTask);
            } else {
                downloadTask = new DownloadTask(entity);
                mDownloadTaskMap.put(id, downloadTask);
            }
            // Switched back to STATE_START after the cancel so NetworkManager will run when the
            // pool executes the task.
            downloadTask.getNetworkManager().setState(NetworkManager.STATE_START);
            // Forced plugin downloads go through addQueue; every other type goes through execute.
            if (entity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED) {
                ThreadPoolManager.getInstance().addQueue(downloadTask);
            } else {
                ThreadPoolManager.getInstance().execute(downloadTask);
            }
        }
    }
    
    /**
     * Retries only when some network is up; the Runnable runs on the main looper after 5
     * milliseconds.
     */
    private void resetConn(final DownloadEntity entity) {
        if (ToolsUtils.getNetWorkState() != ToolsUtils.NETWORK_CLOSE) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                
                @Override
                
                public void run() {
                    int count = entity.getDownloadCount();
                    // A retry needs budget left, no running task, and the entity still in
                    // downloadLists. Trace: with a count of 10 it calls attemptDownload and stores
                    // 9; after ten such retries the count is 0 and no more are scheduled.
                    if (count > 0 && !entity.isStart()) {
                        if (downloadLists.contains(entity)) {
                            count--;
                            attemptDownload(entity);
                            entity.setDownloadCount(count);
                            AKLogUtil.d("AkSDK_Update", "重新连接 ; 次数：" + count);
                        }
                    }
                }
            }, 5);
        }
    }
    
    /** 取消下载任务 */
    public void pauseDownload(String apkUrl) {
        
        // The for-each loop is left with break right after the entity is removed, so the iterator
        // is never advanced over the changed list. An entity with no task is skipped and the
        // search goes on.
        for (DownloadEntity entity : downloadLists) {
            if (entity.getApkUrl().equals(apkUrl)) {
                DownloadTask downloadTask = mDownloadTaskMap.get(entity.getId());
                if (downloadTask == null) {
                    continue;
                }
                downloadTask.getNetworkManager().setState(NetworkManager.STATE_PAUSE);
                ThreadPoolManager.getInstance().cancel(downloadTask);
                BackstageDownloader.getInstance().downloadLists.remove(entity);
                Message msg = Message.obtain();
                msg.what = Constant.MSG_DOWNLOAD_PAUSE;
                msg.obj = entity;
                // Tells the main-thread handler that this entity was paused.
                DownloadHelper.sMainHandler.sendMessage(msg);
                AKLogUtil.d("取消下载任务：" + apkUrl);
                break;
            }
        }
    }
    
    /**
     * Binds one entity to one NetworkManager and turns that manager's callbacks into notification
     * updates, list changes, handler messages and DownloadSubjectImpl calls.
     */
    public static class DownloadTask implements Runnable {
        
        private DownloadEntity mDownloadEntity;
        
        private IDownloadCallback mCallback;
        
        private NotificationEntity mNotificationEntity;
        
        private NetworkManager mNetworkManager;
        
        public DownloadTask(DownloadEntity downloadEntity) {
            mDownloadEntity = downloadEntity;
            // The entity must carry a NotificationEntity, since its title is read a few lines
            // below.
            mNotificationEntity = mDownloadEntity.getNitificationEntity();
            mCallback = DownloadSubjectImpl.getInstance();
            mNetworkManager = new NetworkManager(mDownloadEntity.getApkUrl(), mDownloadEntity.getTargetApkFile());
            mNetworkManager.setState(NetworkManager.STATE_START);
            // The breakpoint file is the partial-download file; success and error both delete it.
            mNetworkManager.setTempFile(mDownloadEntity.getBreakPointFile());
            if (TextUtils.isEmpty(mNotificationEntity.getTitle())) {
                mNotificationEntity.setTitle("正在下载中");
            }
            mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {
                
                @Override
                public void onDownloadListener(int totalSize, int currentSize) {
                    
                    // Percentage only when the size is known, which also avoids dividing by zero.
                    // Trace: totalSize 2000 and currentSize 500 give 500*100f/2000 = 25.0, so
                    // progress is 25.
                    if (mDownloadEntity.isShowNotification() && totalSize > 0) {
                        float res = currentSize * 100f / totalSize;
                        int progress = (int) (res);
                        // Progress that arrives after a pause or failure has cleared the start
                        // flag does not redraw the notification.
                        if (mDownloadEntity.isStart()) {
                            NotificationUtils.sendDownloadNotification(mNotificationEntity.getTitle(), "", progress, mNotificationEntity.getDownloadId(), mNotificationEntity.getPriority());
                        }
                    }
                    if (mCallback != null) {
                        mCallback.onDownloadListener(mDownloadEntity, totalSize, currentSize);
                    }
                }
                
                @Override
                public void onFail(Throwable ex) {
                    ex.printStackTrace();
                    // The start flag is cleared so resetConn and the receiver can launch the
                    // entity again.
                    mDownloadEntity.setStart(false);
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                    }
                    
                    // A forced plugin download with no budget left is removed from downloadLists,
                    // which makes resetConn and the receiver skip it from then on.
                    if (mDownloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED && mDownloadEntity.getDownloadCount() <= 0) {
                        BackstageDownloader.getInstance().downloadLists.remove(mDownloadEntity);
                    }
                    
                    BackstageDownloader.getInstance().resetConn(mDownloadEntity);
                    if (mCallback != null) {
                        mCallback.onFail(mDownloadEntity, ex);
                    }
                }
                
                @Override
                public void unKnowApkSizeListen() {
                    // onDownloadListener shows no percentage when the size is unknown, so a plain
                    // "downloading" notification is shown instead.
                    Log.e("AkSDK_Update", "获取文件长度失败。-> " + mDownloadEntity.getApkUrl());
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.sendNotification(mNotificationEntity.getTitle(), "正在下载中...", null, true, mNotificationEntity.getDownloadId());
                    }
                }
                
                @Override
                public void onSuccess(File result) {
                    
                    // On success the start flag is cleared, the partial file is deleted and the
                    // entity leaves downloadLists before anyone is notified.
                    mDownloadEntity.setStart(false);
                    mDownloadEntity.getBreakPointFile().delete();
                    BackstageDownloader.getInstance().downloadLists.remove(mDownloadEntity);
                    try {
                        if (mDownloadEntity.isShowNotification()) {
                            // The current time, cast to int, serves as both the request code and
                            // the Intent action. A different action makes each Intent a separate
                            // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite an earlier
                            // completion notification. The serialized entity travels to
                            // CompReceiver in the extra.
                            int requestCode = (int) (System.currentTimeMillis());
                            Intent intent = new Intent(x.app(), CompReceiver.class);
                            ComponentName componentName = new ComponentName(AppInfo.getAppPackage(), "cc.sylerel.framework.updateplugin.export.CompReceiver");
                            intent.setComponent(componentName);
                            intent.setAction("" + requestCode);
                            intent.putExtra("DownloadEntity", mDownloadEntity);
                            PendingIntent pIntent = PendingIntent.getBroadcast(x.app(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // The completion notification uses compDownloadId; the progress
                            // notification with downloadId is cancelled afterwards.
                            NotificationUtils.sendNotification("下载完成", "", pIntent, true, mNotificationEntity.getCompDownloadId());
                            NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    Message message = Message.obtain();
                    message.obj = mDownloadEntity;
                    message.what = Constant.MSG_DOWNLOAD_SUCCESS;
                    DownloadHelper.sMainHandler.sendMessage(message);
                    
                    // Normal downloads show a toast and start installation; plugin downloads
                    // instead post their extendsParams, with the APK path added when the map is
                    // not null, to the plugin completion handler as DOWNLOAD_SUCCESS.
                    if (mDownloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL) {
                        ToolsUtils.showToast("下载成功");
                        ToolsUtils.installPackage(mDownloadEntity.getTargetApkFile());
                    } else if (mDownloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN || mDownloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED) {
                        TreeMap<String, String> paras = mDownloadEntity.getExtendsParams();
                        if (paras != null) {
                            paras.put(Constant.APK_PATH, mDownloadEntity.getTargetApkFile().getAbsolutePath());
                        }
                        Message msg = Message.obtain();
                        msg.obj = paras;
                        msg.what = DownloadConstant.DOWNLOAD_SUCCESS;
                        PluginDownloadCompleteInformer.getInstance().getMainHandler().sendMessage(msg);
                    }
                    
                    if (mCallback != null) {
                        mCallback.onSuccess(mDownloadEntity, result);
                    }
                }
                
                @Override
                public void onPause() {
                    // Pausing clears only the start flag and the progress notification; the entity
                    // stays in downloadLists.
                    mDownloadEntity.setStart(false);
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                    }
                    if (mCallback != null) {
                        mCallback.onPause(mDownloadEntity);
                    }
                }
                
                @Override
                public void onError() {
                    // Unlike onFail this schedules no retry: the partial file is deleted, the
                    // entity leaves downloadLists and the task is cancelled, so a later prepare
                    // starts from nothing.
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                    }
                    AKLogUtil.e("error ; 下载出错：BackstageDownloader -> " + mDownloadEntity.getTargetApkFile());
                    mDownloadEntity.setStart(false);
                    mDownloadEntity.getBreakPointFile().delete();
                    BackstageDownloader.getInstance().downloadLists.remove(mDownloadEntity);
                    ThreadPoolManager.getInstance().cancel(DownloadTask.this);
                    
                    Message message = Message.obtain();
                    message.obj = mDownloadEntity;
                    message.what = Constant.MSG_DOWNLOAD_ERROR;
                    DownloadHelper.sMainHandler.sendMessage(message);
                    
                    // Plugin downloads also report the error, with the APK path in extendsParams
                    // when the map is present.
                    if (mDownloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN || mDownloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED) {
                        TreeMap<String, String> paras = mDownloadEntity.getExtendsParams();
                        if (paras != null) {
                            paras.put(Constant.APK_PATH, mDownloadEntity.getTargetApkFile().getAbsolutePath());
                        }
                        Message msg = Message.obtain();
                        msg.obj = paras;
                        msg.what = DownloadConstant.DOWNLOAD_ERROR;
                        PluginDownloadCompleteInformer.getInstance().getMainHandler().sendMessage(msg);
                    }
                    
                    if (mCallback != null) {
                        mCallback.onError(mDownloadEntity);
                    }
                }
            });
        }
        
        public DownloadEntity getDownloadEntity() {
            return mDownloadEntity;
        }
        
        public NetworkManager getNetworkManager() {
            return mNetworkManager;
        }
        
        @Override
        public void run() {
            
            // Runs on a pool thread; NetworkManager.downloadFile does the actual transfer and
            // calls the listener set up in the constructor.
            mNetworkManager.downloadFile();
        }
    }
    
    /**
     * On each connectivity change, starts the listed entities whose downloadType fits the new
     * network; downloadFile's start guard skips the ones already running.
     */
    public static class BackstageDownloadReceiver extends NetworkReceiver {
        
        @Override
        public void networkChange(int networkType) {
            
            List<DownloadEntity> downloadLists = BackstageDownloader.getInstance().downloadLists;
            // Returns early when no entity is queued.
            if (downloadLists.size() == 0) {
                return;
            }
            // A closed network starts nothing.
            if (networkType != ToolsUtils.NETWORK_CLOSE) {
                if (networkType == ToolsUtils.NETWORK_DATA) {
                    AKLogUtil.e("AkSDK_Update", "当前网络类型：手机网络");
                    for (DownloadEntity entity : downloadLists) {
                        int type = entity.getDownloadType();
                        if (type == DownloadEntity.TYPE_DATA || type == DownloadEntity.TYPE_ALL) {
                            BackstageDownloader.getInstance().downloadFile(entity);
                        }
                    }
                } else if (networkType == ToolsUtils.NETWORK_WIFI) {
                    AKLogUtil.e("AkSDK_Update", "当前网络类型：wifi");
                    for (DownloadEntity entity : downloadLists) {
                        int type = entity.getDownloadType();
                        if (type == DownloadEntity.TYPE_WIFI || type == DownloadEntity.TYPE_ALL) {
                            BackstageDownloader.getInstance().downloadFile(entity);
                        }
                    }
                } else {
                    // Any other network type starts only TYPE_ALL entities, the same rule
                    // attemptDownload uses.
                    for (DownloadEntity entity : downloadLists) {
                        int type = entity.getDownloadType();
                        if (type == DownloadEntity.TYPE_ALL) {
                            BackstageDownloader.getInstance().downloadFile(entity);
                        }
                    }
                }
            }
        }
    }
}
