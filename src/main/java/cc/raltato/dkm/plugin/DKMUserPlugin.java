/*
 * Implements the user plugin by handing login and logout to DKMPlatform and turning its results
 * into IResultCallBack codes for the game. A null result or a status code other than 0 counts as
 * failure: login then reports LOGIN_FAIL with an empty JSON object, while logout only logs. The
 * game callback is fetched from AkSDK when each result arrives, so a null callback drops the
 * result without error.
 */
package cc.raltato.dkm.plugin;

import android.app.Activity;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IUserPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.aidl.FloatBallPlugin;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.result.DkmLoginResult;

import org.json.JSONObject;

/**
 * 默认用户插件: 登录与注销交给 DKMPlatform, 结果告诉游戏
 */
public class DKMUserPlugin implements IUserPlugin {

    public DKMUserPlugin() {
    }

    @Override
    public void login() {
        Activity activity = AkSDK.getInstance().getActivity();
        // Registering before login() is called puts the callback in place before the platform can
        // report a result.
        DKMPlatform.getInstance().setLoginCallback(new DkmCallBack<DkmLoginResult>() {
            @Override
            public void onCallback(DkmLoginResult result) {
                if (result == null || result.getStatusCode() != 0) {
                    AKLogUtil.e("DKMUserPlugin 登录失败 " + (result == null ? "" : result.getStatusMsg()));
                    IResultCallBack failCallBack = AkSDK.getInstance().getResultCallback();
                    if (failCallBack != null) {
                        failCallBack.onResult(IResultCallBack.LOGIN_FAIL, new JSONObject());
                    }
                    return;
                }
                // Copied into user_id, user_name, token and sdk_token; a failing put is only
                // printed, so the game may get a partial object.
                DkmUserInfo userInfo = result.getUserInfo();
                JSONObject data = new JSONObject();
                try {
                    data.put("user_id", userInfo.getUserId());
                    data.put("user_name", userInfo.getUserName());
                    data.put("token", userInfo.getToken());
                    data.put("sdk_token", userInfo.getSdkToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 登录后显示悬浮球
                FloatBallPlugin.getInstance().initFloatBall();
                FloatBallPlugin.getInstance().showFloatBall();
                IResultCallBack callBack = AkSDK.getInstance().getResultCallback();
                if (callBack != null) {
                    callBack.onResult(IResultCallBack.LOGIN_SUCCESS, data);
                }
            }
        });
        // Starts the platform login on the activity AkSDK holds at call time.
        DKMPlatform.getInstance().login(activity);
    }

    @Override
    public void logout() {
        DKMPlatform.getInstance().logout(AkSDK.getInstance().getActivity(), new DkmCallBack<DkmBaseResult>() {
            @Override
            public void onCallback(DkmBaseResult result) {
                if (result == null || result.getStatusCode() != 0) {
                    AKLogUtil.e("DKMUserPlugin 注销失败 " + (result == null ? "" : result.getStatusMsg()));
                    return;
                }
                // Plugins on the bus hear about the logout before the game receives LOGOUT.
                AkPublicPlugin.getInstance().logout();
                IResultCallBack callBack = AkSDK.getInstance().getResultCallback();
                if (callBack != null) {
                    callBack.onResult(IResultCallBack.LOGOUT, new JSONObject());
                }
            }
        });
    }
}
