/*
 * Pay tests on a shared plain Activity: setUp inits AkSDK with a callback that appends "code data"
 * to sResults, re-registers the pay plugin and a watcher plugin, and logs in a fresh account. Each
 * test then calls AkSDK.pay and drives the cashier (NativePayDialog), the pay page
 * (wapPaymentActivity) and the tips, fail and success dialogs, and checks which codes the game got
 * through result. Server answers are steered through PayCalls statics and read back through
 * server.received and EventCalls. Helpers find the newest showing dialog of a class and the URL
 * its web view loaded.
 */
package cc.sylerel.framework.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.sylerel.SdkTest;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.DkmPaySuccessDialog;
import cc.sylerel.framework.dialog.NativePayDialog;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.dialog.PayBackDialog;
import cc.sylerel.framework.dialog.PayFailDialog;
import cc.sylerel.framework.dialog.PayTipsDialog;
import cc.sylerel.framework.dialog.PayTipsDialogController;
import cc.sylerel.framework.layout.NewlineLinearLayout;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import com.joyspay.pay.Ext;
import com.obbenex.sdk.model.DkmUserModel;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountCalls;
import stubserver.EventCalls;
import stubserver.PayCalls;

/** The game's pay call through the cashier, the pay page, the order check and the result dialogs. */
public class PayTest extends SdkTest {

    /** What the game was told: "code data". */
    private static final List<String> sResults = Collections.synchronizedList(new ArrayList<String>());
    /** Orders a watching plugin saw as paid. */
    private static final List<String> sPaid = Collections.synchronizedList(new ArrayList<String>());
    /** When set, a payment reaches the server just after the SDK found its order unpaid. */
    private static volatile boolean sLatePayment;
    /**
     * Its PayFail marks the order paid on the server when sLatePayment is set, so a payment lands
     * between two checks; PaySuccess records the order in sPaid.
     */
    private static final IPublicPlugin sWatcher = new IPublicPlugin() {
        @Override
        public void PayFail(JSONObject obj) {
            if (sLatePayment) PayCalls.markPaid(obj.optString("orderNo"));
        }

        @Override
        public void PaySuccess(JSONObject obj) {
            sPaid.add(obj.optString("orderNo"));
        }
    };
    /**
     * Found once in AkPublicPlugin's private mPlugins after DkmPay is loaded, then re-added in
     * each setUp.
     */
    private static IPublicPlugin sPayPlugin;

    /** The game's activity: the pay plugin keeps the one it had when pay was first loaded, so all tests share it. */
    private static Activity activity;

    @Before
    public void setUp() throws Exception {
        // Per-test server defaults that a test may change: the tips flag, an appno for 游娱玩, and
        // notice type 0 with no link.
        PayCalls.tipsFlag = "1";
        PayCalls.youyuAppno = "joy_app_001";
        PayCalls.setNotice(0, "", "");
        sLatePayment = false;
        if (activity == null) activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each result is stored as the code, a space, then the JSON data.
        AkSDK.getInstance().init(activity, (code, data) -> sResults.add(code + " " + data));
        AkPublicPlugin.getInstance().addPlugin(sWatcher);
        // DkmPay's static block registers its ImplPublicPayPlugin once per JVM and SdkTest's reset drops it: re-add that instance
        if (sPayPlugin == null) {
            // Loading DkmPay runs its static block, which puts the plugin into mPlugins.
            Class.forName(DkmPay.class.getName());
            // If the list held several, the last ImplPublicPayPlugin found wins.
            for (IPublicPlugin p : ReflectionHelpers.<List<IPublicPlugin>>getField(AkPublicPlugin.getInstance(), "mPlugins")) {
                if (p instanceof ImplPublicPayPlugin) sPayPlugin = p;
            }
        }
        AkPublicPlugin.getInstance().addPlugin(sPayPlugin);
        // Login waits until the callback has reported code 1.
        waitFor(() -> result(1) != null);
        // nanoTime makes each account name unique across tests; addAccount returns the uid the
        // server gives it.
        String name = "p" + System.nanoTime(), uid = AccountCalls.addAccount(name, "pass1234");
        DkmUserModel.login(activity, name, "pass1234");
        // Login finishes on another thread; it is done once AkSDKConfig.sUid holds that uid.
        waitFor(() -> uid.equals(AkSDKConfig.sUid));
        // Drops the init and login results so each test sees only its pay results.
        sResults.clear();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Newest first, skipping dismissed dialogs, so a reopened dialog is found rather than an
        // old one; null when none of the class is showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    private static String text(Dialog dialog, String name) {
        return SdkTest.<TextView>view(dialog, name).getText().toString();
    }

