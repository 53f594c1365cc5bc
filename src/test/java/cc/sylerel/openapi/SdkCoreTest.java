/*
 * Runs Robolectric tests over SDK services that sit beside the login screens: Bugly crash-report
 * setup, event tracking and login timing, the local event log, the shortcut broadcast, the partner
 * channel and the user-data copy. Each test drives the SDK through launch() and the waiting
 * helpers of SdkTest. The stubserver classes supply accounts, record received events and shape the
 * init answer. Tests that change shared state, InitCalls.partnerOut or the AK_PARTNERID setting,
 * put it back in a finally block so later tests see the defaults. The private helpers read results
 * back from recorded events, saved user files, the common preferences and a private field.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cc.raltato.dkm.plugin.DKMPayPlugin;
import cc.sylerel.copydata.plugin.ProxyCopyDataPlugin;
import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.EventEntity;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckEventUtils;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;
import com.quanenex.web.aksdkactivityweb;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountCalls;
import stubserver.EventCalls;
import stubserver.InitCalls;

/** Crash reporting, events, the shortcut and the partner channel. */
public class SdkCoreTest extends SdkTest {

    /**
     * Appends the low six decimal digits of System.nanoTime() without padding, so repeated runs
     * get fresh account and folder names; nanoTime 123456789012 with prefix "crash" gives
     * "crash789012". The suffix can still repeat, so it only lowers the chance of meeting earlier
     * data.
     */
    private static String unique(String prefix) {
        return prefix + (System.nanoTime() % 1000000);
    }

    @Test
    public void crashReportingOnBuglyGetsUserIdAfterLogin() throws Exception {
        // tencentcrash initialised Bugly at the app's start with the settings
        assertEquals("test_bugly_app_id", CrashReport.getAppID());
        // The Bugly channel is the same "1001" that later shows up as game_id on tracked events.
        assertEquals("1001", CrashReport.getAppChannel());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.quasavo.mdxz.cr", CrashReport.getUserData(app, "pkg"));
        aksdkactivityweb activity = launch();
        String name = unique("crash");
        String uid = AccountCalls.addAccount(name, "pass1234");
        DkmUserModel.login(activity, name, "pass1234");
        // Login finishes asynchronously, so the test waits until AkSDKConfig.sUid holds the new id
        // before it reads the Bugly user id; reading it earlier would race the login.
        waitFor(() -> uid.equals(AkSDKConfig.sUid));
        assertEquals(uid, CrashReport.getUserId());
    }

    @Test
    public void eventsReachServerTimersReportAndLocalLogKept() throws Exception {
        // A TreeMap because trackEventForParam takes a SortedMap.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("ext1", "a");
        DkmUpdataEventCls.trackEventForParam("core_test_event", params);
        // Events reach the server on another thread, so the test polls; find returns the last
        // match, so an event of the same name recorded by an earlier test does not hide this one.
        waitFor(() -> find("core_test_event") != null);
        assertEquals("a", find("core_test_event").get("ext1"));
        // game_id was never put in params: the SDK adds it to every tracked event it sends.
        assertEquals("1001", find("core_test_event").get("game_id"));

        // The START and END calls bracket the account-login module. The sleep and the 1.5 s
        // main-looper idle between them make the elapsed time nonzero and run any posted work.
        TimeDifferenceCls.calcLoginModuleTime(TimeDifferenceCls.ACCOUNT_LOGIN, TimeDifferenceCls.LOGIN_MODULE_START);
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TimeDifferenceCls.calcLoginModuleTime(TimeDifferenceCls.ACCOUNT_LOGIN, TimeDifferenceCls.LOGIN_MODULE_END);
        waitFor(() -> find("time_account_login") != null);
        // ext1 carries the elapsed time with exactly three digits after the point, such as
        // "1.523".
        assertTrue(find("time_account_login").get("ext1").matches("\\d+\\.\\d{3}"));

        // Clearing first means the log holds only the two events added below.
        CheckEventUtils.clearEvents();
        CheckEventUtils.addEvent("init", 1000L);
        CheckEventUtils.addEvent("login");
        List<String> logged = new ArrayList<>();
        for (EventEntity e : CheckEventUtils.getAllEvents()) logged.add(new JSONObject(e.toJson()).getString("name"));
        // The log keeps insertion order.
        assertEquals(List.of("init", "login"), logged);
        // The explicit time 1000 is kept as given rather than replaced by the current time.
        assertEquals(1000L, new JSONObject(CheckEventUtils.getAllEvents().get(0).toJson()).getLong("time"));
        CheckEventUtils.clearEvents();
        assertTrue(CheckEventUtils.getAllEvents().isEmpty());
    }

