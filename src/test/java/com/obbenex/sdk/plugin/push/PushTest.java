/*
 * Checks the SDK's push paths under Robolectric: the boot broadcast starting the polling services,
 * the polls of the stub server, and the vendor receivers' registration, receipts and clicks. A
 * fake plugin, registered as the AkSDK_Push binder, records each call as "method data" in one
 * shared list. The plugin helper finds the first entry for a given method. Each test starts with a
 * fresh account logged in, so count can match server requests by its uid. Tests that change shared
 * state, such as the host property or a receiver field, do so before the broadcast or job that
 * reads it.
 */
package com.obbenex.sdk.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import cc.sylerel.AbstractIPublicImpl;
import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;

import com.huawei.android.pushagent.PushReceiver;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.plugin.tips.TipsBroadcastReceiver;
import com.qihoo360.replugin.RePlugin;
import com.vivo.push.PushClient;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import stubserver.AccountCalls;
import stubserver.PushCalls;

/** Push polling from the boot broadcast, vendor push receivers, tips polling. */
public class PushTest extends SdkTest {

    /** What the host handed the AkSDK_Push plugin: "method data". */
    private static final List<String> sPlugin = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created once and reused by later tests; setUp registers it again before each test.
     */
    private static AbstractIPublicImpl sPushPlugin;

    /** Stands in for the AkSDK_Push plugin on the other side of PushPlugin. */
    private static class FakePushPlugin extends AbstractIPublicImpl {
        @Override public void sdkPushOnlineOnSuccess(String s) { sPlugin.add("online " + s); }
        @Override public void sdkPushOnlineOnFail(String s) { sPlugin.add("offline " + s); }
        @Override public void sdkHuaweiPushData(String s) { sPlugin.add("huawei " + s); }
        @Override public void sdkXioamiPushData(String s) { sPlugin.add("xiaomi " + s); }
        @Override public void sdkTipsonline(String s) { sPlugin.add("tips " + s); }
        @Override public void sdkVivoPushData(String s) { sPlugin.add("vivo " + s); }
        /**
         * OPPO data is dropped, so no test observes it.
         */
        @Override public void sdkOppoPushData(String s) { }
    }

    private Application app;
    private String uid;