    private static String result(int code) {
        // The callback adds from other threads, so the scan holds the list's lock. The space
        // matters: result(9) matches "9 {...}" but not "91 ...".
        synchronized (sResults) {
            for (String r : sResults) if (r.startsWith(code + " ")) return r;
        }
        return null;
    }

    private static AkPayParam param(float price) {
        AkPayParam param = new AkPayParam();
        // nanoTime keeps each game bill number unique.
        param.setCpBill("cp" + System.nanoTime());
        param.setProductId("gem60");
        param.setProductName("60钻石");
        param.setServerId("1");
        param.setServerName("一区");
        param.setRoleId("r1");
        param.setRoleName("剑客");
        param.setRoleLevel(10);
        // 6f shows as "6.0" in the pay button; 0f is refused by the server.
        param.setPrice(price);
        return param;
    }

    /** The three channels' icons, fetched from the server's ico_url, are shown. */
    private static boolean iconsShown(ViewGroup rows) {
        // An icon counts as shown once its drawable is a BitmapDrawable; with no rows the loop
        // passes but the count check fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView icon = rows.getChildAt(i).findViewById(ResourcesUtil.getViewID(rows.getContext(), "iv_recharge_center_channel"));
            if (!(icon.getDrawable() instanceof BitmapDrawable)) return false;
        }
        return rows.getChildCount() == 3;
    }

    /** The game pays 6 元: the cashier lists the server's channels; the player waits for their icons. */
    private NativePayDialog cashier() throws Exception {
        AkSDK.getInstance().pay(param(6f));
        // The cashier can appear before its icons load, so both are awaited.
        waitFor(() -> shown(NativePayDialog.class) != null
                && iconsShown(SdkTest.<ListView>view(shown(NativePayDialog.class), "lv_recharge_center_listview")));
        idle();
        return shown(NativePayDialog.class);
    }

    /** The player picks a channel (0 微信支付, 1 支付宝, 2 游娱玩) and pays. */
    private NativePayDialog choose(int channel) throws Exception {
        NativePayDialog cashier = cashier();
        ListView list = view(cashier, "lv_recharge_center_listview");
        // Position and id are both the channel index.
        list.performItemClick(list.getChildAt(channel), channel, channel);
        // The pay button orders for the chosen channel.
        view(cashier, "rl_recharge_center_onpay").performClick();
        return cashier;
    }

    /** ... and the pay page opens. */
    private wapPaymentActivity payPage(int channel) throws Exception {
        choose(channel);
        waitFor(() -> shown(wapPaymentActivity.class) != null);
        return shown(wapPaymentActivity.class);
    }

    private static String url(Dialog page) {
        // The page's WebView is taken as the first child of its content view; the shadow gives the
        // last URL passed to loadUrl.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private int count(String call, String part) {
        int n = 0;
        // received is scanned under server's lock while requests may still arrive.
        synchronized (server) {
            for (String r : server.received) if (r.startsWith(call) && r.contains(part)) n++;
        }
        return n;
    }

    private static boolean event(String name, String orderId, String payType) {
        for (Map<String, String> e : EventCalls.events()) {
            // ext1 holds the order id and ext2 the pay type.
            if (name.equals(e.get("event")) && orderId.equals(e.get("ext1")) && payType.equals(e.get("ext2"))) return true;
        }
        return false;
    }

    /**
     * Channel 1 with the order left unpaid: checks the cashier's rows and labels, that a row's
     * radio button selects only that row, that the page URL carries the new order, and that
     * closing the page leads through the tips to code 11 and the fail dialog, never to 9.
     */
    @Test
    public void unpaidOrderEndsInTheFailDialogAndTheGameIsTold11() throws Exception {
        NativePayDialog cashier = cashier();
        ListView list = view(cashier, "lv_recharge_center_listview");
        assertEquals("微信支付", ((TextView) list.getChildAt(0).findViewById(ResourcesUtil.getViewID(activity, "tv_recharge_center_payname"))).getText().toString());
        assertEquals("游娱玩", ((TextView) list.getChildAt(2).findViewById(ResourcesUtil.getViewID(activity, "tv_recharge_center_payname"))).getText().toString());
        assertEquals("立即充值 6.0 元", text(cashier, "tv_recharge_center_button_price"));
        // Portrait shows the bare role name; landscape puts a label before it.
        assertEquals("剑客", text(cashier, "tv_recharge_center_role"));
        // tapping a channel's button, not its row, chooses that channel alone
        int button = ResourcesUtil.getViewID(activity, "rb_recharge_center_channel");
        list.getChildAt(1).findViewById(button).performClick();
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(button)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(button)).isChecked());
        // Closed so payPage opens a fresh cashier.
        cashier.dismiss();

        wapPaymentActivity page = payPage(1);
        String orderId = PayCalls.lastOrderId();
        // The order id the server issued is the one the controller keeps.
        assertEquals(orderId, NativePayDialogController.getInstance().getPayParam().getOrderID());
        String url = url(page);
        assertTrue(url, url.contains("/SdkPay?") && url.contains("order_id=" + orderId) && url.contains("pay_type=alipay") && url.contains("is_native=1"));
        // The URL is fetched over HTTP to see that the server serves the unpaid page.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("待支付"));

        // the player closes the page: the order is unpaid, so "did you finish paying?"
        page.dismiss();
        waitFor(() -> shown(PayTipsDialog.class) != null);
        PayTipsDialog tips = shown(PayTipsDialog.class);
        assertEquals("前往支付宝", text(tips, "tv_recharge_center_desc"));
        // The cashier is already closed when the tips appear.
        assertNull(shown(NativePayDialog.class));
        // Finishing re-checks the unpaid order, which yields 11.
        view(tips, "tv_recharge_center_fail_finishpay").performClick();
        waitFor(() -> result(11) != null);
        assertEquals("11 {\"orderNo\":\"" + orderId + "\"}", result(11));
        PayFailDialog fail = shown(PayFailDialog.class);
        view(fail, "rl_recharge_center_sure").performClick();
        // The confirm button closes the fail dialog.
        assertFalse(fail.isShowing());
        assertNull(result(9));
    }

    /**
     * Repeats for notice open types 0 to 3: each round pays on channel 0 and marks the order paid
     * before closing the page, so the check finds it paid and sends 9. Type 0 hides the second
     * button; the others label it 去完成 and start, in order, a website activity with the link, a
     * VIEW intent on the link, or the named package.
     */
    @Test
    public void paidOrderShowsTheSuccessNoticeAndTheGameIsTold9() throws Exception {
        String[] jump = {"", "http://127.0.0.1:18930/activity", "http://127.0.0.1:18930/gift", "http://127.0.0.1:18930/app.apk"};
        for (int openType = 0; openType <= 3; openType++) {
            PayCalls.setNotice(openType, jump[openType], activity.getPackageName());
            // Cleared each round so result(9) finds this round's order.
            sResults.clear();
            wapPaymentActivity page = payPage(0);
            String orderId = PayCalls.lastOrderId();
            // Marked paid before the page closes, so the first check already finds it paid.
            PayCalls.markPaid(orderId);
            page.dismiss();
            waitFor(() -> result(9) != null);
            assertEquals("9 {\"orderNo\":\"" + orderId + "\"}", result(9));
            DkmPaySuccessDialog notice = shown(DkmPaySuccessDialog.class);
            assertEquals("恭喜您,支付完成", text(notice, "paysuccess_title_tv"));
            View go = view(notice, "btn_dialog_negative");
            if (openType == 0) {
                assertEquals(View.GONE, go.getVisibility());
                view(notice, "btn_dialog_positive").performClick();
            } else {
                assertEquals("去完成", ((TextView) go).getText().toString());
                go.performClick();
                // started through the activity's own Instrumentation (Robolectric makes one a test)
                Intent started = ReflectionHelpers.callInstanceMethod(Shadow.extract(ReflectionHelpers.getField(activity, "mInstrumentation")), "getNextStartedActivity");
                if (openType == 1) {
                    assertEquals("com.obbenex.sdk.activity.DkmGoWebsiteActivity", started.getComponent().getClassName());
                    assertEquals(jump[1], started.getStringExtra("url"));
                } else if (openType == 2) {
                    assertEquals(Intent.ACTION_VIEW, started.getAction());
                    assertEquals(jump[2], started.getDataString());
                } else {// the package is installed: it is launched
                    assertEquals(activity.getPackageName(), started.getComponent().getPackageName());
                }
            }
            assertFalse(notice.isShowing());
            // No fail code was sent for a paid order.
            assertNull(result(11));
        }
    }

    /**
     * Channel 2 with an appno goes through Ext: after it answers, the tips show and Ext holds the
     * server's appno; marking the order paid and pressing finish gives 9. With an empty appno the
     * order is checked at once and 11 is sent with no cashier left.
     */
    @Test
    public void youYuPayGoesThroughJoyPayAndFallsBackWithoutAppno() throws Exception {
        choose(2);
        String orderId = PayCalls.lastOrderId();
        // JoyPay answers (nothing is paid here): the SDK asks the server, then "did you finish paying?"
        waitFor(() -> shown(PayTipsDialog.class) != null);
        assertEquals("joy_app_001", Ext.getInstance(activity).getAppno());
        PayTipsDialog tips = shown(PayTipsDialog.class);
        assertEquals("前往游娱玩", text(tips, "tv_recharge_center_desc"));
        PayCalls.markPaid(orderId);
        view(tips, "tv_recharge_center_fail_finishpay").performClick();
        waitFor(() -> result(9) != null);
        assertEquals("9 {\"orderNo\":\"" + orderId + "\"}", result(9));
        shown(DkmPaySuccessDialog.class).dismiss();

        // no appno from the server: no JoyPay, the order is checked at once and the game told it is unpaid
        PayCalls.youyuAppno = "";
        choose(2);
        String second = PayCalls.lastOrderId();
        waitFor(() -> result(11) != null);
        assertEquals("11 {\"orderNo\":\"" + second + "\"}", result(11));
        assertNull(shown(NativePayDialog.class));
        shown(PayFailDialog.class).dismiss();
    }

    /**
     * Neither 9 nor 11 reaches the game in any of these paths, which is checked at the end.
     */
    @Test
    public void tipsContinueOrChangeThePaymentAndThePayBackDialog() throws Exception {
        // closing the cashier asks why; "继续支付" opens it again, "放弃支付" closes it, the game is not told
        cashier().onBackPressed();
        view(shown(PayBackDialog.class), "tv_recharge_center_go").performClick();
        waitFor(() -> shown(NativePayDialog.class) != null);
        shown(NativePayDialog.class).onBackPressed();
        view(shown(PayBackDialog.class), "tv_recharge_center_no").performClick();
        assertNull(shown(PayBackDialog.class));
        assertNull(shown(NativePayDialog.class));
        // The close events reach the server after the clicks, so they are awaited.
        waitFor(() -> EventCalls.names().contains("pay_close_by_btn_0") && EventCalls.names().contains("pay_close_by_btn_1"));
        assertTrue(EventCalls.names().contains("pay_back_choose"));

        // unpaid: "前往支付宝" continues with the same channel, for a new order, straight to its pay page
        wapPaymentActivity page = payPage(1);
        String first = PayCalls.lastOrderId();
        page.dismiss();
        waitFor(() -> shown(PayTipsDialog.class) != null);
        view(shown(PayTipsDialog.class), "tv_recharge_center_desc").performClick();
        // A changed order id proves a new order was made, not the first one reused.
        waitFor(() -> !PayCalls.lastOrderId().equals(first) && shown(wapPaymentActivity.class) != null);
        String second = PayCalls.lastOrderId();
        assertTrue(url(shown(wapPaymentActivity.class)).contains("order_id=" + second));
        assertTrue(url(shown(wapPaymentActivity.class)).contains("pay_type=alipay"));
        assertNull(shown(NativePayDialog.class));

        // unpaid again (the tips are asked anew): "其他支付" opens the cashier for another order
        PayTipsDialog firstTips = shown(PayTipsDialog.class);
        shown(wapPaymentActivity.class).dismiss();
        waitFor(() -> shown(PayTipsDialog.class) != null && shown(PayTipsDialog.class) != firstTips);
        view(shown(PayTipsDialog.class), "tv_recharge_center_fail_otherpay").performClick();
        waitFor(() -> shown(NativePayDialog.class) != null && !PayCalls.lastOrderId().equals(second));
        waitFor(() -> EventCalls.names().contains("pay_change_payment") && EventCalls.names().contains("pay_continue_pay"));
        assertNull(result(11));
        assertNull(result(9));
        // Closes the reopened cashier through its controller.
        NativePayDialogController.getInstance().dismiss();
    }

    /**
     * With sLatePayment set, the order is checked exactly twice: the first check finds it unpaid,
     * the watcher then marks it paid, and the queued check finds it paid so the watcher sees
     * PaySuccess. The order's ordering, click and page-open events with pay type alipay are also
     * awaited.
     */
    @Test
    public void delayedCheckFindsALatePaymentAndPayEventsReachTheServer() throws Exception {
        sLatePayment = true;
        wapPaymentActivity page = payPage(1);
        String orderId = PayCalls.lastOrderId();
        page.dismiss();
        // the first check finds the order unpaid; the queued check (CheckStatusTaskManagerThread) finds it paid
        waitFor(() -> sPaid.contains(orderId));
        // Exactly two checks; a third for this order would fail the test.
        assertEquals(2, count("SdkCheckOrder ", "order_id=" + orderId));
        waitFor(() -> event("pay_open_alipay_success", orderId, "alipay") && event("pay_click_pay", orderId, "alipay")
                && event("pay_make_order_success", orderId, "alipay"));
        // Closes any tips still open through its controller.
        PayTipsDialogController.getInstance().dismiss();
    }

    /**
     * A landscape game: the cashier lays the channels out in a wrapping NewlineLinearLayout
     * instead of a list, caches each icon as a file, wraps the channels onto new lines at 300 px
     * wide and still opens the 支付宝 page.
     */
    @Test
    public void landscapeCashierWrapsTheChannelsIntoLines() throws Exception {
        // a landscape game: its activity starts in landscape and inits the SDK with it
        RuntimeEnvironment.setQualifiers("+land");
        Activity land = Robolectric.buildActivity(Activity.class).setup().get();
        AkSDK.getInstance().init(land, (code, data) -> sResults.add(code + " " + data));
        waitFor(() -> result(1) != null);
        AkSDK.getInstance().pay(param(6f));
        waitFor(() -> shown(NativePayDialog.class) != null);
        NativePayDialog cashier = shown(NativePayDialog.class);
        // Landscape adds a label before the role name.
        assertEquals("充值角色：剑客", text(cashier, "tv_recharge_center_role"));
        // The channels are the children of layoutcontiner's first child.
        NewlineLinearLayout lines = (NewlineLinearLayout) SdkTest.<ViewGroup>view(cashier, "layoutcontiner").getChildAt(0);
        assertEquals(3, lines.getChildCount());
        int nameId = ResourcesUtil.getViewID(land, "tv_recharge_center_payname");
        assertEquals("微信支付", ((TextView) lines.getChildAt(0).findViewById(nameId)).getText().toString());
        assertEquals("游娱玩", ((TextView) lines.getChildAt(2).findViewById(nameId)).getText().toString());
        // each channel's icon: fetched from its ico_url on the server, shown, and kept in the cache directory
        waitFor(() -> iconsShown(lines));
        File icons = new File(land.getCacheDir(), "picCacheDir");
        // One cached file per channel icon.
        waitFor(() -> icons.list().length == 3);

        // Robolectric leaves the dialog unsized: lay it out 300px wide, too narrow for the three channels on one line
        View decor = cashier.getWindow().getDecorView();
        // Exactly 300 px wide with the height left open; layout then uses the measured height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        decor.layout(0, 0, 300, decor.getMeasuredHeight());
        View first = lines.getChildAt(0), last = lines.getChildAt(2);
        // The third channel starts at or below the first one's bottom, so the row wrapped.
        assertTrue(first.getWidth() > 0 && last.getTop() >= first.getBottom());
        for (int i = 0; i < 3; i++) {
            View c = lines.getChildAt(i);
            // No channel runs past the layout's left or right edge.
            assertTrue(i + ": " + c.getLeft() + "-" + c.getRight(), c.getLeft() >= 0 && c.getRight() <= lines.getWidth());
        }
        // The layout's height ends at the last line's bottom, so wrapped lines count toward it.
        assertEquals(last.getBottom(), lines.getHeight());

        // choosing 支付宝 by its button opens its pay page as in portrait
        lines.getChildAt(1).findViewById(ResourcesUtil.getViewID(land, "rb_recharge_center_channel")).performClick();
        view(cashier, "rl_recharge_center_onpay").performClick();
        waitFor(() -> shown(wapPaymentActivity.class) != null);
        String url = url(shown(wapPaymentActivity.class));
        assertTrue(url, url.contains("order_id=" + PayCalls.lastOrderId()) && url.contains("pay_type=alipay"));
        NativePayDialogController.getInstance().dismiss();
    }

    /**
     * A price of 0 is refused: the server's message 金额错误 shows as a toast and is in the code 11
     * data, and no cashier opens.
     */
    @Test
    public void orderTheServerRefusesTellsTheGame11() throws Exception {
        AkSDK.getInstance().pay(param(0f));
        waitFor(() -> result(11) != null);
        assertTrue(result(11).contains("金额错误"));
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
        assertNull(shown(NativePayDialog.class));
    }
}
