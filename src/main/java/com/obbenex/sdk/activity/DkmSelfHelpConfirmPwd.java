/*
 * Handles the last step of a self-service password reset: the user types a new password twice, and
 * the dialog sends it with a stored uid and auth code, then logs in with it. The caller must set
 * uid and authCode before submitting, because selfhelpEditPwd sends them as they are. Both the
 * sure button and the keyboard's Done action go through selfhelpEditPwd, which checks the input
 * locally before calling dkmHttp.SdkUserEditPwdSmsCode. On success the server's username and the
 * typed password go to DkmUserModel.login. The back key and the back arrow both call
 * DkmDialogManager.show(mContext, 5) and then dismiss(19).
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmSelfHelpConfirmPwd extends DkmBaseDialogAct {

	private ImageView                mCallbackAllow;

	private EditText                 mPwdEdit;
	private EditText                 mPwdRepeatEdit;

	private Button                   mSureBtn;

	private LinearLayout             dkm_selfhelp_ll_password_out;
	private LinearLayout             dkm_selfhelp_ll_password;
	private LinearLayout             dkm_selfhelp_ll_password_repeat_out;
	private LinearLayout             dkm_selfhelp_ll_password_repeat;

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Neither field is checked for null before sending; both come only from the setters above.
	 */
	private String authCode;
	private String uid;

	private static DkmSelfHelpConfirmPwd sDialog          = null;

	private TextView                 mTitleTv;
	private TextView mLoginTitle;
	private ImageView iv_logo;
	private ImageView iv_password_delete;
	private ImageView iv_password_repeat_delete;
	private ImageView dkm_iv_pwd_see;
	private ImageView dkm_iv_pwd_see_repeat;
	
	
	public DkmSelfHelpConfirmPwd(Context context) {

		super(context);
	}

	public DkmSelfHelpConfirmPwd(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches load the same layout; "jimi" differs only in hiding the logo.
		String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (type) {
		case "":
		case "0":
		default:
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_selfhelp_confirm_pwd"));
			break;
			case "jimi":
				setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_selfhelp_confirm_pwd"));
				iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
				iv_logo.setVisibility(View.GONE);
				
				
				break;
		}
		initView();
	}

	public static DkmSelfHelpConfirmPwd getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmSelfHelpConfirmPwd(context);
				}
			}
		}

		return sDialog;
	}

	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}

	/**
	 * Unlike DismissInstance, this also clears sDialog, so the next getInstance builds a fresh
	 * dialog with empty fields and no uid or authCode.
	 */
	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	protected void initView() {
		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		mPwdEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
		// The cursor stays hidden until the field is tapped (see the click listener in
		// setListener).
		mPwdEdit.setCursorVisible(false);
		mPwdRepeatEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd_repeat"));
		mSureBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));
		mSureBtn.getPaint().setFakeBoldText(true);
		mTitleTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
		dkm_selfhelp_ll_password_out =(LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_selfhelp_ll_password_out"));
		dkm_selfhelp_ll_password =(LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_selfhelp_ll_password"));
		dkm_selfhelp_ll_password_repeat_out =(LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_selfhelp_ll_password_repeat_out"));
		dkm_selfhelp_ll_password_repeat =(LinearLayout)findViewById(ResourcesUtil.getViewID(mContext, "dkm_selfhelp_ll_password_repeat"));

		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		mCallbackAllow.setVisibility(View.VISIBLE);
		iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete"));
		iv_password_repeat_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete_repeat"));

		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		dkm_iv_pwd_see =(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
		dkm_iv_pwd_see_repeat=(ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see_repeat"));
		
		iv_password_delete.setVisibility(View.GONE);
		iv_password_repeat_delete.setVisibility(View.GONE);
		//顶部
		mLoginTitle =(TextView) findViewById(ResourcesUtil.getViewID(mContext,"login_title_tv"));
		mLoginTitle.getPaint().setFakeBoldText(true);
		mLoginTitle.setText(ResourcesUtil.getStringId(mContext,"dkm_account_changepw"));
		
		setEditTextWithDelete(mPwdRepeatEdit,iv_password_repeat_delete);		
		AKStatistics.getInstance().onRegisterInter("");
		setListener();
		
		// HideReturnsTransformationMethod shows the typed characters, so both fields start
		// unmasked; the eye icons switch them through setPasswordTransformat.
		mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		mPwdRepeatEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		setEditTextWithShadow(mPwdEdit,null,null,dkm_selfhelp_ll_password,null,iv_password_delete,dkm_selfhelp_ll_password_out,"selfhelpconfirmpwd_pwd_infocus");
		setEditTextWithShadow(mPwdRepeatEdit,null,null,dkm_selfhelp_ll_password_repeat,null,iv_password_delete,dkm_selfhelp_ll_password_repeat_out,"selfhelpconfirmpwd_confirm_pwd_infocus");
	}


	public void setListener() {

		// The next dialog is shown before this one is dismissed, the same order the back key uses.
		mCallbackAllow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CheckDoubleClick.isFastDoubleClick()) {
					DkmDialogManager.show(mContext,5);
					DkmDialogManager.dismiss(19);
					DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_callbackallow_click",null);

				}
			}
		});

		iv_password_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the text and re-enables the field in case it was disabled elsewhere.
				mPwdEdit.setText(null);
				mPwdEdit.setEnabled(true);
			}
		});
		iv_password_repeat_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdRepeatEdit.setText(null);
				mPwdRepeatEdit.setEnabled(true);
			}
		});

		mPwdRepeatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {
				boolean isSucess = false;
				// Only IME_ACTION_DONE submits and returns true to consume the action; any other
				// action returns false so the editor handles it normally.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) mPwdRepeatEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before validation so any toast is not covered.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					String pwd = mPwdEdit.getText().toString().trim();
					String nomalPwd = mPwdRepeatEdit.getText().toString().trim();
					selfhelpEditPwd(pwd, nomalPwd);
					isSucess = true;

				}
				return isSucess;
			}
		});
		
		mPwdEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPwdEdit.setCursorVisible(true);
				
			}
		});

		dkm_iv_pwd_see .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				setPasswordTransformat(mPwdEdit,dkm_iv_pwd_see, "raltato_see", "raltato_nosee");
			}
		});

		dkm_iv_pwd_see_repeat .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPasswordTransformat(mPwdRepeatEdit,dkm_iv_pwd_see_repeat, "raltato_see", "raltato_nosee");
				
			}
		});
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap logs this event plus the one at the top of selfhelpEditPwd, and there
				// is no double-click guard here, so fast taps can send more than one request.
				DkmUpdataEventCls.trackEvent("self_help_confirm_pwd_sure_btn_click", null);
				String pwd = mPwdEdit.getText().toString().trim();
				String repeatPwd = mPwdRepeatEdit.getText().toString().trim();

				selfhelpEditPwd(pwd, repeatPwd);

			}
		});

	}
	
	/**
	 * Runs the checks in a fixed order and stops at the first failure with a toast: new password
	 * empty, confirmation empty, new length, confirmation length, mismatch. Both values arrive
	 * already trimmed.
	 */
	private void selfhelpEditPwd(final String pwd, final String repeatPwd){
		DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_sure_btn_click",null);

		if (TextUtils.isEmpty(pwd)) {

			ToastUtil.showToast(mContext, "请输入新密码");
				return;
		}
		if (TextUtils.isEmpty(repeatPwd)) {
			ToastUtil.showToast(mContext, "请输入确认密码");
			return;

		}
		// The range is 6 to 12 inclusive on the trimmed text. "abc12" (5) fails here, and so does
		// a 13-character entry, which still gets the "too short" message.
		if (!(pwd.length() >= 6 && pwd.length() <= 12)) {
			ToastUtil.showToast(mContext, "新密码过短,密码为6-12个字母或数字");
			return;

		}

		if (!(repeatPwd.length() >= 6 && repeatPwd.length() <= 12)) {
			ToastUtil.showToast(mContext, "确认密码过短,密码为6-12个字母或数字");
			return;

		}
		// This check is reached only when both lengths pass. For example, "abc123" and "abc124"
		// fail here with the mismatch toast.
		if (!pwd.equals(repeatPwd)) {
			ToastUtil.showToast(mContext, "新密码和确认密码不一致");
			return;

		}

		// Both passwords are sent even though they are equal by now, along with the uid and
		// authCode set earlier.
		dkmHttp.SdkUserEditPwdSmsCode(uid, pwd, repeatPwd, authCode,new dkmHttp.HttpCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// The login uses the username from the response and the locally typed password.
				// The cast means mContext must be an Activity, or this throws ClassCastException.
				String username = json.optString("username");
				//直接登录修改的密码
				DkmUserModel.login((Activity)mContext,username,pwd );
			}
			
			@Override
			public void onFail(JSONObject json) {
				
			}
			
			@Override
			public void onMessage(String message) {
				// onFail does nothing, so any server error the user sees comes through this toast;
				// null or empty messages are skipped.
				if (StringUtil.isEmpty(message)) {
					return;
				}
				ToastUtil.showToast(mContext, message);
			}
			
			@Override
			public void onComplete() {
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same navigation as the back arrow, but it logs its own event; returning true stops the
		// default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext,5);
			DkmDialogManager.dismiss(19);
			DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_keycode_back", null);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void registerCommon() {
		DkmRegisterModel.getRegisterName(mPwdEdit,mPwdRepeatEdit);
	}

	@Override
	public void show() {
		super.show();
	}

}
