/*
 * Singleton that builds and shows a tips dialog offering three choices: the payment is finished,
 * pay another way, or return to the payment app. init must run before show, because show uses the
 * dialog that init creates. Both finish buttons dismiss the dialog and queue the order for a state
 * check. The pay-name link restarts payment either through the native controller, reusing a stored
 * order id, or through the SDK.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

public class PayTipsDialogController implements View.OnClickListener {

	/**
	 * Set by the pay-name link: empty on the native-controller branch, otherwise the pay type
	 * given to init.
	 */
	public static String sCurrPayType = "";

	private static final PayTipsDialogController sInstance = new PayTipsDialogController();

	/**
	 * show() displays the dialog only when this is 1; any other value skips it and clears the
	 * stored order id instead.
	 */
	private int mShowFlag = 1;

	/**
	 * 当前的支付dialog
	 */
	private PayTipsDialog mPayTipsDialog = null;

	private AkPayParam mPayParam;

	private String mPayType;

	private String mPayName;

	private PayTipsDialogController() {
	}

	public void setShowFlag(int flag) {
		mShowFlag = flag;
	}

	public static PayTipsDialogController getInstance() {
		return sInstance;
	}

	public void show() {
		if (mShowFlag == 1)
			mPayTipsDialog.show();
		else
			NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
	}

	/**
	 * The reference is nulled after dismissing, so init must run again before the next show.
	 */
	public void dismiss() {
		if (mPayTipsDialog != null)
			mPayTipsDialog.dismiss();
		mPayTipsDialog = null;
	}

	private int resFinishPayId, resOtherPayId, resdescPayId;

	public void init(Activity context, AkPayParam payParam, String payType, String payName) {
		mPayParam = payParam;
		mPayType = payType;
		mPayName = payName;
		View rootView = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_tips"), null);

		/**
		 * 其他支付
		 */
		resOtherPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_fail_otherpay");
		rootView.findViewById(resOtherPayId).setOnClickListener(this);

		/**
		 * 已完成支付
		 */
		resFinishPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_fail_finishpay");
		rootView.findViewById(resFinishPayId).setOnClickListener(this);

		resdescPayId = ResourcesUtil.getViewID(context, "tv_recharge_center_desc");
		tv_descPay = (TextView) rootView.findViewById(resdescPayId);
		tv_descPay.setOnClickListener(this);
		// The link text is the fixed prefix followed by the pay name, underlined so it reads as a
		// link.
		tv_descPay.setText("前往" + payName);
		tv_descPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_descPay.getPaint().setAntiAlias(true);

		mPayTipsDialog = new PayTipsDialog(context);
		mPayTipsDialog.setContentView(rootView);
	}

	private TextView tv_descPay;

	/**
	 * 点击
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both finish buttons dismiss the dialog, set their own flag on ImplPublicPayPlugin,
		// register the order id with its params and start a state check; only the flag differs.
		if (id == resOtherPayId) {
			dismiss();
			ImplPublicPayPlugin.sTipsNextPayNow = 1;// 选择其他支付
			checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
			checkOrderId.checkState();
		} else if (id == resFinishPayId) {
			dismiss();
			ImplPublicPayPlugin.sTipsPayNow = 1;
			checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
			checkOrderId.checkState();
		} else if (id == resdescPayId) {
			NativePayDialogController.sNowPayName = mPayName;
			/**
			 * 前往充值
			 */
			NativePayDialogController dialoger = NativePayDialogController.getInstance();
			// When the pay name contains this marker, payment restarts through the native
			// controller. If a stored order id exists, it becomes the order id on the controller's
			// params; otherwise payment starts fresh with the pay type alone.
			if (NativePayDialogController.sNowPayName.contains("微信")) {
				sCurrPayType = "";
				String weixinOrderId = dialoger.getCurrentWeiXinOrderId();
				if (TextUtils.isEmpty(weixinOrderId)) {
					dialoger.startPay(dialoger.getPayType());
				} else {
					dialoger.getPayParam().setOrderID(weixinOrderId);
					dialoger.startPay(dialoger.getPayType(), dialoger.getPayParam());
				}
			} else {
				// Any other pay name records the pay type and sends the original params through
				// AkSDK.pay.
				sCurrPayType = mPayType;
				AkSDK.getInstance().pay(mPayParam);
			}
		}
	}

	public String getPayName() {
		return mPayName;
	}

}
