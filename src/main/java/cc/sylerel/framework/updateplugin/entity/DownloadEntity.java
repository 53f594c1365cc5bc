/*
 * Holds the state of one APK download: its source URL, target and breakpoint files, allowed
 * network type, retry budget, running and finished flags, and the NotificationEntity used to show
 * its progress. It is Serializable so BackstageDownloader can put a whole entity into an Intent
 * extra when the download finishes. Equality and hash use apkUrl alone, so list lookups treat two
 * entities with the same URL as the same download.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;
import java.util.TreeMap;

/**
 * 封装下载实体
 */

public class DownloadEntity implements Serializable {
    /** 通知消息是正常提示 */
    public static final int DOWNLOAD_APK_TYPE_NORMAL = 4;
    
    /** 通知消息是启动插件 */
    public static final int DOWNLOAD_APK_TYPE_PLUGIN = 5;
    
    /** 通知消息是启动插件 */
    public static final int DOWNLOAD_APK_TYPE_PLUGIN_FORCED = 6;
    
    /** wifi下下载 */
    public static final int TYPE_WIFI = 1;
    
    /** 数据流量状态下下载 */
    public static final int TYPE_DATA = 2;
    
    /** 全部 */
    public static final int TYPE_ALL = 3;
    
    /**
     * Fixed version id, so an entity serialized into an Intent extra reads back as long as the
     * class stays compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private String tag;
    
    /** 唯一的标识 */
    private String id;
    
    /** APK下载地址 */
    private String apkUrl;
    
    /**
     * One of TYPE_WIFI, TYPE_DATA or TYPE_ALL; BackstageDownloader starts the download only when
     * the current network matches it, and on a network that is neither wifi nor mobile data only
     * TYPE_ALL starts.
     */
    private int downloadType;
    
    /**
     * Remaining retry budget: BackstageDownloader.prepare sets it to MAX_DOWNLOAD_COUNT (10), each
     * delayed reconnect lowers it by one, and retries stop once it reaches 0.
     */
    private int downloadCount;
    
    /** 下载完的APK是否要自动安装 */
    private int downloadApkType;
    
    /**
     * Final APK path handed to NetworkManager; after success it is installed for
     * DOWNLOAD_APK_TYPE_NORMAL, or its absolute path is added to extendsParams for the plugin
     * types.
     */
    private File targetApkFile;
    
    private String apkName;
    
    /**
     * May be null; for plugin downloads the APK path is put in under Constant.APK_PATH on success
     * or error, and the map is posted to the plugin completion handler.
     */
    TreeMap<String, String> extendsParams;
    
    /** 断点下载时写入的文件，下载完成后删除 */
    private File breakPointFile;
    
    /** APK源文件大小 */
    private int fileSize;
    
    /** 用来显示通知栏提示下载 */
    private boolean isShowNotification;
    
    /**
     * True while a download task is running; BackstageDownloader.downloadFile refuses to launch
     * again while it is set, and the fail, pause, success and error callbacks clear it.
     */
    private boolean start;
    
    /**
     * Only set and read through its accessors; the shown download flow never changes it.
     */
    private boolean isComplete;
    
    private boolean isPause;
    
    /** 更新新版APK状态通知 */
    NotificationEntity nitificationEntity;
    
    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public boolean isPause() {
        return isPause;
    }
    
    public void setPause(boolean pause) {
        isPause = pause;
    }
    
    public String getApkName() {
        return apkName;
    }
    
    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
    
    public TreeMap<String, String> getExtendsParams() {
        return extendsParams;
    }
    
    public void setExtendsParams(TreeMap<String, String> extendsParams) {
        this.extendsParams = extendsParams;
    }
    
    public File getTargetApkFile() {
        return targetApkFile;
    }
    
    public void setTargetApkFile(File targetApkFile) {
        this.targetApkFile = targetApkFile;
    }
    
    public int getDownloadApkType() {
        return downloadApkType;
    }
    
    public void setDownloadApkType(int downloadApkType) {
        this.downloadApkType = downloadApkType;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public int getDownloadCount() {
        return downloadCount;
    }
    
    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }
    
    public NotificationEntity getNitificationEntity() {
        return nitificationEntity;
    }
    
    public void setNitificationEntity(NotificationEntity nitificationEntity) {
        this.nitificationEntity = nitificationEntity;
    }
    
    public boolean isStart() {
        return start;
    }
    
    public void setStart(boolean start) {
        this.start = start;
    }
    
    public int getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
    
    public File getBreakPointFile() {
        return breakPointFile;
    }
    
    public void setBreakPointFile(File breakPointFile) {
        this.breakPointFile = breakPointFile;
    }
    
    public String getApkUrl() {
        return apkUrl;
    }
    
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    
    public boolean isShowNotification() {
        return isShowNotification;
    }
    
    public void setShowNotification(boolean showNotification) {
        isShowNotification = showNotification;
    }
    
    public int getDownloadType() {
        return downloadType;
    }
    
    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }
    
    @Override
    public String toString() {
        // Omits tag, apkName, extendsParams and isPause.
        return "DownloadEntity{" + "id='" + id + '\'' + ", apkUrl='" + apkUrl + '\'' + ", isShowNotification=" + isShowNotification + ", downloadType=" + downloadType + ", targetApkFile=" + targetApkFile + ", breakPointFile=" + breakPointFile + ", fileSize=" + fileSize + ", start=" + start + ", nitificationEntity=" + nitificationEntity + ", isComplete=" + isComplete + ", downloadCount=" + downloadCount + ", downloadApkType=" + downloadApkType + '}';
    }
    
    @Override
    public boolean equals(Object o) {
        // Two entities are equal when their apkUrl strings are equal, and every other field is
        // ignored, so downloadLists.contains and remove in BackstageDownloader match by URL.
        DownloadEntity ede = (DownloadEntity) o;
        return apkUrl.equals(ede.getApkUrl());
    }
    
    public boolean isComplete() {
        return isComplete;
    }
    
    public void setComplete(boolean complete) {
        isComplete = complete;
    }
    
    @Override
    public int hashCode() {
        // Hashes apkUrl only, matching equals.
        return apkUrl.hashCode();
    }
}
