/*
 * Listens for the "dkmsdk.action.initialization" broadcast on the context given at construction
 * and calls onInitConnectorSuccess when it arrives. Subclasses call onCreateAbs to register and
 * onDestroyAbs to unregister, which ties the listener to their lifecycle.
 */
package com.obbenex.sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 初始化抽取基类
 */
public abstract class InitializationAbs {

    /**
     * Every register and unregister call goes through this context, so it must stay valid until
     * onDestroyAbs runs.
     */
    private Context mContext;

    public InitializationAbs(Context c) {
        mContext = c;
    }

    public void onCreateAbs() {
        registerInitListener();
    }

    public void onDestroyAbs() {
        unregisterInitListener();
    }

    public BroadcastReceiver mInitListener = null;

    protected void registerInitListener() {
        // The null check turns a repeated registration into a no-op, so at most one receiver is
        // registered.
        if (mInitListener == null) {
            mInitListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("dkmsdk.action.initialization".equals(action)) {
                        onInitConnectorSuccess();
                    }
                }
            };
            mContext.registerReceiver(mInitListener, new IntentFilter("dkmsdk.action.initialization"));
        }
    }

    /**
     * 销毁初始化广播接收器
     */
    protected void unregisterInitListener() {
        if (mInitListener != null) {
            // Clearing the field after unregistering makes a second destroy a no-op;
            // unregisterReceiver on an unregistered receiver would throw IllegalArgumentException.
            mContext.unregisterReceiver(mInitListener);
            mInitListener = null;
        }
    }

    /**
     * 初始化成功返回
     */
    public abstract void onInitConnectorSuccess();

    /**
     * 初始化失败返回
     */
    public abstract void onInitConnectorFailure();
}
