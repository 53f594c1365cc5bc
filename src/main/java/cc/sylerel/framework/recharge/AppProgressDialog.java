/*
 * Keeps at most one shared progress dialog. showSecDialog closes any existing one before creating
 * and showing a new one, and closeSecDialog dismisses it and drops the reference.
 */
package cc.sylerel.framework.recharge;

import android.content.Context;

import com.obbenex.sdk.view.ProgressDialog;

/**
 * 全局加载框：showSecDialog 显示，closeSecDialog 关闭
 */
public class AppProgressDialog {
	private static ProgressDialog sDialog;

	public static void showSecDialog(Context context) {
		closeSecDialog();
		sDialog = ProgressDialog.createDialog(context);
		sDialog.setCanceledOnTouchOutside(false);
		sDialog.show();
	}

	public static void closeSecDialog() {
		// A failing dismiss is only printed; the reference is cleared either way.
		if (sDialog != null && sDialog.isShowing()) {
			try {
				sDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sDialog = null;
	}
}
