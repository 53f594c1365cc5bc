/*
 * Static flags for key steps, all false at start. Three of them are copied into crash reports by
 * CatchExceptionManager.
 */
package cc.sylerel.publicclass.dkm.crash;

/**
 * 关键步骤标记
 */
public class DkmBuriedPointConstant {
    public static boolean DKM_INIT_SUCCESS = false;
    public static boolean DKM_CREATE_ROLE_SUCCESS = false;
    public static boolean DKM_ENTER_GAME_SUCCESS = false;
    public static boolean DKM_OPEN_REGISTER_UI = false;
}
