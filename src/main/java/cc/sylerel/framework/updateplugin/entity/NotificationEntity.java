/*
 * Carries the notification data for one download: separate IDs for the in-progress and the
 * completion notifications, a priority, a title and some descriptive fields. The static
 * getNotifyPriority keeps one counter for the whole process and hands out priorities from -2 to 2
 * in a repeating cycle, no matter which instance or caller asks.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

/** 用来封装更新APP 的消息 */

public class NotificationEntity implements Serializable {
    /** 正在下载 */
    public static final int NOTIFY_UPDATE_DOWNLOADING = 0;
    
    /** 下载完成 */
    public static final int NOTIFY_UPDATE_COMPLETE = 1;
    
    /** 下载暂停 */
    public static final int NOTIFY_UPDATE_PAUSE = 2;
    
    /**
     * Fixed version id, because this object is serialized together with its DownloadEntity.
     */
    private static final long serialVersionUID = 2L;
    
    /** 下载消息 ID */
    private int downloadId;
    
    /** 下载完成(结束时)消息 ID */
    private int compDownloadId;
    
    /**
     * BackstageDownloader works out its own percentage for the progress notification and never
     * stores it here.
     */
    private int progress;
    
    /**
     * Passed as the priority of the progress notification in BackstageDownloader.
     */
    private int priority;
    
    private String title;
    
    private File downloadFile;
    
    private String packageName;
    
    private String notifyDesc;
    
    /**
     * Shared by every caller of getNotifyPriority; holds the value that the next call returns.
     */
    private static int sPriority = -2;
    
    /** 依次返回 -2 到 2 之间的优先级，循环使用 */
    public static int getNotifyPriority() {
        // Trace: successive calls return -2, -1, 0, 1, 2; after 2 is handed out the counter
        // becomes 3, which is above max, so it wraps back to -2 for the next call.
        int max = 2;
        int p = sPriority;
        sPriority++;
        if (sPriority > max) {
            sPriority = -2;
        }
        return p;
    }
    
    public String getNotifyDesc() {
        return notifyDesc;
    }
    
    public void setNotifyDesc(String notifyDesc) {
        this.notifyDesc = notifyDesc;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    public File getDownloadFile() {
        return downloadFile;
    }
    
    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }
    
    public int getProgress() {
        return progress;
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public int getDownloadId() {
        return downloadId;
    }
    
    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
    
    public int getCompDownloadId() {
        return compDownloadId;
    }
    
    public void setCompDownloadId(int compDownloadId) {
        this.compDownloadId = compDownloadId;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public int getPriority() {
        return priority;
    }
    
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    @Override
    public String toString() {
        // Lists every instance field; the static counter is left out.
        return "NotificationEntity{" + "downloadId=" + downloadId + ", compDownloadId=" + compDownloadId + ", progress=" + progress + ", priority=" + priority + ", title='" + title + '\'' + ", downloadFile=" + downloadFile + ", packageName='" + packageName + '\'' + ", notifyDesc='" + notifyDesc + '\'' + '}';
    }
}
