/*
 * Public entry point for APK and plugin downloads. Each start request builds a DownloadEntity,
 * records its URL in the in-memory queue, serializes the entity into the private "dfs" directory
 * and hands it to BackstageDownloader. Completion state lives in spDownloadUtils per URL (complete
 * flag, MD5 marker, breakpoint file name), so a repeated request for a finished file skips
 * downloading and goes straight to install or success callbacks. Results arrive as messages on
 * sMainHandler, which updates those markers and rewrites or deletes the serialized record.
 * prepare() reads the records back to raise install notifications for finished tasks and resume
 * unfinished ones.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.impl.DownloadSubjectImpl;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.inter.IPluginDownloadCallback;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.framework.updateplugin.observer.IDownloadObserver;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.updateplugin.utils.spDownloadUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.download.DownloadConstant;
import cc.sylerel.publicclass.download.PluginDownloadCompleteInformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>Description: 下载暴露调用类</p>
 */
public abstract class DownloadHelper {

    private static final String TAG = "AkSDK_Update";

    /**
     * URLs currently queued or downloading; a URL present here makes the private startDownload
     * ignore a new request for it. Entries are removed on pause, on any handled result message,
     * and when an already finished file is served directly.
     */
    public static List<String> urls = new ArrayList<>();
    /**
     * Links each live entity to its serialized record file in the "dfs" directory so result
     * messages can rewrite or delete that record; lookups use equality as defined by
     * DownloadEntity.
     */
    private static final HashMap<DownloadEntity, File> sEntityFiles = new HashMap<>();