    /** The last event of this name the stand-in received, or null. */
    private static Map<String, String> find(String event) {
        Map<String, String> found = null;
        // Keeps overwriting found while it scans, so the last matching event wins; null when none
        // matches.
        for (Map<String, String> e : EventCalls.events()) if (event.equals(e.get("event"))) found = e;
        return found;
    }

    @Test
    public void createShortcutSendsInstallBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        DKMPlatform.getInstance().createShortcut(app);
        Intent sent = null;
        // Scans every broadcast the application sent and keeps the last one with the launcher's
        // install action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) sent = i;
        }
        assertNotNull(sent);
        assertEquals("aksdk", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default is true, so this passes only if the SDK put duplicate=false explicitly.
        assertFalse(sent.getBooleanExtra("duplicate", true));
        Intent open = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(aksdkactivityweb.class.getName(), open.getComponent().getClassName());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
    }

    @Test
    public void partnerOutSwitchesChannelPlugins() throws Exception {
        // Makes the init answer carry partner_out "1"; the finally block resets InitCalls so other
        // tests get the default answer.
        InitCalls.partnerOut = "1";
        try {
            launch();
            // login_sort in AK_INITDATA shows that the init answer has been applied.
            waitFor(() -> AkSDKConfig.AK_INITDATA.has("login_sort"));
            assertEquals("1", pref("partner_out"));
            // initChannel set the pay plugin before anything asked AkPay for one
            assertTrue(field(AkPay.getInstance(), "mPlugin") instanceof DKMPayPlugin);
        } finally {
            InitCalls.reset();
        }
    }

    @Test
    public void partnerUserIsConvertedAndSaved() throws Exception {
        // settings() returns the Properties object the SDK reads, so changing it here changes what
        // the SDK sees; the original partner id is restored in finally.
        Properties settings = AppStartTest.settings();
        String partnerId = settings.getProperty("AK_PARTNERID");
        settings.setProperty("AK_PARTNERID", "300"); // a partner channel, not the own platform (250)
        try {
            launch();
            waitFor(() -> AkSDKConfig.AK_INITDATA.has("login_sort"));
            String partnerUid = unique("p");
            // the partner channel's login hands its user to the plugins
            AkPublicPlugin.getInstance().loginSuccess(new JSONObject().put("state", 1).put("data",
                    new JSONObject().put("user_id", partnerUid).put("token", "ptoken").put("sdk_token", "psdk")));
            // The converted user is written to the saved files asynchronously.
            waitFor(() -> saved(partnerUid) != null);
            UserData user = saved(partnerUid);
            AccountCalls.Account account = AccountCalls.find(user.getUserName());
            assertEquals(account.password, user.getPassword());
            // The server account is keyed by partner id and partner uid, e.g. "300:p123456".
            assertEquals("300:" + partnerUid, account.partnerKey);
            assertEquals("300", user.get("partnerId"));
            assertEquals("psdk", user.getSdkToken());
            assertEquals("1", pref("user_type"));
        } finally {
            settings.setProperty("AK_PARTNERID", partnerId);
        }
    }

    @Test
    public void userDataCopyFailsWhenAFileIsNotCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File from = new File(app.getCacheDir(), unique("from"));
        new File(from, "UserData").mkdirs();
        Files.write(new File(from, "UserData/users").toPath(), "u1".getBytes());
        File to = new File(app.getCacheDir(), unique("to"));
        // copy returns 0 when every file arrived; both paths end with "/" because that is how the
        // destination paths are joined by the caller here.
        assertEquals(0, ProxyCopyDataPlugin.copy(from.getPath() + "/", to.getPath() + "/"));
        assertEquals("u1", new String(Files.readAllBytes(new File(to, "UserData/users").toPath())));
        // a folder stands where the file goes: the copy is not whole
        File blocked = new File(app.getCacheDir(), unique("blocked"));
        // A directory at UserData/users in the destination blocks writing the file there, so copy
        // reports -1.
        new File(blocked, "UserData/users").mkdirs();
        assertEquals(-1, ProxyCopyDataPlugin.copy(from.getPath() + "/", blocked.getPath() + "/"));
    }

    private static UserData saved(String uid) {
        // Returns the first saved user with this uid, or null if none matches.
        for (UserData u : AppUtil.getAllUserData(RuntimeEnvironment.getApplication())) if (uid.equals(u.getUid())) return u;
        return null;
    }

    private static String pref(String key) {
        // Reads the common preferences file "data" in mode 0, returning "" when the key is
        // missing.
        return SharePreferencesHelper.getInstance().getCommonPreferences(RuntimeEnvironment.getApplication(), 0, "data", key, "");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
