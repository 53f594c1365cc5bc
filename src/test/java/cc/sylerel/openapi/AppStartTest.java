package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.PlatformConfig;
import com.obbenex.sdk.activity.DkmNewRegister;
import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.obbenex.sdk.listener.InitializationAbs;
import com.qihoo360.replugin.RePlugin;
import com.quanenex.web.aksdkactivityweb;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app starts, the launcher initialises the SDK and shows the login screen. Also the README's start. */
public class AppStartTest extends SdkTest {

    @Test
    public void startShowsLoginAfterInit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AkApplication);
        // the host binder for plugins
        assertTrue(RePlugin.getGlobalBinder("AkSDK_Global_Binder_PublicImpl") instanceof IPublicImpl);
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, because a plain local boolean would have to be effectively final.
        boolean[] initTold = {false};
        InitializationAbs initListener = new InitializationAbs(RuntimeEnvironment.getApplication()) {
            @Override
            public void onInitConnectorSuccess() {
                initTold[0] = true;
            }

            @Override
            public void onInitConnectorFailure() {
            }
        };
        // The listener is registered before launch() so it is already in place when init ends. It
        // is only destroyed after the flag has been seen.
        initListener.onCreateAbs();
        aksdkactivityweb activity = launch();
        waitFor(() -> AkSDKConfig.AK_INITDATA.has("login_sort"));
        waitFor(() -> initTold[0]);   // the init broadcast reaches InitializationAbs
        initListener.onDestroyAbs();
        assertEquals(activity, AkSDK.getInstance().getActivity());
        waitFor(() -> top() != null && top().isShowing());
        System.out.println("SCREEN: " + screen());
        assertTrue(top() instanceof DkmNewRegister);
    }

    @Test
    public void unreachableServerFailsInitAndShowsNoLogin() throws Exception {
        Properties settings = settings();
        String host = settings.getProperty("AK_HOST");
        settings.setProperty("AK_HOST", "http://127.0.0.1:1"); // nothing listens there
        // The Properties object is the one the SDK reads and is shared with later tests, so
        // finally always puts the old host back.
        try {
            Robolectric.buildActivity(aksdkactivityweb.class).setup();
            // An unreachable host is reported only by this toast, so the test polls for its exact
            // text.
            waitFor(() -> "初始化失败，请检查网络后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertFalse(AkSDKConfig.AK_INITDATA.has("login_sort"));
            assertNull(top());
        } finally {
            settings.setProperty("AK_HOST", host);
        }
    }

    @Test
    public void grantedPhoneStateInitsDirectly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        waitFor(() -> AkSDKConfig.AK_INITDATA.has("login_sort"));
        // RxPermissions was not asked: no warning toast about a refused permission
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The settings PlatformConfig has loaded (changed by a test, put back after it). */
    static Properties settings() throws Exception {
        // This getData call first makes PlatformConfig load its settings, so the field read below
        // returns the filled Properties.
        PlatformConfig.getInstance().getData("AK_HOST", "");
        Field f = PlatformConfig.class.getDeclaredField("mProperties");
        f.setAccessible(true);
        // Reflection returns the live object, not a copy. setProperty on it changes what the SDK
        // reads, so every caller must restore what it changed.
        return (Properties) f.get(PlatformConfig.getInstance());
    }
}
