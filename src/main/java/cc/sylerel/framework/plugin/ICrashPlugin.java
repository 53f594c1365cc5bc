/*
 * Crash-report plugin base whose methods are all empty, so an instance of the base itself does
 * nothing.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;

/**
 * 崩溃上报插件基类 (tencentcrash 继承)
 */
public class ICrashPlugin {

    public ICrashPlugin() {
    }

    public void initCreash(Context context) {
    }

    public void setUserSceneTag(int tag) {
    }

    public void setUserId(String userId) {
    }
}
