package cc.sylerel.framework.utilsweb;

/**
 * 注册给网页的 JS 接口对象
 */
public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
