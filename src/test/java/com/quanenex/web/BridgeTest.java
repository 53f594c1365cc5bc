/*
 * Drives the game launcher under Robolectric through its web game page. Each test launches the
 * activity, logs a player in against the stub server, and works what the page can reach: the
 * akopenapi JavaScript interface, role reports sent through AkSDK, the back-key exit dialog, the
 * load-error page, JS alert and prompt, and link routing. playGame fills the activity, web and
 * userName fields and adds a recording IPublicPlugin whose calls land in hooks. js and bridge then
 * invoke interface methods by reflection on a thread of their own, and hooked searches what was
 * recorded. A statistics recorder shared by every test is registered before each one and emptied.
 */
package com.quanenex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.AbstractIPublicImpl;
import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.recharge.DkmExitDialog;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utilsweb.SecurityJsBridgeBundle;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.model.DkmUserModel;
import com.qihoo360.replugin.RePlugin;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountCalls;
import stubserver.EventCalls;

/** The game page's bridge akopenapi, the role reports, the exit dialog, the web error page and JS alert. */
public class BridgeTest extends SdkTest {

    /** What the statistics plugin AkSDK_REYUN was handed: ReyunPlugin keeps the one it met first, so all tests share it. */
    private static final List<String> sStatistics = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The shared recorder notes only init, with its key, and exit; the two push callbacks do
     * nothing, so sStatistics holds just those two kinds of entry.
     */
    private static final AbstractIPublicImpl sStatisticsPlugin = new AbstractIPublicImpl() {
        @Override public void initWithKeyAndChannelId(String key, String channelId) { sStatistics.add("init " + key); }
        @Override public void exitSdk() { sStatistics.add("exit"); }
        @Override public void sdkVivoPushData(String s) { }
        @Override public void sdkOppoPushData(String s) { }
    };

    /**
     * Runs before every test: the same static instance is registered each time, so the recorder
     * the statistics plugin holds is always the list cleared on the next line.
     */
    @Before
    public void statisticsPlugin() {
        RePlugin.registerPluginBinder("AkSDK_REYUN", "AkSDK_Binder_PublicImpl", sStatisticsPlugin);
        sStatistics.clear();
    }

    /** What the plugins were handed: "hook detail". */
    private final List<String> hooks = Collections.synchronizedList(new ArrayList<String>());

    /**
     * These three fields are null until playGame, or the error-page test itself, sets them; js and
     * hooked rely on web and hooks being filled first.
     */
    private aksdkactivityweb activity;
    private String userName;
    private WebView web;

    /** Starts the launcher, logs a player in and waits for the game page. */
    private void playGame() throws Exception {
        activity = launch();
        web = activity.findViewById(ResourcesUtil.getViewID(activity, "full_web_webview"));
        // nanoTime modulo one billion gives up to nine digits, e.g. "br123456789", so each call
        // adds an account under a name of its own to the stub server.
        userName = "br" + (System.nanoTime() % 1000000000L);
        AccountCalls.addAccount(userName, "pass1234");
        DkmUserModel.login(activity, userName, "pass1234"); // the login screen's account login
        // String.valueOf turns a null last URL, before anything loads, into "null" so the check
        // keeps polling instead of throwing; the uid in the query is the one the login just set.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/game?user_id=" + AkSDKConfig.sUid));
        // The recording plugin is added only once the game page is up, so hooks holds what happens
        // from here on; role hooks store the JSON's text so hooked can match any fragment of it,
        // while pay stores only the CP bill.
        AkPublicPlugin.getInstance().addPlugin(new IPublicPlugin() {
            @Override
            public void login() {
                hooks.add("login");
            }

            @Override
            public void logout() {
                hooks.add("logout");
            }

            @Override
            public void createRole(JSONObject role) {
                hooks.add("createRole " + role);
            }

            @Override
            public void enterGame(JSONObject role) {
                hooks.add("enterGame " + role);
            }

            @Override
            public void roleUpLevel(JSONObject role) {
                hooks.add("roleUpLevel " + role);
            }

            @Override
            public void pay(AkPayParam param) {
                hooks.add("pay " + param.getCpBill());
            }
        });
    }

