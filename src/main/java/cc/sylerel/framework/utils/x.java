package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * 全局 Application, 由 AkSDK.attachBaseContext 调用 x.init(Application) 设置
 */
public class x {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application app() {
        return sApp;
    }
}
