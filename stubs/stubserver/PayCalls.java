package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server calls for the pay area, orders kept in memory:
 * "SdkCreateOrder" makes an order (unpaid) and answers its id, the pay channels and the unfinished-pay tips flag;
 * "SdkPay" is the pay page of an order (HTML), or for the YouYu channel the JoyPay data (appno, param);
 * "SdkPayIcon" is a channel's icon (a PNG made here);
 * "SdkCheckOrder" answers an order's status (1 paid, 0 unpaid): an order is paid only when a test calls {@link #markPaid};
 * "SdkGetGamePaySuccessNotice" answers the notice shown after a paid order (open_type 0-3, set by {@link #setNotice}).
 * Pay events go through "SdkEvent" (EventCalls).
 */
public class PayCalls {

    /** The channels the cashier lists (name, pay type). */
    private static final String[][] CHANNELS = {{"微信支付", "wxpay"}, {"支付宝", "alipay"}, {"游娱玩", "youyu"}};
    /** "1": show the "did you finish paying?" tips when an order is found unpaid. */
    public static volatile String tipsFlag = "1";
    /** The JoyPay app number handed out for YouYu pay ("" makes the SDK fall back to a status check). */
    public static volatile String youyuAppno = "joy_app_001";

    private static final Map<String, Map<String, String>> sOrders = new LinkedHashMap<>();
    private static final Map<String, Boolean> sPaid = new LinkedHashMap<>();
    private static int sSeq = 0;
    private static JSONObject sNotice = new JSONObject();

    static void register(SdkServer s) {
        s.on("SdkCreateOrder", (form, ex) -> {
            double price;
            try {
                price = Double.parseDouble(form.get("price"));
            } catch (Exception e) {
                price = 0;
            }
            if (price <= 0) {
                return SdkServer.fail("金额错误");
            }
            String orderId;
            synchronized (PayCalls.class) {
                orderId = "AK" + System.currentTimeMillis() + (++sSeq);
                sOrders.put(orderId, form);
                sPaid.put(orderId, false);
            }
            SdkServer.log("order " + orderId + " " + price + " 元, unpaid");
            JSONArray channels = new JSONArray();
            for (String[] c : CHANNELS) {
                channels.put(new JSONObject().put("name", c[0]).put("pay", c[1]).put("ico", c[1])
                        .put("ico_url", "http://127.0.0.1:" + SdkServer.PORT + "/SdkPayIcon?pay=" + c[1]));
            }
            return SdkServer.ok(new JSONObject().put("order_id", orderId).put("pay_channel", channels).put("pay_tips_flag", tipsFlag));
        });
        s.on("SdkPay", (form, ex) -> {
            String orderId = form.get("order_id");
            Map<String, String> order = order(orderId);
            if ("youyu".equals(form.get("pay_type"))) {
                if (order == null) return SdkServer.fail("订单不存在");
                return SdkServer.ok(new JSONObject().put("appno", youyuAppno).put("param", "order_id=" + orderId + "&price=" + order.get("price")));
            }
            if (order == null) return "<html><body><p>订单不存在</p></body></html>";
            return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                    + "<p>订单号 " + orderId + "</p><p>" + order.get("product_name") + " " + order.get("price") + " 元</p>"
                    + "<p>支付方式 " + form.get("pay_type") + "</p><p>" + (isPaid(orderId) ? "已支付" : "待支付") + "</p></body></html>";
        });
        s.on("SdkPayIcon", (form, ex) -> {
            // a 48x48 PNG in a colour of the channel's own
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) icon.setRGB(i % 48, i / 48, form.get("pay").hashCode());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            SdkServer.send(ex, 200, "image/png", png.toByteArray());
            return null;
        });
        s.on("SdkCheckOrder", (form, ex) -> {
            String orderId = form.get("order_id");
            if (order(orderId) == null) return SdkServer.fail("订单不存在");
            return SdkServer.ok(new JSONObject().put("status", isPaid(orderId) ? 1 : 0));
        });
        s.on("SdkGetGamePaySuccessNotice", (form, ex) -> {
            synchronized (PayCalls.class) {
                return SdkServer.ok(new JSONObject(sNotice.toString()));
            }
        });
    }

    private static synchronized Map<String, String> order(String orderId) {
        return orderId == null ? null : sOrders.get(orderId);
    }

    private static synchronized boolean isPaid(String orderId) {
        return Boolean.TRUE.equals(sPaid.get(orderId));
    }

    /** The stand-in's own call for tests: the order has been paid. */
    public static synchronized void markPaid(String orderId) {
        if (!sPaid.containsKey(orderId)) throw new IllegalArgumentException("no order " + orderId);
        sPaid.put(orderId, true);
        SdkServer.log("order " + orderId + " marked paid");
    }

    /** The id of the last order made ("" when none). */
    public static synchronized String lastOrderId() {
        String last = "";
        for (String id : sOrders.keySet()) last = id;
        return last;
    }

    /** The notice answered after a paid order: open_type 0 (one button) .. 3, with its jump url and package. */
    public static synchronized void setNotice(int openType, String jumpUrl, String pkgName) throws Exception {
        sNotice = new JSONObject().put("open_type", openType).put("jump_url", jumpUrl).put("pkg_name", pkgName)
                .put("title", "恭喜您,支付完成").put("button1", "知道了").put("button2", "去完成");
    }
}
