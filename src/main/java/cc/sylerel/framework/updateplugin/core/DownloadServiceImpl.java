/*
 * Runs the APK download behind the IDownload calls made by BaseModule. startDownload resolves the
 * APK path, marks any previous NetworkManager paused and runs mAsyncTask. The task's onPrevious
 * builds a fresh NetworkManager for the URL, save path and size, and onWorkThread calls
 * downloadFile on it. Listener events become Messages to BaseModule.mainHandler and notification
 * broadcasts. Pausing marks the current manager paused and drops the reference, so the next start
 * builds a new one.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Message;
import android.util.Log;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.inter.AbstractServiceImpl;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.File;

public class DownloadServiceImpl extends AbstractServiceImpl {
	private static final long serialVersionUID = 1L;
	/**
	 * The same instance is put into the service Intent by BaseModule.
	 */
	private static final DownloadServiceImpl INSTANCE=new DownloadServiceImpl();

	private DownloadServiceImpl(){

	}

	public static DownloadServiceImpl getInstance(){
		return INSTANCE;
	}

	private ApkInfo mApkInfo;
	private File mSavePathFile;
	private NetworkManager mNetworkManager;
	/**
	 * Notification ids: progress, pause and error notices use 100, and the completion notice also
	 * carries 110.
	 */
	private int mDownloadId = 100;
	private int mDownloadCompId = 110;

	private SimpleAsyncTask mAsyncTask=new SimpleAsyncTask() {
		@Override
		public void onPrevious() {
			mNetworkManager = new NetworkManager(mApkInfo.getUrl(), mSavePathFile, mApkInfo.getApkSize());
			mNetworkManager.setState(NetworkManager.STATE_START);
			// Passes on the temp file that BaseModule.init set.
			mNetworkManager.setTempFile(Constant.TEMP_FILE);
			mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {

				@Override
				public void onDownloadListener(int countSize, int currentSize) {

					// A countSize of zero or less sends nothing and avoids dividing by zero; e.g.
					// 512 of 2048 bytes gives 25.0, sent as 25, and anything above 100 is capped
					// at 100.
					if (countSize > 0) {
						float progress = currentSize * 100.0F / countSize;
						int percent = (int) progress;
						// After a pause the field is null, so late progress from the old manager
						// is not shown.
						if (mNetworkManager != null) {
							Message message = Message.obtain();
							message.what = BaseModule.STATE_DOWNLOAD;
							if (percent >= 100) {
								percent = 100;
							}
							message.arg1 = percent;
							if (BaseModule.mainHandler != null) {
								BaseModule.mainHandler.sendMessage(message);
							}

							NotificationEntity entity = new NotificationEntity();
							entity.setProgress(percent);
							entity.setDownloadId(mDownloadId);
							entity.setTitle("正在下载更新包");
							sendNotifyBroadcast(NotificationEntity.NOTIFY_UPDATE_DOWNLOADING, entity);
						}
					}
				}

				@Override
				public void onFail(Throwable throwable) {
					throwable.printStackTrace();

					// A failure becomes STATE_FAIL, which starts the handler's delayed reconnect
					// check, and the notification switches to paused.
					Message message = Message.obtain();
					message.obj = mSavePathFile;
					message.what = BaseModule.STATE_FAIL;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(message);
					}
					NotificationEntity notifEntity = new NotificationEntity();
					notifEntity.setDownloadId(mDownloadId);
					sendNotifyBroadcast(NotificationEntity.NOTIFY_UPDATE_PAUSE, notifEntity);
				}

				@Override
				public void onSuccess(File downloadFile) {
					boolean isSuccess = true;
					NotificationEntity notifEntity = new NotificationEntity();
					notifEntity.setDownloadId(mDownloadId);
					notifEntity.setCompDownloadId(mDownloadCompId);
					notifEntity.setDownloadFile(downloadFile);

					// The temp file is removed before the MD5 check whatever the result; a
					// mismatched APK is deleted, so a later checkTargetFile finds nothing to
					// install.
					Constant.TEMP_FILE.delete();
					isSuccess = ToolsUtils.checkMD5(mApkInfo.getMd5(), mSavePathFile);
					// 校验通过才通知下载完成，否则只取消进度通知
					sendNotifyBroadcast(isSuccess ? NotificationEntity.NOTIFY_UPDATE_COMPLETE : NotificationEntity.NOTIFY_UPDATE_PAUSE, notifEntity);
					if (isSuccess) {
						ToolsUtils.showToast("下载成功");
						ToolsUtils.installPackage(mSavePathFile);
					} else {
						ToolsUtils.showToast("安装包指纹不一致。安装失败");
						mSavePathFile.delete();
					}

					// The MD5 result travels in obj as a Boolean and is read by the handler's
					// STATE_COMPLETE case.
					Message message = Message.obtain();
					message.what = BaseModule.STATE_COMPLETE;
					message.obj = isSuccess;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(message);
					}
				}

				@Override
				public void onPause() {
					Message message = Message.obtain();
					message.what = BaseModule.STATE_PAUSE;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(message);
					}
					if (receiver != null) {
						NotificationEntity notifEntity = new NotificationEntity();
						notifEntity.setDownloadId(mDownloadId);
						sendNotifyBroadcast(NotificationEntity.NOTIFY_UPDATE_PAUSE, notifEntity);
					}
				}
				// An unknown size is reported as STATE_GET_APK_SIZE_ERROR, which shows the generic
				// downloading text.
				@Override
				public void unKnowApkSizeListen() {
					AKLogUtil.e("AkSDK_Update", "获取文件失败回调。");
					AKLogUtil.e("AkSDK_Update", "获取文件长度失败。不在通知显示下载进度 ;");
					Message message = Message.obtain();
					message.what = BaseModule.STATE_GET_APK_SIZE_ERROR;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(message);
					}
				}

				@Override
				public void onError() {
					Message message = Message.obtain();
					message.what = BaseModule.STATE_ERROR;
					if (BaseModule.mainHandler != null) {
						BaseModule.mainHandler.sendMessage(message);
					}
					if (receiver != null) {
						NotificationEntity notifEntity = new NotificationEntity();
						notifEntity.setDownloadId(mDownloadId);
						sendNotifyBroadcast(NotificationEntity.NOTIFY_UPDATE_PAUSE, notifEntity);
						Log.e("AkSDK_Update", "ServiceImplement: 下载地址有问题");
					}
				}
			});
		}

		@Override
		public void onWorkThread() {
			// 开始前已暂停时不下载
			NetworkManager networkManager = mNetworkManager;
			// The field is read once into a local because pauseDownload can null it; a null means
			// a pause came first and nothing is downloaded.
			if (networkManager != null) {
				networkManager.downloadFile();
			}
		}

		@Override
		public void onPost() {

		}
	};

	@Override
	public int getState() {
		// -1 means no manager exists, e.g. before the first start or after a pause.
		return mNetworkManager != null ? mNetworkManager.getState() : -1;
	}

	@Override
	public void startDownload() {
		// The save path comes from the APK name in the URL and is kept; checkTargetFile may
		// already have set it.
		if (mSavePathFile == null) {
			File downloadBasePath = BaseModule.getInstance().getDownloadBasePath();
			mSavePathFile = new File(downloadBasePath, ToolsUtils.getApkName(mApkInfo.getUrl()));
		}
		// The old manager is marked paused and dropped before the task builds a new one.
		if (mNetworkManager != null) {
			mNetworkManager.setState(NetworkManager.STATE_PAUSE);
		}
		mNetworkManager = null;
		downloadFile();// 下载
	}

	@Override
	public void pauseDownload() {
		if (mNetworkManager != null) {
			mNetworkManager.setState(NetworkManager.STATE_PAUSE);
			mNetworkManager = null;
		}
	}

	@Override
	public void restartDownload() {
		// Restart is a full start: it discards the current manager and builds a new one.
		startDownload();
	}
	
	@Override
	public boolean checkTargetFile() {
		// Recomputes the save path. When the file exists and matches the MD5, it removes the temp
		// file and installs at once; it returns false when the file is missing or does not match.
		File downloadBasePath = BaseModule.getInstance().getDownloadBasePath();
		mSavePathFile = new File(downloadBasePath, ToolsUtils.getApkName(mApkInfo.getUrl()));
		boolean isSuccess = false;
		if (mSavePathFile.exists()) {
			isSuccess = ToolsUtils.checkMD5(mApkInfo.getMd5(), mSavePathFile);
			if (isSuccess) {
				Constant.TEMP_FILE.delete();
				ToolsUtils.installPackage(mSavePathFile);
			}
		}
		return isSuccess;
	}

	@Override
	public ApkInfo getApkInfo() {
		return mApkInfo;
	}

	@Override
	public void setApkInfo(ApkInfo apkInfo) {
		mApkInfo = apkInfo;
	}
	
	@Override
	public void downloadFile() {
			// Needs mSavePathFile, which startDownload or checkTargetFile sets.
			AKLogUtil.d("AkSDK_Update", "ServiceImplement -> downloadFile:" + mSavePathFile.getAbsolutePath());
			mAsyncTask.execute();
	}
}
