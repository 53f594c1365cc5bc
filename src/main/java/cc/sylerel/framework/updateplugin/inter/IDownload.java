/*
 * Declares download controls over an ApkInfo: start, pause, restart, a check of the target file
 * and the current state.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;

/**
 * 下载服务接口 (DownloadService 的本地 Binder)
 */
public interface IDownload {
    void setApkInfo(ApkInfo apkInfo);

    void startDownload();

    void pauseDownload();

    void restartDownload();

    boolean checkTargetFile();

    ApkInfo getApkInfo();

    /** NetworkManager 的状态, 未开始为 -1 */
    int getState();
}