    /**
     * 主线程Handler
     */
    static final Handler sMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            DownloadEntity entity = (DownloadEntity)m.obj;
            if(null!=entity){
                urls.remove(entity.getApkUrl());
                switch (m.what){
                    // On error both markers are reset and the record file is deleted, so a later
                    // startDownload does not treat the file as finished and prepare will not see
                    // this task.
                    case Constant.MSG_DOWNLOAD_ERROR:
                        entity.setPause(false);
                        entity.setComplete(false);
                        spDownloadUtils.setMd5Marker(entity.getApkUrl(),"");
                        spDownloadUtils.setCompleteMarker(entity.getApkUrl(),false);
                        File file = sEntityFiles.get(entity);
                        if(null!=file) {
                            file.delete();
                        }
                        break;
                    // Success stores the MD5 marker and sets the complete flag, both of which
                    // startDownload, prepare and CompReceiver require before installing. The
                    // record is rewritten with complete=true so prepare can find it; if no record
                    // is mapped, a new one is created.
                    case Constant.MSG_DOWNLOAD_SUCCESS:
                        entity.setComplete(true);
                        spDownloadUtils.setMd5Marker(entity);
                        spDownloadUtils.setCompleteMarker(entity.getApkUrl(),true);
                        file = sEntityFiles.get(entity);
                        if(null!=file) {
                            saveDownloadFile(entity,file);
                        }else{
                            saveDownloadFile(entity);
                        }
                        break;
                    // Pause is handled like an error except that the entity is flagged as paused;
                    // because the record file is deleted, prepare will not resume this task.
                    case Constant.MSG_DOWNLOAD_PAUSE:
                        entity.setPause(true);
                        entity.setComplete(false);
                        spDownloadUtils.setMd5Marker(entity.getApkUrl(),"");
                        spDownloadUtils.setCompleteMarker(entity.getApkUrl(),false);
                        file = sEntityFiles.get(entity);
                        if(null!=file) {
                            file.delete();
                        }

                        break;
                }
            }
        }
    };

    // 开始下载
    public static void startDownload(ArrayList<PluginUpdateBean> pluginUpdateBeans, boolean displayInterface) {
        if (!PluginUpdateUIManager.INST().isStart()) {
            PluginUpdateUIManager.INST().startDownload(pluginUpdateBeans, displayInterface);
        } else {
            AKLogUtil.e("正在有下载的任务。请稍后添加。");
        }
    }

    /**
     * 开始下载
     * @param apkUrl 在线地址
     * @param apkName apk名
     * @param extendsParams 扩展参数
     * @param isShowNotification 是否显示通知
     * @param nitifyTitle 通知的消息
     */
    public static void startDownload(String apkUrl, String apkName, TreeMap<String,String> extendsParams, boolean isShowNotification, String nitifyTitle){
        // Plugin downloads go to the "downloadPluginDirs" base directory with TYPE_ALL, size 0, no
        // package name and an empty tag.
        File downloadPluginDirs=  ToolsUtils.getDownloadBaseDir("downloadPluginDirs");
        startDownload(apkUrl,isShowNotification,DownloadEntity.TYPE_ALL,0,nitifyTitle,"",DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN,downloadPluginDirs,extendsParams,apkName,"");
    }

    /**
     * 开始下载
     * @param apkUrl 在线地址
     * @param apkName apk名
     * @param extendsParams 扩展参数
     * @param isShowNotification 是否显示通知（"1"表示显示）
     * @param nitifyTitle 通知的消息
     */
    public static void startDownload(String apkUrl, String apkName, TreeMap<String,String> extendsParams, String isShowNotification, String nitifyTitle){
        // Only the exact string "1" enables the notification; null, "0" or "true" all disable it.
        boolean bIsShowNotification = false;
        if("1".equals(isShowNotification)) bIsShowNotification = true;
        startDownload(apkUrl,apkName,extendsParams,bIsShowNotification,nitifyTitle);
    }

    /**
     * 启动下载
     * @param apkUrl 下载路径
     * @param isShowNotification 是否显示下载通知栏
     * @param downloadType 下载类型
     * @param fileSize 文件大小
     * @param notifyTitle 通知栏标题
     * @param packageName 通知栏点击的的包名
     */
    public static void startDownload(String apkUrl, boolean isShowNotification, int downloadType, int fileSize, String notifyTitle, String packageName) {
        // Normal APK downloads use the "downloadDirs" base directory, no extension parameters, the
        // file name derived from the URL and an empty tag.
        File downloadDirs = ToolsUtils.getDownloadBaseDir("downloadDirs");
        startDownload(apkUrl,isShowNotification, downloadType, fileSize, notifyTitle, packageName,DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL,downloadDirs,null,null,"");
    }

    /**
     * Synchronized so concurrent callers build entities and touch the per-URL markers one at a
     * time. A null base path falls back to "defDownloadDir", and missing directories are created.
     */
    public static synchronized void startDownload(String apkUrl, boolean isShowNotification, int downloadType, int fileSize, String notifyTitle, String packageName, int downloadApkType, File baseDownloadPath, TreeMap<String, String> extendsParams, String apkName, String tag) {
        if(null==baseDownloadPath){
            baseDownloadPath=ToolsUtils.getDownloadBaseDir("defDownloadDir");
        }
        if(!baseDownloadPath.exists()) baseDownloadPath.mkdirs();
        String fileName=ToolsUtils.getApkName(apkUrl);
        // An explicit apkName overrides the name taken from the URL and gets ".apk" appended when
        // missing: "game" becomes "game.apk", while "game.apk" stays unchanged.
        if(!TextUtils.isEmpty(apkName)) {
            fileName=apkName;
            if(!apkName.endsWith(".apk")){
                fileName=fileName+".apk";
            }
        }

        File savePathFile = new File(baseDownloadPath, fileName);

        AKLogUtil.d(TAG, "DownloadHelper: savePathFile -> " + savePathFile.getAbsolutePath());
        // Already-finished shortcut: it needs the complete marker, an existing non-empty file and
        // a non-empty MD5 marker. If the MD5 marker is empty, it falls through to the normal
        // download path.
        if(spDownloadUtils.getCompleteMarker(apkUrl) && savePathFile.exists() && savePathFile.length()>0) {
            String md5 = spDownloadUtils.getMd5Marker(apkUrl);
            if(!TextUtils.isEmpty(md5)) {
                if(downloadApkType== DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL){
                    ToolsUtils.installPackage(savePathFile);
                    AKLogUtil.d(TAG, "DownloadHelper：安装:" + savePathFile.getAbsolutePath());
                    urls.remove(apkUrl);
                }else if(downloadApkType== DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN || downloadApkType== DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED){
                    if(null!=extendsParams){
                        extendsParams.put(Constant.APK_PATH, savePathFile.getAbsolutePath());
                    }
                    Message msg = Message.obtain();
                    msg.obj = extendsParams;
                    msg.what = DownloadConstant.DOWNLOAD_SUCCESS;
                    PluginDownloadCompleteInformer.getInstance().getMainHandler().sendMessage(msg);
                    urls.remove(apkUrl);
                }
                // Observers are notified for every type that reaches this point, including normal
                // APKs just handed to the installer; no entity is created or queued in this case.
                DownloadSubjectImpl.getInstance().onSuccessed(apkUrl,downloadApkType,extendsParams,savePathFile);
                return;
            }
        }
        // A stored breakpoint file name is reused only while the target APK still exists.
        // Otherwise a new name is made from the current time in milliseconds plus ".path", and the
        // complete and MD5 markers are cleared so the restarted download is not mistaken for a
        // finished one.
        String breakpointFileName = spDownloadUtils.getBreakpointFile(apkUrl);
        if (TextUtils.isEmpty(breakpointFileName) || !savePathFile.exists()) {
            breakpointFileName = System.currentTimeMillis() + ".path";
            spDownloadUtils.setBreakpointFile(apkUrl, breakpointFileName);
            spDownloadUtils.setCompleteMarker(apkUrl, false);
            spDownloadUtils.setMd5Marker(apkUrl, "");
        }
        // The breakpoint file is kept in the same directory as the APK.
        File breakpointFile = new File(savePathFile.getParentFile(),breakpointFileName);

        DownloadEntity entity = new DownloadEntity();
        entity.setId(""+System.currentTimeMillis());
        entity.setApkUrl(apkUrl);
        entity.setDownloadType(downloadType);
        entity.setShowNotification(isShowNotification);
        entity.setTargetApkFile(savePathFile);
        entity.setBreakPointFile(breakpointFile);
        entity.setFileSize(fileSize);
        entity.setStart(false);
        entity.setComplete(false);
        // Each new entity starts not started, not complete and not paused, with
        // BackstageDownloader.MAX_DOWNLOAD_COUNT as its download count.
        entity.setDownloadCount(BackstageDownloader.MAX_DOWNLOAD_COUNT);
        entity.setDownloadApkType(downloadApkType);
        entity.setExtendsParams(extendsParams);
        entity.setApkName(fileName);
        entity.setPause(false);
        entity.setTag(tag);
        NotificationEntity ne = new NotificationEntity();

        // The notification id is the current time in milliseconds narrowed to its low 32 bits, so
        // it can be negative; the completion notification uses the next id, notifyId+1.
        int notifyId = Long.valueOf(System.currentTimeMillis()).intValue();
        ne.setDownloadId(notifyId);
        ne.setCompDownloadId(notifyId+1);
        ne.setTitle(notifyTitle);
        ne.setPackageName(packageName);
        ne.setPriority( NotificationEntity.getNotifyPriority());
        ne.setDownloadFile(savePathFile);


        entity.setNitificationEntity(ne);
        // isWriteFile=true makes the private overload create a fresh serialized record for this
        // new entity.
        startDownload(entity,true,null);
    }

    /**
     * Common tail of all starts: it rejects a URL already in urls, then records the URL, links the
     * entity to its record file and hands it to BackstageDownloader. New requests write a new
     * record; prepare passes false with the existing record file so no duplicate is made.
     */
    private static void startDownload(DownloadEntity entity, boolean isWriteFile, File targetFile) {
        String apkUrl=entity.getApkUrl();

        for(String u:urls){
            if(u.equals(apkUrl)){
                AKLogUtil.d(TAG, "DownloadHelper: 下载队列已经添加过了："+u);
                return;
            }
        }
        AKLogUtil.d(TAG, "DownloadHelper: 下载队列添加："+apkUrl);
        urls.add(apkUrl);

        // If saveDownloadFile fails it returns null and null is stored, so a later success creates
        // a new record and an error or pause has nothing to delete.
        if(isWriteFile) {
            File file = saveDownloadFile(entity);
            sEntityFiles.put(entity,file);
        }else{
            if(null!=targetFile) sEntityFiles.put(entity,targetFile);
        }

        // The entity is handed over only after its URL and record are registered, so result
        // messages for it can find both.
        BackstageDownloader.getInstance().prepare(entity);

        AKLogUtil.d(TAG, "准备下载就绪！");
    }

    /**
     * 暂停下载
     */
    public static void pauseDownload(String apkUrl){
        // Removing the URL lets the same URL be started again right away.
        BackstageDownloader.getInstance().pauseDownload(apkUrl);
        urls.remove(apkUrl);
    }

    /**
     * Observers registered here receive onSuccessed when startDownload finds an already finished
     * file.
     */
    public static void registerObserver(IDownloadObserver observer){
        DownloadSubjectImpl.getInstance().registerObserver(observer);
    }

    public static void removeObserver(IDownloadObserver observer){
        DownloadSubjectImpl.getInstance().removeObserver(observer);
    }

    public static void setPluginDownloadCallback(IPluginDownloadCallback callback){
        PluginUpdateUIManager.INST().setPluginDownloadCallback(callback);
    }

    // 保存下载信息至缓存
    private static void saveDownloadFile(DownloadEntity entity, File file){
        ObjectOutputStream oos = null;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(entity);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ToolsUtils.closeStream(oos);
        }
    }

    // 保存下载信息至缓存
    private static File saveDownloadFile(DownloadEntity entity){
        // Creates a new record named "data<index>.obj" in the private "dfs" directory, where index
        // is a counter persisted under "downIndex". With index 3, for example, the file is
        // data3.obj and 4 is stored afterwards. Returns null if writing fails.
        int index= spDownloadUtils.getIntValue("downIndex");
        ObjectOutputStream oos = null;
        File targetFile = null;
        try {
            File baseFile = x.app().getDir("dfs",Context.MODE_PRIVATE);
            // 判断是否创建过此实体的序列化文件
            for (File f : baseFile.listFiles()) {
                // 读不出的缓存文件跳过，不影响本次保存
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(f);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    Object obj = ois.readObject();
                    ois.close();
                    DownloadEntity savedEntity = (DownloadEntity) obj;
                    // At most one older record equal to this entity is deleted before the new one
                    // is written, so re-saving the same entity does not leave two records; files
                    // that cannot be read are skipped.
                    if (entity.equals(savedEntity)) {
                        f.delete();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ToolsUtils.closeStream(fis);
                }
            }
            File file = new File(baseFile,"data"+index+".obj");
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(entity);
            oos.flush();
            // The counter advances only after a successful write, but it is stored in the finally
            // block either way, so a failed attempt reuses the same index next time.
            index++;
            targetFile = file;
            AKLogUtil.d(TAG, "序列化对象写入完毕");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ToolsUtils.closeStream(oos);
            spDownloadUtils.setIntValue("downIndex",index);
        }
        return targetFile;
    }

    /**
     * 恢复下载
     */
    public static void prepare() {
        // Reloads every serialized record. Finished tasks may raise an install notification or
        // have their record deleted; unfinished tasks restart through the private startDownload
        // with their existing record.
        File baseFile = x.app().getDir("dfs",Context.MODE_PRIVATE);
        File[] fs = baseFile.listFiles();
        AKLogUtil.d(TAG, "序列化文件个数：" + fs.length);
        for (final File f : fs) {
            AKLogUtil.d(TAG, "序列化文件：" + f.getName());
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                DownloadEntity entity = (DownloadEntity) ois.readObject();
                if(entity.isComplete()) {
                    AKLogUtil.d(TAG, "发现已下载完成的任务："+entity.getApkUrl());
                    // When the notification's package is already installed, the record is kept and
                    // nothing is shown.
                    if(ComUtil.isAppInstalled(x.app(),entity.getNitificationEntity().getPackageName())){
                        // 如果已经安装了，不弹通知
                        AKLogUtil.d(TAG, "已安装的包【不弹出通知】："+entity.getApkUrl());
                    }else{
                        File file = entity.getTargetApkFile();
                        int downloadApkType = entity.getDownloadApkType();
                        // The APK must exist and carry the complete marker; a finished record
                        // without both has its record deleted.
                        if(file.exists() && spDownloadUtils.getCompleteMarker(entity.getApkUrl())) {
                            String md5 = spDownloadUtils.getMd5Marker(entity);
                            // A complete marker without an MD5 marker is treated as inconsistent,
                            // and the record is deleted.
                            if(TextUtils.isEmpty(md5)){
                                AKLogUtil.d(TAG, "MD5的值为空！【设置了下载完成标记。但没有写入MD5值。特殊处理：删除序列化文件;】");
                                f.delete();
                            }else{
                                // Plugin records are left untouched; only normal APKs raise an
                                // install notification.
                                if(downloadApkType== DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN || downloadApkType== DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED){
                                    // 插件类型不做处理
                                }else if(downloadApkType== DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL){//未安装
                                    AKLogUtil.d(TAG, "未已安装的包【弹出通知】："+entity.getApkUrl());
                                    Intent installIntent = ToolsUtils.getInstallIntent(file);
                                    int requestCode = (int) System.currentTimeMillis();
                                    PendingIntent pIntent = PendingIntent.getActivity(x.app(), requestCode, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    // The notification uses compDownloadId, the id reserved for
                                    // completion when the entity was created.
                                    int id = entity.getNitificationEntity().getCompDownloadId();
                                    NotificationUtils.sendNotification("下载完成", "", pIntent, true, id);
                                }
                            }

                        }else{
                            if (downloadApkType == DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL) {
                                AKLogUtil.d(TAG, "已下载的安装包被删除了！【序列化文件失效。已删除】");
                            }
                            f.delete();
                        }
                    }
                }else{
                    // Paused tasks and DOWNLOAD_APK_TYPE_PLUGIN_FORCED tasks are not resumed.
                    // Others restart with isWriteFile=false, so the existing record f is reused
                    // and later updated by the handler.
                    if(entity.isPause() || entity.getDownloadApkType()== DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN_FORCED){
                        // 已暂停或类型6的任务不自动恢复
                    }else {
                        AKLogUtil.d(TAG, "发现未下载完成的任务：" + entity.getApkUrl());
                        startDownload(entity, false, f);
                    }
                }
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ToolsUtils.closeStream(fis);
            }
        }
    }



}
