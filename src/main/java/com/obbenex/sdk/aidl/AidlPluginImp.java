/*
 * Fans host SDK callbacks out to every plugin handle that AidlManager has bound. Each override
 * reads the live list from AidlManager and calls the matching IPublic method on each handle in
 * list order. Exceptions are caught and printed per handle, so one failing plugin does not stop
 * the others from being called. JSONObject arguments go out as their toString text and an Intent
 * as its data string, because the IPublic methods take strings. Before AidlManager.init has run
 * the list is empty and every callback does nothing.
 */
package com.obbenex.sdk.aidl;

import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.IPublic;
import cc.sylerel.framework.plugin.IPublicPlugin;

import java.util.List;

import org.json.JSONObject;

/**
 * Single shared instance that keeps no state of its own and reads the handle list again on every
 * call.
 */
public class AidlPluginImp extends IPublicPlugin {

    private static final AidlPluginImp INSTANCE = new AidlPluginImp();

    private AidlPluginImp() {
    }

    public static AidlPluginImp getInstance() {
        return INSTANCE;
    }

    /**
     * savedInstanceState is not forwarded, so plugins learn only that creation happened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-argument notifications like this one reach the bound plugins in the order pluginArr lists
     * them.
     */
    @Override
    public void initstart() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.initstart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The JSON is turned into text inside the try. A null jsObj therefore throws once for each
     * plugin, is printed each time, and no plugin gets the call.
     */
    @Override
    public void initSuccessData(JSONObject jsObj) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.initSuccessData(jsObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initChannel() {

        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.initChannel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The JSON object is serialized again for each plugin, since toString runs inside the loop.
     */
    @Override
    public void registerSuccess(JSONObject jsonObject) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.registerSuccess(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void login() {

        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.login();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loginstart() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.loginstart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Login results follow the same path: JSON text, one call per plugin, and a printed exception
     * where a plugin fails.
     */
    @Override
    public void loginSuccess(JSONObject jsonObject) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.loginSuccess(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logout() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message is forwarded under the same method name, as JSON text.
     */
    @Override
    public void OnlineMessage(JSONObject message) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.OnlineMessage(message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Role creation, entering the game and level-up all take the same path, with the role data
     * sent as JSON text.
     */
    @Override
    public void createRole(JSONObject roleData) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.createRole(roleData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void enterGame(JSONObject roleData) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.enterGame(roleData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void roleUpLevel(JSONObject roleData) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.roleUpLevel(roleData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lifecycle callbacks carry no arguments. AidlManager hands the host Activity to plugins
     * separately, by writing HostConfig during init.
     */
    @Override
    public void onStart() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the Intent's data URI string is passed to plugins, and its extras are dropped. A null
     * Intent becomes an empty string, while an Intent with no data gives null from getDataString.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onActivityResult(requestCode,resultCode,data==null?"":data.getDataString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStop() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Destroy does not unbind the plugins or clear AidlManager's list, so the same handles stay in
     * use afterwards.
     */
    @Override
    public void onDestroy() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestart() {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.onRestart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * func and args are passed through unchanged, and every bound plugin gets every call whatever
     * func names.
     */
    @Override
    public void ExtendedFunctions(String func, String args) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.ExtendedFunctions(func,args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Payment success goes the same way as the other JSON callbacks, so a null jsObj reaches no
     * plugin.
     */
    @Override
    public void PaySuccess(JSONObject jsObj) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.PaySuccess(jsObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Payment failure mirrors PaySuccess, differing only in the remote method it calls.
     */
    @Override
    public void PayFail(JSONObject jsObj) {
        List<IPublic> iPublicImpl = AidlManager.getInstance().getIPublicImpl();
        for (IPublic iPublic : iPublicImpl) {
            try {
                iPublic.PayFail(jsObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
