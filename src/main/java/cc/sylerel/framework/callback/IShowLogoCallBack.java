/*
 * Callback run when a splash screen finishes, given its name and a time value.
 */
package cc.sylerel.framework.callback;

/**
 * 闪屏结束回调
 */
public interface IShowLogoCallBack {

    void onFinished(String splashName, int time);
}
