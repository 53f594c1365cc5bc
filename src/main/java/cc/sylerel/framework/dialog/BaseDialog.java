/*
 * Dialog base that keeps its Context for subclasses and shows no title bar.
 */
package cc.sylerel.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 支付各对话框的基类
 */
public class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // This has to come before setContentView, which subclasses call after super().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
