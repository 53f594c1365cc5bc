/*
 * Forwards push-related data to the handle bound for AkSDK_Push, fetched once when the singleton
 * is built and never retried. Each method passes its string argument through unchanged and prints
 * any exception. With no handle bound, every call does nothing.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

public class PushPlugin {

    private static final PushPlugin INSTANCE = new PushPlugin();

    private IPublic mPushIPublic = null;

    private PushPlugin() {
        // If AidlManager.init has not run when this class is first used, the handle stays null for
        // good.
        mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
    }

    public static PushPlugin getInstance() {
        return INSTANCE;
    }

    public void sdkPushOnlineOnSuccess(String json) {

        try {

            if (mPushIPublic != null) {
                mPushIPublic.sdkPushOnlineOnSuccess(json);
                // The log line is written only after the remote call returns without throwing, so
                // it marks a delivered call.
                AKLogUtil.d("sdkPushOnlineOnSuccess");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sdkPushOnlineOnFail(String info) {

        try {

            if (mPushIPublic != null) {
                mPushIPublic.sdkPushOnlineOnFail(info);
                AKLogUtil.d("sdkPushOnlineOnFail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The vendor-specific methods take the same path but write no log line.
     */
    public void sdkHuaweiPushData(String json) {
        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkHuaweiPushData(json);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkXioamiPushData(String json){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkXioamiPushData(json);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkTipsonline(String json){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkTipsonline(json);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkVivoPushData(String json){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkVivoPushData(json);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkOppoPushData(String json){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkOppoPushData(json);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
