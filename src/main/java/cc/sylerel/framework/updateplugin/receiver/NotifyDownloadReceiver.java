/*
 * Turns three broadcast actions into notifications. A progress action redraws the notification
 * under notifyId, and a pause action cancels it. A completion action cancels the notification
 * named by preId and posts a new one whose tap opens the install intent for the downloaded file.
 * Any other action is ignored.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.sylerel.framework.updateplugin.inter.StringConstant;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;

import java.io.File;

/**
 * 整包更新通知栏: 下载进度、暂停、下载完成(点击安装)
 */
public class NotifyDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when absent, so senders that leave it out all share one notification id.
        int notifyId = intent.getIntExtra("notifyId", 0);
        if ("com.hzp.demo.download".equals(intent.getAction())) {
            int process = intent.getIntExtra("process", 0);
            // With process 45 the text is sNotifyDownloadProcess + "45" + sNotifyDownloadPer, and
            // 45 is also passed as the bar's progress.
            NotificationUtils.sendDownloadNotification(intent.getStringExtra("title"),
                    StringConstant.sNotifyDownloadProcess + process + StringConstant.sNotifyDownloadPer, process, notifyId, Notification.PRIORITY_HIGH, true);
        } else if ("com.hzp.demo.pause".equals(intent.getAction())) {
            NotificationUtils.cancelNotification(notifyId);
        } else if ("com.hzp.demo.complete".equals(intent.getAction())) {
            NotificationUtils.cancelNotification(intent.getIntExtra("preId", 0));
            File file = (File) intent.getSerializableExtra("installFile");
            // notifyId is also the PendingIntent request code, and FLAG_UPDATE_CURRENT replaces
            // the extras of a matching pending intent.
            PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, ToolsUtils.getInstallIntent(file), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtils.sendNotification(StringConstant.sNotifyDownloadComplete, "", pIntent, true, notifyId);
        }
    }
}
