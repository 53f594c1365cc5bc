/*
 * Runs a forced, queued download of a list of plugin packages and drives the progress screen shown
 * while they download. startDownload resets the shared fields, builds one observer per bean keyed
 * by its list index, creates a latch sized to the list, parks a pool thread on that latch and asks
 * each URL for its remote size. Size replies reach the main-thread handler as message 0. Once
 * every bean has replied, message 1 shows the update view, and then either a separate activity is
 * opened or addQueue starts the first download. Each observer's terminal callback records an
 * entity, counts the latch down and queues the next bean; when the latch hits zero, message 2
 * hands the collected entities to the callback.
 */
package cc.sylerel.framework.updateplugin.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.core.ThreadPoolManager;
import cc.sylerel.framework.updateplugin.core.UpdateUIOperate;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.export.BackstageDownloader;
import cc.sylerel.framework.updateplugin.export.CompReceiver;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import cc.sylerel.framework.updateplugin.inter.IPluginDownloadCallback;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/**
 * 插件化 更新 UI 管理类
 */
@SuppressWarnings("Duplicates")
public class PluginUpdateUIManager {
    /**
     * Created on first use by INST; every caller shares this one instance and its mutable fields.
     */
    private static PluginUpdateUIManager sInstance = null;
    /**
     * Activity hosting the update view. pluginDownload sets it, startDownload clears it, and
     * destroyUpdateAct finishes it.
     */
    private Activity attachAct;

    /**
     * Counts down once per bean whose download ends in success, error or final failure. The thread
     * from initWaitNotifyThread waits on it, and message 2 sets it to null.
     */
    private CountDownLatch mCountDownLatch;
    private ArrayList<PluginUpdateBean> mPluginUpdateBeans;
    /**
     * Sum of the sizes gathered in handler message 0, formatted into the tips text once all
     * replies are in.
     */
    private int totalSize = 0;
    /**
     * Number of size replies received so far; message 1 is sent when it equals the bean count.
     */
    private int waitCount = 0;

    private IPluginDownloadCallback mPluginDownloadCallback;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Entities passed to onComplete; addDownloadEntity appends only when contains finds no equal
     * entry.
     */
    private ArrayList<DownloadEntity> downloadEntityArrayList = new ArrayList<>();


    /**
     * 是否在独立页面中展示更新界面
     */
    private boolean mDisplayInterface = false;
    /**
     * Set true only by destroyUpdateAct, just before it finishes the attached activity.
     */
    private boolean canClose = false;
    /**
     * True from the first dispatch in addQueue until message 2. showUpdatePluginView and
     * pluginDownload check it so that only the first of them starts the queue.
     */
    private boolean isStart = false;
    /**
     * Index of the next bean to dispatch. After the last dispatch it equals the list size, which
     * addQueue and manageNotification use to detect the end.
     */
    private int mPluginUpdateBean_index = 0;


    private PluginUpdateUIManager() {
        //empty construction method
    }

    /**
     * 是否当前在下载中
     */
    public boolean isStart() {
        return isStart;
    }

    /**
     * 是否可以关闭当前页面
     */
    public boolean canClose() {
        return canClose;
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing callers from both constructing
     * it.
     */
    public static PluginUpdateUIManager INST() {
        if (sInstance == null) {
            synchronized (PluginUpdateUIManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginUpdateUIManager();
                }
            }
        }
        return sInstance;
    }

    private void addDownloadEntity(DownloadEntity downloadEntity) {
        if (!downloadEntityArrayList.contains(downloadEntity)) {
            downloadEntityArrayList.add(downloadEntity);
        }
    }

