/*
 * Bound and started service that fronts download control. It takes an AbstractServiceImpl from the
 * "AbsServiceImplement" serializable extra, keeps it in mServiceImple, and forwards each control
 * call to it. Clients bind and get a SubDownloadService binder whose IDownload methods call the
 * outer service's methods, which in turn call the implementation; onDestroy passes teardown on as
 * well. The control methods assume onBind or onStartCommand has already stored the implementation.
 */
package cc.sylerel.framework.updateplugin.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.inter.AbstractServiceImpl;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.util.AKLogUtil;

public class DownloadService extends Service {
    private AbstractServiceImpl mServiceImple;

    @Override
    public IBinder onBind(Intent intent) {
        // Only the first intent carrying the extra sets the implementation; later binds keep the
        // existing one.
        if (mServiceImple == null && intent != null) {
            mServiceImple = (AbstractServiceImpl) intent.getSerializableExtra("AbsServiceImplement");
        }
        return new SubDownloadService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed delivers a null intent, so there is nothing
        // to read.
        if (intent==null){
            return super.onStartCommand(intent, flags, startId);
        }

        AbstractServiceImpl asi = (AbstractServiceImpl) intent.getSerializableExtra("AbsServiceImplement");
        if(mServiceImple == null){
            mServiceImple = asi;
            AKLogUtil.e("AkSDK_Update","DownloadService: 更新开始下载!");
        }
        // Runs on every start command, not only the first.
        AbstractServiceImpl.registerNotifyReceiver();

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceImple != null) {
            mServiceImple.onDestroy();
        }
    }

    public int getState(){
        return mServiceImple.getState();
    }


    public void startDownload(){

        mServiceImple.startDownload();
    }


    public void pauseDownload(){

        mServiceImple.pauseDownload();
    }


    public void restartDownload(){

        mServiceImple.restartDownload();
    }

    public boolean checkTargetFile(){
        return mServiceImple.checkTargetFile();
    }


    public ApkInfo getApkInfo() {
        return mServiceImple.getApkInfo();
    }


    public void setApkInfo(ApkInfo apkInfo) {
        mServiceImple.setApkInfo(apkInfo);
    }


    /**
     * Returned fresh from each onBind and holds no state of its own, so all binders act on the
     * same mServiceImple.
     */
    private class SubDownloadService extends Binder implements IDownload {

        @Override
        public void setApkInfo(ApkInfo apkInfo) {
            DownloadService.this.setApkInfo(apkInfo);
        }

        @Override
        public void startDownload() {
            DownloadService.this.startDownload();
        }

        @Override
        public void pauseDownload() {
            DownloadService.this.pauseDownload();
        }

        @Override
        public void restartDownload() {
            DownloadService.this.restartDownload();
        }

        @Override
        public boolean checkTargetFile() {
            return DownloadService.this.checkTargetFile();
        }

        @Override
        public ApkInfo getApkInfo() {
            return DownloadService.this.getApkInfo();
        }

        @Override
        public int getState() {
            return DownloadService.this.getState();
        }
    }
}