    /**
     * Calls akopenapi.name(args) as the page does: through the object registered on the web view, only if exposed,
     * on a thread of its own as the WebView's JavaBridge thread; the main looper runs meanwhile.
     */
    private Object js(String name, Object... args) throws Exception {
        return bridge(web, "akopenapi", name, args);
    }

    /** Calls object.name(args) on the given web view, as {@link #js} does. */
    private Object bridge(WebView view, String object, String name, Object... args) throws Exception {
        Object api = shadowOf(view).getJavascriptInterface(object);
        for (Method m : api.getClass().getMethods()) {
            // Takes the first public method with this name and argument count; parameter types are
            // not compared, so callers pass values of the declared types.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // A method reachable by reflection but lacking the annotation would be invisible
                // to a real page, so it fails the test here.
                assertTrue(name + " not exposed to JS", m.isAnnotationPresent(JavascriptInterface.class));
                // Needed when the registered object is of a non-public or anonymous class, whose
                // public methods reflection otherwise refuses to invoke from this package.
                m.setAccessible(true);
                // The call runs on a thread named like WebView's own bridge thread, so code that
                // posts to the main thread behaves as on a device; idle then drains what it
                // posted, and get rethrows any failure wrapped in an ExecutionException.
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(api, args));
                new Thread(call, "JavaBridge").start();
                waitFor(call::isDone);
                idle();
                return call.get();
            }
        }
        throw new AssertionError("no " + object + "." + name);
    }

    /**
     * Iteration must hold the list's lock because a synchronized list guards single calls only,
     * and bridge threads may add while this loops; the prefix and the fragment must match the same
     * entry.
     */
    private boolean hooked(String prefix, String part) {
        synchronized (hooks) {
            for (String h : hooks) if (h.startsWith(prefix) && h.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void everyAkopenapiMethodReachesTheSdk() throws Exception {
        playGame();
        String role = "{\"serverid\":\"s1\",\"servername\":\"一服\",\"roleid\":\"r9\",\"rolename\":\"剑客\",\"rolelevel\":3}";
        js("createrole", role);
        js("entergame", role);
        // The role text holds ":3" only at rolelevel, so this report carries level 4, which the
        // next check looks for.
        js("roleuplevel", role.replace(":3", ":4"));
        assertTrue(hooked("createRole", "剑客") && hooked("enterGame", "r9") && hooked("roleUpLevel", "\"rolelevel\":4"));
        // entergame also sets the SDK's current role, read back here by its name.
        assertEquals("剑客", AkSDKConfig.onEnterRoleInfo.getRoleName());

        js("showlogo", "dkm_logo");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // Advancing the main clock by one second is expected to let the logo dialog close by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(splash.isShowing());

        js("pay", "{\"cpbill\":\"cp-bridge-1\",\"productname\":\"60钻石\",\"price\":6,\"roleid\":\"r9\"}");
        assertTrue(hooked("pay", "cp-bridge-1"));

        js("opencustomerservicecenter");
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(DkmGoWebsiteActivity.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("url").contains("type=kefuonline"));
        // Each getter returns a value from the test app's configuration or manifest.
        assertEquals("com.quasavo.mdxz.cr", js("getpkg"));
        assertEquals("1001", js("getgameid"));
        assertEquals("test_game_key_1001", js("getgamekey"));
        assertEquals("250", js("getsdkpartnerid"));
        assertEquals("1", js("getchannelid"));
        assertEquals("1.0", js("getappversion")); // the manifest's versionName and versionCode
        assertEquals("1", js("getbuildversion"));

        js("checkupdatestart");
        js("checkupdatefinish");
        js("clickentergamebutton");
        waitFor(() -> EventCalls.names().containsAll(java.util.Arrays.asList(
                "check_update_start", "check_update_finish", "click_enter_game_button")));

        // The logout hook must come first, then login as the login screen returns, while the game
        // page is blanked.
        js("logout"); // the launcher closes the game page and shows login again
        waitFor(() -> hooks.contains("logout") && hooks.contains("login") && "about:blank".equals(shadowOf(web).getLastLoadedUrl()));
        // Clearing first means the login check below comes from the lgoin call alone.
        hooks.clear();
        js("lgoin");
        assertTrue(hooks.contains("login"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the prompt bridge: prompt("local_js_bridge::share", "game") runs the bundle registered for it
        final boolean[] called = {false};
        DkmGameSystemWebView gameView = (DkmGameSystemWebView) web;
        gameView.addJavascriptBridge(new SecurityJsBridgeBundle("game", "local_js_bridge::share") {
            @Override
            public void onCallMethod() {
                called[0] = true;
            }
        });
        final boolean[] answered = {false};
        // answered turns true only once the prompt result is completed by confirm or cancel.
        JsPromptResult result = new JsPromptResult(r -> answered[0] = true);
        // A prompt whose message matches no registered bundle is left to default handling: false,
        // and neither the bundle nor the result is touched.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1/game", "你的名字", "game", result));
        assertFalse(called[0] || answered[0]);
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1/game", "local_js_bridge::share", "game", result));
        assertTrue(called[0] && answered[0]);
    }

    @Test
    public void roleReportsReachPlatformPluginsAndTheSavedUser() throws Exception {
        // The Properties returned are the ones PlatformConfig reads from, so setting a key changes
        // what the SDK sees until the finally block drops the instance.
        Properties config = configOf(PlatformConfig.getInstance());
        try {
            config.setProperty("AK_PARTNERID", "300"); // a partner channel: ProxyChangeDkmPlugin keeps the saved user
            // Both flags are reset so the checks below prove that these calls, not earlier tests,
            // set them.
            DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS = false;
            DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS = false;
            playGame();
            AkRoleParam role = new AkRoleParam();
            role.setRoleId("r7");
            role.setRoleName("法师");
            role.setRoleLevel(12);
            role.setServerId("s2");
            role.setServerName("二服");
            AkSDK.getInstance().createRole(role);
            assertTrue(DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS);
            assertTrue(hooked("createRole", "法师"));
            AkSDK.getInstance().enterGame(role);
            assertTrue(DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS);
            assertEquals(role, AkSDKConfig.onEnterRoleInfo);
            assertTrue(hooked("enterGame", "二服"));
            // The level goes up only after entering the game; the saved user is expected to keep
            // 12, so roleUpLevel reaches the plugins but not the stored user.
            role.setRoleLevel(13);
            AkSDK.getInstance().roleUpLevel(role);
            assertTrue(hooked("roleUpLevel", "\"rolelevel\":13"));

            UserData saved = null;
            // Picks the stored user whose uid is the one logged in.
            for (UserData u : AppUtil.getAllUserData(activity)) if (u.getUid().equals(AkSDKConfig.sUid)) saved = u;
            assertEquals("法师", saved.getRoleName());
            assertEquals("12", saved.getRoleLevel());
            assertEquals("二服", saved.getServerName());
        } finally {
            // Nulling the singleton drops the partner-id override, so the next test reads settings
            // again.
            Field f = PlatformConfig.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null); // settings read again from assets
        }
    }

    private static Properties configOf(PlatformConfig config) throws Exception {
        // Reading one key first makes sure the properties have been loaded before the field is
        // taken.
        config.getData("AK_HOST", "");
        Field f = PlatformConfig.class.getDeclaredField("mProperties");
        f.setAccessible(true);
        return (Properties) f.get(config);
    }

    @Test
    public void backKeyShowsExitDialogWithItsPage() throws Exception {
        playGame();
        activity.onBackPressed();
        idle();
        DkmExitDialog dialog = (DkmExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = view(dialog, "sylerel_exit_webview");
        String url = shadowOf(page).getLastLoadedUrl();
        // The exit page's address is expected on the configured host, carrying the logged-in uid.
        assertTrue(url, url.startsWith(dkmHttp.getHost() + "/SdkExitPage?") && url.contains("user_id=" + AkSDKConfig.sUid));
        try (InputStream in = new URL(url).openStream()) {
            // The delimiter "\\A" matches only at the input's start, so next() returns the whole
            // page as one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains(userName + ", 确定要退出游戏吗?"));
        }
        assertEquals("退出游戏", ((TextView) view(dialog, "btn_dialog_positive")).getText().toString());
        // the page's bridge opens http(s) addresses only; other sites' pages leave the dialog's view
        bridge(page, "webplugin", "forward", "file:///sdcard/Download/note.html", 2, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        String site = dkmHttp.getHost() + "/SdkOpenUrl?type=website";
        bridge(page, "webplugin", "forward", site, 2, "");
        assertEquals(site, shadowOf(activity).getNextStartedActivity().getDataString());
        // A link to another site is taken out of the dialog's view and handed to an outside
        // activity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/news"));
        assertEquals("http://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());

        // Cancelling closes the dialog and leaves the activity running, so back can be pressed
        // again.
        click(dialog, "btn_dialog_negative");
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        DkmExitDialog again = (DkmExitDialog) ShadowDialog.getLatestDialog();
        // Each back press builds a new dialog rather than showing the old one again.
        assertTrue(again != dialog && again.isShowing());
        // Confirming logs the user out, sends the statistics plugin its exit after the init from
        // this launch, finishes the activity and kills the process, which Robolectric records
        // instead of doing.
        click(again, "btn_dialog_positive");
        assertFalse(again.isShowing());
        assertNull(DkmUserModel.getLoginUserInfo());
        assertEquals(java.util.Arrays.asList("init test_game_key_1001", "exit"), sStatistics);
        assertTrue(activity.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void errorPageRetriesAndJsAlertShows() throws Exception {
        activity = launch();
        web = activity.findViewById(ResourcesUtil.getViewID(activity, "full_web_webview"));
        LinearLayout parent = activity.findViewById(ResourcesUtil.getViewID(activity, "dkmweb_act"));
        // The error view is expected to be inserted ahead of the web view, so the parent then has
        // two children.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1/game");
        assertEquals(2, parent.getChildCount());
        View retry = parent.getChildAt(0).findViewById(ResourcesUtil.getViewID(activity, "dkm_online_error_retry"));
        assertNotNull(retry);
        // Retry reloads once and removes the error view, leaving the web view alone at index 0.
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(1, parent.getChildCount());
        assertEquals(web, parent.getChildAt(0));

        final boolean[] answered = {false};
        JsResult result = new JsResult(r -> answered[0] = true);
        // The alert is answered as soon as it shows, before its button is pressed, so the page is
        // not kept waiting.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "http://127.0.0.1/game", "金币不足", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("金币不足", shadowOf(alert).getMessage().toString());
        assertTrue(answered[0]);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());

        // links: the game host's pages stay in the view, other sites and apps open outside, an app nobody has is no crash
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = dkmHttp.getHost() + "/SdkOpenUrl?type=website";
        // An address on the game host is loaded in the view itself; the other site's link below
        // leaves the last loaded URL unchanged and starts an outside activity.
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checks on, Robolectric throws when no activity can take an intent; the
        // weixin link must still be handled without a crash, and the finally turns checks off for
        // later code.
        shadowOf(activity.getApplication()).checkActivities(true);
        try {
            assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc"));
        } finally {
            shadowOf(activity.getApplication()).checkActivities(false);
        }
        // made in code, the view has its page and chrome clients too
        DkmGameSystemWebView inCode = new DkmGameSystemWebView(activity);
        assertNotNull(shadowOf(inCode).getWebViewClient());
        assertNotNull(shadowOf(inCode).getWebChromeClient());
    }
}
