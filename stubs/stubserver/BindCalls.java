package stubserver;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in server calls for mobile login, password recovery and binding (the real SDK server is outside
 * this product): SMS codes (one per phone, generated and written to the log; tests read it with
 * {@link #smsCode(String)}), the phone check, phone login, a new phone's password, the self-help check
 * and reset, and the guest / account binds. The accounts are AccountCalls'.
 */
public class BindCalls {

    private static final String PHONE = "^1\\d{10}$";
    private static final Map<String, String> sCodes = new ConcurrentHashMap<>();
    private static final Random sRandom = new Random();

    /** For tests: the SMS code last sent to this phone (null when none is pending). */
    public static String smsCode(String phone) {
        return sCodes.get(phone);
    }

    /** A code is good once. */
    private static boolean codeOk(String phone, String code) {
        return sCodes.remove(phone, code);
    }

    /** The logged-in user of a guest bind (user_id and token of the current login), or null. */
    private static AccountCalls.Account user(Map<String, String> form, boolean sdkToken) {
        AccountCalls.Account a = AccountCalls.findById(form.getOrDefault("user_id", ""));
        String token = form.getOrDefault(sdkToken ? "sdk_token" : "token", "");
        return a != null && !token.isEmpty() && token.equals(sdkToken ? a.sdkToken : a.token) ? a : null;
    }

    static void register(SdkServer s) {
        // type: login (registered number), reg (new number), bind (number to bind), forget (account or phone)
        s.on("SdkSmsCode", (form, ex) -> {
            String phone = form.getOrDefault("phone", "");
            String type = form.getOrDefault("type", "");
            AccountCalls.Account a = AccountCalls.find(phone);
            if ("forget".equals(type)) {
                if (a == null) return SdkServer.fail("账号不存在");
                if (a.phone.isEmpty()) return SdkServer.fail("该账号未绑定手机");
                phone = a.phone;
            } else if (!phone.matches(PHONE)) {
                return SdkServer.fail("请输入正确的手机号");
            } else if ("login".equals(type) && a == null) {
                return SdkServer.fail("该手机号未注册");
            } else if (!"login".equals(type) && a != null) {
                return SdkServer.fail("该手机号已被使用");
            }
            String code = String.format("%06d", sRandom.nextInt(1000000));
            sCodes.put(phone, code);
            SdkServer.log("sms code to " + phone + " (" + type + "): " + code);
            return SdkServer.ok(new JSONObject(), "验证码已发送");
        });
        s.on("SdkCheckPhone", (form, ex) -> {
            String phone = form.getOrDefault("phone", "");
            if (!phone.matches(PHONE)) return SdkServer.fail("请输入正确的手机号");
            return SdkServer.ok(new JSONObject().put("exist", AccountCalls.find(phone) != null ? 1 : 0));
        });
        s.on("SdkPhoneLogin", (form, ex) -> {
            String phone = form.getOrDefault("phone", "");
            AccountCalls.Account a = AccountCalls.find(phone);
            if (a == null) return SdkServer.fail("该手机号未注册");
            if (!codeOk(phone, form.getOrDefault("code", ""))) return SdkServer.fail("验证码错误");
            a.token = AccountCalls.newToken();
            SdkServer.log("phone login " + phone + " -> " + a.userId);
            return SdkServer.ok(AccountCalls.loginData(a, false));
        });
        s.on("SdkSetPwd", (form, ex) -> {
            String phone = form.getOrDefault("phone", "");
            String pwd = form.getOrDefault("password", "");
            if (AccountCalls.find(phone) != null) return SdkServer.fail("该手机号已注册");
            if (pwd.length() < 6 || pwd.length() > 20) return SdkServer.fail("密码为6-20位");
            if (!codeOk(phone, form.getOrDefault("code", ""))) return SdkServer.fail("验证码错误");
            AccountCalls.Account a = AccountCalls.create(phone, pwd, 2);
            a.phone = phone;
            SdkServer.log("phone register " + phone + " -> " + a.userId);
            return SdkServer.ok(AccountCalls.loginData(a, false));
        });
        s.on("SdkSelfHelpCheck", (form, ex) -> {
            AccountCalls.Account a = AccountCalls.find(form.getOrDefault("account", ""));
            if (a == null) return SdkServer.fail("账号不存在");
            if (a.phone.isEmpty() || !codeOk(a.phone, form.getOrDefault("code", ""))) return SdkServer.fail("验证码错误");
            a.authCode = AccountCalls.newToken();
            return SdkServer.ok(new JSONObject().put("user_id", a.userId).put("auth_code", a.authCode));
        });
        s.on("SdkUserEditPwdSmsCode", (form, ex) -> {
            AccountCalls.Account a = AccountCalls.findById(form.getOrDefault("user_id", ""));
            String pwd = form.getOrDefault("password", "");
            if (a == null || a.authCode.isEmpty() || !a.authCode.equals(form.get("auth_code"))) return SdkServer.fail("验证已失效,请重新验证");
            if (!pwd.equals(form.get("repeat_password"))) return SdkServer.fail("新密码和确认密码不一致");
            a.password = pwd;
            a.authCode = "";
            SdkServer.log("password reset " + a.userName);
            return SdkServer.ok(new JSONObject().put("username", a.userName));
        });
        s.on("SdkGuestBindUserName", (form, ex) -> {
            AccountCalls.Account a = user(form, false);
            String name = form.getOrDefault("user_name", "");
            if (a == null || a.userType != 5) return SdkServer.fail("只有游客可以绑定账号");
            if (!name.matches("^[0-9a-zA-Z]{6,20}$") || name.matches("^[0-9]*$")) return SdkServer.fail("用户名为6-20位字母或数字,不能全为数字");
            if (AccountCalls.find(name) != null) return SdkServer.fail("用户名已被注册");
            a.userName = name;
            a.password = form.getOrDefault("password", "");
            a.userType = 1;
            SdkServer.log("guest " + a.userId + " bound account " + name);
            return SdkServer.ok(AccountCalls.loginData(a, false).put("username", name));
        });
        s.on("SdkGuestBindPhoneV4", (form, ex) -> {
            AccountCalls.Account a = user(form, false);
            String phone = form.getOrDefault("phone", "");
            if (a == null || a.userType != 5) return SdkServer.fail("只有游客可以绑定手机");
            if (!codeOk(phone, form.getOrDefault("code", ""))) return SdkServer.fail("验证码错误");
            a.userName = phone;
            a.phone = phone;
            a.userType = 2;
            SdkServer.log("guest " + a.userId + " bound phone " + phone);
            return SdkServer.ok(AccountCalls.loginData(a, false));
        });
        s.on("SdkBindPhoneExt", (form, ex) -> {
            AccountCalls.Account a = user(form, true);
            String phone = form.getOrDefault("phone", "");
            if (a == null) return SdkServer.fail("登录已失效,请重新登录");
            if (!codeOk(phone, form.getOrDefault("code", ""))) return SdkServer.fail("验证码错误");
            a.phone = phone;
            SdkServer.log("account " + a.userName + " bound phone " + phone);
            return SdkServer.ok(AccountCalls.loginData(a, false));
        });
    }
}
