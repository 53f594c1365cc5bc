package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import com.obbenex.sdk.activity.DkmNewRegister;
import com.quanenex.web.aksdkactivityweb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-2: the app starts, the launcher initialises the SDK and shows the login screen. Also the README's start. */
public class AppStartTest extends SdkTest {

    @Test
    public void startShowsLoginAfterInit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AkApplication);
        aksdkactivityweb activity = launch();
        waitFor(() -> AkSDKConfig.AK_INITDATA.has("login_sort"));
        assertEquals(activity, AkSDK.getInstance().getActivity());
        waitFor(() -> top() != null && top().isShowing());
        System.out.println("SCREEN: " + screen());
        assertTrue(top() instanceof DkmNewRegister);
    }
}
