/*
 * Shows a dialog that the back key cannot close, after a payment is left unfinished. Each of its
 * four buttons first dismisses it, then uploads a close event through PayEvent. Some buttons also
 * clear the shared NativePayDialogController.sNowPayName, and one reopens the native pay dialog
 * using the activity, payment parameters and channels captured at construction.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.view.View;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.ResourcesUtil;

import java.util.List;

import org.json.JSONArray;

public class PayBackDialog extends BaseDialog implements View.OnClickListener {

	private Activity mActivity;

	private AkPayParam mPayParam;

	private List<PayEntity> mPayEntities;

	private JSONArray mPayChannels;

	private View rootView;

	/**
	 * View ids resolved by name at construction; onClick compares the clicked view's id against
	 * these to pick a branch.
	 */
	private int resNoId, resGoId, resRepayId, resUnpayId;

	public PayBackDialog(Activity context, AkPayParam payParam, JSONArray payChannels, List<PayEntity> payEntities) {
		super(context);
		mActivity = context;
		mPayParam = payParam;
		mPayEntities = payEntities;
		mPayChannels = payChannels;
		rootView = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_unfinish"), null);
		
		resNoId = ResourcesUtil.getViewID(context, "tv_recharge_center_no");
		rootView.findViewById(resNoId).setOnClickListener(this);
		
		resGoId = ResourcesUtil.getViewID(context, "tv_recharge_center_go");
		rootView.findViewById(resGoId).setOnClickListener(this);
		
		resRepayId = ResourcesUtil.getViewID(context, "tv_recharge_center_repay");
		rootView.findViewById(resRepayId).setOnClickListener(this);
		
		resUnpayId = ResourcesUtil.getViewID(context, "tv_recharge_center_unpay");
		rootView.findViewById(resUnpayId).setOnClickListener(this);

		setContentView(rootView);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before branching means every button, including the one that reopens the pay
		// dialog, starts with this dialog already closed.
		dismiss();
		int id = v.getId();
		if (id == resNoId) {
			NativePayDialogController.sNowPayName = "";
			PayEvent.uploadForParam("pay_close_by_btn_1");
		} else if (id == resGoId) {
			PayEvent.uploadForParam("pay_close_by_btn_0");
			NativePayDialogController dialoger = NativePayDialogController.getInstance();
		    // Reinitialises the shared controller with this dialog's activity, params and channels
		    // before showing it, so the reopened dialog offers the same payment.
		    dialoger.initDialoger(mActivity, mPayParam, mPayChannels);
		    dialoger.show();
		} else if (id == resRepayId) {
			PayEvent.uploadForParam("pay_close_by_btn_2");
		} else if (id == resUnpayId) {
			PayEvent.uploadForParam("pay_close_by_btn_3");
			NativePayDialogController.sNowPayName = "";
		}
	}

	/**
	 * The empty override makes the back key do nothing, so the dialog closes only through a
	 * button.
	 */
	@Override
	public void onBackPressed() {
		//不能返回
	}
}
