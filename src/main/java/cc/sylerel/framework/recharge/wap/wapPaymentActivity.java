/*
 * Full-screen dialog that loads a web payment page in a WebView with JavaScript and DOM storage
 * enabled. http and https links load inside the page; any other scheme is handed to the system as
 * an ACTION_VIEW intent. When the dialog is dismissed, it records the order through checkOrderId
 * and asks NativePayDialogController to check order state. setAkPayParam must therefore be called
 * before dismissal, because the listener reads the order id from it.
 */
package cc.sylerel.framework.recharge.wap;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.checkOrderId;

/**
 * 网页支付: 全屏显示支付页面, 关闭时查询订单状态
 */
public class wapPaymentActivity extends Dialog {

    /**
     * Set by setAkPayParam and read only in the dismiss listener.
     */
    private AkPayParam mPayParam;
    private WebView mWebView;

    public wapPaymentActivity(final Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http")) {
                    return false;
                }
                try {// weixin:// alipays:// 等交给支付应用
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    AKLogUtil.e("wapPaymentActivity", e.toString());
                }
                // true keeps the WebView from loading the non-http URL itself, whether or not an
                // app opened it.
                return true;
            }
        });
        setContentView(mWebView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including via back. The order is queued before both
                // state checks run.
                checkOrderId.addOrderId(activity, mPayParam.getOrderID(), mPayParam);
                NativePayDialogController.getInstance().checkStateForWeiXin();
                NativePayDialogController.getInstance().checkStateForOther();
            }
        });
    }

    public void setAkPayParam(AkPayParam payParam) {
        mPayParam = payParam;
    }

    public void setWebUrl(String url) {
        AKLogUtil.d("wapPaymentActivity", url);
        mWebView.loadUrl(url);
    }
}
