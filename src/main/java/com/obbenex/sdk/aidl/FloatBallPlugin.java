/*
 * Wraps the handle bound for the AkSDK_FloatBall plugin and forwards float-ball commands to it.
 * The handle is looked up when the singleton is built, and again by any call that finds it null.
 * Calls made before AidlManager.init therefore do nothing, and later calls pick up the handle.
 * Once found, the handle is kept even if a later init binds a new one.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;

public class FloatBallPlugin {

    private static final FloatBallPlugin INSTANCE = new FloatBallPlugin();

    /**
     * Null until AidlManager has bound the plugin.
     */
    private IPublic mFloatBallIPublic = null;

    private FloatBallPlugin() {
        initFloatBallIPlugin();
    }

    public static FloatBallPlugin getInstance() {
        return INSTANCE;
    }


    private void initFloatBallIPlugin() {
        mFloatBallIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_FloatBall");
    }

    public void showFloatBall() {

        try {
            // This retry lets the instance be created before init and still work once binding is
            // done.
            if (mFloatBallIPublic == null) {
                initFloatBallIPlugin();
            }
            if (mFloatBallIPublic != null) {
                mFloatBallIPublic.showFloatBall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeFloat(){
        try{
            if (mFloatBallIPublic == null) {
                initFloatBallIPlugin();
            }
            if (mFloatBallIPublic != null) {
                mFloatBallIPublic.closeFloat();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void initFloatBall(){

        try{
            if (mFloatBallIPublic == null) {
                initFloatBallIPlugin();
            }
            if (mFloatBallIPublic != null) {
                mFloatBallIPublic.initFloatBall();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each command repeats the same lookup-then-call guard, so a failed remote call is only
     * printed.
     */
    public void floatPause(){
        try{
            if (mFloatBallIPublic == null) {
                initFloatBallIPlugin();
            }
            if (mFloatBallIPublic != null) {
                mFloatBallIPublic.floatPause();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void floatStart(){
        try{
            if (mFloatBallIPublic == null) {
                initFloatBallIPlugin();
            }
            if (mFloatBallIPublic != null) {
                mFloatBallIPublic.floatStart();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
