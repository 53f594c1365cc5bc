/*
 * Log tag and the user-facing Chinese texts for update dialogs, download status and notifications,
 * kept as interface constants.
 */
package cc.sylerel.framework.updateplugin.inter;

public interface StringConstant {

	String 		TAG = "AkSDK_Update";
	
	/**
	 * Holds HTML line breaks, a font tag and one %s placeholder, so it must be filled by
	 * String.format and shown in an HTML-capable view for the markup to render.
	 */
	String  	PLUGIN_UPDATE_TEXT = "游戏更新了新内容，更新享受更完美体验~~<br/>本次更新 <font color='#3a98ef'>%s</font>"
        								+ " <br/>请稍等，正在更新中...";

	String		TIPS2 = "全新版本已经发布，更新之后才能进行游戏哦，\n" +
								"建议在WiFi环境下更新~\n";
	
	/**
	 * Takes one %s for the update size; TIPS2 is the same text without the size line.
	 */
	String		TIPS1 = "全新版本已经发布，更新之后才能进行游戏哦，\n" +
	  							"更新大小为 %s,"
								+ "建议在WiFi环境下更新~\n";

	String 		sDialogTitle = "是否升级到最新的版本？";
	
	String 		sDialogDesc = "游戏版本新特性：";
	
	String		sDialogApkSize = "更新大小为：";
	
	String		sDialogApkSizeUnKnow = "未知";
	
	String 		sPleaseDownloadApkForOperate = "发现新的版本！请下载新版本。";
	
	String 		sPleaseDownloadApk = "游戏即将关闭！请下载新版本。";

	String 		sInstall = "安装";
	
	String 		sDownloadConnecting = "正在建立连接";
	
	String 		sDownloadConnectingExport = "正在等待建立连接...";
	
	String 		sDownloadRestarting = "准备重新下载中...";
	
	String 		sDownloadPause = "暂停";
	
	String 		sDownloadRestartInfo = "正在为您重新下载。";
	
	String 		sDownloading = "下载中";
	
	String 		sDownloadForDataNetwork = "正在使用手机网络下载。";
	
	String 		sDownloadSuccess = "下载成功";
	
	String 		sErrorApkSize = "获取新版本文件长度失败";
	
	String 		sErrorGetVersion = "获取版本信息失败";
	
	String 		sDownloadError = "下载出错";
	
	String		sDownloadCancel = "取消更新";
	
	/**
	 * The value is a fully qualified class name in the updateplugin.activity package.
	 */
	String		sMyActivityPackageName = "cc.sylerel.framework.updateplugin.activity.MyActivity";
	
	String		sRestartDownload = "重新下载";
	
	String 		sDownloadFailForMD5 = "安装包指纹不一致。安装失败";
	
	String		sNotifyDownloading = "正在下载更新包";
	
	String 		sNotifyDownload = "正在下载中";
	
	String 		sNotifyDownloadProcess = "下载进度：";
	
	/**
	 * A literal percent sign, not a format placeholder.
	 */
	String 		sNotifyDownloadPer = "%";
	
	String 		sNotifyDownloadComplete = "下载完成";
	
	String 		sWaitingConnect = "等待连接中...";
	
	String 		sOffline = "已断开网络";
	
}
