/*
 * Base for download services that also owns a process-wide pipeline for notification broadcasts.
 * When the class loads, a static block starts a background HandlerThread, binds a NotifyHandler to
 * its looper and registers a NotifyDownloadReceiver for three actions. Subclasses call
 * sendNotifyBroadcast, which queues a message, and the handler thread turns it into a broadcast
 * limited to this app for the receiver to pick up. onDestroy unregisters the receiver, and
 * registerNotifyReceiver must be called again before notifications are received.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.receiver.NotifyDownloadReceiver;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;

import java.io.Serializable;

public abstract class AbstractServiceImpl implements Serializable{
	
	private static final long 				serialVersionUID = 1L;
	/**
	 * Shared by all instances. It is null before registration, below API 16, and after onDestroy.
	 */
	public static NotifyDownloadReceiver 	receiver = null;
	
	private static HandlerThread 			sNotifyHandlerThread;
	private static NotifyHandler			sNotifyHandler;
	
	static{
		//start the receiver, call notify service to show the notification box;
		sNotifyHandlerThread = new HandlerThread("updateNotifyHandlerThread");
        // The thread must be started before getLooper() can hand back its looper.
        sNotifyHandlerThread.start();
        sNotifyHandler = new NotifyHandler(sNotifyHandlerThread.getLooper());
		
		registerNotifyReceiver();
	}
	
	/** 注册通知广播接收者; 服务销毁时注销, 服务再次启动时重新注册 */
	public static void registerNotifyReceiver(){
		// Makes the call idempotent, so a second call never registers a second receiver.
		if (receiver != null) {
			return;
		}
		// Below API 16 no receiver is created, so the broadcasts sent later find no receiver
		// registered here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AKLogUtil.e(StringConstant.TAG, "当前手机版本号少于4.1.2; 不显示通知栏进度条;");
        } else {
        	receiver = new NotifyDownloadReceiver();
            IntentFilter inf = new IntentFilter();
            inf.addAction("com.hzp.demo.download");
            inf.addAction("com.hzp.demo.pause");
            inf.addAction("com.hzp.demo.complete");
            // From API 33 the receiver is registered as not exported, so it takes only broadcasts
            // from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            	x.app().registerReceiver(receiver, inf, Context.RECEIVER_NOT_EXPORTED);
            } else {
            	x.app().registerReceiver(receiver, inf);
            }
        }
	}
	
	public AbstractServiceImpl(){}
	
	public abstract int 	getState();
	public abstract boolean checkTargetFile();
	public abstract void 	startDownload();
	public abstract void 	pauseDownload();
	public abstract void 	downloadFile();
	public abstract void 	restartDownload();
	public abstract void 	setApkInfo(ApkInfo apkInfo);
	public abstract ApkInfo	getApkInfo();
	
	public void onDestroy(){

        if (receiver != null) {
        	x.app().unregisterReceiver(receiver);
        	// Clearing the field lets registerNotifyReceiver register a new receiver later.
        	receiver = null;
        }
	}
	

	protected void sendNotifyBroadcast(int notifyType , NotificationEntity entity){

        // Message.obtain reuses a pooled message. The notification type goes in what, and the
        // entity goes in obj, which handleMessage casts back.
        Message msg = Message.obtain();
        msg.what  = notifyType;
        msg.obj   = entity;
        
        sNotifyHandler.sendMessage(msg);
	}
	
	private static class NotifyHandler extends Handler {

		public NotifyHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg) {
			NotificationEntity entity = (NotificationEntity) msg.obj;
			
			switch (msg.what) {
			case NotificationEntity.NOTIFY_UPDATE_PAUSE:
				
				Intent pauseIntent = new Intent("com.hzp.demo.pause");
				// setPackage keeps the broadcast inside this app.
				pauseIntent.setPackage(x.app().getPackageName());
        		pauseIntent.putExtra("notifyId",    entity.getDownloadId());
        		x.app().sendBroadcast(pauseIntent);
				
				break;
				
			case NotificationEntity.NOTIFY_UPDATE_DOWNLOADING:
				
				Intent progressIntent = new Intent("com.hzp.demo.download");
				progressIntent.setPackage(x.app().getPackageName());
        		progressIntent.putExtra("process",      entity.getProgress());
        		progressIntent.putExtra("notifyId",     entity.getDownloadId());
        		progressIntent.putExtra("title",        entity.getTitle());
        		x.app().sendBroadcast(progressIntent);
				
				break;
			case NotificationEntity.NOTIFY_UPDATE_COMPLETE: //下载完成 发送跳转事件
				
				Intent completeIntent = new Intent("com.hzp.demo.complete");
				completeIntent.setPackage(x.app().getPackageName());
        		// preId carries the download id and notifyId carries the completion id, so the
        		// receiver gets both.
        		completeIntent.putExtra("preId",       	entity.getDownloadId());
        		completeIntent.putExtra("notifyId",    	entity.getCompDownloadId());
        		completeIntent.putExtra("installFile", 	entity.getDownloadFile());
        		x.app().sendBroadcast(completeIntent);
				
				break;

			// Unknown types are dropped without a broadcast.
			default:
				break;
			}
        }
		
	}
}
