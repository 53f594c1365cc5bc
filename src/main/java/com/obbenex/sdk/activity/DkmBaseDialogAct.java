/*
 * Gives login-style dialogs shared input handling: account, password and phone-number checks that
 * show a toast or return a flag, a single reusable progress dialog, stored credentials read from
 * AppUtil user data, and hiding the soft keyboard when a touch lands outside the focused EditText.
 * Subclasses pass their views to the setEditTextWithShadow and setEditTextWithDelete overloads.
 * Those attach click, text-watch, popup-dismiss and focus listeners that swap backgrounds, show or
 * hide clear buttons, resize a root view and send tracking events. A View holds only one
 * OnFocusChangeListener, so when two helpers are applied to the same field, the one called last
 * sets its focus behaviour. mContext, set in both constructors, is used for every resource lookup,
 * toast and dialog.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.view.ProgressDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both constructors store the passed Context in mContext before any helper can run, because every
 * resource name lookup below resolves through it.
 */
public class DkmBaseDialogAct  extends DkmBaseDialog {
	public static final String ACTION = "com.obbenex.activity.manager";
	/**
	 * 横屏时窗口的宽高比例
	 */
	public float widthScale = 0.55F;
	/**
	 * Paired with widthScale; the defaults 0.55 and 0.85 are only stored here and replaced
	 * together by setWindowSizeLandscape.
	 */
	public float heightScale = 0.85F;
	public Context mContext;
	/**
	 * Created lazily by showDialog on first use and reused by every later call, so showDialog and
	 * hiddenDialog always act on the same window.
	 */
	protected ProgressDialog dialog;
	private RelativeLayout mRelativeLayout = null;
	
