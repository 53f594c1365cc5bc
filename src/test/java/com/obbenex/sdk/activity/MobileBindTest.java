/*
 * Drives the SDK's login and bind dialogs end to end under Robolectric against the stub server.
 * Each test checks the result in two places: the stub's account records and the SDK's static
 * state. Helpers find the newest dialog of a type and tap views by id name after a one-second
 * looper advance. They also fetch the SMS codes that the stub server records for each phone. The
 * SIM state set before launch decides which register screen opens first. Accounts are created
 * directly on the stub server, and waitFor polls until each login or bind has finished.
 */
package com.obbenex.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.receiver.NoticePluginReceiver;
import com.quanenex.web.aksdkactivityweb;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountCalls;
import stubserver.BindCalls;

/** Mobile login, password recovery, phone and account binding, the bind reminder, the host binder. */
public class MobileBindTest extends SdkTest {

    /**
     * The launcher activity of the current test; loggedIn polls its isOpenUrl result.
     */
    private aksdkactivityweb activity;

    /** The last shown dialog of this type, if it is still showing. */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog backwards, and the first one of the type decides the
        // result. An older instance that is still showing is ignored when a newer one has closed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) return dialogs.get(i).isShowing() ? type.cast(dialogs.get(i)) : null;
        }
        return null;
    }

    /** A click after the double-click guard's interval. */
    private static void tap(Dialog dialog, String id) throws Exception {
        // Advancing the main looper by one second also runs any tasks posted so far, so the click
        // lands on the dialog's settled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(dialog, id);
    }

    private boolean loggedIn() {
        return activity.isOpenUrl();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void sim(int state) {
        // The telephony service's Robolectric shadow holds the SIM state that the launcher reads
        // when it picks a register screen.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(state);
    }

    /** Launcher with a SIM card: no saved account, so the register screen opens in mobile mode (phone entry, 11). */
    private Dialog launchMobile() throws Exception {
        sim(TelephonyManager.SIM_STATE_READY);
        activity = launch();
        // The dialog appears asynchronously after launch, so the helper polls for it instead of
        // reading it at once.
        waitFor(() -> shown(DkmNewRegister.class) != null);
        return shown(DkmNewRegister.class);
    }

    /** Phone entry → the server's check → the SMS code screen 12, code requested. */
    private DkmMobileLoginWithCode enterPhone(Dialog entry, String phone) throws Exception {
        type(entry, "et_mobile", phone);
        tap(entry, "btn_mobile_login");
        waitFor(() -> shown(DkmMobileLoginWithCode.class) != null);
        DkmMobileLoginWithCode code = shown(DkmMobileLoginWithCode.class);
        // The code screen echoes the number typed on the entry screen, and this is checked before
        // any code is requested.
        assertEquals(phone, ((TextView) view(code, "tv_account")).getText().toString());
        return code;
    }

    /**
     * Taps the request button, polls the stub server until it has recorded a code for that phone,
     * then returns that code so the caller can type it.
     */
    private static String requestCode(Dialog dialog, String phone) throws Exception {
        tap(dialog, "dkm_get_veticode");
        waitFor(() -> BindCalls.smsCode(phone) != null);
        return BindCalls.smsCode(phone);
    }

    private static String wrong(String code) {
        // Returns a code that is sure to differ from the real one: 123456 gives 000000, and only
        // 000000 gives 111111.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static AccountCalls.Account phoneAccount(String name, String pwd, String phone) {
        // Registers a plain account, then sets the phone on the record that findById returns, so
        // the phone login and reset flows can find the account by number.
        AccountCalls.Account a = AccountCalls.findById(AccountCalls.addAccount(name, pwd));
        a.phone = phone;
        return a;
    }

    /** Launcher without SIM → register screen → its login link → account login (1). */
    private DkmLoginActivity accountLoginScreen() throws Exception {
        // Without a SIM the launcher opens the account register screen instead of the mobile one,
        // and its login link leads to account login.
        sim(TelephonyManager.SIM_STATE_ABSENT);
        activity = launch();
        waitFor(() -> shown(DkmRegistertActivity.class) != null);
        tap(shown(DkmRegistertActivity.class), "dkm_tv_login");
        return shown(DkmLoginActivity.class);
    }

    private void loginAccount(String name, String pwd) throws Exception {
        DkmLoginActivity login = accountLoginScreen();
        type(login, "et_username", name);
        type(login, "et_pwd", pwd);
        tap(login, "btn_login");
        // Login completes only after the server round trip, so the helper waits until the activity
        // reports it open.
        waitFor(this::loggedIn);
    }

    private void guestLogin() throws Exception {
        activity = launch();
        // Calls the model's guest login directly on the launcher rather than going through a
        // dialog.
        DkmUserModel.SdkGuestlogin(activity);
        waitFor(this::loggedIn);
    }

    /** The notice closes: the bind reminder (18) shows; the player taps its bind button. */
    private static void noticeClosed() throws Exception {
        // Broadcasts the notice receiver's action with the name notice_close; idling runs the
        // receiver so the reminder exists when it is tapped.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(NoticePluginReceiver.ACTION).putExtra("name", "notice_close"));
        idle();
        // Tapping the reminder's bind button closes the reminder. Whether the phone bind screen
        // follows depends on the throttle that bindReminderThrottle checks.
        tap(shown(DkmSaftbindTips.class), "btn_savebird_tips_bird");
        assertNull(shown(DkmSaftbindTips.class));
    }

    private static UserData saved(String name) {
        // Looks up the locally saved account list by user name and returns null when no entry
        // matches.
        for (UserData u : AppUtil.getAllUserData(RuntimeEnvironment.getApplication())) if (name.equals(u.getUserName())) return u;
        return null;
    }

    // SMS login of a new number (14 sets its password) ...
    @Test
    public void newNumberSetsPasswordAndLogsIn() throws Exception {
        Dialog entry = launchMobile();
        tap(entry, "dkm_mobile_select_service"); // the agreement (22); its back arrow returns to 21 in phone mode
        assertNull(shown(DkmNewRegister.class));
        tap(shown(DkmNewService.class), "iv_callback");
        // assertEquals compares instances, so the back arrow must show the original entry dialog
        // again rather than build a new one.
        assertEquals(entry, shown(DkmNewRegister.class));
        type(entry, "et_mobile", "12345");
        tap(entry, "btn_mobile_login");
        // A five-digit number is refused with a toast right after the tap, with no wait.
        assertEquals("请输入正确的手机号", toast());
        DkmMobileLoginWithCode code = enterPhone(entry, "13800000151");
        type(code, "dkm_edt_veficode", requestCode(code, "13800000151"));
        tap(code, "btn_mobile_login_sure");
        DkmSetPwd setPwd = shown(DkmSetPwd.class);
        assertEquals("13800000151", ((TextView) view(setPwd, "tv_account")).getText().toString());
        type(setPwd, "et_pwd", "abc");
        tap(setPwd, "btn_sure");
        // Three characters fall outside the password length rule and are refused at once, while
        // the eight-character abc12345 passes.
        assertEquals("密码为6-12个字母或数字", toast());
        type(setPwd, "et_pwd", "abc12345");
        tap(setPwd, "btn_sure");
        waitFor(this::loggedIn);
        // The new account is stored with the phone number as its name, and its uid is the one the
        // SDK now holds.
        AccountCalls.Account a = AccountCalls.find("13800000151");
        assertEquals(a.userId, AkSDKConfig.sUid);
        assertEquals("abc12345", a.password);
        assertNull(shown(DkmSetPwd.class));
    }

    // ... and of a registered number (the back key of 21 opens 9, whose phone tile opens 20)
    @Test
    public void registeredNumberLogsInBySmsCode() throws Exception {
        AccountCalls.Account a = phoneAccount("phoneuser15", "pass1515", "13800000152");
        Dialog entry = launchMobile();
        // The dialog gets both the down and the up event of the back key; the entry then closes
        // and the login type select opens.
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(entry.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The phone tile is found by its view tag 2 and clicked directly, because tap looks views
        // up by id name.
        shown(DkmLoginTypeSelect.class).getWindow().getDecorView().findViewWithTag("2").performClick();
        // On this path the phone entry is DkmNewLogin, not the register dialog that launchMobile
        // returns.
        DkmMobileLoginWithCode code = enterPhone(shown(DkmNewLogin.class), "13800000152");
        type(code, "dkm_edt_veficode", requestCode(code, "13800000152"));
        tap(code, "btn_mobile_login_sure");
        waitFor(this::loggedIn);
        assertEquals(a.userId, AkSDKConfig.sUid);
        assertNull(shown(DkmMobileLoginWithCode.class));
    }

    // mobile login by password (12 → 13)
    @Test
    public void mobileLoginByPassword() throws Exception {
        AccountCalls.Account a = phoneAccount("phoneuser16", "pass1616", "13800000161");
        DkmMobileLoginWithCode code = enterPhone(launchMobile(), "13800000161");
        // The code screen's password link leads to the password screen, which shows the number
        // again.
        tap(code, "dkm_tv_mobile_pwd_login");
        DkmMobileLoginWithPwd pwd = shown(DkmMobileLoginWithPwd.class);
        assertEquals("13800000161", ((TextView) view(pwd, "tv_account")).getText().toString());
        type(pwd, "et_pwd", "123");
        tap(pwd, "btn_mobile_login_sure");
        // The three-character password is refused with a toast; the account's real password then
        // logs in.
        assertEquals("用户名或是密码错误", toast());
        type(pwd, "et_pwd", "pass1616");
        tap(pwd, "btn_mobile_login_sure");
        waitFor(this::loggedIn);
        assertEquals(a.userId, AkSDKConfig.sUid);
    }

    // forgot-password hub: online service page, hotline, back to login
    @Test
    public void forgotPasswordHub() throws Exception {
        tap(accountLoginScreen(), "tv_forgetpwd");
        DkmForgetPwdCustom hub = shown(DkmForgetPwdCustom.class);
        tap(hub, "btn_online");
        // The online button starts the website activity, which is built here so that its WebView
        // loads the page.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DkmGoWebsiteActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(DkmGoWebsiteActivity.class, web).setup().get();
        // The WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("type=kefuonline"));
        // The loaded URL is fetched and read whole; the \A delimiter makes next return the entire
        // body.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("在线客服"));
        }
        tap(hub, "btn_phone");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The hotline opens the dialer with this number rather than placing a call.
        assertEquals("tel:02012345678", dial.getDataString());
        tap(hub, "iv_callback");
        assertNull(shown(DkmForgetPwdCustom.class));
        // The hub's back arrow closes it and returns to the login dialog.
        assertNotNull(shown(DkmNewLogin.class));
    }

    // self-help reset: 5 (account + SMS code, a wrong code refused) then 19, logged in with the new password
    @Test
    public void selfHelpReset() throws Exception {
        AccountCalls.Account a = phoneAccount("selfhelp18", "oldpass18", "13800000181");
        tap(accountLoginScreen(), "tv_forgetpwd");
        tap(shown(DkmForgetPwdCustom.class), "btn_selfhelp");
        DkmForgetPwd check = shown(DkmForgetPwd.class);
        type(check, "et_account", "selfhelp18");
        // The code goes to the phone of the typed account, so the stub records it under that
        // number.
        String sms = requestCode(check, "13800000181");
        type(check, "dkm_edt_veficode", wrong(sms));
        tap(check, "btn_sure");
        // The wrong code's refusal arrives as a toast that must be awaited, and the confirm screen
        // must not have opened.
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(shown(DkmSelfHelpConfirmPwd.class));
        type(check, "dkm_edt_veficode", sms);
        tap(check, "btn_sure");
        waitFor(() -> shown(DkmSelfHelpConfirmPwd.class) != null);
        // The correct code closes the check screen and opens the confirm screen.
        assertNull(shown(DkmForgetPwd.class));
        DkmSelfHelpConfirmPwd confirm = shown(DkmSelfHelpConfirmPwd.class);
        type(confirm, "et_pwd", "newpass18");
        type(confirm, "et_pwd_repeat", "newpass18");
        tap(confirm, "btn_sure");
        waitFor(this::loggedIn);
        // a is the stub server's live record, so the reset password shows up in it.
        assertEquals("newpass18", a.password);
        assertEquals(a.userId, AkSDKConfig.sUid);
    }

    // bind a phone, guest path (the reminder after the notice closes) ...
    @Test
    public void guestBindsPhone() throws Exception {
        guestLogin();
        String guestId = AkSDKConfig.sUid;
        // the phone bind screen its caller configures (6): a wrong code gets the server's answer
        DkmMobileSaftbind.getInstance(activity).setUserType(5);
        DkmDialogManager.show(activity, 6);
        DkmMobileSaftbind mobile = shown(DkmMobileSaftbind.class);
        type(mobile, "et_phonenum", "13800000193");
        type(mobile, "dkm_edt_veficode", wrong(requestCode(mobile, "13800000193")));
        tap(mobile, "btn_bind");
        waitFor(() -> "验证码错误".equals(toast()));
        // The singleton is dismissed and destroyed, and the toasts are reset, so this first check
        // cannot leak into the reminder path. Without the reset, the later waitFor on the same
        // toast text would pass on the old toast.
        mobile.dismiss();
        DkmMobileSaftbind.DestoryInstance();
        ShadowToast.reset();

        noticeClosed();
        DkmSaftbind bind = shown(DkmSaftbind.class);
        type(bind, "et_phonenum", "13800000191");
        String sms = requestCode(bind, "13800000191");
        type(bind, "dkm_edt_veficode", wrong(sms));
        tap(bind, "btn_bind");
        waitFor(() -> "验证码错误".equals(toast()));
        type(bind, "dkm_edt_veficode", sms);
        // An array, so the listener lambda can write the result.
        boolean[] told = {false};
        DkmDialogManager.bindForPay = true;   // the bind asked for by a payment, which waits for it
        DkmDialogManager.mListener = success -> told[0] = success;
        tap(bind, "btn_bind");
        // The bind renames the guest to the phone number. The listener then reports true, and the
        // pay flag is cleared.
        waitFor(() -> "13800000191".equals(AkSDKConfig.sUserName));
        assertTrue(told[0]);
        assertFalse(DkmDialogManager.bindForPay);
        DkmDialogManager.mListener = null;
        AccountCalls.Account a = AccountCalls.findById(guestId);
        assertEquals("13800000191", a.phone);
        // After the phone bind the stub records user type 2, and the new name is saved locally.
        assertEquals(2, a.userType);
        assertNull(shown(DkmSaftbind.class));
        assertNotNull(saved("13800000191"));
    }

    // ... and account path (the reminder on the fifth login of the day)
    @Test
    public void accountBindsPhone() throws Exception {
        String id = AccountCalls.addAccount("bindacc19", "pass1919");
        loginAccount("bindacc19", "pass1919");
        // The first four closes leave the bind screen throttled; the fifth shows it, as
        // bindReminderThrottle checks.
        for (int i = 0; i < 5; i++) noticeClosed();
        DkmSaftbind bind = shown(DkmSaftbind.class);
        type(bind, "et_phonenum", "13800000192");
        type(bind, "dkm_edt_veficode", requestCode(bind, "13800000192"));
        tap(bind, "btn_bind");
        waitFor(() -> "13800000192".equals(AccountCalls.findById(id).phone));
        waitFor(() -> DkmUserModel.getLoginUserInfo().getBindPhone() == 1);
        // The account keeps its uid and password, while its locally saved entry now carries the
        // phone as its name.
        assertEquals("pass1919", saved("13800000192").getPassword());
        assertEquals(id, AkSDKConfig.sUid);
    }

    // bind an account: guest gets a username and password (licence page closes 16; short and taken names refused)
    @Test
    public void guestBindsAccount() throws Exception {
        AccountCalls.addAccount("takenname20", "pass2020");
        guestLogin();
        String guestId = AkSDKConfig.sUid;
        noticeClosed();
        tap(shown(DkmSaftbind.class), "tv_account_bird");
        DkmAccountSaftbind bind = shown(DkmAccountSaftbind.class);
        // The licence link hides the bind dialog while the service page shows, and the page's back
        // arrow shows the dialog again.
        tap(bind, "licese");
        assertNotNull(shown(DkmRegisterService.class));
        assertNull(shown(DkmAccountSaftbind.class));
        tap(shown(DkmRegisterService.class), "iv_callback");
        assertNotNull(shown(DkmAccountSaftbind.class));
        type(bind, "et_account", "abc");
        type(bind, "et_pwd", "pass2020");
        tap(bind, "btn_account_bind");
        // abc is refused at once by the length rule. takenname20 already exists on the stub
        // server, so its refusal comes back from there and is awaited.
        assertEquals("用户名过短,用户名为6-12个字母或数字", toast());
        type(bind, "et_account", "takenname20");
        tap(bind, "btn_account_bind");
        waitFor(() -> "用户名已被注册".equals(toast()));
        type(bind, "et_account", "guestacc20");
        tap(bind, "btn_account_bind");
        waitFor(() -> "guestacc20".equals(AkSDKConfig.sUserName));
        AccountCalls.Account a = AccountCalls.findById(guestId);
        assertEquals("guestacc20", a.userName);
        assertEquals("pass2020", a.password);
        // An account bind sets user type 1, where a phone bind sets 2.
        assertEquals(1, a.userType);
        boolean infoShown = false;
        // All shown dialogs are scanned, not only the newest showing one, so the info page counts
        // even if it has since closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) infoShown |= d instanceof DkmAccountInfoPage;
        assertTrue(infoShown);
    }

    // bind reminder: the notice_close broadcast shows 18, whose bind button opens 6 under getBindtip's throttle
    @Test
    public void bindReminderThrottle() throws Exception {
        AccountCalls.addAccount("remind21", "pass2121");
        loginAccount("remind21", "pass2121");
        // noticeClosed taps the reminder each time, and none of the first four taps opens the bind
        // screen.
        for (int i = 0; i < 4; i++) {
            noticeClosed();
            assertNull(shown(DkmSaftbind.class));
        }
        noticeClosed();
        assertNotNull(shown(DkmSaftbind.class));
    }

    // host binder calls of IPublicImpl and ImplDkmPlugin (through DkmPluginProxy)
    @Test
    public void hostBinderCalls() throws Exception {
        AccountCalls.addAccount("binder22", "pass2222");
        loginAccount("binder22", "pass2222");
        // The user info from IPublicImpl reflects the current login.
        assertEquals(AkSDKConfig.sUid, new IPublicImpl().getUserInfo().getUserId());
        // A plugin's old-password change updates both the saved entry and the proxy's login info.
        new IPublicImpl().dkmChangePasswordByOldSuccess("{}", "newpw222");
        assertEquals("newpw222", saved("binder22").getPassword());
        assertEquals("newpw222", DkmPluginProxy.getLoginUserInfo().getPassword());
        AkSDK.getInstance().login(); // no token login after a plugin's password change: fast login (10)
        idle();
        assertNotNull(shown(DkmFastLogin.class));
        // The fast login dialog shows, and the stub server received no token login.
        assertFalse(server.wasCalled("SdkTokenlogin"));
        DkmUserModel.login(activity, "binder22", "pass2222"); // a fresh login clears the flag
        // getCanAutoLogin turns true again once the fresh login finishes.
        waitFor(UserDateCacheUtil::getCanAutoLogin);
        DkmPluginProxy.dkmChangePasswordByPhoneSuccess(new org.json.JSONObject(), "phonepw22");
        assertEquals("phonepw22", saved("binder22").getPassword());

        AccountCalls.Account user = AccountCalls.findById(AkSDKConfig.sUid);
        user.phone = "13800000221"; // a plugin bound it on the server
        // loginData builds the server's login payload for this record. The guest bind success
        // renames the session to the phone and stores user_type 2 in preferences.
        DkmPluginProxy.dkmGuestBindPhoneSuccess(AccountCalls.loginData(user, false), "13800000221", "guestpw22");
        assertEquals("13800000221", AkSDKConfig.sUserName);
        assertEquals("guestpw22", saved("13800000221").getPassword());
        assertEquals("2", SharePreferencesHelper.getInstance().getCommonPreferences(activity, 0, "data", "user_type", ""));

        // The proxy's logout ends the session, which shows as the activity no longer being open.
        DkmPluginProxy.dkmLogout();
        waitFor(() -> !loggedIn());
    }
}
