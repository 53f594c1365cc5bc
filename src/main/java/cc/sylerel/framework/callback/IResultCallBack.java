/*
 * Defines the result codes that the SDK reports to the game through onResult, each paired with a
 * JSON payload.
 */
package cc.sylerel.framework.callback;

import org.json.JSONObject;

/**
 * 告诉游戏 SDK 的结果
 */
public interface IResultCallBack {

    int INIT_SUCCESS = 1;
    int INIT_FAIL = 2;
    int LOGIN_SUCCESS = 5;
    int LOGIN_FAIL = 6;
    int LOGOUT = 7;
    int PAY_SUCCESS = 9;
    int PAY_FAIL = 11;

    void onResult(int code, JSONObject data);
}
