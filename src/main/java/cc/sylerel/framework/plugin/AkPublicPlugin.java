/*
 * Acts as a singleton bus that passes each SDK stage, such as init, login, role events, lifecycle
 * callbacks and payment, to every registered IPublicPlugin in registration order. Each public
 * method wraps its call in a Hook and hands it to each(), which walks a snapshot of the list. A
 * plugin that throws an Exception is logged and skipped while the rest still run, and nothing is
 * returned to the caller. Registration and snapshotting lock on the instance, but hooks run
 * outside the lock.
 */
package cc.sylerel.framework.plugin;

import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 插件总线: 保存注册的插件, 把每个环节依次交给所有插件
 */
public class AkPublicPlugin {

    /**
     * Created lazily in getInstance() and never reset afterwards.
     */
    private static AkPublicPlugin sInstance;
    /**
     * Insertion order is dispatch order; read and written only under this instance's lock.
     */
    private final List<IPublicPlugin> mPlugins = new ArrayList<IPublicPlugin>();

    private AkPublicPlugin() {
    }

    /**
     * Synchronized on the class, so two first calls from different threads still share one
     * instance.
     */
    public static synchronized AkPublicPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new AkPublicPlugin();
        }
        return sInstance;
    }

    /** 注册插件, 同一个对象只注册一次 */
    public synchronized void addPlugin(IPublicPlugin plugin) {
        // contains() uses equals(), which IPublicPlugin does not override, so the same object is
        // rejected but two separate instances are both added; null is ignored without a log.
        if (plugin != null && !mPlugins.contains(plugin)) {
            mPlugins.add(plugin);
            AKLogUtil.d("AkPublicPlugin addPlugin " + plugin.getClass().getName());
        }
    }

    /**
     * Returns a copy taken under the lock, so each() can iterate without holding it, and a hook
     * that calls addPlugin() cannot disturb the loop.
     */
    private synchronized List<IPublicPlugin> plugins() {
        return new ArrayList<IPublicPlugin>(mPlugins);
    }

    /**
     * Lets each public method pass its single plugin call to each() as an object.
     */
    private interface Hook {
        void call(IPublicPlugin plugin);
    }

    /** 依次交给每个插件, 单个插件出错不影响其他插件 */
    private void each(String name, Hook hook) {
        // The snapshot is taken once per dispatch: with three plugins where the second throws, the
        // first and third still run and one error line names the stage and the second class.
        for (IPublicPlugin plugin : plugins()) {
            try {
                hook.call(plugin);
            } catch (Exception e) {
                // Only Exception is caught, so an Error from a plugin still reaches the caller and
                // stops the remaining plugins.
                AKLogUtil.e("AkPublicPlugin " + name + " " + plugin.getClass().getName() + ": " + e);
            }
        }
    }

    public void onCreate(final Bundle savedInstanceState) {
        each("onCreate", new Hook() {
            public void call(IPublicPlugin p) {
                p.onCreate(savedInstanceState);
            }
        });
    }

    public void initstart() {
        each("initstart", new Hook() {
            public void call(IPublicPlugin p) {
                p.initstart();
            }
        });
    }

    /**
     * Every plugin gets the same JSONObject, so a change one plugin makes is seen by the plugins
     * after it.
     */
    public void initSuccessData(final JSONObject jsObj) {
        each("initSuccessData", new Hook() {
            public void call(IPublicPlugin p) {
                p.initSuccessData(jsObj);
            }
        });
    }

    public void initChannel() {
        each("initChannel", new Hook() {
            public void call(IPublicPlugin p) {
                p.initChannel();
            }
        });
    }

    public void registerSuccess(final JSONObject jsonObject) {
        each("registerSuccess", new Hook() {
            public void call(IPublicPlugin p) {
                p.registerSuccess(jsonObject);
            }
        });
    }

    public void login() {
        each("login", new Hook() {
            public void call(IPublicPlugin p) {
                p.login();
            }
        });
    }

    public void loginstart() {
        each("loginstart", new Hook() {
            public void call(IPublicPlugin p) {
                p.loginstart();
            }
        });
    }

    public void loginSuccess(final JSONObject jsonObject) {
        each("loginSuccess", new Hook() {
            public void call(IPublicPlugin p) {
                p.loginSuccess(jsonObject);
            }
        });
    }

    /**
     * DKMUserPlugin calls this after a successful platform logout, before it reports LOGOUT to the
     * game.
     */
    public void logout() {
        each("logout", new Hook() {
            public void call(IPublicPlugin p) {
                p.logout();
            }
        });
    }

    public void createRole(final JSONObject roleData) {
        each("createRole", new Hook() {
            public void call(IPublicPlugin p) {
                p.createRole(roleData);
            }
        });
    }

    public void enterGame(final JSONObject roleData) {
        each("enterGame", new Hook() {
            public void call(IPublicPlugin p) {
                p.enterGame(roleData);
            }
        });
    }

    public void roleUpLevel(final JSONObject roleData) {
        each("roleUpLevel", new Hook() {
            public void call(IPublicPlugin p) {
                p.roleUpLevel(roleData);
            }
        });
    }

    public void onStart() {
        each("onStart", new Hook() {
            public void call(IPublicPlugin p) {
                p.onStart();
            }
        });
    }

    public void onPause() {
        each("onPause", new Hook() {
            public void call(IPublicPlugin p) {
                p.onPause();
            }
        });
    }

    public void onResume() {
        each("onResume", new Hook() {
            public void call(IPublicPlugin p) {
                p.onResume();
            }
        });
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        each("onActivityResult", new Hook() {
            public void call(IPublicPlugin p) {
                p.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void onStop() {
        each("onStop", new Hook() {
            public void call(IPublicPlugin p) {
                p.onStop();
            }
        });
    }

    public void onDestroy() {
        each("onDestroy", new Hook() {
            public void call(IPublicPlugin p) {
                p.onDestroy();
            }
        });
    }

    public void onRestart() {
        each("onRestart", new Hook() {
            public void call(IPublicPlugin p) {
                p.onRestart();
            }
        });
    }

    public void PaySuccess(final JSONObject jsObj) {
        each("PaySuccess", new Hook() {
            public void call(IPublicPlugin p) {
                p.PaySuccess(jsObj);
            }
        });
    }

    public void PayFail(final JSONObject jsObj) {
        each("PayFail", new Hook() {
            public void call(IPublicPlugin p) {
                p.PayFail(jsObj);
            }
        });
    }

    public void pay(final AkPayParam param) {
        each("pay", new Hook() {
            public void call(IPublicPlugin p) {
                p.pay(param);
            }
        });
    }
}