    /**
     * Must run after mCountDownLatch is assigned, because the pool thread reads the field when it
     * starts waiting.
     */
    private void initWaitNotifyThread() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Message 2 is posted even if the wait was interrupted, so completion handling on
                // the main thread still runs.
                Message message = Message.obtain();
                message.what = 2;
                mMainHandler.sendMessage(message);
            }
        });
    }

    /**
     * Runs from handler message 1, after every size query has answered.
     */
    private void showUpdatePluginView() {
        UpdateUIOperate uiOperate = UpdateUIOperate.getInstance();
        uiOperate.init(AkSDK.getInstance().getActivity());
        uiOperate.getDownloadView().setVisibility(View.VISIBLE);
        uiOperate.getPrepareView().setVisibility(View.INVISIBLE);
        uiOperate.getIbStart().setVisibility(View.INVISIBLE);
        uiOperate.getTv_content_download_update_tips().setVisibility(View.GONE);
        uiOperate.getCloseView().setVisibility(View.INVISIBLE);

        ImageView iv_update_plguin_loading = uiOperate.getIv_update_plguin_loading();
        iv_update_plguin_loading.setVisibility(View.VISIBLE);
        // The cast assumes the loading image holds an AnimationDrawable; any other drawable throws
        // ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_update_plguin_loading.getDrawable();
        animationDrawable.start();

        String strTotalSize = ToolsUtils.FormetFileSize(totalSize);
        TextView textView_content = uiOperate.getTv_content_activity_plugin_update();
        textView_content.setVisibility(View.VISIBLE);
        // The HTML string puts the formatted total size in a coloured span, and Html.fromHtml
        // turns the br tags into line breaks.
        String format = String.format("游戏更新了新内容，更新享受更完美体验~~<br/>本次更新 <font color='#3a98ef'>%s</font> <br/>请稍等，正在更新中...", strTotalSize);
        textView_content.setText(Html.fromHtml(format));

        uiOperate.getTv_download_task_count().setVisibility(View.VISIBLE);

        uiOperate.setSpecialEffects(false);

        // When a separate page is requested, MyActivity is opened with type pluginUpdate and the
        // queue is not started here; it waits for pluginDownload.
        if (mDisplayInterface) {
            Intent intent = new Intent(AkSDK.getInstance().getActivity(), MyActivity.class);
            intent.putExtra("type", "pluginUpdate");
            AkSDK.getInstance().getActivity().startActivity(intent);
        } else {
            if (!isStart) addQueue();
        }
    }


    /**
     * Moves the shared root view into the given activity and starts the queue if nothing has been
     * dispatched yet. Exceptions from the view swap are swallowed, so the queue still starts.
     */
    public void pluginDownload(Activity activity) {
        this.attachAct = activity;
        try {
            if (UpdateUIOperate.getInstance().getRootView() != null) {
                ViewGroup parent = (ViewGroup) UpdateUIOperate.getInstance().getRootView().getParent();
                if (parent != null) {
                    // A view can have only one parent, so it is detached from its previous
                    // container first; otherwise setContentView would throw IllegalStateException.
                    parent.removeAllViewsInLayout();
                }
                activity.setContentView(UpdateUIOperate.getInstance().getRootView());
                // Message 3 arrives after 3000 ms and restarts the special effects by turning them
                // off and then on.
                mMainHandler.sendEmptyMessageDelayed(3, 3 * 1000);
            }
        } catch (Exception ignored) {
        }
        if (!isStart) addQueue();
    }

    /**
     * Does nothing if no activity has been attached by pluginDownload.
     */
    public void destroyUpdateAct() {
        if (attachAct != null) {
            canClose = true;
            attachAct.finish();
        }
    }

    /**
     * Dispatches the bean at mPluginUpdateBean_index. Example with three beans: the first call
     * registers observer 0, shows "(1/3)", passes queue index "0" and moves the index to 1. When
     * bean 0 finishes, the next call removes observer 0 and registers observer 1. Once the index
     * reaches 3, it only logs and returns. It is synchronized because observer callbacks and the
     * main thread both call it.
     */
    private synchronized void addQueue() {
        if (mPluginUpdateBean_index >= mPluginUpdateBeans.size()) {
            AKLogUtil.i("暂没有发现下载任务");
            return;
        }
        isStart = true;
        PluginUpdateBean pluginUpdateBean = mPluginUpdateBeans.get(mPluginUpdateBean_index);
        IDownloadObserver iDownloadObserver = mDownloadObserverMap.get(mPluginUpdateBean_index);
        // On the first call this looks up key -1, which HashMap returns as null, so nothing is
        // removed.
        IDownloadObserver preDownloadObserver = mDownloadObserverMap.get(mPluginUpdateBean_index - 1);
        if (preDownloadObserver != null) {
            DownloadHelper.removeObserver(preDownloadObserver);
        }
        if (iDownloadObserver != null) {
            DownloadHelper.removeObserver(iDownloadObserver);
            DownloadHelper.registerObserver(iDownloadObserver);
        }

        // formatIndex is one-based for the on-screen counter; queueIndex is the zero-based
        // position passed as the last download argument.
        String formatIndex = "" + (mPluginUpdateBean_index + 1);
        String queueIndex = "" + (mPluginUpdateBean_index);
        mPluginUpdateBean_index++;

        TextView taskCountView = UpdateUIOperate.getInstance().getTv_download_task_count();
        String format = String.format("(%s/%s)", formatIndex, "" + mPluginUpdateBeans.size());
        taskCountView.setText(format);
        File downloadPluginDirs = ToolsUtils.getDownloadBaseDir("downloadPluginDirs");
        String isShowNotification = pluginUpdateBean.getIsShowNotification();
        String apkUrl = pluginUpdateBean.getApkUrl();
        String apkName = pluginUpdateBean.getApkName();
        TreeMap<String, String> extendsParams = pluginUpdateBean.getExtendsParams();
        String nitifyTitle = pluginUpdateBean.getNitifyTitle();
        boolean bIsShowNotification = false;
        // Only the exact string "1" enables the notification; null or any other value leaves it
        // off.
        if ("1".equals(isShowNotification)) {
            bIsShowNotification = true;
        }
        DownloadHelper.startDownload(apkUrl, bIsShowNotification, DownloadEntity.TYPE_ALL, 0, nitifyTitle, "",
                DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED, downloadPluginDirs, extendsParams, apkName, queueIndex);
    }

    /**
     * Observers keyed by bean index, rebuilt on each startDownload and used to register or remove
     * them by position.
     */
    private HashMap<Integer, IDownloadObserver> mDownloadObserverMap;

    /**
     * 游戏更新插件配置
     */
    public void startDownload(ArrayList<PluginUpdateBean> pluginUpdateBeans, boolean displayInterface) {
        attachAct = null;
        isStart = false;
        canClose = false;
        totalSize = 0;
        mDisplayInterface = displayInterface;
        mPluginUpdateBean_index = 0;
        waitCount = 0;
        downloadEntityArrayList.clear();
        mPluginUpdateBeans = pluginUpdateBeans;
        mDownloadObserverMap = new HashMap<>();
        for (int i = 0; i < mPluginUpdateBeans.size(); i++) {
            PluginUpdateBean pluginUpdateBean = mPluginUpdateBeans.get(i);
            urls.add(pluginUpdateBean.getApkUrl());
            // 创建订阅者
            DownloadObserverImpl downloadObserver = new DownloadObserverImpl(pluginUpdateBean.getApkUrl(), i);
            mDownloadObserverMap.put(i, downloadObserver);
        }

        // The count equals the bean count, so completion needs exactly one terminal callback per
        // bean.
        mCountDownLatch = new CountDownLatch(mPluginUpdateBeans.size());
        initWaitNotifyThread();
        getFileSize();
    }

    /**
     * Sends one size query per bean. Replies can arrive in any order and are matched back to their
     * bean by URL in message 0.
     */
    private void getFileSize() {
        for (int i = 0; i < mPluginUpdateBeans.size(); i++) {
            String apkUrl = mPluginUpdateBeans.get(i).getApkUrl();
            Task task = new Task(apkUrl);
            task.execute();
        }
    }

    /**
     * 设置监听回调
     */
    public void setPluginDownloadCallback(IPluginDownloadCallback pluginDownloadCallback) {
        this.mPluginDownloadCallback = pluginDownloadCallback;
    }


    /**
     * 订阅者
     */
    private class DownloadObserverImpl extends SimpleDownloadObserverImpl {
        private int queue_index;
        public DownloadObserverImpl(String mDownloadUrl, int queue_index) {
            super(mDownloadUrl);
            this.queue_index = queue_index;
        }

        @Override
        public void onPrepare(DownloadEntity downloadEntity) {
            String apkUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(apkUrl)) {
                UpdateUIOperate.getInstance().setProgress(0);
                UpdateUIOperate.getInstance().setProgressText("0%");
            }
        }

        @Override
        public void onDownloadListener(DownloadEntity downloadEntity, int fileSize, int load) {
            String apkUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(apkUrl)) {
                if (fileSize > 0) {
                    // Example: load 512 of fileSize 2048 gives 25.0, shown as 25%. Values above
                    // 100 are clamped, and the outer check skips updates when fileSize is zero or
                    // negative.
                    float downloadProgress = load * 100.0F / fileSize;
                    int progress = (int) downloadProgress;
                    if (progress >= 100) {
                        progress = 100;
                    }
                    UpdateUIOperate.getInstance().setProgress(progress);
                    UpdateUIOperate.getInstance().setProgressText(progress + "%");
                }
            }
        }

        @Override
        public void onFail(DownloadEntity downloadEntity, Throwable t) {
            String apkUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(apkUrl)) {
                // A download count of zero or less is treated as final failure: the entity is
                // recorded, the latch counts down and the next bean starts. A positive count only
                // shows a waiting text.
                if (downloadEntity.getDownloadCount() <= 0) {
                    addDownloadEntity(downloadEntity);
                    if (mCountDownLatch != null) {
                        mCountDownLatch.countDown();
                    }
                    addQueue();
                } else {
                    UpdateUIOperate.getInstance().setProgressText("等待连接中..");
                }
            }
        }

        @Override
        public void onSuccess(final DownloadEntity downloadEntity, File downloadFile) {
            String apkUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(apkUrl)) {
                // manageNotification reads getNitificationEntity without a null check, so success
                // entities must carry one.
                manageNotification(downloadEntity);
                IDownloadObserver iDownloadObserver = mDownloadObserverMap.get(queue_index);
                if (iDownloadObserver != null) {
                    DownloadHelper.removeObserver(iDownloadObserver);
                }
                addDownloadEntity(downloadEntity);

                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
                addQueue();
            }
        }

        @Override
        public void onSuccessed(String apkUrl, int downloadApkType, TreeMap<String, String> extendsParams, File downloadFile) {
            if (mDownloadUrl.equals(apkUrl)) {
                UpdateUIOperate.getInstance().setProgress(100);
                UpdateUIOperate.getInstance().setProgressText("100%");
                IDownloadObserver iDownloadObserver = mDownloadObserverMap.get(queue_index);
                if (iDownloadObserver != null) {
                    DownloadHelper.removeObserver(iDownloadObserver);
                }
                for (int i = 0; i < mPluginUpdateBeans.size(); i++) {
                    PluginUpdateBean pluginUpdateBean = mPluginUpdateBeans.get(i);
                    if (apkUrl.equals(pluginUpdateBean.getApkUrl())) {
                        String isShowNotification = pluginUpdateBean.getIsShowNotification();
                        String apkName = pluginUpdateBean.getApkName();
                        int fileSize = pluginUpdateBean.getFileSize();

                        String newApkName = ToolsUtils.getApkName(apkUrl);
                        if (!TextUtils.isEmpty(apkName)) {
                            if (!apkName.endsWith(".apk")) {
                                apkName = apkName + ".apk";
                            }
                            newApkName = apkName;
                        }
                        DownloadEntity downloadEntity = new DownloadEntity();
                        // The id is the current time in milliseconds as a string.
                        downloadEntity.setId("" + System.currentTimeMillis());
                        downloadEntity.setApkUrl(apkUrl);
                        downloadEntity.setDownloadType(DownloadEntity.TYPE_ALL);
                        downloadEntity.setShowNotification("1".equals(isShowNotification));
                        downloadEntity.setTargetApkFile(downloadFile);
                        downloadEntity.setBreakPointFile(null);
                        // fileSize comes from the bean, which message 0 overwrites with the remote
                        // length when that length is positive.
                        downloadEntity.setFileSize(fileSize);
                        downloadEntity.setStart(false);
                        downloadEntity.setComplete(true);
                        downloadEntity.setDownloadCount(BackstageDownloader.MAX_DOWNLOAD_COUNT);
                        downloadEntity.setDownloadApkType(downloadApkType);
                        downloadEntity.setExtendsParams(extendsParams);
                        downloadEntity.setApkName(newApkName);
                        downloadEntity.setPause(false);
                        downloadEntity.setTag(null);
                        downloadEntity.setNitificationEntity(null);
                        addDownloadEntity(downloadEntity);
                        break;
                    }
                }

                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
                addQueue();
            }
        }

        /**
         * An error is terminal for this bean: it is recorded and counted like a success, so the
         * queue moves on.
         */
        @Override
        public void onError(DownloadEntity downloadEntity) {
            String apkUrl = downloadEntity.getApkUrl();
            if (mDownloadUrl.equals(apkUrl)) {
                IDownloadObserver iDownloadObserver = mDownloadObserverMap.get(queue_index);
                if (iDownloadObserver != null) {
                    DownloadHelper.removeObserver(iDownloadObserver);
                }
                addDownloadEntity(downloadEntity);
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
                addQueue();
            }
        }

        /**
         * 文件下载后创建通知
         */
        private void manageNotification(DownloadEntity downloadEntity) {
            // Both notification ids of the finished download are cancelled before any completion
            // notice is sent.
            NotificationUtils.cancelNotification(downloadEntity.getNitificationEntity().getDownloadId());
            NotificationUtils.cancelNotification(downloadEntity.getNitificationEntity().getCompDownloadId());
            // The index was advanced when this bean was dispatched, so this holds only for the
            // last bean in the list.
            if (mPluginUpdateBean_index >= mPluginUpdateBeans.size()) {
                try {
                    if (downloadEntity.isShowNotification()) {
                        // The millisecond time, truncated to int, serves as both request code and
                        // action. Distinct actions make each PendingIntent distinct instead of
                        // reusing an earlier one.
                        int requestCode = (int) System.currentTimeMillis();
                        Intent intent = new Intent(x.app(), CompReceiver.class);
                        intent.setAction(String.valueOf(requestCode));
                        intent.putExtra("DownloadEntity", downloadEntity);
                        PendingIntent pIntent = PendingIntent.getBroadcast(x.app(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationUtils.sendNotification("下载完成", "",
                                pIntent, true, downloadEntity.getNitificationEntity().getCompDownloadId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds one URL for a size query. The reply is posted as message 0 with the length in arg1 and
     * the URL in obj, so the shared counters are only touched on the main thread.
     */
    private class Task {
        private String url;

        public Task(String url) {
            this.url = url;
        }

        public void execute() {
            ToolsUtils.getFileSize(url, new NetworkCallbackAdapter() {

                @Override
                public void getFileSize(int len) {
                    super.getFileSize(len);
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = len;
                    message.obj = url;
                    mMainHandler.sendMessage(message);
                }
            });
        }
    }


    /**
     * Bound to the main looper, so totalSize, waitCount and every view update in these cases run
     * on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("Duplicates")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Example with beans A and B: A reports 1000, and B reports -1 with a configured
                // size of 500. The total becomes 1500, waitCount reaches 2 and message 1 is sent.
                case 0:
                    Log.d("fileSize", msg.arg1 + "");
                    String url = (String) msg.obj;
                    PluginUpdateBean currentUpdateBean = null;
                    for (PluginUpdateBean updateBean : mPluginUpdateBeans) {
                        if (updateBean.getApkUrl().equals(url)) {
                            currentUpdateBean = updateBean;
                            break;
                        }
                    }

                    // A non-positive reply falls back to the bean's own size, which counts only if
                    // positive. A positive reply is added and also overwrites the bean's size.
                    if (msg.arg1 <= 0) {
                        if (currentUpdateBean != null) {
                            int size = currentUpdateBean.getFileSize();
                            if (size > 0) {
                                totalSize = totalSize + size;
                            }
                        }
                    } else {
                        if (currentUpdateBean != null) {
                            currentUpdateBean.setFileSize(msg.arg1);
                        }
                        totalSize = totalSize + msg.arg1;
                    }
                    // A reply counts toward waitCount even when its URL matches no bean, so the
                    // view still appears once every query has answered.
                    waitCount++;
                    if (waitCount == mPluginUpdateBeans.size()) {
                        Message message = Message.obtain();
                        message.what = 1;
                        mMainHandler.sendMessage(message);
                    }
                    break;
                case 1:
                    showUpdatePluginView();
                    break;
                // Sent by the latch thread after every bean has ended. isStart is cleared so a
                // later run can dispatch again.
                case 2:
                    isStart = false;
                    mCountDownLatch = null;
                    if (mPluginDownloadCallback != null) {
                        // The toast is shown only when the separate activity was used.
                        if (mDisplayInterface) {
                            ToolsUtils.showToast("正在安装中..", Toast.LENGTH_LONG);
                        }
                        mPluginDownloadCallback.onComplete(downloadEntityArrayList);
                    } else {
                        AKLogUtil.e("没有设置 PluginDownloadCallback 回调");
                        destroyUpdateAct();
                    }
                    break;
                // Scheduled by pluginDownload to restart the effect after the view has been
                // attached.
                case 3:
                    UpdateUIOperate.getInstance().setSpecialEffects(false);
                    UpdateUIOperate.getInstance().setSpecialEffects(true);
                    break;
            }
        }
    };


}
