/*
 * Drives the login dialogs end to end under Robolectric: each test launches aksdkactivityweb,
 * waits for the dialog the SDK picks, types and taps through it, and then checks the server's
 * accounts, the counted requests, the saved user files and the URL the launcher's WebView loaded.
 * The numbers in the test comments (21, 2, 1, 9, 10, 17, 22) are the screen codes those comments
 * tie to dialog classes; DkmDialogManager.show takes one directly. Every test starts with no SIM
 * and fresh init answers. Saved accounts are written the way the SDK writes them before launch,
 * since the launcher reads them when it starts. Clicks go through tap, which first advances the
 * main looper a second so the double-click guard lets them pass.
 */
package com.obbenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.openapi.AkSDK;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmFastLogin;
import com.obbenex.sdk.activity.DkmLoginActivity;
import com.obbenex.sdk.activity.DkmLoginTypeSelect;
import com.obbenex.sdk.activity.DkmNewLogin;
import com.obbenex.sdk.activity.DkmNewRegister;
import com.obbenex.sdk.activity.DkmNewService;
import com.obbenex.sdk.activity.DkmRegisterService;
import com.obbenex.sdk.activity.DkmRegistertActivity;
import com.obbenex.sdk.adapter.FastLoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmLoginResult;
import com.quanenex.web.aksdkactivityweb;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountCalls;
import stubserver.InitCalls;

/** The login screens from the launcher's start to the game page, and logout back to login. */
public class LoginTest extends SdkTest {

    /**
     * Set by launch() in each test and read by gameUrl and awaitGame; null until a test launches.
     */
    private aksdkactivityweb activity;

