/*
 * Abstract bridge entry keyed by a block name and a method name, both fixed at construction. A
 * subclass supplies onCallMethod as the action to run when that name pair is called.
 */
package cc.sylerel.framework.utilsweb;

/**
 * prompt 方式的 JS 桥: 以 块名 + 方法名 注册, 网页调用时执行 onCallMethod
 */
public abstract class SecurityJsBridgeBundle {

    private final String mJsBlockName;
    private final String mMethodName;

    public SecurityJsBridgeBundle(String jsBlockName, String methodName) {
        mJsBlockName = jsBlockName;
        mMethodName = methodName;
    }

    public String getJsBlockName() {
        return mJsBlockName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public abstract void onCallMethod();
}