    /** The plugin is fetched by the launcher's init; then a player logs in. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (sPushPlugin == null) sPushPlugin = new FakePushPlugin();
        // Registering the fake as the binder of the AkSDK_Push plugin routes the host's push calls
        // into sPlugin.
        RePlugin.registerPluginBinder("AkSDK_Push", "AkSDK_Binder_PublicImpl", sPushPlugin);
        sPlugin.clear();
        // The name takes the last nine digits of nanoTime, giving each test a new account; for
        // example, 5123456789012 gives push456789012.
        String name = "push" + (System.nanoTime() % 1000000000L);
        uid = AccountCalls.addAccount(name, "pass1234");
        DkmUserModel.login(launch(), name, "pass1234");
        // Both uid fields must match before the test proceeds, because pushes and receipts are
        // matched on the user id.
        waitFor(() -> uid.equals(AkSDKConfig.sNewUid) && uid.equals(AkSDKConfig.sUid));
    }

    private static String plugin(String method) {
        // Iterating a synchronized list requires holding its lock. The helper returns the earliest
        // entry for the method, or null if there is none.
        synchronized (sPlugin) {
            for (String s : sPlugin) if (s.startsWith(method + " ")) return s;
        }
        return null;
    }

    @Test
    public void bootStartsPollingAndHandsTheUsersPushesToThePlugin() throws Exception {
        PushCalls.addPush(new JSONObject().put("title", "开服活动"));
        // The second push names another user_id and must not reach the plugin.
        PushCalls.addPush(new JSONObject().put("title", "别人的消息").put("user_id", "other"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // API >= 21: JobPushService, which schedules the hourly job; the job polls SdkPushOnline
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JobPushService.class.getName(), started.getComponent().getClassName());
        // The job service is built from the started intent. The pending job with id 1 is checked
        // next, and onStartJob(null) then runs one poll directly.
        ServiceController<JobPushService> job = Robolectric.buildService(JobPushService.class, started).create().startCommand(0, 1);
        JobInfo info = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertTrue(info.isPeriodic() && info.isPersisted());
        job.get().onStartJob(null);
        waitFor(() -> plugin("online") != null);
        assertTrue(plugin("online").contains("开服活动"));
        assertFalse(plugin("online").contains("别人的消息"));
        // count matches the stub server's request log by call name and the user's id.
        assertTrue(count("SdkPushOnline ", "user_id=" + uid) >= 1);
        job.destroy();

        // PushService (API < 21): its alarm starts it again every hour and each start polls
        sPlugin.clear();
        // Creating PushService alone sets the alarm, whose saved intent targets PushService
        // itself. The explicit startCommand then plays the part of the alarm firing.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm.operation);
        assertEquals(PushService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        service.startCommand(0, 1);
        waitFor(() -> plugin("online") != null);
        assertTrue(plugin("online").contains("开服活动"));
        service.destroy();
    }

    @Test
    public void offlineListGoesToThePluginWhenTheServerCannotBeReached() throws Exception {
        // Offline pushes are stored in preferences before the failing poll that should deliver
        // them.
        SharePreferencesHelper.getInstance().setCommonPreferences(app, 0, "data", "pushOfflineArrays", "[{\"title\":\"离线消息\"}]");
        // getData runs before the reflective read; AK_HOST is then pointed away from the stub
        // server so requests fail.
        PlatformConfig.getInstance().getData("AK_HOST", "");
        Field field = PlatformConfig.class.getDeclaredField("mProperties");
        field.setAccessible(true);
        Properties properties = (Properties) field.get(PlatformConfig.getInstance());
        String host = properties.getProperty("AK_HOST");
        properties.setProperty("AK_HOST", "http://127.0.0.1:9");
        try {
            ServiceController<JobPushService> job = Robolectric.buildService(JobPushService.class).create();
            job.get().onStartJob(null);
            waitFor(() -> plugin("offline") != null);
            assertEquals("offline [{\"title\":\"离线消息\"}]", plugin("offline"));
            assertEquals(null, plugin("online"));
            job.destroy();

            // the vendors' ids cannot be signed now ...
            register("hw" + uid, "mi" + uid);
            // Failed signings show only as log messages, so those are awaited.
            waitFor(() -> logged("huawei SdkPushSign onFail") && logged("xiaomi SdkPushSign onFail"));
        } finally {
            // The real host is restored even if a wait fails, because other tests read the same
            // properties.
            properties.setProperty("AK_HOST", host);
        }
        // ... so the next registration with the same ids signs them
        register("hw" + uid, "mi" + uid);
        // Sending the same ids again once the host is back gets them signed: type 3 holds the
        // Huawei token and type 2 the Xiaomi regId.
        waitFor(() -> PushCalls.pushIds("3").contains("hw" + uid) && PushCalls.pushIds("2").contains("mi" + uid));
    }

    /** The Huawei and Xiaomi push services hand the app its token and its regId. */
    private void register(String token, String regId) {
        // Both broadcasts are scoped to the app's package; the Xiaomi one carries a register
        // command with the regId as its argument.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName()).putExtra("device_token", token).putExtra("belongId", "1"));
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage("register", regId, 0L)));
    }

    private static boolean logged(String msg) {
        // Only exact message matches count.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (msg.equals(item.msg)) return true;
        return false;
    }

    @Test
    public void vendorsRegisterTheirIdsSendReceiptsAndHandClicksToThePlugin() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // registration: each vendor's id is signed with its type (2 Xiaomi, 3 Huawei, 21 vivo)
        waitFor(() -> !PushCalls.pushIds("2").isEmpty() && !PushCalls.pushIds("3").isEmpty());
        String vivoId = PushClient.getInstance(app).getRegId();
        // both the boot receiver and the vivo receiver sign it as push_id
        waitFor(() -> count("SdkPushSign ", "push_id=" + vivoId) >= 2 && count("SdkPushSign ", "push_id=" + vivoId) == count("SdkPushSign ", "type=21"));
        assertTrue(PushCalls.pushIds("21").contains(vivoId));

        // receipts: a notification arrived (Xiaomi) and a pass-through message (Huawei)
        int msgId = PushCalls.addPush(new JSONObject().put("title", "回执"));
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushMessage("{\"msgId\":" + msgId + "}", true)));
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("msg_data", ("{\"content\":" + msgId + "}").getBytes("UTF-8")));
        // Receipts are recorded as message id, a code and the uid; one receipt per vendor path is
        // awaited.
        waitFor(() -> PushCalls.receipts().contains(msgId + " 8 " + uid) && PushCalls.receipts().contains(msgId + " 9 " + uid));

        // clicks: each vendor's payload reaches the plugin
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushMessage("{\"url\":\"mi\"}", true)));
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).setPackage(app.getPackageName())
                .putExtra("pushMsg", "[{\"url\":\"hw1\"},{\"url\":\"hw2\"}]"));
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.KEY_MSG_ID, 7L).putExtra(OpenClientPushMessageReceiver.KEY_SKIP_CONTENT, "{\"url\":\"vivo\"}"));
        idle();
        assertEquals("xiaomi {\"url\":\"mi\"}", plugin("xiaomi"));
        assertEquals("huawei {\"url\":\"hw2\"}", plugin("huawei"));
        assertEquals("vivo {\"url\":\"vivo\"}", plugin("vivo"));

        // a click whose extras carry no message is let be; so is a boot in an app with no meta-data
        sPlugin.clear();
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).setPackage(app.getPackageName()));
        // Clearing the meta-data means the boot that follows finds none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // No Huawei entry is recorded after either the empty click or the boot.
        assertEquals(null, plugin("huawei"));
    }

    private int count(String call, String part) {
        int n = 0;
        // Holds the server's lock while scanning its received list.
        synchronized (server) {
            for (String r : server.received) if (r.startsWith(call) && r.contains(part)) n++;
        }
        return n;
    }

    @Test
    public void tipsBroadcastPollsSdkTipsonlineAndHandsTheTipsToThePlugin() throws Exception {
        PushCalls.addTip(new JSONObject().put("tip", "防沉迷提示"));
        Intent intent = new Intent("dkmsdk.action.ON_TIPS_START");
        // the receiver counts down 300 s before its first poll; start it at the end of the count
        TipsBroadcastReceiver receiver = (TipsBroadcastReceiver) shadowOf(app).getReceiversForIntent(intent).get(0);
        Field timeValue = TipsBroadcastReceiver.class.getDeclaredField("timeValue");
        timeValue.setAccessible(true);
        // A zero count lets the first poll run without the wait.
        timeValue.setLong(receiver, 0);
        app.sendBroadcast(intent);
        waitFor(() -> plugin("tips") != null);
        assertTrue(plugin("tips").contains("防沉迷提示"));
        // The tips poll request carries type=auto.
        assertTrue(count("SdkTipsonline ", "type=auto") >= 1);
    }
}
