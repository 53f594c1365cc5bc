/*
 * Binds the host to a fixed list of named RePlugin plugins and keeps one IPublic handle for each
 * plugin that answers. init merges the built-in names into pluginNameList, fetches each binder,
 * then uses reflection to write the host Activity into each plugin's HostConfig. Other classes
 * here read the handles through getIPublicImpl or getIPublicInstance, so they find none until init
 * has run. A failure for one plugin is printed and skipped.
 */
package com.obbenex.sdk.aidl;

import android.app.Activity;
import android.os.IBinder;

import cc.sylerel.IPublic;

import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AidlManager {

    private static final AidlManager INSTANCE = new AidlManager();
    /**
     * This order is the order in which plugins are bound and the order of every later broadcast.
     */
    private static String[] pluginArr = {"AkSDK_Notice", "AkSDK_FloatBall", "AkSDK_REYUN", "AkSDK_Push", "AkSDK_ExtendOne", "AkSDK_ExtendTwo"};

    private long mInitTime = 0;
    private Activity mActivity;

    //声明为集合     支持多个插件
    private List<String> pluginNameList = new ArrayList<>();
    private List<IPublic> mIPublicImpl = new ArrayList<>();
    /**
     * Holds the same handles as mIPublicImpl, keyed by plugin name, so the two are cleared and
     * filled together.
     */
    private Map<String, IPublic> mIPublicByPlugin = new HashMap<>();
    private final Object mLockObj = new Object();

    private AidlManager() {
    }

    public static AidlManager getInstance() {
        return INSTANCE;
    }

    public static String[] getPluginArr() {
        // Returns the shared array, not a copy, so writes to it change the names that a later init
        // merges.
        return pluginArr;
    }


    /**
     * Pushes the time only into plugins already in pluginNameList, which is empty before the first
     * init. init does not push it itself, so the time reaches plugins only when this is called
     * after init.
     */
    public void setmInitTime(long mInitTime) {
        this.mInitTime = mInitTime;
        setInitTime();
    }

    public void init(Activity activity) {
        this.mActivity = activity;
        synchronized (mLockObj) {
            for (String pluginName : pluginArr) {
                // Skipping names already present keeps repeated init calls from listing a plugin
                // twice.
                if (!pluginNameList.contains(pluginName)) {
                    pluginNameList.add(pluginName);
                }
            }
            initPluginBinder();
            setPluginsActivity();
        }
    }

    public List<IPublic> getIPublicImpl() {
        // Returns the live list, which each init clears and refills in place.
        return mIPublicImpl;
    }

    private void initPluginBinder() {

        //每次初始化时 需要先初始化
        mIPublicImpl.clear();
        // Clearing first drops any plugin that no longer returns a binder, instead of keeping its
        // old handle.
        mIPublicByPlugin.clear();

        for (String pluginName : pluginNameList) {
            try {

                IBinder binder = RePlugin.fetchBinder(pluginName, "AkSDK_Binder_PublicImpl");
                if (binder == null) {
                    continue;
                }
                // A null binder or a null interface skips the plugin, leaving it out of both
                // collections.
                IPublic iPublic = IPublic.Stub.asInterface(binder);
                if (iPublic == null) {
                    continue;
                }
                //需要加入唯一标志
                mIPublicImpl.add(iPublic);
                mIPublicByPlugin.put(pluginName, iPublic);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initStyle(String style){
        for (IPublic iPublic : mIPublicImpl) {
            try{
                iPublic.initStyle(style);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public IPublic getIPublicInstance(String pluginName) {
        // Null if the plugin was not bound or init has not run.
        return mIPublicByPlugin.get(pluginName);
    }

    private void setPluginsActivity() {
        for (String pluginName : pluginNameList) {
            try {
                ClassLoader cl = RePlugin.fetchClassLoader(pluginName);
                if (cl != null) {
                    Class<?> hostConfigClass = cl.loadClass("cc.sylerel.publicclass.config.HostConfig");
                    Method getInstance = hostConfigClass.getDeclaredMethod("getInstance");
                    Object hostConfig = getInstance.invoke(null);
                    Field hostActivity = hostConfigClass.getDeclaredField("mHostActivity");
                    // getInstance is invoked with no target, so it has to be static. Any
                    // reflection failure is printed and the loop moves on to the next plugin.
                    hostActivity.set(hostConfig, mActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setInitTime() {
        for (String pluginName : pluginNameList) {
            try {
                ClassLoader cl = RePlugin.fetchClassLoader(pluginName);
                if (cl != null) {
                    Class<?> hostConfigClass = cl.loadClass("cc.sylerel.publicclass.config.HostConfig");
                    Method getInstance = hostConfigClass.getDeclaredMethod("getInstance");
                    Object hostConfig = getInstance.invoke(null);
                    Field hostInitTime = hostConfigClass.getDeclaredField("mInitTime");
                    hostInitTime.set(hostConfig, mInitTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
