/*
 * Posts and cancels notifications through one shared NotificationManager, using the app icon and,
 * on API 26 and later, a silent "default" channel set up once when the class loads. Each send goes
 * through initBuilder, which fixes icon, texts, priority and the no-sound, alert-once settings.
 * The callers then add a click intent, progress bar, auto-cancel or ongoing flag and post under a
 * caller-chosen id. Sends return without effect below API 16 and print, rather than throw, any
 * exception raised while building or posting.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import cc.sylerel.framework.utils.x;

/**
 * Lint's new-API checks are silenced class-wide; the SDK_INT tests below and supportAndroidVersion
 * do the guarding at run time.
 */
@SuppressLint("NewApi")
public abstract class NotificationUtils {
    private static NotificationManager nm;
    private static Bitmap sBitmap;
    private static int sBitmapId;
    private static String channelId = "default";

    static {

        nm = (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, where the channel's importance and sound settings, not
        // the builder's, govern how notifications behave.
        if(Build.VERSION.SDK_INT>=26){
            String channelName = "defNotify";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);//指示灯
            notificationChannel.enableVibration(false);//震动
            notificationChannel.setVibrationPattern(new long[]{0});
            //响铃
            notificationChannel.setSound(null,null);
            nm.createNotificationChannel(notificationChannel);
        }

        //图标
        sBitmap = AppUtils.getAppBitmap();
        sBitmapId = AppUtils.getAppIcon();
        // Falls back to the platform default app icon for both icons when either the bitmap is
        // null or the id is -1, so the builder never receives -1 as its small icon.
        if(sBitmap==null || sBitmapId==-1){
            sBitmapId = android.R.mipmap.sym_def_app_icon;
            sBitmap = AppUtils.getResourceBitmap(sBitmapId);
        }
    }

    /**
     * 初始化构建器
     * @param title  标题
     * @param notifyMsg 内容
     * @param priority 优先级
     */
    private static Notification.Builder initBuilder(String title, String notifyMsg,int priority) {
        Notification.Builder builder = new Notification.Builder(x.app());
        // setOnlyAlertOnce keeps repeated posts under the same notifyId, such as progress updates,
        // from sounding or vibrating again; setPriority only matters below API 26.
        builder.setSmallIcon(sBitmapId)
                .setLargeIcon(sBitmap)
                .setContentTitle(title)
                .setContentText(notifyMsg)
                .setPriority(priority)
                .setOnlyAlertOnce(true)
                .setVibrate(new long[]{0})
                .setSound(null);
        //支持android 8.0
        if(Build.VERSION.SDK_INT>=26){
            builder.setChannelId(channelId);
        }
        return builder;
    }

    public static void sendNotification(String title, String notifyMsg, PendingIntent pIntent, boolean autoCancel, int notifyId, boolean ongoing) {
        if(!supportAndroidVersion()){
            return;
        }
        try{
            Notification nif = initBuilder(title, notifyMsg,Notification.PRIORITY_HIGH)
                    .setContentIntent(pIntent)
                    .setAutoCancel(autoCancel)//设置点击后是否取消
                    .setOngoing(ongoing)//是否显示常驻通知（不受滑动影响）
                    .build();
            // Posting with an id already shown replaces that notification instead of adding
            // another.
            nm.notify(notifyId, nif);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendNotification(String title, String notifyMsg, PendingIntent pIntent, boolean autoCancel, int notifyId) {
        sendNotification(title, notifyMsg, pIntent, autoCancel, notifyId,false);
    }


    public static void sendDownloadNotification(String title, String notifyMsg, int progress, int notifyId, PendingIntent pendingIntent) {
        if(!supportAndroidVersion()){
            return;
        }
        try{
            // Progress is on a fixed 0 to 100 scale, so callers pass a percentage; for example 37
            // MB of 100 MB is progress 37.
            Notification nif = initBuilder(title, notifyMsg,Notification.PRIORITY_MAX)
                    .setProgress(100, progress, false)//显示进度
                    .setAutoCancel(true)//点击后取消通知
                    .setContentIntent(pendingIntent)
                    .build();

            nm.notify(notifyId, nif);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the variant above, but with caller-set priority and ongoing flag and no click
     * intent.
     */
    public static void sendDownloadNotification(String title, String notify, int progress, int notifyId,int priority,boolean ongoing) {
        if(!supportAndroidVersion()){
            return;
        }
        try{
            Notification nif = initBuilder(title, notify,priority)
                    .setProgress(100, progress, false)//显示进度
                    .setAutoCancel(true)//点击后取消通知
                    .setOngoing(ongoing)//是否显示常驻通知（不受滑动影响）
                    .build();

            nm.notify(notifyId, nif);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendDownloadNotification(String title, String notify, int progress, int notifyId,int priority) {
        sendDownloadNotification(title, notify, progress, notifyId,priority, false);
    }




    public static void cancelNotification(int notifyId) {
        nm.cancel(notifyId);
    }


    public static void cancelAll() {
        nm.cancelAll();
    }


    /**
     * Notification.Builder.build() exists only from API 16 (JELLY_BEAN), so below that every send
     * is a silent no-op.
     */
    public static boolean supportAndroidVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }
}
