/*
 * Shows a prompt asking the signed-in user to bind their account, with one button to start binding
 * and one to go on into the game. onCreate picks a layout from the "AK_NOMARKED" config value,
 * then initView looks up the views and setListener wires them, in that order. A single instance is
 * shared through the static sDialog field. The caller must hand in a DkmUserInfo through
 * setUserInfo before the bind button can do anything. Every exit path (bind, enter game, back key)
 * calls DkmDialogManager.dismiss(18) and logs its own tracking event.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmCommonModel;

public class DkmSaftbindTips extends DkmBaseDialogAct {


	private ImageView                mCallbackAllow;
	private Button btn_bind;
	private static DkmSaftbindTips     sDialog          = null;

	private TextView btn_savebird_tips_entergame;

	private DkmUserInfo userInfo;

	private TextView mLoginTitle;
	private ImageView iv_logo;
	
	
	public DkmUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(DkmUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public DkmSaftbindTips(Context context) {
		super(context);
	}

	public DkmSaftbindTips(Context context, int theme) {

		super(context, theme);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Empty, "0" and any unknown value fall to the default layout; only "jimi" uses the "_2"
		// layout and sets the small logo image.
		String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (type) {
		case "":
		case "0":
		default:
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbird_tips"));
			break;
		case "jimi":
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbird_tips_2"));
			iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
			String orientation = PlatformConfig.getInstance().getData("orientation", "0");
			if(orientation.equals("0")) {
				int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");				
				iv_logo.setImageResource(drawId);		
			}else {
				int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");				
				iv_logo.setImageResource(drawId);		
			}
			break;
		}
		// setListener depends on the fields initView fills, so swapping these two calls would hit
		// null views.
		initView();

		setListener();
	}

	/**
	 * Lazily builds one shared dialog with double-checked locking. A null context returns the
	 * current instance, which may be null.
	 */
	public static DkmSaftbindTips getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmSaftbindTips(context);
				}
			}
		}

		return sDialog;
	}


	/**
	 * Only hides the dialog and keeps sDialog, so the next getInstance returns the same object
	 * with its userInfo still set.
	 */
	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}


	/**
	 * Drops the reference without dismissing, so a dialog that is still showing stays on screen.
	 */
	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog = null;
		}
	}

	protected void initView() {

		btn_bind = (Button) findViewById(ResourcesUtil.getViewID(mContext,"btn_savebird_tips_bird"));
		btn_bind.getPaint().setFakeBoldText(true);
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		
		btn_savebird_tips_entergame = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"btn_savebird_tips_entergame"));
		//顶部
		mLoginTitle =(TextView) findViewById(ResourcesUtil.getViewID(mContext,"login_title_tv"));
		mLoginTitle.getPaint().setFakeBoldText(true);
		mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_fast_bind_tips"));
	}

	public void  setListener(){
		btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If setUserInfo was never called, the tap is ignored and the dialog stays open.
				if (!CheckDoubleClick.isFastDoubleClick()) {
					if(userInfo == null){

						return;
					}
					// The dialog closes first, then the bind request is started with the user's
					// name, id and type.
					DkmDialogManager.dismiss(18);
					DkmCommonModel.getBindtip(mContext,userInfo.getUserName(),userInfo.getUserId(),userInfo.getUserType());
					
					DkmUpdataEventCls.trackEvent("saft_bind_tips_bind_click",null);

				}
			}
		});
		btn_savebird_tips_entergame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//放弃绑定
				if (!CheckDoubleClick.isFastDoubleClick()) {
					DkmDialogManager.dismiss(18);
					DkmUpdataEventCls.trackEvent("saft_bind_tips_bind_cancel",null);

				}
			}
		});
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the dialog like the enter-game button but logs a distinct event; returning
		// true consumes the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {


			DkmDialogManager.dismiss(18);
			DkmUpdataEventCls.trackEvent("saft_bind_tips_keycode_back",null);

		} else {
			return super.onKeyDown(keyCode, event);
		}


		return true;
	}


}
