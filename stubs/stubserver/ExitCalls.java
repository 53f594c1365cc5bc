package stubserver;

/**
 * Stand-in server calls for the exit dialog:
 * - "SdkExitPage": the page DkmExitDialog shows when the player leaves the game; it greets the player by
 *   account name and offers the official website through the dialog's JavaScript bridge {@code webplugin}.
 */
public class ExitCalls {

    static void register(SdkServer s) {
        s.on("SdkExitPage", (form, ex) -> {
            AccountCalls.Account a = AccountCalls.findById(form.getOrDefault("user_id", ""));
            String who = a == null ? "玩家" : a.userName;
            String site = "http://127.0.0.1:" + SdkServer.PORT + "/SdkOpenUrl?type=website";
            SdkServer.log("exit page for " + who);
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + "<p id=\"bye\">" + InitCalls.esc(who) + ", 确定要退出游戏吗?</p>"
                    + "<a id=\"site\" href=\"javascript:webplugin.forward('" + site + "',2,'')\">官方网站</a>"
                    + "</body></html>";
        });
    }
}