	/**
	 * The style is looked up by its name "ActDialog" at runtime through ResourcesUtil rather than
	 * through a compiled R constant.
	 */
	public DkmBaseDialogAct(Context context) {
		super(context, ResourcesUtil.getStyleId(context, "ActDialog"));
		this.mContext = context;
	}
	public DkmBaseDialogAct(Context context,int styleId){
		 super(context, styleId);
		 this.mContext = context;
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Only stores the two fractions; it does not resize the window by itself.
	 */
	public void setWindowSizeLandscape(float widthScale, float heightScale) {
		this.widthScale = widthScale;
		this.heightScale = heightScale;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 验证用户名和密码
	 * @param accountString
	 * @param password
	 * @return
	 */
	public boolean verificationUserInfo(String accountString, String password){
		//账号或密码为空，或长度不在6到50之间，显示格式错误提示
		if(TextUtils.isEmpty(accountString) || accountString.length()<6|| accountString.length()>50){
			ToastUtil.showToast(mContext, ResourcesUtil.getStringFormResouse(mContext, "invaild_account_input"));
			return false;
		}
		// The password gets the same 6 to 50 length rule, but it is checked only after the account
		// passes, so at most one toast appears per call; for example account "abcdef" with
		// password "12345" fails here with the password message.
		if(TextUtils.isEmpty(password) || password.length()<6|| password.length()>50){
			ToastUtil.showToast(mContext, ResourcesUtil.getStringFormResouse(mContext, "invail_password"));
			return false;
		}
		// Reached only when both strings are 6 to 50 characters long; their characters are not
		// checked here, unlike in isUserNameCorrect.
		return true;
	}
	
	/**
	 * The first call creates the dialog with outside-touch cancel turned off. Every call sets the
	 * message, so calling again while the dialog is showing just replaces the text without a
	 * second show.
	 */
	protected void showDialog(String message) {
		if (dialog == null) {
			dialog = ProgressDialog.createDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		// A failing show() is printed and swallowed, so the caller continues without a visible
		// progress dialog instead of crashing.
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing if showDialog was never called or the dialog is already hidden.
	 */
	protected void hiddenDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Returns the stored user name, or "" when there is no user data or its name is null, so
	 * callers never receive null.
	 */
	protected String getPassport() {
		UserData userData = AppUtil.getUserData();
		return userData != null && userData.getUserName() != null ? userData
				.getUserName() : "";
	}

	/**
	 * Same fallback as getPassport: "" when there is no user data or no stored password.
	 */
	protected String getPassword() {
		UserData userData = AppUtil.getUserData();
		return userData != null && userData.getPassword() != null ? userData
				.getPassword() : "";
	}

	/**
	 * Uses the window token of whichever view has focus; if nothing is focused, the keyboard is
	 * left as it is. HIDE_NOT_ALWAYS leaves a keyboard open when the user opened it explicitly.
	 */
	protected void hideSoftInput(Context context) {
		InputMethodManager manager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
		View view = getCurrentFocus();
		if (view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object. Another
	 * thread can therefore send a message with what equal to HIDDENDIALOG to dismiss the progress
	 * dialog on that thread. Messages with any other what value are ignored.
	 */
	public Handler hiddenDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDDENDIALOG) {
				hiddenDialog();
			}
		}
	};
	/**
	 * The message code that hiddenDialogHandler matches before it calls hiddenDialog.
	 */
	public static final int HIDDENDIALOG = 800;
	
	
	
	/**
	 * 点击输入框以外区域时收起软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Only a finger-down decides whether to hide the keyboard; the event is still passed on to
		// the normal dispatch afterwards, so the touched view receives it as well.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText
			View v = getCurrentFocus();
			// getCurrentFocus may return null or a non-EditText; isShouldHideInput returns false
			// for both, so v.getWindowToken below is reached only for a focused EditText.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			handled = super.dispatchTouchEvent(ev);
		} else {
			// Moves, ups and cancels bypass super.dispatchTouchEvent: the window's view tree gets
			// the event first, and onTouchEvent runs only when no view consumed it.
			handled = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
		}
		return handled;
	}
	
	/**
	 * Compares the touch point with the focused EditText's rectangle taken from
	 * getLocationInWindow. The inequalities are strict, so a touch exactly on an edge counts as
	 * outside. Example: a field at (40,100) sized 200x48 spans 40<x<240 and 100<y<148, so a touch
	 * at (50,120) returns false and one at (50,160) returns true. A null or non-EditText view
	 * returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 用户名是否正确
	 */
	protected boolean isUserNameCorrect(String userName) {
		boolean isCorrect = false;
		// Needs both regex results: 6 to 20 ASCII letters or digits, and not digits only. So
		// "abc123" passes, "123456" fails as all digits, "ab12" is too short, and "abc_123" fails
		// on the underscore. Null or empty input returns false.
		if (!TextUtils.isEmpty(userName)// 非空
		) {
			// 判断是否有非法字符
			String regex = "^[0-9a-zA-Z]{6,20}$";
			Pattern charsPattern = Pattern.compile(regex);
			Matcher charsMatcher = charsPattern.matcher(userName);
			// 判断是否为全是数字
			regex = "^[0-9]*$";
			Pattern digitsPattern = Pattern.compile(regex);
			Matcher digitsMatcher = digitsPattern.matcher(userName);
			boolean validChars = charsMatcher.find();
			boolean allDigits = digitsMatcher.find();
			if (validChars && !allDigits) {
				isCorrect = true;
			}
		}
		return isCorrect;
	}
	protected boolean isMobileAccount(String userName){
		boolean isMobileAccount = false;
		// True for any non-empty string made only of ASCII digits, whatever its length; "12" gives
		// true and "12a" gives false. Null or empty gives false.
		if (!TextUtils.isEmpty(userName)){
			// 判断是否全是数字
			String regex = "^[0-9]*$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(userName);
			isMobileAccount = matcher.find();
		}
		return isMobileAccount;
	} 
	/**
	 * 手机号码是否正确
	 */
	protected boolean isMobileNumCorrect(String mobileNum) {
		// Accepts exactly eleven characters: a leading '1' followed by ten digits. Java's \d
		// without UNICODE_CHARACTER_CLASS means only 0 to 9. "13800000000" passes; a ten-character
		// "1380000000" fails.
		boolean isCorrect = false;
		if (!TextUtils.isEmpty(mobileNum) // 非空
		) {
			// 判断格式:1开头总共11位
			String regex = "^[1][\\d]{10}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(mobileNum);
			isCorrect = matcher.find();
		}
		return isCorrect;
	}
	/**
	 * 输入框 关闭按钮_登陆相关界面
	 * @param et 输入框
	 * @param iv 删除按钮ImageView
	 */
	protected void setEditTextWithDelete(final EditText et,final ImageView iv) {
		// The clear button starts GONE and is later switched between VISIBLE and INVISIBLE. After
		// the first change it keeps its layout space even while hidden.
		iv.setVisibility(View.GONE);//编辑框默认没有内容，初始化默认为gone
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText(null) empties the field and runs afterTextChanged below, which hides the
				// button and turns off bold.
				et.setText(null);//点击后编辑框内容添加null为空
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes whitespace-only input count as empty: "   " hides the button and
				// leaves the text unbolded.
				String et_text = et.getText().toString().trim();
				//判断输入框是否有内容，是否可编辑
				if (!et_text.equals("") && et.isEnabled() && et.hasFocus()==true) {
					iv.setVisibility(View.VISIBLE);//有内容和可编辑时显示关闭按钮
				}else {
					iv.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(et_text)) {
					// Bold is faked on the field's shared paint, so all of its text turns bold as
					// soon as one non-space character exists and reverts when the trimmed text is
					// empty.
					TextPaint tp = et.getPaint(); 
					tp.setFakeBoldText(true); 
				}else {
					TextPaint tp = et.getPaint();
					tp.setFakeBoldText(false);
				}
			}
		});
		// Replaces any focus listener already on et; a later setEditTextWithShadow call on the
		// same field would in turn replace this one.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = et.getText().toString().trim();
				if (hasFocus && !text.equals("") && et.isEnabled()) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	/**
	 * 输入框 更多及关闭按钮_登陆相关界面
	 * @param et 输入框 
	 * @param iv_more 更多按钮ImageView
	 * @param popView 弹窗
	 * @param m_ll_userName 编辑框背景LinearLayout
	 * @param mAllUsers 用户列表
	 * @param iv_account_delete 删除按钮ImageView
	 * @param dkm_login_ll_username_out
	 */
	protected void setEditTextWithShadow(final EditText et, ImageView iv_more, final PopupWindow popView, final LinearLayout m_ll_userName, ArrayList<UserData> mAllUsers, final ImageView iv_account_delete, final LinearLayout dkm_login_ll_username_out) {
		// Each iv_more click toggles popView. When it opens, the inner layout gets the
		// not-selected background and the outer shadow is cleared. The popup is anchored under
		// m_ll_userName and then resized to that width and twice that height; a 300x48 px field
		// gives a 300x96 popup.
		if (iv_more != null) {
			iv_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popView != null) {
						if (!popView.isShowing()) {
							//弹窗显示  背景设为未选中
							m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
							//清除阴影效果
							dkm_login_ll_username_out.setBackgroundResource(0);
							//重设宽高
							popView.showAsDropDown(m_ll_userName);
							// update runs after showAsDropDown because resizing takes effect on a
							// popup that is already showing.
							popView.update(m_ll_userName.getWidth(), m_ll_userName.getHeight()*2);
						} else {
							// dismiss() also fires the OnDismissListener set below, which repeats
							// these two background calls and requests focus for et.
							popView.dismiss();
							dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
							m_ll_userName.setBackgroundResource(0);
						}
					}
				}
			});
		}
		if (popView != null) {
			// Covers every dismissal, including ones not started from iv_more: it restores the
			// focused look and hands focus back to et.
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
					m_ll_userName.setBackgroundResource(0);
					// Giving focus back to et lets its focus listener reapply the selected
					// background and the delete-button state.
					et.requestFocus();
				}
			});
		}
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					String userName = et.getText().toString().trim();
					// When AppInfo.SupportAndroidVersion() is false, this listener never changes
					// the delete button. isCursorVisible is an API 16 call, hence the JELLY_BEAN
					// target annotation.
					if (AppInfo.SupportAndroidVersion()) {
						//有焦点、有内容且光标可见时显示删除按钮
						if (hasFocus && !userName.equals("")&& et.isCursorVisible()) {
							iv_account_delete.setVisibility(View.VISIBLE);//设为可见
						} else {
							iv_account_delete.setVisibility(View.INVISIBLE);//设为不可见
						}
					}
					//是否账号框有焦点
					if (hasFocus) {
						dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
						m_ll_userName.setBackgroundResource(0);
					} else {
						m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
						dkm_login_ll_username_out.setBackgroundResource(0);
					}
				}
			});
		}
	}
		
	/**
	 * 输入框 更多及关闭按钮_登陆相关界面
	 * @param et 输入框 
	 * @param iv_more 更多按钮ImageView
	 * @param popView 弹窗
	 * @param m_ll_userName 编辑框背景LinearLayout
	 * @param mAllUsers 用户列表
	 * @param iv_account_delete 删除按钮ImageView
	 * @param dkm_login_ll_username_out
	 */
	protected void setEditTextWithShadow(final EditText et, ImageView iv_more, final PopupWindow popView, final LinearLayout m_ll_userName, ArrayList<UserData> mAllUsers, final ImageView iv_account_delete, final LinearLayout dkm_login_ll_username_out,
			final View rootView,final View drwpdownView) {
		// Like the seven-argument overload, with two additions: rootView grows to 320x266 dp and
		// drwpdownView is shown before the popup toggles. If the click closes a popup that is
		// showing, the dismiss listener then shrinks rootView back to 320x215 dp, so an open-close
		// pair ends at the smaller size.
		if (iv_more != null) {
			iv_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (rootView != null) {
						ViewGroup.LayoutParams params = rootView
								.getLayoutParams();
						// 高度、宽度
						params.width = (int) Utils.dpToPx(mContext, 320);
						params.height = (int) Utils.dpToPx(mContext, 266);
						rootView.setLayoutParams(params);

					}
					if (drwpdownView != null) {
						drwpdownView.setVisibility(View.VISIBLE);
					}
					if (popView != null) {
						if (!popView.isShowing()) {
							//弹窗显示  背景设为未选中
							m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
							//清除阴影效果
							dkm_login_ll_username_out.setBackgroundResource(0);
							//重设宽高
							popView.showAsDropDown(m_ll_userName);
							popView.update(m_ll_userName.getWidth(), m_ll_userName.getHeight()*2);
						} else {
							popView.dismiss();
							dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
							m_ll_userName.setBackgroundResource(0);
						}
					}
				}
			});
		}
		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the click's layout change: height returns to 215 dp, 51 dp less than
					// the open state, and the dropdown view is collapsed with GONE.
					if (rootView != null) {
						ViewGroup.LayoutParams params = rootView
								.getLayoutParams();
						// 高度、宽度
						params.width = (int) Utils.dpToPx(mContext, 320);
						params.height = (int) Utils.dpToPx(mContext, 215);
						rootView.setLayoutParams(params);

					}
					if (drwpdownView != null) {
						drwpdownView.setVisibility(View.GONE);
					}
					dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
					m_ll_userName.setBackgroundResource(0);
					et.requestFocus();
				}
			});
		}
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String userName = et.getText().toString().trim();
					if (AppInfo.SupportAndroidVersion()) {
						//有焦点、有内容且光标可见时显示删除按钮
						if (hasFocus && !userName.equals("")&& et.isCursorVisible()) {
							iv_account_delete.setVisibility(View.VISIBLE);//设为可见
						} else {
							iv_account_delete.setVisibility(View.INVISIBLE);//设为不可见
						}
					}
					//是否账号框有焦点
					if (hasFocus) {
						dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
						m_ll_userName.setBackgroundResource(0);
					} else {
						m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
						dkm_login_ll_username_out.setBackgroundResource(0);
					}
				}
			});
		}
	}
	
	/**
	 * 输入框 更多及关闭按钮_登陆相关界面
	 * @param et 输入框 
	 * @param iv_more 更多按钮ImageView
	 * @param popView 弹窗
	 * @param m_ll_userName 编辑框背景LinearLayout
	 * @param mAllUsers 用户列表
	 * @param iv_account_delete 删除按钮ImageView
	 * @param dkm_login_ll_username_out
	 */
	protected void setEditTextWithShadow(final EditText et, ImageView iv_more, final PopupWindow popView, final LinearLayout m_ll_userName, ArrayList<UserData> mAllUsers, final ImageView iv_account_delete, final LinearLayout dkm_login_ll_username_out,
			final View rootView,final View drwpdownView,final String type) {
		// Matches the nine-argument overload but uses 286 dp open and 235 dp closed, the same 51
		// dp gap. It also sends a tracking event when type asks for it.
		if (iv_more != null) {
			iv_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The literal comes first, so a null type simply skips tracking instead of
					// throwing.
					if ("fast_login_more_click".equals(type)) {
						DkmUpdataEventCls.trackEvent("fast_login_more_click", null);
					}
					if (rootView != null) {
						ViewGroup.LayoutParams params = rootView
								.getLayoutParams();
						// 高度、宽度
						params.width = (int) Utils.dpToPx(mContext, 320);
						params.height = (int) Utils.dpToPx(mContext, 286);
						rootView.setLayoutParams(params);

					}
					if (drwpdownView != null) {
						drwpdownView.setVisibility(View.VISIBLE);
					}
					if (popView != null) {
						if (!popView.isShowing()) {
							//弹窗显示  背景设为未选中
							m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
							//清除阴影效果
							dkm_login_ll_username_out.setBackgroundResource(0);
							//重设宽高
							popView.showAsDropDown(m_ll_userName);
							popView.update(m_ll_userName.getWidth(), m_ll_userName.getHeight()*2);
						} else {
							popView.dismiss();
							dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
							m_ll_userName.setBackgroundResource(0);
						}
					}
				}
			});
		}
		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (rootView != null) {
						ViewGroup.LayoutParams params = rootView
								.getLayoutParams();
						// 高度、宽度
						params.width = (int) Utils.dpToPx(mContext, 320);
						params.height = (int) Utils.dpToPx(mContext, 235);
						rootView.setLayoutParams(params);

					}
					if (drwpdownView != null) {
						drwpdownView.setVisibility(View.GONE);
					}
					dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
					m_ll_userName.setBackgroundResource(0);
					et.requestFocus();
				}
			});
		}
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String userName = et.getText().toString().trim();
					if (AppInfo.SupportAndroidVersion()) {
						//有焦点、有内容且光标可见时显示删除按钮
						if (hasFocus && !userName.equals("")&& et.isCursorVisible()) {
							iv_account_delete.setVisibility(View.VISIBLE);//设为可见
						} else {
							iv_account_delete.setVisibility(View.INVISIBLE);//设为不可见
						}
					}
					//是否账号框有焦点
					if (hasFocus) {
						dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
						m_ll_userName.setBackgroundResource(0);
					} else {
						m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
						dkm_login_ll_username_out.setBackgroundResource(0);
					}
				}
			});
		}
	}
	
	/**
	 * 输入框 更多及关闭按钮_登陆相关界面
	 * @param et 输入框 
	 * @param iv_more 更多按钮ImageView
	 * @param popView 弹窗
	 * @param m_ll_userName 编辑框背景LinearLayout
	 * @param mAllUsers 用户列表
	 * @param iv_account_delete 删除按钮ImageView
	 * @param dkm_login_ll_username_out
	 */
	protected void setEditTextWithShadow(final TextView et, ImageView iv_more, final PopupWindow popView, final LinearLayout m_ll_userName, ArrayList<UserData> mAllUsers, final ImageView iv_account_delete, final LinearLayout dkm_login_ll_username_out,
			final View rootView,final View drwpdownView,final String type) {
		// The same behaviour as the overload above, for a TextView instead of an EditText. The
		// caret check uses the TextView's own isCursorVisible.
		if (iv_more != null) {
			iv_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ("fast_login_more_click".equals(type)) {
						DkmUpdataEventCls.trackEvent("fast_login_more_click", null);
					}
					if (rootView != null) {
						ViewGroup.LayoutParams params = rootView
								.getLayoutParams();
						// 高度、宽度
						params.width = (int) Utils.dpToPx(mContext, 320);
						params.height = (int) Utils.dpToPx(mContext, 286);
						rootView.setLayoutParams(params);

					}
					if (drwpdownView != null) {
						drwpdownView.setVisibility(View.VISIBLE);
					}
					if (popView != null) {
						if (!popView.isShowing()) {
							//弹窗显示  背景设为未选中
							m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
							//清除阴影效果
							dkm_login_ll_username_out.setBackgroundResource(0);
							//重设宽高
							popView.showAsDropDown(m_ll_userName);
							popView.update(m_ll_userName.getWidth(), m_ll_userName.getHeight()*2);
						} else {
							popView.dismiss();
							dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
							m_ll_userName.setBackgroundResource(0);
						}
					}
				}
			});
		}
		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (rootView != null) {
						ViewGroup.LayoutParams params = rootView
								.getLayoutParams();
						// 高度、宽度
						params.width = (int) Utils.dpToPx(mContext, 320);
						params.height = (int) Utils.dpToPx(mContext, 235);
						rootView.setLayoutParams(params);

					}
					if (drwpdownView != null) {
						drwpdownView.setVisibility(View.GONE);
					}
					dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
					m_ll_userName.setBackgroundResource(0);
					et.requestFocus();
				}
			});
		}
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String userName = et.getText().toString().trim();
					if (AppInfo.SupportAndroidVersion()) {
						//有焦点、有内容且光标可见时显示删除按钮
						if (hasFocus && !userName.equals("")&& et.isCursorVisible()) {
							iv_account_delete.setVisibility(View.VISIBLE);//设为可见
						} else {
							iv_account_delete.setVisibility(View.INVISIBLE);//设为不可见
						}
					}
					//是否账号框有焦点
					if (hasFocus) {
						dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
						m_ll_userName.setBackgroundResource(0);
					} else {
						m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
						dkm_login_ll_username_out.setBackgroundResource(0);
					}
				}
			});
		}
	}
	
	
	
	/**
	 * 输入框 焦点下划线及关闭按钮_登陆相关界面
	 * @param et 输入框 
	 * @param iv_more 更多按钮ImageView
	 * @param popView 弹窗
	 * @param m_ll_userName 编辑框背景LinearLayout
	 * @param mAllUsers 用户列表
	 * @param iv_account_delete 删除按钮ImageView
	 * @param iv_focus_line_username
	 */
	protected void setEditTextWithShadow(final EditText et, ImageView iv_more, final PopupWindow popView, final LinearLayout m_ll_userName, ArrayList<UserData> mAllUsers, final ImageView iv_account_delete, final ImageView iv_focus_line_username) {
		
		// Only a focus listener is installed here. Focus swaps the underline image between the
		// selected and not-selected line drawables, and the delete button follows the same rule as
		// in the other overloads.
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					String userName = et.getText().toString().trim();
					if (AppInfo.SupportAndroidVersion()) {
						//有焦点、有内容且光标可见时显示删除按钮
						if (hasFocus && !userName.equals("")&& et.isCursorVisible()) {
							iv_account_delete.setVisibility(View.VISIBLE);//设为可见
						} else {
							iv_account_delete.setVisibility(View.INVISIBLE);//设为不可见
						}
					}
					//是否有焦点
					if (hasFocus) {
						iv_focus_line_username.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_line_bg"));
					} else {
						iv_focus_line_username.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_line_bg"));
					}
				}
			});
		}
		
	}
	
	
	/**
	 * 输入框 更多及关闭按钮_登陆相关界面
	 * @param et 输入框 
	 * @param iv_more 更多按钮ImageView
	 * @param popView 弹窗
	 * @param m_ll_userName 编辑框背景LinearLayout
	 * @param mAllUsers 用户列表
	 * @param iv_account_delete 删除按钮ImageView
	 * @param dkm_login_ll_username_out
	 */
	protected void setEditTextWithShadow(final EditText et, ImageView iv_more, final PopupWindow popView, final LinearLayout m_ll_userName, ArrayList<UserData> mAllUsers, final ImageView iv_account_delete, final LinearLayout dkm_login_ll_username_out,final String type) {
		// The popup toggle and background swaps match the seven-argument overload, without any
		// root-view resizing. On focus gain, this overload also sends a tracking event chosen by
		// type.
		if (iv_more != null) {
			iv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popView != null) {
						if (!popView.isShowing()) {
							m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
							dkm_login_ll_username_out.setBackgroundResource(0);
							popView.showAsDropDown(m_ll_userName);
							popView.update(m_ll_userName.getWidth(), m_ll_userName.getHeight()*2);
						} else {
							popView.dismiss();
							dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
							m_ll_userName.setBackgroundResource(0);
						}
					}
				}
			});
		}
		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
					m_ll_userName.setBackgroundResource(0);
					et.requestFocus();
				}
			});
		}
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String userName = et.getText().toString().trim();
					if (AppInfo.SupportAndroidVersion()) {
						//有焦点、有内容且光标可见时显示删除按钮
						if (hasFocus && !userName.equals("")&& et.isCursorVisible()) {
							iv_account_delete.setVisibility(View.VISIBLE);//设为可见
						} else {
							iv_account_delete.setVisibility(View.INVISIBLE);//设为不可见
						}
					}
					//是否账号框有焦点
					if (hasFocus) {
						dkm_login_ll_username_out.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_select_bg"));
						m_ll_userName.setBackgroundResource(0);
						// Each of the twelve branches sends an event whose name equals type
						// itself. A type outside that list, or null, sends nothing. An event goes
						// out on every focus gain, not only the first one.
						if ("mobile_login_phonenum_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("mobile_login_phonenum_infocus", null);
						}else if ("mobile_login_smscode_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("mobile_login_smscode_infocus", null);
						}else if ("account_login_account_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("account_login_account_infocus", null);
						}else if ("account_login_password_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("account_login_password_infocus", null);
						}else if ("register_account_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("register_account_infocus", null);
						}else if ("register_password_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("register_password_infocus", null);
						}else if ("saft_bind_mobile_phonenum_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("saft_bind_mobile_phonenum_infocus", null);
						}else if ("saft_bind_mobile_smscode_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("saft_bind_mobile_smscode_infocus", null);
						}else if ("forgetpwd_phonenum_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("forgetpwd_phonenum_infocus", null);
						}else if ("forgetpwd_smscode_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("forgetpwd_smscode_infocus", null);
						}else if ("selfhelpconfirmpwd_pwd_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_pwd_infocus", null);
						}else if ("selfhelpconfirmpwd_confirm_pwd_infocus".equals(type)) {
							DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_confirm_pwd_infocus", null);
						}
					} else {
						m_ll_userName.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_edittext_not_select_bg"));
						dkm_login_ll_username_out.setBackgroundResource(0);
					}
				}
			});
		}
	}
	
	/**
	 * 输入框 关闭按钮_登陆相关界面
	 * @param et 输入框
	 * @param iv 关闭按钮ImageView
	 * @param callBack 结果回调接口
	 */
	protected void setEditTextWithDelete(final EditText et,final ImageView iv,final DkmCallBack<DkmBaseResult> callBack) {
		// Here the clear button is hidden with GONE, never INVISIBLE, so it gives up its space.
		// callBack is called without a null check and must be supplied.
		iv.setVisibility(View.GONE);//编辑框默认没有内容，初始化默认为gone
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText(null);//点击后编辑框内容添加null为空
				// setText(null) has already run the watcher with empty text, which makes no
				// callback, so this empty result is the only notice the caller gets of the clear.
				callBack.onCallback(new DkmBaseResult(1, ""));
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String et_text = et.getText().toString().trim();
				//判断输入框是否有内容，是否可编辑
				if (!et_text.equals("") && et.isEnabled() && et.hasFocus()==true) {
					// A callback fires for each qualifying edit; typing "ab" into a focused,
					// enabled field reports "a" and then "ab". Edits that leave the trimmed text
					// empty report nothing from here.
					callBack.onCallback(new DkmBaseResult(1, et_text));
					iv.setVisibility(View.VISIBLE);//有内容和可编辑时显示关闭按钮
				}else {
					iv.setVisibility(View.GONE);
				}
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = et.getText().toString().trim();
				if (hasFocus && !text.equals("") && et.isEnabled()) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 输入框 关闭按钮_登陆相关界面
	 * @param et 输入框
	 * @param iv 关闭按钮ImageView
	 * @param listener 清空后的回调接口
	 */
	protected void setEditTextWithDelete(final EditText et,final ImageView iv,final changeListener listener) {
		// Behaves like the two-argument overload without the bold toggle. listener is called
		// without a null check and must be supplied.
		iv.setVisibility(View.GONE);//编辑框默认没有内容，初始化默认为gone
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText(null);//点击后编辑框内容添加null为空
				// Runs after setText(null) returns, so the watcher has already hidden the button
				// by the time listener runs.
				listener.onComplete();
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String et_text = et.getText().toString().trim();
				//判断输入框是否有内容，是否可编辑
				if (!et_text.equals("") && et.isEnabled() && et.hasFocus()==true) {
					iv.setVisibility(View.VISIBLE);//有内容和可编辑时显示关闭按钮
				}else {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = et.getText().toString().trim();
				if (hasFocus && !text.equals("") && et.isEnabled()) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * 输入内容或焦点变化时隐藏并清空提示文本
	 * @param et
	 * @param iv
	 */
	protected void setEditTextWithDelete(final EditText et,final TextView iv) {
		// iv is treated as a message line: any edit to et, even one that changes only spaces,
		// hides it and empties its text.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String et_text = et.getText().toString().trim();
				iv.setVisibility(View.INVISIBLE);
				iv.setText("");
			}
		});
		// Focus moving in either direction, gained or lost, also clears the message.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				iv.setVisibility(View.INVISIBLE);
				iv.setText("");
			}
		});
	}
	
	/**
	 * 清空输入框后的回调
	 */
	public interface changeListener{
		void onComplete();
	}
	/**
	 * 密码是否可见 点击图片改变图片 EditText改变状态_登陆相关界面
	 * @param et
	 * @param iv 密码复选框ImageView
	 * @param seeImage 可见时的imageview图片
	 * @param noSeeImage 不可见时的imageview图片
	 */
	protected void setPasswordTransformat(final EditText et,final ImageView iv,String seeImage,String noSeeImage) {
		// The comparison is by identity with the shared PasswordTransformationMethod instance. A
		// field with any other transformation, including none, is treated as visible, so the first
		// call on such a field masks it.
		if (et.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			//可见
			et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// seeImage and noSeeImage are drawable names resolved at runtime; the icon always
			// shows the state that was just applied.
			iv.setImageResource(ResourcesUtil.getDrawableId(mContext, seeImage));
			//设置光标在最后
			String text = et.getText().toString();
			// Setting a transformation method can move the cursor, so it is put back after the
			// last character in both branches.
			et.setSelection(text.length());
		}else{
			//不可见
			et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			iv.setImageResource(ResourcesUtil.getDrawableId(mContext, noSeeImage));
			//设置光标在最后
			String text = et.getText().toString();
			et.setSelection(text.length());
		}
	}
}
