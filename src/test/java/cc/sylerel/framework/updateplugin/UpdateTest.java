/*
 * Tests the update plugin against a local stub server: UpdateCalls serves files and logs each
 * range request, and EventCalls logs reported events. setUp launches the game activity. Each test
 * then drives one path: a background download through DownloadManagerProxy, a batch plugin update
 * through AkPlugin.downPlugin, an on-demand plugin through openPlugin, or a full-APK update
 * through MyActivity with a hand-wired DownloadService. Assertions read what Robolectric records,
 * such as started activities, notifications, broadcasts and RePlugin versions, plus the stub
 * server's request counts. Singleton state that would leak between tests, like the click timestamp
 * or the service receiver, is reset before use.
 */
package cc.sylerel.framework.updateplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cc.sylerel.SdkTest;
import cc.sylerel.framework.updateplugin.activity.MyActivity;
import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.core.DownloadServiceImpl;
import cc.sylerel.framework.updateplugin.core.UpdateUIOperate;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.export.BackstageDownloader;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import cc.sylerel.framework.updateplugin.inter.AbstractServiceImpl;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.framework.updateplugin.server.DownloadService;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.updateplugin.utils.spDownloadUtils;
import cc.sylerel.framework.updateplugin.view.PictureProgressBar;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkPlugin;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import com.qihoo360.replugin.RePlugin;
import com.quanenex.web.aksdkactivityweb;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.EventCalls;
import stubserver.SdkServer;
import stubserver.UpdateCalls;

/** Background download, resume, batch plugin update, external plugin, full-APK update. */
public class UpdateTest extends SdkTest {

    /** Stands in for a plugin's screen that openPlugin opens. */
    public static class PluginScreen extends Activity {
    }