    @Before
    public void noSimCard() throws Exception {
        // InitCalls keeps static answers such as loginSort, so it is reset before and after each
        // test to keep one test's answers out of the next.
        InitCalls.reset();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM the launcher opens register (2) rather than the phone-mode register (21);
        // firstLoginRegistersByUsername sets the SIM back to ready.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @After
    public void resetServer() {
        InitCalls.reset();
    }

    // ---- helpers ----

    /** The last shown dialog of this type, if it is still showing. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // ShadowDialog remembers every dialog ever shown. The search runs from newest to oldest
        // and stops at the newest of the type, so null comes back when that one is dismissed, even
        // if an older one of the type still shows.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) return dialogs.get(i).isShowing() ? type.cast(dialogs.get(i)) : null;
        }
        return null;
    }

    private static <T extends Dialog> T await(Class<T> type) throws Exception {
        // Polls until the dialog shows, then reads it again to return it.
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    /** A click after the double-click guard's interval. */
    private static void tap(Dialog dialog, String id) throws Exception {
        // Advancing the looper a second also runs any work the previous step posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(dialog, id);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** What the launcher loaded last: the game page with user_id and token after a login. */
    private String gameUrl() {
        WebView web = activity.findViewById(ResourcesUtil.getViewID(activity, "full_web_webview"));
        return shadowOf(web).getLastLoadedUrl();
    }

    private void awaitGame(AccountCalls.Account a) throws Exception {
        // Waits for the launcher to open a URL that names this account's user_id and current
        // token; a URL from an earlier login of another account does not match.
        waitFor(() -> activity.isOpenUrl() && gameUrl() != null && gameUrl().contains("user_id=" + a.userId)
                && gameUrl().contains("token=" + a.token));
        // The URL is passed as the message so a failure shows what was loaded.
        assertTrue(gameUrl(), gameUrl().startsWith(PlatformConfig.getInstance().getData("AK_GAME_URL", "")));
        assertTrue(gameUrl(), gameUrl().contains("token=" + a.token));
    }

    private int calls(String name) {
        // Requests are recorded from server threads, so the count runs while holding the server's
        // lock. The name plus a space is the prefix, so "SdkLogin" does not count "SdkTokenlogin"
        // lines.
        synchronized (server) {
            int n = 0;
            for (String r : server.received) if (r.startsWith(name + " ")) n++;
            return n;
        }
    }

    private static AccountCalls.Account account(String name, String pwd) {
        // addAccount returns the new user id, which findById turns back into the server's account
        // record.
        return AccountCalls.findById(AccountCalls.addAccount(name, pwd));
    }

    /** An account this device logged in before (saved as the SDK saves it); autoLogin as login left it. */
    private static AccountCalls.Account savedAccount(String name, String pwd, long time, boolean autoLogin) {
        AccountCalls.Account a = account(name, pwd);
        // The time is saved as a string; fastLoginWithSavedAccounts relies on the account with the
        // later time (2000) being the one fast login fills in.
        UserData u = new UserData(a.userId, name, name, pwd, a.token, a.sdkToken, "" + time, true);
        u.setUsertype("1");
        AppUtil.saveDatatoFile(u);
        // Marks this name and password as the last login user, and the next line sets whether the
        // launcher tries auto login with it.
        UserDateCacheUtil.saveLoginUser(RuntimeEnvironment.getApplication(), name, pwd, false);
        UserDateCacheUtil.setCanAutoLogin(autoLogin);
        return a;
    }

    private static UserData saved(String name) {
        for (UserData u : AppUtil.getAllUserData(RuntimeEnvironment.getApplication())) if (name.equals(u.getUserName())) return u;
        return null;
    }

    /** No saved account, no SIM: the launcher shows register (21 → 2); its login link opens account login (1). */
    private DkmLoginActivity accountLoginScreen() throws Exception {
        // Register appears because no account is saved and the SIM is absent (see noSimCard).
        activity = launch();
        tap(await(DkmRegistertActivity.class), "dkm_tv_login");
        return await(DkmLoginActivity.class);
    }

    /** Login type select (9): the back arrow of account login. */
    private DkmLoginTypeSelect typeSelect(DkmLoginActivity login) throws Exception {
        tap(login, "iv_callback");
        return await(DkmLoginTypeSelect.class);
    }

    /** The auto-login loading toast (a dialog with the switch-account button), shown at some point. */
    private static Dialog loadingToast() {
        // Recognises the toast by its switch-account button. It returns the first such dialog ever
        // shown, even if it was dismissed since.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (view(d, "btn_dkm_swtich_account") != null) return d;
        return null;
    }

    private static List<String> tiles(Dialog select) {
        List<String> names = new ArrayList<>();
        // The tiles sit in the first child row of typelogincontiner; their names are read in order
        // from each tile's dkm_login_type_tv.
        ViewGroup row = (ViewGroup) ((ViewGroup) view(select, "typelogincontiner")).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(ResourcesUtil.getViewID(select.getContext(), "dkm_login_type_tv"))).getText().toString());
        }
        return names;
    }

    private static void tapTile(Dialog select, String logo) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each tile is tagged with its logo value from login_sort ("1", "2", "3"), and idle() runs
        // the work the click posts.
        select.getWindow().getDecorView().findViewWithTag(logo).performClick();
        idle();
    }

    // ---- tests ----

    /** First start, no saved account, a SIM: 21 in phone mode, its tab: register by username, logged in, game page. */
    @Test
    public void firstLoginRegistersByUsername() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM makes the launcher open register in phone mode (21), so the test switches to
        // its username tab.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        activity = launch();
        tap(await(DkmNewRegister.class), "account_register_top_btn");
        DkmRegistertActivity register = await(DkmRegistertActivity.class);
        type(register, "et_account", "login06user");
        type(register, "et_pwd", "pass0606");
        ((CheckBox) view(register, "dkm_select_service")).setChecked(false);   // the keyboard's Done key does not send without the agreement
        view(register, "et_pwd").requestFocus();
        ((TextView) view(register, "et_pwd")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // No SdkRegister request proves that the Done key was ignored while the agreement was
        // unticked.
        assertEquals(0, calls("SdkRegister"));
        ((CheckBox) view(register, "dkm_select_service")).setChecked(true);
        tap(register, "btn_register");

        // Registration runs asynchronously; the account exists on the server once the request has
        // been handled.
        waitFor(() -> AccountCalls.find("login06user") != null);
        AccountCalls.Account a = AccountCalls.find("login06user");
        awaitGame(a);
        assertFalse(register.isShowing());
        // The welcome toast uses a custom view whose txt_tip_name shows the username.
        View welcome = ShadowToast.getLatestToast().getView();
        assertEquals("login06user", ((TextView) welcome.findViewById(ResourcesUtil.getViewID(activity, "txt_tip_name"))).getText().toString());
        assertEquals(a.userId, AkSDKConfig.sUid);
        assertEquals(a.sdkToken, saved("login06user").getSdkToken());
    }

    /** Account login (1): a too-short name stays on the screen, a wrong password gets the server's answer, then success. */
    @Test
    public void accountLogin() throws Exception {
        AccountCalls.Account a = account("login07user", "pass0707");
        DkmLoginActivity login = accountLoginScreen();
        // The baseline count covers any SdkLogin requests made before this point, so the checks
        // below measure only this test's taps.
        int logins = calls("SdkLogin");

        type(login, "et_username", "log07");
        type(login, "et_pwd", "pass0707");
        // "log07" has five characters, below the six the message asks for, so it is rejected
        // locally and no request is sent.
        tap(login, "btn_login");
        assertEquals("用户名过短，用户名为6-12个字母或数字", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, calls("SdkLogin"));

        type(login, "et_username", "login07user");
        type(login, "et_pwd", "wrong0707");
        tap(login, "btn_login");
        // The server's error text comes back as a toast, and the dialog stays open with no game
        // page.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertFalse(activity.isOpenUrl());

        type(login, "et_pwd", "pass0707");
        tap(login, "btn_login");
        awaitGame(a);
        assertFalse(login.isShowing());

        // a failed login is told to the game through the same result callback
        ShadowLog.clear();
        // Calls the registered login callback directly with code -1. The launcher logs the result
        // as "aksdkactivityweb onResult <LOGIN_FAIL> ...", which the loop below searches for.
        DKMConfigManager.getLoginCallback().onCallback(new DkmLoginResult(-1, "登录失败", null));
        idle();
        boolean told = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) told |= item.msg.startsWith("aksdkactivityweb onResult " + IResultCallBack.LOGIN_FAIL + " ");
        assertTrue(told);
    }

    /** Saved accounts open fast login (10): delete one from the dropdown, token login with the other. */
    @Test
    public void fastLoginWithSavedAccounts() throws Exception {
        // Two saved accounts; the later one, 2000, is the one fast login fills in.
        savedAccount("login08gone", "pass0808", 1000, false);
        AccountCalls.Account keep = savedAccount("login08keep", "pass0809", 2000, false);
        activity = launch();
        DkmFastLogin fast = await(DkmFastLogin.class);
        assertEquals("login08keep", text(fast, "et_username"));

        tap(fast, "dkm_login_iv_more");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("login08gone".equals(((TextView) row.findViewById(ResourcesUtil.getViewID(activity, "dkm_login_dropdown_text"))).getText().toString())) {
                // The delete button in a dropdown row removes that account from the saved files as
                // well as from the list.
                row.findViewById(ResourcesUtil.getViewID(activity, "dkm_login_dropdown_delete")).performClick();
                break;
            }
        }
        assertEquals(1, list.getAdapter().getCount());
        assertNull(saved("login08gone"));
        assertNotNull(saved("login08keep"));
        // an adapter built without the username layout shows its rows too
        FastLoginAdapter plain = new FastLoginAdapter(activity, AppUtil.getAllUserData(activity), (TextView) view(fast, "et_username"),
                (TextView) view(fast, "et_pwd"), null, (android.widget.ImageView) view(fast, "dkm_login_iv_more"), pop);
        View first = plain.getView(0, null, list);
        assertEquals("login08keep", ((TextView) first.findViewById(ResourcesUtil.getViewID(activity, "dkm_login_dropdown_text"))).getText().toString());

        String oldToken = keep.token;
        tap(fast, "btn_login");
        awaitGame(keep);
        // The token login gives the account a new token on the server, and the returned Account
        // object changes with it, so a different token shows that the login ran.
        assertFalse(oldToken.equals(keep.token));
        assertFalse(fast.isShowing());
    }

    /** Auto login shows the loading toast, then logs in by token; its switch button opens fast login (10) instead. */
    @Test
    public void autoLoginWithLoadingToast() throws Exception {
        AccountCalls.Account a = savedAccount("login09user", "pass0909", 1000, true);
        activity = launch();
        waitFor(() -> loadingToast() != null);
        Dialog toast = loadingToast();
        assertTrue(text(toast, "txt_tip").contains("login09user"));
        // The timer runs off the main looper, so awaitGame keeps polling until the token login has
        // loaded the game page.
        awaitGame(a);   // the toast's timer (~2 s, a java.util.Timer) then SdkTokenlogin
        assertFalse(toast.isShowing());
        // A token login keeps the password that was saved before it.
        assertEquals("pass0909", saved("login09user").getPassword());

        // the game asks for login again: the toast again; the player switches account
        AkSDK.getInstance().login();
        Dialog again = top();
        assertTrue(again != toast && again.isShowing());
        int tokenLogins = calls("SdkTokenlogin");
        click(again, "btn_dkm_swtich_account");
        DkmFastLogin fast = await(DkmFastLogin.class);
        // Sleeping past the toast's ~2 s timer shows that switching cancelled it: no further
        // SdkTokenlogin request, fast login still open, and auto login turned off.
        Thread.sleep(2500);
        idle();
        assertEquals(tokenLogins, calls("SdkTokenlogin"));
        assertTrue(fast.isShowing());
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
    }

    /** Auto login whose users list is gone, or whose last account is not saved here: fast login (10), no token login. */
    @Test
    public void autoLoginWithoutSavedAccountShowsFastLogin() throws Exception {
        savedAccount("login09keep", "pass0919", 1000, true);
        int tokenLogins = calls("SdkTokenlogin");
        activity = launch();
        waitFor(() -> loadingToast() != null);
        // Clearing the platform's users list while the toast shows makes the auto login fall back
        // to fast login without a token request.
        DKMPlatform.getInstance().setmAllUsers(null);
        DkmFastLogin fast = await(DkmFastLogin.class);
        assertEquals(tokenLogins, calls("SdkTokenlogin"));
        fast.dismiss();

        // The last login user now names an account that has no saved file; the toast still names
        // it, but fast login fills in the saved account.
        UserDateCacheUtil.saveLoginUser(RuntimeEnvironment.getApplication(), "login09gone", "pass0920", true);
        AkSDK.getInstance().login();
        idle();
        assertTrue(text(top(), "txt_tip").contains("login09gone"));
        fast = await(DkmFastLogin.class);
        assertEquals("login09keep", text(fast, "et_username"));
        assertEquals(tokenLogins, calls("SdkTokenlogin"));
    }

    /** Guest login from the type select's fast tile; the next login of the device is the guest again. */
    @Test
    public void guestLogin() throws Exception {
        DkmLoginTypeSelect select = typeSelect(accountLoginScreen());
        // The baseline is taken after the screens opened, so the +2 below counts the tile's guest
        // login and the one AkSDK.login triggers.
        int guestLogins = calls("SdkGuestlogin");
        tapTile(select, "1");
        waitFor(() -> activity.isOpenUrl());
        AccountCalls.Account guest = AccountCalls.findById(AkSDKConfig.sUid);
        // Guest accounts have user type 5, which is also stored as user_type in the common
        // preferences.
        assertEquals(5, guest.userType);
        awaitGame(guest);
        assertEquals(guest.password, saved(guest.userName).getPassword());
        assertEquals("5", SharePreferencesHelper.getInstance().getCommonPreferences(activity, 0, "data", "user_type", ""));

        AkSDK.getInstance().login();
        waitFor(() -> calls("SdkGuestlogin") == guestLogins + 2);
        awaitGame(guest);
    }

    /** Login type select (9) shows the init data's login_sort, or the three defaults; tiles 3 and 2. */
    @Test
    public void loginTypeSelectTiles() throws Exception {
        // The init answer's login_sort decides the tiles and their order; logo picks what a tile
        // opens, and icon picks its picture.
        InitCalls.loginSort = new JSONArray()
                .put(new JSONObject().put("name", "账号登陆").put("logo", "3").put("icon", "2"))
                .put(new JSONObject().put("name", "快速登陆").put("logo", "1").put("icon", "1"));
        DkmLoginActivity login = accountLoginScreen();
        DkmLoginTypeSelect select = typeSelect(login);
        assertEquals(Arrays.asList("账号登陆", "快速登陆"), tiles(select));
        tapTile(select, "3");   // account login (not the agreement page)
        assertTrue(login.isShowing());
        assertNull(shown(DkmNewService.class));
        assertFalse(select.isShowing());

        // init data without login_sort: the three defaults
        AkSDKConfig.AK_INITDATA.remove("login_sort");
        // The select dialog is destroyed so the next open builds its tiles again from the changed
        // init data rather than showing the old ones.
        DkmLoginTypeSelect.DestoryInstance();
        select = typeSelect(login);
        assertEquals(Arrays.asList("快速登陆", "手机登陆", "账号登陆"), tiles(select));
        // Tile "2" opens DkmNewLogin with the mobile field visible.
        tapTile(select, "2");
        DkmNewLogin mobile = await(DkmNewLogin.class);
        assertEquals(View.VISIBLE, view(mobile, "et_mobile").getVisibility());

        // an entry of a logo the SDK does not know: shown without an icon, the tiles after it still built
        AkSDKConfig.AK_INITDATA.put("login_sort", new JSONArray()
                .put(new JSONObject().put("name", "新方式").put("logo", "4").put("icon", "0"))
                .put(new JSONObject().put("name", "账号登陆").put("logo", "3").put("icon", "2")));
        DkmLoginTypeSelect.DestoryInstance();
        // Opens screen 9 directly through the dialog manager rather than through account login's
        // back arrow.
        DkmDialogManager.show(activity, 9);
        assertEquals(Arrays.asList("新方式", "账号登陆"), tiles(await(DkmLoginTypeSelect.class)));
    }

    /** Agreement pages: 22 (texts from the server) from fast login, 17 (web page) from register; back returns. */
    @Test
    public void agreementPages() throws Exception {
        // One saved account with auto login off makes the launcher open fast login (10).
        savedAccount("login12user", "pass1212", 1000, false);
        activity = launch();
        DkmFastLogin fast = await(DkmFastLogin.class);
        tap(fast, "fastloginLicese");
        DkmNewService service = await(DkmNewService.class);
        // The agreement texts come from the server, so the test waits until they fill in.
        waitFor(() -> text(service, "user_agreement_tv").contains("用户协议"));
        assertTrue(text(service, "privacy_policy_tv").contains("隐私政策"));
        tap(service, "privacy_policy_top_btn");
        assertEquals(View.VISIBLE, view(service, "layout_privacy_policy_module").getVisibility());
        tap(service, "iv_callback");
        assertTrue(fast.isShowing());
        assertFalse(service.isShowing());

        tap(fast, "account_login_btn");
        tap(await(DkmLoginActivity.class), "tv_register");
        DkmRegistertActivity register = await(DkmRegistertActivity.class);
        tap(register, "licese");
        DkmRegisterService page = await(DkmRegisterService.class);
        String url = shadowOf((WebView) view(page, "sylerel_register_service_webview")).getLastLoadedUrl();
        // The register agreement page is loaded from AK_HOST's SdkOpenUrl with type=agreement.
        assertTrue(url, url.startsWith(PlatformConfig.getInstance().getData("AK_HOST", "") + "/SdkOpenUrl?"));
        assertTrue(url, url.contains("type=agreement"));
        android.webkit.WebSettings settings = ((WebView) view(page, "sylerel_register_service_webview")).getSettings();
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs()); // an http page
        tap(page, "iv_callback");
        assertFalse(page.isShowing());
        // Back from the web page leaves register showing.
        assertNotNull(await(DkmRegistertActivity.class));
    }

    /** AkSDK.logout: the game page closes and login shows again (10); switching to another account. */
    @Test
    public void logoutAndSwitchAccount() throws Exception {
        AccountCalls.Account first = account("login13first", "pass1313");
        AccountCalls.Account second = account("login13second", "pass1314");
        DkmLoginActivity login = accountLoginScreen();
        type(login, "et_username", first.userName);
        type(login, "et_pwd", "pass1313");
        tap(login, "btn_login");
        awaitGame(first);

        // Logout blanks the WebView to about:blank, clears the logged-in user info and opens fast
        // login filled in with that account.
        AkSDK.getInstance().logout();
        DkmFastLogin fast = await(DkmFastLogin.class);
        assertFalse(activity.isOpenUrl());
        assertEquals("about:blank", gameUrl());
        assertNull(DkmUserModel.getLoginUserInfo());
        assertEquals(first.userName, text(fast, "et_username"));

        // Logs are cleared so the check below sees only what opening account login wrote.
        ShadowLog.clear();
        tap(fast, "account_login_btn");
        login = await(DkmLoginActivity.class);
        assertEquals(first.userName, text(login, "et_username"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("pass1313"));   // the saved password is not logged
        type(login, "et_username", second.userName);
        type(login, "et_pwd", "pass1314");
        tap(login, "btn_login");
        awaitGame(second);
        assertEquals(second.userId, AkSDKConfig.sUid);

        // fast login (10) is built anew: the last account, whose quick (token) login keeps its saved password
        AkSDK.getInstance().logout();
        fast = await(DkmFastLogin.class);
        assertEquals(second.userName, text(fast, "et_username"));
        tap(fast, "btn_login");
        awaitGame(second);
        // The token login from fast login keeps the password saved by the earlier password login.
        assertEquals("pass1314", saved(second.userName).getPassword());
    }
}
