/*
 * Robolectric base for SDK tests. Before each test it starts an SdkServer, nulls by reflection the
 * singleton and callback fields of listed SDK classes and login screens, resets the double-click
 * timer and deletes saved user files, since static state survives between tests in one JVM.
 * Subclasses start the launcher with launch, drive dialogs with type and click, and read the top
 * dialog with screen; waitFor and idle run the main looper repeatedly because SDK callbacks come
 * from worker threads.
 */
package cc.sylerel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import com.quanenex.web.aksdkactivityweb;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkServer;

/** Base of the tests: a fresh SDK state, the stand-in server, the launcher and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /** Singletons that outlive a test in Robolectric's shared class loader. */
    private static final String[] SINGLETONS = {"cc.sylerel.framework.plugin.AkPublicPlugin",
            "cc.sylerel.framework.plugin.AkUser", "cc.sylerel.framework.plugin.AkPay", "com.obbenex.sdk.DKMPlatform",
            "com.obbenex.sdk.model.DkmUserModel", "com.obbenex.sdk.DKMConfigManager", "cc.sylerel.framework.AkSDKConfig"};

    /**
     * A new server for each test; subclasses inspect the requests it received.
     */
    protected SdkServer server;

    @Before
    public void resetSdk() throws Exception {
        ShadowLog.stream = System.out;
        server = SdkServer.start();
        // A name here that fails to load throws and fails the setup, unlike the screen names
        // below.
        for (String name : SINGLETONS) clearStatics(Class.forName(name));
        // clearStatics passes over this JSONObject field by both type and name, so it is reset
        // here, to an empty object rather than null.
        AkSDKConfig.AK_INITDATA = new JSONObject();
        Field lastClick = CheckDoubleClick.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        // Only direct children are deleted; a directory that does not exist yields nothing to
        // delete.
        for (File f : listFiles(AppUtil.USER_DATA_PATH)) f.delete();
        String activities = "com.obbenex.sdk.activity.";
        for (String screen : new String[]{"DkmLoginActivity", "DkmRegistertActivity", "DkmLoginTypeSelect", "DkmFastLogin",
                "DkmRegisterService", "DkmNewLogin", "DkmNewRegister", "DkmNewService", "DkmSaftbind", "DkmMobileSaftbind",
                "DkmAccountSaftbind", "DkmSaftbindTips", "DkmMobileLoginWithCode", "DkmMobileLoginWithPwd",
                "DkmForgetPwdCustom", "DkmSelfHelpConfirmPwd", "DkmSetPwd", "DkmForgetPwd"}) {
            try {
                clearStatics(Class.forName(activities + screen));
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    private static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Sets a class's singleton, login state and callbacks back to null. */
    private static void clearStatics(Class<?> c) throws Exception {
        // Only non-final static fields are set; a field qualifies when its type is the class
        // itself or its whole name matches the pattern, e.g. sPayCallback is nulled but
        // sCallbackList is not.
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c
                    || f.getName().matches("sLoginUserInfo|s\\w*Callback|onEnterRoleInfo"))) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    /** Starts the launcher as Android does and waits until its init is answered. */
    protected aksdkactivityweb launch() throws Exception {
        aksdkactivityweb activity = Robolectric.buildActivity(aksdkactivityweb.class).setup().get();
        // Init reaches the server from another thread; once SdkInit is recorded, idle lets the
        // posted result run.
        waitFor(() -> server.wasCalled("SdkInit"));
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (callbacks come from worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idle, check and 20 ms sleep, about ten seconds, then one last check
        // that fails with "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    protected static void idle() throws Exception {
        // Ten rounds of 30 ms sleep then idle, about 300 ms, for work with no condition to wait
        // on.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog on top. */
    protected static Dialog top() {
        // The last dialog Robolectric recorded, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourcesUtil.getViewID(dialog.getContext(), id));
    }

    protected static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected static void click(Dialog dialog, String id) throws Exception {
        // idle lets work posted by the click finish before the caller looks.
        view(dialog, id).performClick();
        idle();
    }

    /** What the screen shows: the texts of the open dialog's views. */
    protected static String screen() {
        StringBuilder sb = new StringBuilder();
        Dialog dialog = top();
        // Empty when no dialog is showing.
        if (dialog != null && dialog.isShowing()) dump(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        // A hidden view is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Text goes in brackets, else a hint in braces: an EditText holding "abc" gives "[abc] ",
        // an empty one with hint "name" gives "{name} ".
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append('[').append(((TextView) v).getText()).append("] ");
        else if (v instanceof TextView && ((TextView) v).getHint() != null) sb.append('{').append(((TextView) v).getHint()).append("} ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