    /**
     * Robolectric's application, whose shadow queues started activities and services, broadcasts
     * and bindService targets that the helpers below read.
     */
    private Application app;
    /**
     * The game activity from the inherited launch; it is the context handed to downPlugin,
     * openPlugin and the update screen's intent.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        game = launch();
        // Confirms that launching registered the game with AkSDK, so a failure shows up here in
        // setUp rather than deep inside an update flow.
        assertEquals(game, AkSDK.getInstance().getActivity());
        // 更新界面的防连点时间 (1 秒) 在单例里: 上一个测试的点击不能挡住这一个
        Field lastClick = BaseModule.class.getDeclaredField("lastTime");
        // lastTime is read by reflection, and setAccessible lets the test write it whatever its
        // visibility.
        lastClick.setAccessible(true);
        // setLong requires lastTime to be a long instance field of the BaseModule singleton; any
        // other type throws here and fails every test in setUp.
        lastClick.setLong(BaseModule.getInstance(), 0);
    }

    @After
    public void tearDown() {
        // 粒子线程在没有 Surface 时空转, 测试结束时停下
        if (UpdateUIOperate.getInstance().getRootView() != null) {
            // Runs only when an update screen has built its root view; tests that never opened one
            // skip this.
            UpdateUIOperate.getInstance().setSpecialEffects(false);
        }
    }

    /**
     * Takes intents from the shadow's started-activity queue in order, polling through waitFor
     * until one matches. Non-matching intents are consumed and dropped, so a later started or
     * anyStarted call will not see them. found is a one-element array so the lambda can write to
     * it.
     */
    private Intent started(Predicate<Intent> wanted) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // The loop ends on a match or an empty queue. Returning false lets waitFor poll again
            // after more activities start.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A non-waiting check for negative assertions: it sees only activities already started, and
     * returns true at the first match, leaving later intents queued.
     */
    private boolean anyStarted(Predicate<Intent> wanted) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (wanted.test(i)) return true;
        }
        return false;
    }

    private static Predicate<Intent> component(Class<?> c) {
        // Compares the component's class name as a string; intents without an explicit component
        // never match.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
    }

    private static Predicate<Intent> install(File apk) {
        // Matches a package-archive VIEW intent whose data URI ends in "/" plus the file name,
        // e.g. ".../downloadDirs/" followed by the name ToolsUtils.getApkName derives from the
        // url.
        return i -> Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType())
                && i.getData().toString().endsWith("/" + apk.getName());
    }

    private static byte[] bytes(int n, int seed) {
        // Deterministic content: the same n and seed always give the same bytes, so the md5 the
        // server reports is reproducible. Different seeds, such as 343 and 344, give files whose
        // md5 differ.
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing; the first
            // notification whose title matches is returned, otherwise null.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    private static int requests(String fileRequest) {
        // Counts exact matches in the stub server's request log. For example, "game_33.apk
        // bytes=100000-" counts only downloads that resumed at byte 100000.
        return Collections.frequency(UpdateCalls.requests(), fileRequest);
    }

    private static Map<String, String> event(String name, String ext2Part) {
        for (Map<String, String> e : EventCalls.events()) {
            // Returns the first logged event with this name whose ext2 contains the fragment; a
            // missing ext2 becomes "null" and matches nothing useful.
            if (name.equals(e.get("event")) && String.valueOf(e.get("ext2")).contains(ext2Part)) return e;
        }
        return null;
    }

    /** Records every download callback for one url. */
    private static class Observer extends SimpleDownloadObserverImpl {
        /**
         * A synchronized list, because callbacks add to it while the test thread polls it in
         * waitFor.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final String url;

        Observer(String url) {
            super("observer:" + url);
            this.url = url;
        }

        @Override
        public void onSuccess(DownloadEntity e, File file) {
            // Entities for other urls are ignored, so each observer records only its own download
            // even while others run.
            if (url.equals(e.getApkUrl())) calls.add("success");
        }

        @Override
        public void onError(DownloadEntity e) {
            if (url.equals(e.getApkUrl())) calls.add("error");
        }
    }

    @Test
    public void backgroundDownloadSavesNotifiesAndInstalls() throws Exception {
        // 300,000 bytes from seed 32; the md5 check below needs the served and saved files to be
        // identical.
        byte[] apk = bytes(300_000, 32);
        String url = UpdateCalls.addFile("game_32.apk", apk);
        DownloadManagerProxy.startDownload(url, true, 3, 0, "新游戏", "");

        // The expected target: the downloadDirs base directory plus the name the code derives from
        // the url.
        File file = new File(ToolsUtils.getDownloadBaseDir("downloadDirs"), ToolsUtils.getApkName(url));
        Intent install = started(install(file));
        // The install goes through the app's file provider, not a file URI, with the cache path
        // dkm_cache/downloadDirs/<name>.
        assertEquals("content://" + app.getPackageName() + ".fileprovider/dkm_cache/downloadDirs/" + file.getName(), install.getData().toString());
        assertEquals(UpdateCalls.md5(apk), ToolsUtils.encrytionToMD5(file.getPath()));
        // Exactly one request from byte 0, which means the file came down in a single pass with no
        // retry or resume.
        assertEquals(1, requests("game_32.apk bytes=0-"));
        waitFor(() -> notification("下载完成") != null);
        // the notification's tap installs it (CompReceiver)
        Intent tap = shadowOf(notification("下载完成").contentIntent).getSavedIntent();
        // Tapping the finished notification goes to CompReceiver instead of opening the installer
        // directly.
        assertEquals("cc.sylerel.framework.updateplugin.export.CompReceiver", tap.getComponent().getClassName());
    }

    @Test
    public void backgroundDownloadOfAMissingFileReportsAnError() throws Exception {
        // Points at the stub server, but no file was added under this name, so the download fails.
        String url = "http://127.0.0.1:" + SdkServer.PORT + "/file?name=missing_32.apk";
        Observer observer = new Observer(url);
        // Registered before the start so an early error callback cannot be missed.
        DownloadHelper.registerObserver(observer);
        DownloadManagerProxy.startDownload(url, true, 3, 0, "", "");
        waitFor(() -> observer.calls.contains("error"));
        DownloadHelper.removeObserver(observer);

        // A failed download leaves no partial APK behind.
        assertFalse(new File(ToolsUtils.getDownloadBaseDir("downloadDirs"), ToolsUtils.getApkName(url)).exists());
        // The url is dropped from DownloadHelper.urls, so the same url can be started again later.
        assertFalse(DownloadHelper.urls.contains(url));
        assertNull(notification("下载完成"));
        assertFalse(anyStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())));
    }

    @Test
    public void prepareResumesAnUnfinishedDownloadAfterARestart() throws Exception {
        byte[] apk = bytes(200_000, 33);
        String url = UpdateCalls.addFile("game_33.apk", apk);
        // a cache file that is no download entity lies among the saved downloads
        File bad = new File(app.getDir("dfs", 0), "bad.obj");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a download".getBytes());
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the download cannot begin, and only the waiting-for-connection
        // notification appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadManagerProxy.startDownload(url, true, 3, 0, "断点续传", "");
        // Runs pending main-looper work so that notification gets posted before the check.
        idle();
        assertNotNull(notification("正在等待建立连接..."));

        // the process dies after half the file: the file and its breakpoint stay, memory is gone
        File file = new File(ToolsUtils.getDownloadBaseDir("downloadDirs"), ToolsUtils.getApkName(url));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Simulates a crash halfway: the first 100,000 of 200,000 bytes are on disk.
            out.write(apk, 0, 100_000);
        }
        try (FileOutputStream out = new FileOutputStream(new File(file.getParentFile(), spDownloadUtils.getBreakpointFile(url)))) {
            // The breakpoint file, named by spDownloadUtils, holds the byte offset the resume
            // should continue from.
            out.write("100000".getBytes());
        }
        // Clearing both in-memory lists simulates a process restart; only the files on disk
        // remain.
        DownloadHelper.urls.clear();
        BackstageDownloader.getInstance().downloadLists.clear();
        shadowOf(cm).setActiveNetworkInfo(network);

        // prepare reloads the saved downloads from disk and resumes this one now that the network
        // is back.
        DownloadManagerProxy.prepare();
        started(install(file));
        // One request starting at byte 100,000 shows the download resumed rather than restarting
        // from 0.
        assertEquals(1, requests("game_33.apk bytes=100000-"));
        assertEquals(UpdateCalls.md5(apk), ToolsUtils.encrytionToMD5(file.getPath()));

        // next start: the finished download is offered for install again
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // On this second start the file is already complete, so prepare re-offers the install
        // through the notification instead of downloading again.
        DownloadManagerProxy.prepare();
        Notification done = notification("下载完成");
        assertTrue(install(file).test(shadowOf(done.contentIntent).getSavedIntent()));
        // Removes the junk file so later tests start with a clean saved-downloads directory.
        bad.delete();
    }

    @Test
    public void aNewEntityWithAnEndedTasksIdIsDownloaded() throws Exception {
        File dir = ToolsUtils.getDownloadBaseDir("downloadPluginDirs");
        dir.mkdirs();
        for (String name : new String[]{"same_id_a.apk", "same_id_b.apk"}) {
            // The seed is the name's length, 13 for both names, so the two files share bytes and
            // differ only in url.
            String url = UpdateCalls.addFile(name, bytes(30_000, name.length()));
            DownloadEntity e = new DownloadEntity();
            // Both entities share id "26"; the second must still download after the first task
            // with that id has ended.
            e.setId("26");
            e.setApkUrl(url);
            e.setDownloadType(3);
            e.setDownloadApkType(5);
            e.setExtendsParams(new TreeMap<String, String>());
            e.setTargetApkFile(new File(dir, name));
            // The breakpoint file sits next to the target with a ".path" suffix.
            e.setBreakPointFile(new File(dir, name + ".path"));
            e.setNitificationEntity(new NotificationEntity());
            Observer observer = new Observer(url);
            DownloadHelper.registerObserver(observer);
            BackstageDownloader.getInstance().prepare(e);
            waitFor(() -> observer.calls.contains("success"));
            DownloadHelper.removeObserver(observer);
            // After success the entity is no longer marked started, which is what lets a new
            // entity with the same id start.
            assertFalse(e.isStart());
        }
        // One full request for the second file shows the repeated id did not block it.
        assertEquals(1, requests("same_id_b.apk bytes=0-"));
    }

    /**
     * served is what the server returns; wanted supplies the md5 the bean expects. Passing
     * different arrays simulates a corrupt download. For example, name "AkSDK_Notice" and version
     * 2 serve AkSDK_Notice_2.apk under apkName "AkSDK_Notice_2_<md5>".
     */
    private static PluginUpdateBean bean(String name, int version, byte[] served, byte[] wanted, String updateType) throws Exception {
        PluginUpdateBean bean = new PluginUpdateBean();
        bean.setApkUrl(UpdateCalls.addFile(name + "_" + version + ".apk", served));
        String md5 = UpdateCalls.md5(wanted);
        bean.setApkName(name + "_" + version + "_" + md5);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("plugin_name", name);
        params.put("plugin_ver", "" + version);
        params.put("md5", md5);
        params.put("update_type", updateType);
        bean.setExtendsParams(params);
        bean.setIsShowNotification("0");
        bean.setNitifyTitle("插件更新");
        return bean;
    }

    @Test
    public void pluginUpdateBeansAreEqualByTheirUrl() throws Exception {
        // Both beans add the same file name, AkSDK_Same_1.apk, so they get the same url.
        PluginUpdateBean one = bean("AkSDK_Same", 1, new byte[1], new byte[1], "1");
        PluginUpdateBean same = bean("AkSDK_Same", 1, new byte[1], new byte[1], "1");
        PluginUpdateBean noUrl = new PluginUpdateBean();
        assertFalse(one.equals(null));
        assertFalse(one.equals(one.getApkUrl()));
        // A bean without a url is never equal to one that has a url.
        assertFalse(noUrl.equals(one));
        // A set of size 1 shows hashCode follows the url as well as equals.
        assertEquals(1, new HashSet<>(Arrays.asList(one, same)).size());
    }

    @Test
    public void batchPluginUpdateWithUiInstallsPreloadsAndRestarts() throws Exception {
        byte[] one = bytes(150_000, 341);
        byte[] two = bytes(120_000, 342);
        ArrayList<PluginUpdateBean> beans = new ArrayList<>();
        beans.add(bean("AkSDK_Notice", 2, one, one, "1"));
        beans.add(bean("AkSDK_Push", 3, two, two, "2"));
        List<Intent> restarts = new ArrayList<>();
        // Wraps the game so the restart intent is recorded. Throwing afterwards stops the flow
        // before it can go on past the restart.
        Context context = new ContextWrapper(game) {
            @Override
            public void startActivity(Intent intent) {
                restarts.add(intent);
                throw new IllegalStateException("the test keeps the JVM: no exit after the restart");
            }
        };
        AkPlugin.getInstance().downPlugin(context, beans, 2, 1);

        // Builds the update screen from the intent downPlugin actually started, so it gets the
        // same extras.
        MyActivity ui = Robolectric.buildActivity(MyActivity.class, started(component(MyActivity.class))).setup().get();
        TextView tips = ui.findViewById(ResourcesUtil.getViewID(ui, "tv_content_download_plugin_tips"));
        // The tips text shows the combined size, 150,000 + 120,000 = 270,000 bytes, formatted by
        // FormetFileSize.
        assertTrue(tips.getText().toString().contains(ToolsUtils.FormetFileSize(one.length + two.length)));
        // Waits for the second plugin; by then the first must already be installed.
        waitFor(() -> RePlugin.getPluginVersion("AkSDK_Push") == 3);
        assertEquals(2, RePlugin.getPluginVersion("AkSDK_Notice"));
        assertEquals(100, ((PictureProgressBar) ui.findViewById(ResourcesUtil.getViewID(ui, "pb_activity_update"))).getProgress());
        assertEquals("(2/2)", ((TextView) ui.findViewById(ResourcesUtil.getViewID(ui, "tv_download_task_count"))).getText().toString());
        waitFor(() -> event("plugin_install", "\"down_pluginName\":\"AkSDK_Push\"") != null);
        // The install event for the last plugin lists both plugins, in order, with their new
        // versions.
        assertTrue(event("plugin_install", "AkSDK_Push").get("ext2").contains("\"current_plugins\":[{\"plugin_name\":\"AkSDK_Notice\",\"plugin_ver\":2},{\"plugin_name\":\"AkSDK_Push\",\"plugin_ver\":3}]"));
        assertTrue(event("plugin_check_md5", "AkSDK_Notice").get("ext2").contains("check_md5_success"));

        // 30 s later the screen closes and, as update_type 2 asks, the game restarts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ui.isFinishing());
        assertEquals(1, restarts.size());
        assertEquals(aksdkactivityweb.class.getName(), restarts.get(0).getComponent().getClassName());
        // The restart clears the task, so the relaunched web activity replaces the old stack.
        assertTrue((restarts.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void batchPluginUpdateWithoutUiDownloadsAgainWhenTheMd5Fails() throws Exception {
        byte[] bad = bytes(100_000, 343);
        byte[] good = bytes(100_000, 344);
        ArrayList<PluginUpdateBean> beans = new ArrayList<>();
        beans.add(bean("bg_one", 4, bad, good, "1"));
        // the server's file is corrupt for the first download only
        Observer observer = new Observer(beans.get(0).getApkUrl()) {
            @Override
            public void onSuccess(DownloadEntity e, File file) {
                if (url.equals(e.getApkUrl())) UpdateCalls.addFile("bg_one_4.apk", good);
            }
        };
        DownloadHelper.registerObserver(observer);
        AkPlugin.getInstance().downPlugin(game, beans, 1, 1);
        waitFor(() -> RePlugin.getPluginVersion("bg_one") == 4);
        DownloadHelper.removeObserver(observer);

        // Two full downloads from byte 0: the original and one redownload after the md5 failure.
        assertEquals(2, requests("bg_one_4.apk bytes=0-"));
        assertNotNull(event("plugin_check_md5", "check_md5_fail"));
        assertNotNull(event("plugin_check_md5_redown", "1"));
        // With the flag used here no update screen is started; the whole update runs in the
        // background.
        assertFalse(anyStarted(component(MyActivity.class)));
    }

    @Test
    public void batchPluginUpdateStopsDownloadingAgainAfterTenMd5Failures() throws Exception {
        // Two rounds with distinct plugin names keep request counts apart and show that a new
        // batch downloads again after an earlier one gave up.
        for (int round = 1; round <= 2; round++) {
            ArrayList<PluginUpdateBean> beans = new ArrayList<>();
            // Served seed 345 and wanted seed 346 never match, so every download fails the md5
            // check.
            beans.add(bean("bg_bad" + round, 5, bytes(20_000, 345), bytes(20_000, 346), "1"));
            AkPlugin.getInstance().downPlugin(game, beans, 1, 1);
            String request = "bg_bad" + round + "_5.apk bytes=0-";
            // Waits for at least ten requests and for the manager to stop. idle then flushes
            // queued work, so any eleventh request would be counted.
            waitFor(() -> requests(request) >= 10 && !PluginUpdateUIManager.INST().isStart());
            idle();
            assertEquals(10, requests(request));
        }
    }

    @Test
    public void batchPluginUpdateCompletesWhenADownloadFailsEveryTry() throws Exception {
        ArrayList<PluginUpdateBean> beans = new ArrayList<>();
        beans.add(bean("bg_gone", 6, bytes(10, 347), bytes(10, 347), "1"));
        // Port 1 on localhost has no listener, so every connection attempt fails.
        beans.get(0).setApkUrl("http://127.0.0.1:1/bg_gone_6.apk"); // nothing answers there
        List<ArrayList<DownloadEntity>> done = Collections.synchronizedList(new ArrayList<ArrayList<DownloadEntity>>());
        DownloadHelper.startDownload(beans, false);
        // The callback is set after the start, yet it still receives the result because retries
        // run on the main looper clock, which only moves in waitWithClock.
        DownloadHelper.setPluginDownloadCallback(done::add);
        waitWithClock(() -> !done.isEmpty());
        assertEquals(1, done.size());
        // The completion list still carries the failed entity, so callers see which download did
        // not finish.
        assertEquals("http://127.0.0.1:1/bg_gone_6.apk", done.get(0).get(0).getApkUrl());
        assertFalse(PluginUpdateUIManager.INST().isStart());
    }

    @Test
    public void openPluginChecksDownloadsInstallsOpensAndUpdates() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        AkPlugin.InstallListener listener = new AkPlugin.InstallListener() {
            @Override public void onPreload() { calls.add("preload"); }
            @Override public void onInstalling(int progress) { calls.add("installing " + progress); }
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onFail(String errorMsg) { calls.add("fail " + errorMsg); }
        };
        UpdateCalls.addPlugin("ext_demo", 1, bytes(80_000, 351));
        AkPlugin.getInstance().openPlugin(game, "ext_demo", PluginScreen.class.getName(), listener);
        // The plugin's screen opens after the first download and install.
        started(component(PluginScreen.class));
        waitFor(() -> calls.contains("success"));
        assertTrue(calls.contains("installing 100"));
        assertEquals(1, RePlugin.getPluginVersion("ext_demo"));
        synchronized (server) {
            // The check request reports "-1" for a plugin that is not installed; server is locked
            // while its received log is read.
            assertTrue(server.received.stream().anyMatch(r -> r.startsWith("SdkExternalPluginUpdateCheck ") && r.contains("plugins={\"ext_demo\":\"-1\"}")));
        }
        waitFor(() -> event("plugin_install", "\"install_state\":\"install_success\"") != null);

        // a newer version: the installed one opens at once, the new one is downloaded and preloaded
        UpdateCalls.addPlugin("ext_demo", 2, bytes(80_000, 352));
        calls.clear();
        AkPlugin.getInstance().openPlugin(game, "ext_demo", PluginScreen.class.getName(), listener);
        // Reading calls.get(0) right after openPlugin shows onSuccess ran before openPlugin
        // returned, because the installed version opens at once.
        assertEquals("success", calls.get(0));
        waitFor(() -> calls.contains("preload"));
        assertEquals(2, RePlugin.getPluginVersion("ext_demo"));
        waitFor(() -> event("plugin_install", "\"down_pluginVersion\":\"2\"") != null);
        // The version 2 install is reported as a preload, not a normal install.
        assertTrue(event("plugin_install", "\"down_pluginVersion\":\"2\"").get("ext2").contains("\"install_state\":\"preload\""));
    }

    @Test
    public void openPluginInstallsOnlyAFileWithTheServersMd5() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        AkPlugin.InstallListener listener = new AkPlugin.InstallListener() {
            @Override public void onPreload() { calls.add("preload"); }
            @Override public void onInstalling(int progress) { }
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onFail(String errorMsg) { calls.add("fail " + errorMsg); }
        };
        byte[] good = bytes(60_000, 353);
        String url = UpdateCalls.addPlugin("ext_md5", 1, good);
        // the file arrives corrupt the first time
        Observer corrupt = new Observer(url) {
            @Override
            public void onPrepare(DownloadEntity e) {
                // Replaces the file with seed-354 bytes just as the download prepares, so its md5
                // differs from the one the server announced.
                if (url.equals(e.getApkUrl())) UpdateCalls.addFile("ext_md5_1.apk", bytes(60_000, 354));
            }
        };
        DownloadHelper.registerObserver(corrupt);
        AkPlugin.getInstance().openPlugin(game, "ext_md5", PluginScreen.class.getName(), listener);
        waitFor(() -> !calls.isEmpty());
        DownloadHelper.removeObserver(corrupt);
        assertEquals(Collections.singletonList("fail 安装失败"), calls);
        // -1 means the corrupt file was never installed.
        assertEquals(-1, RePlugin.getPluginVersion("ext_md5"));

        // the next open downloads it again
        UpdateCalls.addFile("ext_md5_1.apk", good);
        calls.clear();
        AkPlugin.getInstance().openPlugin(game, "ext_md5", PluginScreen.class.getName(), listener);
        waitFor(() -> calls.contains("success"));
        assertEquals(1, RePlugin.getPluginVersion("ext_md5"));
        // Two full downloads: the corrupt file from the first open was not reused.
        assertEquals(2, requests("ext_md5_1.apk bytes=0-"));
    }

    @Test
    public void openPluginFailsWhenTheDownloadFailsEveryTry() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // A zero-byte file, so every range request from byte 0 is refused.
        UpdateCalls.addPlugin("ext_empty", 1, new byte[0]); // every range request is refused
        AkPlugin.getInstance().openPlugin(game, "ext_empty", PluginScreen.class.getName(), recorder(calls));
        // The retries are timed on the main looper clock, so plain waitFor would never see them
        // finish.
        waitWithClock(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("fail 下载失败"), calls);
        // Eleven requests from byte 0 in total before openPlugin reports the download failure.
        assertEquals(11, requests("ext_empty_1.apk bytes=0-"));
    }

    @Test
    public void openPluginFailsWhenTheCheckFails() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // The server knows no plugin by this name, so the check fails before any download.
        AkPlugin.getInstance().openPlugin(game, "ext_unknown", PluginScreen.class.getName(), recorder(calls));
        waitFor(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("fail 获取失败"), calls);
        assertEquals(-1, RePlugin.getPluginVersion("ext_unknown"));
    }

    /** A listener that writes down what openPlugin tells it. */
    private static AkPlugin.InstallListener recorder(List<String> calls) {
        return new AkPlugin.InstallListener() {
            @Override public void onPreload() { calls.add("preload"); }
            // Progress values are dropped; tests using this listener only check which callbacks
            // ran.
            @Override public void onInstalling(int progress) { calls.add("installing"); }
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onFail(String errorMsg) { calls.add("fail " + errorMsg); }
        };
    }

    /** As waitFor, with the main looper's clock going on: the download tries come 5 ms apart on it. */
    private static void waitWithClock(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds, each advancing the main looper 10 ms and sleeping 20 ms of real
        // time, which is about 5 s of looper time. It returns quietly on timeout, and the caller's
        // asserts then fail.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    private MyActivity startApkUpdate(String url, String md5, int updateType) throws Exception {
        ApkInfo info = new ApkInfo();
        info.setUrl(url);
        info.setMd5(md5);
        info.setUpdateType(updateType);
        info.setContent("修复了一些问题");
        info.setContentColor("#FFFFFF");
        // the system's part: the service the update screen starts (with the app's DownloadServiceImpl) and binds
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("AbsServiceImplement", DownloadServiceImpl.getInstance())).create().startCommand(0, 1);
        // Routes the screen's bindService for DownloadService to this instance's binder, since
        // Robolectric does not bind services on its own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
        Intent intent = new Intent(game, MyActivity.class).putExtra("type", "apkUpdate").putExtra("apkInfo", info);
        MyActivity screen = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        // Picks up the startService call the screen made and delivers it to the same service as
        // start id 2.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        service.withIntent(start).startCommand(0, 2);
        // The update is ready once the screen shows the ApkInfo content text.
        waitFor(() -> ((TextView) screen.findViewById(ResourcesUtil.getViewID(screen, "tv_content_activity_update"))).getText().toString().contains("修复了一些问题"));
        return screen;
    }

    @Test
    public void downloadServiceBoundOnlyOrRestartedWithoutItsIntent() throws Exception {
        Intent intent = new Intent().putExtra("AbsServiceImplement", DownloadServiceImpl.getInstance());
        ApkInfo info = new ApkInfo();
        // onBind returns an IDownload, and the ApkInfo set through it must come back as the same
        // object.
        IDownload binder = (IDownload) Robolectric.buildService(DownloadService.class, intent).create().get().onBind(intent);
        binder.setApkInfo(info);
        assertEquals(info, binder.getApkInfo());
        // restarted by the system without an intent, then destroyed
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).destroy();

        // a started service is destroyed twice and started again: the notification receiver is back
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        // The static receiver was registered on an earlier test's Application; clearing it makes
        // this start register a new one.
        AbstractServiceImpl.receiver = null; // registered on the first test's Application: register it on this one
        service.startCommand(0, 1);
        assertNotNull(AbstractServiceImpl.receiver);
        service.destroy();
        // A second onDestroy on an already destroyed service must not break the restart that
        // follows.
        service.get().onDestroy();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        assertNotNull(AbstractServiceImpl.receiver);
    }

    @Test
    public void fullApkUpdateDownloadsChecksAndInstalls() throws Exception {
        byte[] apk = bytes(250_000, 36);
        String url = UpdateCalls.addFile("game_36.apk", apk);
        // Update type 1 is the case where the screen finishes after the install starts.
        MyActivity screen = startApkUpdate(url, UpdateCalls.md5(apk), 1);
        String text = ((TextView) screen.findViewById(ResourcesUtil.getViewID(screen, "tv_content_activity_update"))).getText().toString();
        // The screen reports the download size as "更新大小为 " followed by the formatted size of all
        // 250,000 bytes.
        assertTrue(text, text.contains("更新大小为 " + ToolsUtils.FormetFileSize(apk.length)));

        screen.findViewById(ResourcesUtil.getViewID(screen, "btn_prepare_activity_update")).performClick();
        // Full-APK updates save to updateDownloadDirs, not downloadDirs.
        File file = new File(ToolsUtils.getDownloadBaseDir("updateDownloadDirs"), ToolsUtils.getApkName(url));
        started(install(file));
        assertEquals(UpdateCalls.md5(apk), ToolsUtils.encrytionToMD5(file.getPath()));
        waitFor(screen::isFinishing);
        assertEquals(100, ((PictureProgressBar) screen.findViewById(ResourcesUtil.getViewID(screen, "pb_activity_update"))).getProgress());
        Intent[] complete = new Intent[1];
        // Finds the completion broadcast whose installFile extra is exactly the downloaded file.
        waitFor(() -> (complete[0] = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.hzp.demo.complete".equals(i.getAction())
                && file.equals(i.getSerializableExtra("installFile"))).findFirst().orElse(null)) != null);
        // the update's receiver was registered once per process (on the first test's Application): hand it the broadcast
        AbstractServiceImpl.receiver.onReceive(app, complete[0]);
        // After the broadcast, the finished notification's tap opens the installer for this file.
        assertTrue(install(file).test(shadowOf(notification("下载完成").contentIntent).getSavedIntent()));
    }

    @Test
    public void forcedApkUpdateWithABadMd5RetriesThenOpensTheWebsite() throws Exception {
        String url = UpdateCalls.addFile("game_36_bad.apk", bytes(120_000, 361));
        // The md5 of a single byte can never match the served 120,000-byte file, so every check
        // fails; type 2 keeps the screen open.
        MyActivity screen = startApkUpdate(url, UpdateCalls.md5(new byte[]{1}), 2);
        screen.findViewById(ResourcesUtil.getViewID(screen, "btn_prepare_activity_update")).performClick();

        Intent website = started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null && i.getData().toString().contains("SdkOpenUrl"));
        // The website link is built from the configured AK_HOST with the SdkOpenUrl path and
        // type=website.
        assertTrue(website.getDataString().startsWith(PlatformConfig.getInstance().getData("AK_HOST", "") + "/SdkOpenUrl?"));
        assertTrue(website.getDataString().contains("type=website"));
        // Fetches the link from the stub server and checks the page it returns.
        try (Scanner page = new Scanner(new URL(website.getDataString()).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("官方网站"));
        }
        // Two full downloads: the first attempt and one retry, after which the website opens.
        assertEquals(2, requests("game_36_bad.apk bytes=0-"));
        // The file that failed the md5 check is deleted.
        assertFalse(new File(ToolsUtils.getDownloadBaseDir("updateDownloadDirs"), ToolsUtils.getApkName(url)).exists());
        assertFalse(screen.isFinishing());
        TextView percent = screen.findViewById(ResourcesUtil.getViewID(screen, "tv_percent_activity_update"));
        // The percent label switches to the redownload text so the user can try again.
        assertEquals("重新下载", percent.getText().toString());
    }
}
