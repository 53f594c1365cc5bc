package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in server calls for the account area (the real SDK server is outside this product):
 * accounts in memory; register, login, token login, guest login (one guest per device), the agreement
 * texts, the web pages of SdkOpenUrl, and partner-user conversion. A test makes an account directly
 * with {@link #addAccount(String, String)}.
 */
public class AccountCalls {

    /** One platform account. user_type: 1 account, 2 phone, 5 guest. */
    public static class Account {
        public String userId;
        public String userName;
        public String password;
        public String token;
        public String sdkToken;
        public int userType;
        public String phone = "";
        /** guests: the device they belong to; partner users: "partnerId:partnerUserId" */
        public String deviceId = "";
        public String partnerKey = "";
        /** self-help reset: the code SdkSelfHelpCheck gives, taken by SdkUserEditPwdSmsCode (BindCalls) */
        public String authCode = "";
    }

    private static final List<Account> sAccounts = new ArrayList<>();
    private static int sNextId = 100001;
    private static final Random sRandom = new Random();

    static void register(SdkServer s) {
        s.on("SdkLogin", (form, ex) -> {
            String name = form.getOrDefault("user_name", "");
            String pwd = form.getOrDefault("password", "");
            if (name.isEmpty()) return SdkServer.fail("请输入账号");
            if (pwd.isEmpty()) return SdkServer.fail("请输入密码");
            Account a = find(name);
            if (a == null) return SdkServer.fail("账号不存在");
            if (!a.password.equals(pwd)) return SdkServer.fail("密码错误");
            a.token = newToken();
            SdkServer.log("login " + a.userName + " -> " + a.userId);
            return SdkServer.ok(loginData(a, false));
        });
        s.on("SdkRegister", (form, ex) -> {
            String name = form.getOrDefault("user_name", "");
            String pwd = form.getOrDefault("password", "");
            if (!name.matches("^[0-9a-zA-Z]{6,20}$") || name.matches("^[0-9]*$")) {
                return SdkServer.fail("用户名为6-20位字母或数字,不能全为数字");
            }
            if (pwd.length() < 6 || pwd.length() > 20) return SdkServer.fail("密码为6-20位");
            Account a;
            synchronized (sAccounts) {
                if (find(name) != null) return SdkServer.fail("用户名已被注册");
                a = create(name, pwd, 1);
            }
            SdkServer.log("register " + a.userName + " -> " + a.userId);
            return SdkServer.ok(loginData(a, false));
        });
        s.on("SdkTokenlogin", (form, ex) -> {
            Account a = findById(form.getOrDefault("user_id", ""));
            String sdkToken = form.getOrDefault("sdk_token", "");
            if (a == null || sdkToken.isEmpty() || !sdkToken.equals(a.sdkToken)) {
                return SdkServer.fail("登录已失效,请重新登录");
            }
            a.token = newToken();
            SdkServer.log("token login " + a.userName);
            return SdkServer.ok(loginData(a, false));
        });
        s.on("SdkGuestlogin", (form, ex) -> {
            String device = form.getOrDefault("device_id", "");
            if (device.isEmpty()) return SdkServer.fail("缺少设备号");
            Account a;
            synchronized (sAccounts) {
                a = null;
                for (Account g : sAccounts) if (g.userType == 5 && device.equals(g.deviceId)) a = g;
                if (a == null) {
                    a = create("yk" + randomChars(8), randomChars(8), 5);
                    a.deviceId = device;
                }
            }
            a.token = newToken();
            SdkServer.log("guest login " + a.userName + " device " + device);
            return SdkServer.ok(loginData(a, true));
        });
        s.on("SdkGetSdkAgreement", (form, ex) -> SdkServer.ok(new JSONObject()
                .put("agreement", AGREEMENT)
                .put("privacyAgreement", PRIVACY)));
        s.on("SdkOpenUrl", (form, ex) -> {
            String type = form.getOrDefault("type", "");
            switch (type) {
                case "agreement":
                    return page("用户协议", AGREEMENT + PRIVACY);
                case "kefuonline": {
                    Account a = findById(form.getOrDefault("user_id", ""));
                    String who = a != null && a.sdkToken.equals(form.get("sdk_token")) ? a.userName : "游客";
                    return page("在线客服", "<p>您好, " + InitCalls.esc(who) + ", 请描述您遇到的问题, 客服会尽快回复。</p>");
                }
                case "website":
                    return page("官方网站", "<p>游戏官网: 最新游戏包与公告。</p>");
                default:
                    return page("页面不存在", "<p>未知页面: " + InitCalls.esc(type) + "</p>");
            }
        });
        s.on("SdkPartnertoToPlatUser", (form, ex) -> {
            String partnerUser = form.getOrDefault("partner_user_id", "");
            String partnerId = form.getOrDefault("from_partner_id", "");
            if (partnerUser.isEmpty() || partnerId.isEmpty()) return SdkServer.fail("缺少渠道用户");
            String key = partnerId + ":" + partnerUser;
            Account a;
            synchronized (sAccounts) {
                a = null;
                for (Account p : sAccounts) if (key.equals(p.partnerKey)) a = p;
                if (a == null) {
                    a = create("qd" + randomChars(8), randomChars(8), 1);
                    a.partnerKey = key;
                }
            }
            a.token = newToken();
            SdkServer.log("partner user " + key + " -> " + a.userName);
            return SdkServer.ok(new JSONObject()
                    .put("user_id", a.userId)
                    .put("user_name", a.userName)
                    .put("passwd", a.password)
                    .put("token", a.token)
                    .put("sdk_token", a.sdkToken));
        });
    }

    /** For tests: makes an account (user_type 1) and returns its user id. */
    public static String addAccount(String userName, String password) {
        synchronized (sAccounts) {
            return create(userName, password, 1).userId;
        }
    }

    /** The account with this user name or phone, or null. */
    public static Account find(String nameOrPhone) {
        synchronized (sAccounts) {
            for (Account a : sAccounts) {
                if (a.userName.equals(nameOrPhone) || (!a.phone.isEmpty() && a.phone.equals(nameOrPhone))) return a;
            }
        }
        return null;
    }

    public static Account findById(String userId) {
        synchronized (sAccounts) {
            for (Account a : sAccounts) if (a.userId.equals(userId)) return a;
        }
        return null;
    }

    static Account create(String name, String pwd, int userType) {
        Account a = new Account();
        a.userId = String.valueOf(sNextId++);
        a.userName = name;
        a.password = pwd;
        a.token = newToken();
        a.sdkToken = newToken();
        a.userType = userType;
        sAccounts.add(a);
        return a;
    }

    /** The login answer's data (the contract's shape); a guest's password goes with it. */
    public static JSONObject loginData(Account a, boolean withPassword) throws Exception {
        JSONObject d = new JSONObject()
                .put("user_id", a.userId)
                .put("user_name", a.userName)
                .put("nick_name", a.userName)
                .put("token", a.token)
                .put("sdk_token", a.sdkToken)
                .put("user_type", a.userType)
                .put("bind_phone", a.phone.isEmpty() ? 0 : 1)
                .put("id_check", 0)
                .put("specialUser", "0")
                .put("userStatus", 1)
                .put("channelId", "")
                .put("gameId", "");
        if (withPassword) d.put("password", a.password);
        return d;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String randomChars(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(sRandom.nextInt(chars.length())));
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static final String AGREEMENT = "<h4>用户协议</h4><p>1. 您注册的账号仅限本人使用, 请妥善保管账号和密码。</p>"
            + "<p>2. 请遵守游戏规则, 不得使用外挂或进行违法活动。</p>";
    private static final String PRIVACY = "<h4>隐私政策</h4><p>我们仅收集登录和支付所需的信息(账号、设备号), 不会向第三方出售您的个人信息。</p>";
}
