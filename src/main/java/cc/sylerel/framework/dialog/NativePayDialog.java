/*
 * Payment dialog whose back key is handed to NativePayDialogController.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;

/**
 * 原生支付对话框, 内容由 NativePayDialogController 填充
 */
public class NativePayDialog extends BaseDialog {

    public NativePayDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onBackPressed() {
        // The default cancel is not called, so back closes the dialog only if the controller does
        // so.
        NativePayDialogController.getInstance().onBackPressed();
    }
}
