/*
 * Process-wide mutable static state: the init response, the current user's identifiers and the
 * role recorded on entering the game. Nothing synchronizes access to it.
 */
package cc.sylerel.framework;

import cc.sylerel.framework.bean.AkRoleParam;

import org.json.JSONObject;

/**
 * SDK 运行时的公共数据
 */
public class AkSDKConfig {

    /** 初始化接口返回的 data */
    public static JSONObject AK_INITDATA = new JSONObject();

    /** 当前登录用户 */
    public static String sUid = "";
    /**
     * These default to "" rather than null.
     */
    public static String sAccount = "";
    public static String sNewUid = "";
    public static String sToken = "";
    public static String sUserName = "";

    /** 进入游戏时的角色信息 */
    public static AkRoleParam onEnterRoleInfo = null;
}
