/*
 * Tips dialog that the back key cannot close; every dismiss clears
 * NativePayDialogController.sNowPayName, and its controller supplies the content.
 */
package cc.sylerel.framework.dialog;

import android.content.Context;

/**
 * tips
 */
public class PayTipsDialog extends BaseDialog {

	public PayTipsDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        //不能返回
    }
    
    @Override
	public void dismiss() {
		super.dismiss();
		NativePayDialogController.sNowPayName = "";
	}
}
