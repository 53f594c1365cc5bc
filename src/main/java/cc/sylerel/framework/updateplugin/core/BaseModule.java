/*
 * Drives the in-app update screen. init stores the two activities and the update info. Types 0 and
 * 3 only close the attach activity. Other types start and bind DownloadService, register a
 * connectivity receiver and show the update view. Button clicks are routed by the view's current
 * state to the IDownload binder that onServiceConnected supplies. Progress, pause, completion and
 * errors come back as Messages on the static mainHandler, which updates the view and may restart
 * the download. The shared flags isStart and reConnStart gate automatic restarts, and
 * onMainDestroy releases the binding, receiver and pending messages.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.receiver.NetworkReceiver;
import cc.sylerel.framework.updateplugin.server.DownloadService;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseModule {

	/**
	 * Eager single instance; the private constructor leaves getInstance as the only way to reach
	 * it.
	 */
	private static final BaseModule INSTANCE=new BaseModule();


	private BaseModule(){
	}

	public static BaseModule getInstance(){
		return INSTANCE;
	}


	/**
	 * Static so the download service and the network receiver can post to it without a module
	 * reference; it is null before the first init and after onMainDestroy, and each sender checks
	 * for null.
	 */
	public static MainHandler mainHandler = null;

	/**
	 * These codes serve both as Message.what values for mainHandler and as view states read by the
	 * button callback, and a handler case can set a different view state, e.g. STATE_PAUSE puts
	 * the view into STATE_NETWORK.
	 */
	public static final int STATE_FAIL = 0;
	public static final int STATE_DOWNLOAD = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_COMPLETE = 3;
	public static final int STATE_NETWORK = 4;
	public static final int STATE_ERROR = 5;// 下载地址有错
	public static final int STATE_GET_APK_SIZE_ERROR = 6;
	
	/**
	 * isStart records that a download was started, so a network change may resume it; reConnStart
	 * lets only one restart through a burst of messages and is cleared again on STATE_FAIL and
	 * STATE_ERROR.
	 */
	private boolean isStart = false;
	private boolean reConnStart = false;
	public boolean isClose = false;
	/**
	 * Counts forced-update retries after a checksum mismatch: at 1 one automatic redownload is
	 * made, at 2 the website is opened instead.
	 */
	private int count = 1;
	private IDownload iDownload;
	private Activity mMainActivity;
	private Activity mAttachActivity;
	
	private ApkInfo mApkInfo;
	private MyServiceConnection serviceConnection;
	private NetworkReceiver networkReceiver = null;

	public void init(Activity mainActivity,Activity attachActivity, ApkInfo apkInfo){
		this.mMainActivity = mainActivity;		
		this.mAttachActivity = attachActivity;
		this.mApkInfo = apkInfo;
		
		// Types 0 and 3 show no update UI: the attach activity is closed before anything is
		// started, bound or registered.
		if (mApkInfo.getUpdateType() == 0 || mApkInfo.getUpdateType() == 3) {
			isClose = true;
			mAttachActivity.finish();
			return;
		}
		
		// The partial-download file name is kept in shared preferences so a later session reuses
		// the same file; the first run derives it from the millisecond clock, e.g. 12345.path.
		String tempFileName = ToolsUtils.getSharePreValue(mMainActivity, "tempFile");
		if (TextUtils.isEmpty(tempFileName)) {
			tempFileName = System.currentTimeMillis() + ".path";
			ToolsUtils.setSharePreContent(mMainActivity,"tempFile", tempFileName);
		}

		File baseDownloadPath = getDownloadBasePath();
		
		// Must be set before any download starts, because DownloadServiceImpl hands it to each new
		// NetworkManager.
		Constant.TEMP_FILE = new File(baseDownloadPath, tempFileName);

		// Created only once; later init calls keep the existing handler, which points at this same
		// singleton.
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		startUpdate();
	}
	
	/**
	 * Resolves the shared download folder and creates it when missing; the temp file and the APK
	 * both live in it.
	 */
	public File getDownloadBasePath() {
		File baseDownloadPath = ToolsUtils.getDownloadBaseDir("updateDownloadDirs");
		if (!baseDownloadPath.exists()) {
			baseDownloadPath.mkdirs();
		}
		return baseDownloadPath;
	}
	
	public void checkIsDownload(){
	}
	
	/**
	 * 启动服务开始检测更新
	 */
	private void startUpdate() {
		serviceConnection = new MyServiceConnection();
		AKLogUtil.d("AkSDK_Update", "开启服务");
		
		// The same Intent both starts and binds the service and carries the DownloadServiceImpl
		// singleton as an extra; iDownload stays null until onServiceConnected runs.
		Intent intent = new Intent(mMainActivity, DownloadService.class);
		intent.putExtra("AbsServiceImplement", DownloadServiceImpl.getInstance());
		mMainActivity.startService(intent);
		boolean bindService =mMainActivity.bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
		AKLogUtil.d("AkSDK_Update", "bindService:" + bindService);

		// The null check keeps the receiver from being registered twice.
		if (networkReceiver == null) {
			networkReceiver = new UpdateNetworkReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mMainActivity.registerReceiver(networkReceiver, intentFilter);
		}
		
		// An unknown size (zero or negative) is fetched from the URL first; the view is shown from
		// the callback whatever the result, so a failed lookup still shows the screen with the
		// generic message.
		final int size = mApkInfo.getApkSize();
		if (size <= 0) {
			ToolsUtils.getFileSize(mApkInfo.getUrl(), new NetworkCallbackAdapter() {

				@Override
				public void getFileSize(int len) {
					mApkInfo.setApkSize(len);
					if (len <= 0) {
						AKLogUtil.d("AkSDK_Update", "BaseModule.获取文件长度失败。");
					}
					showContentView();
				}
			});
		} else {
			showContentView();
		}
	}

	private void showContentView() {
		UpdateUIOperate updateUIOperate = UpdateUIOperate.getInstance();
		if(updateUIOperate.getRootView() == null){
			updateUIOperate.init(mMainActivity);
			updateUIOperate.setSpecialEffects(false);
		}

		// Without a size the generic text is shown and the server content is left out; with one,
		// e.g. 1048576 bytes, the size formatted by FormetFileSize goes into the message, followed
		// by the content.
		if (mApkInfo.getApkSize() <= 0) {
			String showMessage = "全新版本已经发布，更新之后才能进行游戏哦，\n建议在WiFi环境下更新~\n";
			updateUIOperate.setUpdateContent(showMessage, mApkInfo.getContentColor());
		} else {
			String apkSize = ToolsUtils.FormetFileSize(mApkInfo.getApkSize());
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(String.format("全新版本已经发布，更新之后才能进行游戏哦，\n更新大小为 %s,建议在WiFi环境下更新~\n", apkSize));
			stringBuilder.append(mApkInfo.getContent());
			updateUIOperate.setUpdateContent(stringBuilder.toString(), mApkInfo.getContentColor());
		}

		updateUIOperate.setButtonClickCallback(mButtonCallback);
		updateUIOperate.setCloseViewCallback(mCloseViewCallback);
		
		// Forced updates (type 2) hide the first close view.
		if (mApkInfo.getUpdateType() == 2) {// 强制更新
			updateUIOperate.setFirstCloseViewVisible(View.INVISIBLE);
		} else {
			updateUIOperate.setFirstCloseViewVisible(View.VISIBLE);
		}
		// A view can have only one parent, so the root view is detached from any earlier container
		// before setContentView, which would otherwise throw.
		ViewGroup parent=(ViewGroup) updateUIOperate.getRootView().getParent();
		if(parent != null) {
			parent. removeAllViewsInLayout();
		}
		mAttachActivity.setContentView(updateUIOperate.getRootView());
	}

	private long lastTime = 0;
	/**
	 * Clicks do nothing until the service is bound, and a second click within 1000 ms is ignored;
	 * e.g. clicks at 5000 and 5600 ms run only the first.
	 */
	IButtonCallback mButtonCallback = new IButtonCallback() {
		@Override
		public void onClick(View v) {
			// 服务还未连接上
			if (iDownload == null) {
				return;
			}
			long nowTime = System.currentTimeMillis();
			if ((nowTime - lastTime) < 1000) {
				return;
			}
			lastTime = System.currentTimeMillis();

			UpdateUIOperate updateUIOperate = UpdateUIOperate.getInstance();
			int currentState = updateUIOperate.getCurrentState();
			switch (currentState) {
			// STATE_FAIL is the idle or retry state. Type 2 opens the URL in a browser. Otherwise
			// an existing APK that passes the MD5 check is installed, and a fresh download starts
			// only when there is none or it fails.
			case STATE_FAIL:
				if (mApkInfo.getType() == 2) {
					ToolsUtils.openBrower(mApkInfo.getUrl());
				} else {
					boolean recheck = iDownload.checkTargetFile();
					if (recheck) {
						// 已下载且校验通过的安装包已交给安装
						break;
					} else {
						updateUIOperate.setCurrentState(STATE_DOWNLOAD);
						updateUIOperate.setProgressText("正在建立连接");
						updateUIOperate.getDownloadView().setVisibility(View.VISIBLE);
						updateUIOperate.getPrepareView().setVisibility(View.INVISIBLE);
						updateUIOperate.setSpecialEffects(true);
						isStart = true;
						iDownload.startDownload();
					}
				}
				break;
			// Clicking while downloading pauses; the service then reports STATE_PAUSE, which moves
			// the view to STATE_NETWORK.
			case STATE_DOWNLOAD:
				iDownload.pauseDownload();
				break;
			case STATE_COMPLETE:
				iDownload.pauseDownload();
				break;
			// STATE_NETWORK acts as resume. With no network it only sets isStart, so the next
			// connectivity change restarts the download; otherwise it restarts at once.
			case STATE_NETWORK:
				if (ToolsUtils.getNetWorkState() == ToolsUtils.NETWORK_CLOSE) {
					updateUIOperate.setCurrentState(STATE_NETWORK);
					updateUIOperate.setProgressText("等待连接中...");
					isStart = true;
				} else {
					updateUIOperate.setProgressText("正在建立连接");
					updateUIOperate.setCurrentState(STATE_DOWNLOAD);
					isStart = true;
					iDownload.restartDownload();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Closing a forced update sends the user to the home screen and ends the process; other types
	 * go through attemptClose.
	 */
	ICloseViewCallback mCloseViewCallback = new ICloseViewCallback() {
		@Override
		public void onClick(View v) {
			isClose = true;
			if (mApkInfo.getUpdateType() == 2) { // 强更新关闭按钮
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mMainActivity.startActivity(intent);
				
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				attemptClose();
			}
		}
	};

	/**
	 * Releases what startUpdate acquired and nulls each field, so a second call does nothing; with
	 * mainHandler null, later service callbacks drop their messages.
	 */
	public void onMainDestroy(){
		if (serviceConnection != null && mMainActivity != null) {
			mMainActivity.unbindService(serviceConnection);
			serviceConnection = null;
		}

		if (networkReceiver != null && mMainActivity != null) {
			mMainActivity.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		if(mainHandler != null){
			mainHandler.removeCallbacksAndMessages(null);
		}

		mainHandler = null;
		NotificationUtils.cancelAll();
	}

	public void onAttachDestroy(){
	}

	/**
	 * Bound to the main looper so callbacks from the worker thread change the UI on the UI thread;
	 * the module is held only weakly.
	 */
	public static class MainHandler extends Handler{

		WeakReference<BaseModule> moduleRef;
		public MainHandler(BaseModule baseModule){
			super(Looper.getMainLooper());
			this.moduleRef =new WeakReference<BaseModule>(baseModule);
		}

		@Override
		public void handleMessage(Message msg) {
			final BaseModule baseModule=moduleRef.get();
			final UpdateUIOperate updateUIOperate = UpdateUIOperate.getInstance();
			// Messages that arrive before the view exists are dropped.
			if(updateUIOperate.getRootView()==null){
				return;
			}
			switch (msg.what) {
			case STATE_DOWNLOAD:// 下载中
				updateUIOperate.setProgress(msg.arg1);
				updateUIOperate.setProgressText(msg.arg1 + "%");
				updateUIOperate.setCurrentState(STATE_DOWNLOAD);

				break;
			case STATE_PAUSE:// 暂停
				updateUIOperate.setProgressText("暂停");
				updateUIOperate.setCurrentState(STATE_NETWORK);
				baseModule.isStart = false;
				break;
			case STATE_COMPLETE:
				// obj is the MD5 result sent by DownloadServiceImpl.onSuccess.
				boolean isCorrect = (Boolean) msg.obj;
				// A forced update whose package failed the check redownloads once automatically,
				// opens the website after the second failure, and then offers a manual retry.
				if (baseModule.mApkInfo.getUpdateType() == 2 && !isCorrect) {//强制更新下载包错误
					if (baseModule.count == 1) {
						ToolsUtils.showToast("正在为您重新下载。");
						updateUIOperate.setProgressText("准备重新下载中...");
						updateUIOperate.setCurrentState(STATE_DOWNLOAD);
						baseModule.isStart = true;
						baseModule.iDownload.startDownload();
						baseModule.count++;
						break;
					} else if (baseModule.count == 2) {
						String url = dkmHttp.SdkOpenUrl("", "", "website");
						ToolsUtils.openBrower(url);
					}
					updateUIOperate.setProgressText("重新下载");
					updateUIOperate.setCurrentState(STATE_FAIL);
				} else {
					// A valid forced-update package leaves the view at 100% with an install
					// button; because the state is STATE_FAIL, the next click reruns
					// checkTargetFile, which installs the package.
					if (baseModule.mApkInfo.getUpdateType() == 2) {
						updateUIOperate.setProgressText("安装");
						updateUIOperate.setCurrentState(STATE_FAIL);
						updateUIOperate.setProgress(100);
						break;
					}

					if (baseModule.mApkInfo.getUpdateType() == 1 && !isCorrect) {//下载包错误
						updateUIOperate.setProgressText("重新下载");
						updateUIOperate.setCurrentState(STATE_FAIL);
						break;
					}

					// In every other case the update screen closes.
					baseModule.isClose = true;
					baseModule.mAttachActivity.finish();
				}
				
				break;
			case STATE_NETWORK:// 网络变化
				// Connectivity changes resume only a download that was started; the synchronized
				// check of reConnStart lets only the first of several messages call
				// restartDownload.
				if (baseModule.isStart) {
					if (baseModule.iDownload == null) {
						return;
					}
					if (ToolsUtils.getNetWorkState() != ToolsUtils.NETWORK_CLOSE) {
						if (ToolsUtils.getNetWorkState() == ToolsUtils.NETWORK_DATA) {
							ToolsUtils.showToast("正在使用手机网络下载。");
						}
						synchronized (baseModule) {
							if (!baseModule.reConnStart) {
								baseModule.iDownload.restartDownload();
								baseModule.reConnStart = true;
							}
						}
					}
				}
				break;
			// A bad download address puts the view into STATE_COMPLETE, where a click only pauses,
			// and clears reConnStart.
			case STATE_ERROR:// 下载地址有错
				updateUIOperate.setProgressText("下载出错");
				updateUIOperate.setCurrentState(STATE_COMPLETE);
				baseModule.reConnStart = false;
				break;
			case STATE_GET_APK_SIZE_ERROR:
				updateUIOperate.setProgressText("下载中");
				updateUIOperate.setCurrentState(STATE_NETWORK);
				break;
			// A network failure shows the waiting state. If a network is still up, a one-shot
			// timer checks after 4000 ms and restarts only if the download is still in
			// NetworkManager.STATE_FAIL and no restart has happened; the timer cancels itself in
			// every branch.
			case STATE_FAIL:// 网络连接异常
				baseModule.reConnStart = false;
				updateUIOperate.setProgressText("等待连接中...");
				updateUIOperate.setCurrentState(STATE_NETWORK);
				if (ToolsUtils.getNetWorkState() == ToolsUtils.NETWORK_CLOSE) {
					ToolsUtils.showToast("已断开网络");
				} else {
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (ToolsUtils.getNetWorkState() == ToolsUtils.NETWORK_CLOSE) {
								timer.cancel();
							} else {
								if (baseModule.iDownload.getState() != NetworkManager.STATE_FAIL) {
									timer.cancel();
								} else {
									synchronized (baseModule) {
										if (!baseModule.reConnStart) {
											baseModule.iDownload.restartDownload();
											baseModule.reConnStart = true;
										}
									}
									timer.cancel();
								}
							}
						}
					}, 4000);
				}
				break;
			}
		}
	};
	
	/**
	 * Turns each connectivity broadcast into a STATE_NETWORK message; the network type is not
	 * passed on.
	 */
	public static class UpdateNetworkReceiver extends NetworkReceiver{
		@Override
		public void networkChange(int networkType) {
			Message message = Message.obtain();
			message.what = STATE_NETWORK;
			if (mainHandler != null) {
				mainHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * The binder from DownloadService is cast directly to IDownload and given the update info,
	 * which the download calls rely on.
	 */
	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iDownload = (IDownload) service;
			iDownload.setApkInfo(mApkInfo);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
	/**
	 * Pauses any running download before finishing the attach activity; type 1 also shows a cancel
	 * toast.
	 */
	public void attemptClose() {
		if (mApkInfo.getType() == 1) {
			ToolsUtils.showToast("取消更新");
		}
		if (iDownload != null) {
			iDownload.pauseDownload();
		}
		mAttachActivity.finish();
	}
}
