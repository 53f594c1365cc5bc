/*
 * Forwards analytics-style calls to the handle bound for AkSDK_REYUN, which is fetched once when
 * the singleton is built. Every method checks for a null handle, then passes its arguments through
 * in the same order without change. Any exception is printed, so callers never see a failure. If
 * the class is first used before AidlManager.init, the handle stays null and every call does
 * nothing.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;

public class ReyunPlugin {

    private static final ReyunPlugin INSTANCE = new ReyunPlugin();

    /**
     * Never refreshed, so it keeps the handle found at construction even after a later init binds
     * the plugins again.
     */
    private IPublic mReyunIPublic = null;

    private ReyunPlugin() {
        mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
    }

    public static ReyunPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * ak and channelId go to the plugin as given, with no check here for null or empty values.
     */
    public void initWithKeyAndChannelId(String ak, String channelId) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.initWithKeyAndChannelId(ak, channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setRegisterWithAccountID(String accountID) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setRegisterWithAccountID(accountID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes an account ID, like setRegisterWithAccountID, and forwards it unchanged.
     */
    public void setLoginSuccessBusiness(String accountID) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setLoginSuccessBusiness(accountID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * currencyAmount is a float, so amounts carry float precision. For example, 0.1f reaches the
     * plugin as the nearest float value, not exactly 0.1.
     */
    public void setPaymentStart(String paymentType, String iapName, String currencyType, float currencyAmount) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setPaymentStart(paymentType, iapName, currencyType, currencyAmount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPayment(String paymentType, String iapName, String currencyType, float currencyAmount) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setPayment(paymentType, iapName, currencyType, currencyAmount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All nine arguments are forwarded by position. Several neighbouring parameters share a type,
     * String or float, so swapping two of them at a call site still compiles.
     */
    public void setGamePaymentStart(String accountID, String serverName, String paymentType, String iapName, String currencyType, float currencyAmount, float virtualCoinName, String level, int rolePower) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setGamePaymentStart(accountID, serverName, paymentType, iapName, currencyType, currencyAmount, virtualCoinName, level, rolePower);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setGamePayment(String accountID, String serverName, String paymentType, String iapName, String currencyType, float currencyAmount, float virtualCoinName, String level, int rolePower) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setGamePayment(accountID, serverName, paymentType, iapName, currencyType, currencyAmount, virtualCoinName, level, rolePower);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setGameEvent carries a name plus a result string, while setEvent below carries only the
     * name.
     */
    public void setGameEvent(String eventName, String resString) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setGameEvent(eventName, resString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setEvent(String eventName) {

        try {

            if (mReyunIPublic != null) {
                mReyunIPublic.setEvent(eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The exit is forwarded to the plugin, but the cached handle stays in place, so later calls
     * still reach it.
     */
    public void exitSdk(){

        try{
            if(mReyunIPublic !=null){
                mReyunIPublic.exitSdk();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The four login and register hooks each pass a server ID string and differ only in the remote
     * method they call.
     */
    public void onLoginInter(String serverId){
        try{
            if(mReyunIPublic!=null){
                mReyunIPublic.onLoginInter(serverId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onLoginBtn(String serverId){
        try{
            if(mReyunIPublic!=null){
                mReyunIPublic.onLoginBtn(serverId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onRegisterInter(String serverId){
        try{
            if(mReyunIPublic!=null){
                mReyunIPublic.onRegisterInter(serverId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onRegisterBtn(String serverId){
        try{
            if(mReyunIPublic!=null){
                mReyunIPublic.onRegisterBtn(serverId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
