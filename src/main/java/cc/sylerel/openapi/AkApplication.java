/*
 * Application class built on RePlugin. attachBaseContext and onCreate each call super first, then
 * hand off to AkSDK; crash catching is set up before the SDK's attach step. createConfig makes
 * RePlugin fall back to host classes, verify plugin signatures against one registered certificate,
 * and report install events to HostEventCallbacks. Both callback classes log. HostEventCallbacks
 * also sends install failures and successes as tracked events through DkmUpdataEventCls, with the
 * details in ext1 and ext2.
 */
package cc.sylerel.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.publicclass.dkm.crash.CatchExceptionManager;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.qihoo360.mobilesafe.core.BuildConfig;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.SortedMap;
import java.util.TreeMap;

public class AkApplication extends RePluginApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CatchExceptionManager.getInstance().startCatchException(this);
        AkSDK.getInstance().attachBaseContext(base, this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registered under a fixed name, so plugins can fetch this binder from RePlugin by that
        // name.
        RePlugin.registerGlobalBinder("AkSDK_Global_Binder_PublicImpl", new IPublicImpl());
        AkSDK.getInstance().applicationOnCreate(getApplicationContext(), this);

    }

    @Override
    protected RePluginConfig createConfig() {
        RePluginConfig c = new RePluginConfig();
        // A class a plugin lacks is loaded from the host instead.
        c.setUseHostClassIfNotFound(true);
        // With verification on, plugins are checked against the signature added below.
        c.setVerifySign(true);
        c.setEventCallbacks(new HostEventCallbacks(this));

        RePlugin.addCertSignature("AAF9904A499E5415408EE979382F3EC4");

        return c;
    }

    @Override
    protected RePluginCallbacks createCallbacks() {
        return new HostCallbacks(this);
    }

    private class HostCallbacks extends RePluginCallbacks {

        private static final String TAG = "HostCallbacks";

        private HostCallbacks(Context context) {
            super(context);
        }

        @Override
        public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
            if (BuildConfig.DEBUG)
                Log.d(TAG, "onPluginNotExistsForActivity: Start download... p=" + plugin + "; i=" + intent);

            AKLogUtil.d("myplugin", "HostEventCallbacks onPluginNotExistsForActivity p=" + plugin + "; i=" + intent);


            // After logging, the default handling still decides the result.
            return super.onPluginNotExistsForActivity(context, plugin, intent, process);
        }
    }

    private class HostEventCallbacks extends RePluginEventCallbacks {

        private static final String TAG = "HostEventCallbacks";

        /**
         * One map reused by both install callbacks; TreeMap keeps the ext keys sorted.
         */
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();

        public HostEventCallbacks(Context context) {
            super(context);
        }

        @Override
        public void onInstallPluginFailed(String path, InstallResult r) {
            if (BuildConfig.DEBUG)
                Log.d(TAG, "onInstallPluginFailed: Failed! path=" + path + "; r=" + r);

            sdkParam.put("ext1", "" + r);
            sdkParam.put("ext2", "" + path);
            DkmUpdataEventCls.trackEventForParam("application_replugin_install_fail", sdkParam);
            // Cleared after reporting, so this failure's values are not carried into later events.
            sdkParam.clear();

            AKLogUtil.d("myplugin", "HostEventCallbacks onInstallPluginFailed path=" + path + "; r=" + r);
            super.onInstallPluginFailed(path, r);
        }

        @Override
        public void onStartActivityCompleted(String pluginName, String activityName, boolean result) {
            AKLogUtil.d("myplugin", "application onStartActivityCompleted:plugin=" + pluginName + "; activity=" + activityName + "; result=" + result);
            super.onStartActivityCompleted(pluginName, activityName, result);
        }

        @Override
        public void onInstallPluginSucceed(PluginInfo info) {
            super.onInstallPluginSucceed(info);
            // A null info reports nothing beyond the super call.
            if (info != null) {
                String name = info.getName();
                int version = info.getVersion();
                sdkParam.put("ext1", name);
                // The version is sent as a decimal string, for example 3 becomes "3".
                sdkParam.put("ext2", version + "");
                DkmUpdataEventCls.trackEventForParam("application_replugin_install_success", sdkParam);
                AKLogUtil.d("myplugin", "application onInstallPluginSucceed" + name + "$" + version);
            }

        }


    }

}
