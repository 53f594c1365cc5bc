package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

public class PushPlugin {

    private static final PushPlugin INSTANCE = new PushPlugin();

    private IPublic mPushIPublic = null;

    private PushPlugin() {
        mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
    }

    public static PushPlugin getInstance() {
        return INSTANCE;
    }

    public void sdkPushOnlineOnSuccess(String pushAlias) {

        try {

            if (mPushIPublic != null) {
                mPushIPublic.sdkPushOnlineOnSuccess(pushAlias);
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

    public void sdkHuaweiPushData(String pushAlias) {
        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkHuaweiPushData(pushAlias);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkXioamiPushData(String pushAlias){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkXioamiPushData(pushAlias);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkTipsonline(String pushAlias){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkTipsonline(pushAlias);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkVivoPushData(String pushAlias){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkVivoPushData(pushAlias);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sdkOppoPushData(String pushAlias){

        try{
            if(mPushIPublic!=null){
                mPushIPublic.sdkOppoPushData(pushAlias);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
