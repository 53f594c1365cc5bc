/*
 * Times how long user-center views, red-point markers, push messages and login pages stay open,
 * and reports each duration as an analytics event. Fixed page constants key CalcTimeCls
 * stopwatches in three static maps, and a fourth map holds one stopwatch per push message id.
 * Callers reach them through setViewVis, calcRedPointTime, calcLoginModuleTime or
 * calcPushMsgNotifyTime. A stopwatch keeps its first start time, and on stop sends the gap in
 * seconds through upTimeToServer as parameter ext1, then resets. sViewsMap links views to the
 * user-center timers so that onPrepare and checkViewsInVis can pause, resume or close every
 * visible view; all maps are plain HashMaps with no locking.
 */
package cc.sylerel.publicclass.calctime;

import android.text.TextUtils;
import android.view.View;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimeDifferenceCls {

	private static final String TAG = TimeDifferenceCls.class.getSimpleName();
	/**
	 * Red-point timers, filled once in the static block; each is looked up by calcRedPointTime
	 * using the page constant as key.
	 */
	private static final Map<String, CalcTimeCls> sRedPointMap = new HashMap<String, CalcTimeCls>();
	/**
	 * Private, so entries are only added by calcPushMsgNotifyTime, and a start for an id already
	 * present replaces its timer.
	 */
	private static final Map<String, CalcTimeCls> sPushMsgRedPointMap = new HashMap<String, CalcTimeCls>();
	private static final Map<String, CalcTimeCls> sLoginModuleMap = new HashMap<String, CalcTimeCls>();
	
	public static final String USER_CENTER = "userCenter";
	
	public static final String FLOAT_BALL = "floatBall";
	public static final String USER_CENTER_GIFT = "userCenterGift";
	public static final String USER_CENTER_ROOTWEB = "userCenterRootWeb";
	public static final String USER_CENTER_SERVER = "userCenterServer";
	public static final String USER_CENTER_EMAIL = "userCenterEmail";
	public static final String USER_CENTER_BIND = "userCenterBind";
	public static final String USER_CENTER_PSW_MODIFY_PSW = "userCenterModifyByPsw";
	public static final String USER_CENTER_PSW_MODIFY_PHONE = "userCenterModifyByPhone";
	public static final String USER_CENTER_REAL = "userCenterReal";
	public static final String USER_CENTER_PSWMODIFY_TIPS = "userCenterPswmodifyTips";
	public static final String USER_CENTER_ACTIVITY = "userCenterActivity";
	public static final String USER_CENTER_ATTENTION = "userCenterAttention";
	public static final String USER_CENTER_FORUM = "userCenterForum";
	
	/**
	 * User-center timers, looked up by setViewVis, onPrepare and checkViewsInVis with the same key
	 * that sViewsMap uses for the view.
	 */
	public static Map<String, CalcTimeCls> sTimesControlMap = new HashMap<String, CalcTimeCls>();

	/**
	 * Codes for calcLoginModuleTime; any other value makes that call do nothing.
	 */
	public static final int LOGIN_MODULE_START = 10000;
	public static final int LOGIN_MODULE_END = 10001;

	/**
	 * Codes for calcRedPointTime and calcPushMsgNotifyTime; any other value is ignored.
	 */
	public static final int RED_START = 1;
	public static final int RED_END = 0;

	/**
	 * onPrepare resumes timers only for this exact string; any other value, ONDISMISS included,
	 * stops them.
	 */
	public static final String ONSTART = "start";
	public static final String ONDISMISS = "dismiss";

	public static final String LOGIN_TYPE_SELECT = "loginTypeSelect";
    public static final String SAFT_BIND_TIPS = "saftBindTips";
    public static final String SAFT_BIND_MOBILE = "saftBindMobile";
    public static final String MOBILE_LOGIN = "mobileLogin";
    public static final String ACCOUNT_LOGIN = "accountLogin";
    public static final String FAST_LOGIN = "fastLogin";
    public static final String PUSH_MESSAGE_DIALOG= "pushMsgDialog";

    public static final String FORGETPWD_CUSTOM = "forgetPwdCustom";
    public static final String REGISTER = "register";
    public static final String FORGET_PWD = "forgetPwd";
    public static final String SELPHELP_CONFIRM_PWD = "selfhelpconfirmpwd";

    public static final String NEW_LOGIN = "newLogin";
    public static final String NEW_REGISTER = "newRegister";

	static {
		// The first argument is only a label for the log and the second is the event name
		// reported; callers select a timer by the map key.
		sTimesControlMap.put(USER_CENTER, new CalcTimeCls(USER_CENTER, "time_user_center"));
		sTimesControlMap.put(USER_CENTER_GIFT, new CalcTimeCls(USER_CENTER_GIFT, "time_center_gift"));
		sTimesControlMap.put(USER_CENTER_ROOTWEB, new CalcTimeCls(USER_CENTER_ROOTWEB, "time_center_website"));
		sTimesControlMap.put(USER_CENTER_SERVER, new CalcTimeCls(USER_CENTER_SERVER, "time_server"));
		sTimesControlMap.put(USER_CENTER_EMAIL, new CalcTimeCls(USER_CENTER_EMAIL, "time_center_myEmail"));
		sTimesControlMap.put(USER_CENTER_BIND, new CalcTimeCls(USER_CENTER_BIND, "time_center_bind"));
		sTimesControlMap.put(USER_CENTER_PSW_MODIFY_PSW, new CalcTimeCls(USER_CENTER_PSW_MODIFY_PSW, "time_center_pswModify_old"));
		sTimesControlMap.put(USER_CENTER_PSW_MODIFY_PHONE, new CalcTimeCls(USER_CENTER_PSW_MODIFY_PHONE, "time_center_pswModify_phone"));
		sTimesControlMap.put(USER_CENTER_REAL, new CalcTimeCls(USER_CENTER_REAL, "time_center_realname"));
		sTimesControlMap.put(USER_CENTER_PSWMODIFY_TIPS, new CalcTimeCls(USER_CENTER_PSWMODIFY_TIPS, "time_center_pswmodify_tips"));
		sTimesControlMap.put(USER_CENTER_ACTIVITY, new CalcTimeCls(USER_CENTER_ACTIVITY, "time_center_activity"));
		sTimesControlMap.put(USER_CENTER_ATTENTION, new CalcTimeCls(USER_CENTER_ATTENTION, "time_center_attention"));
		sTimesControlMap.put(USER_CENTER_FORUM, new CalcTimeCls(USER_CENTER_FORUM, "time_center_forum"));
		// Red-point timers get a descriptive log label instead of the key, and a different event
		// name from the user-center timer with the same key.
		sRedPointMap.put(FLOAT_BALL, new CalcTimeCls("floatBall Red Point", "time_float_ball_red_click"));
		sRedPointMap.put(USER_CENTER_EMAIL, new CalcTimeCls("myEmail Red Point", "time_myEmail_red_click"));
		sRedPointMap.put(USER_CENTER_BIND, new CalcTimeCls("bind Red Point", "time_bind_red_click"));
		sRedPointMap.put(USER_CENTER_GIFT, new CalcTimeCls("gift Red Point", "time_gift_red_click"));
        sRedPointMap.put(PUSH_MESSAGE_DIALOG, new CalcTimeCls("pushMsg Dialog", "time_push_msg_permission_dialog_click"));
		sLoginModuleMap.put(LOGIN_TYPE_SELECT, new CalcTimeCls(LOGIN_TYPE_SELECT, "time_login_type_select"));
		sLoginModuleMap.put(SAFT_BIND_TIPS, new CalcTimeCls(SAFT_BIND_TIPS, "time_saft_bind_tips"));
		sLoginModuleMap.put(SAFT_BIND_MOBILE, new CalcTimeCls(SAFT_BIND_MOBILE, "time_saft_bind_mobile"));
		sLoginModuleMap.put(MOBILE_LOGIN, new CalcTimeCls(MOBILE_LOGIN, "time_mobile_login"));
		sLoginModuleMap.put(ACCOUNT_LOGIN, new CalcTimeCls(ACCOUNT_LOGIN, "time_account_login"));
		sLoginModuleMap.put(FAST_LOGIN, new CalcTimeCls(FAST_LOGIN, "time_fast_login"));

		sLoginModuleMap.put(FORGETPWD_CUSTOM, new CalcTimeCls(FORGETPWD_CUSTOM, "time_forgetpwd_custom"));
		sLoginModuleMap.put(REGISTER, new CalcTimeCls(REGISTER, "time_register"));
		sLoginModuleMap.put(FORGET_PWD, new CalcTimeCls(FORGET_PWD, "time_forgetpwd"));
		sLoginModuleMap.put(SELPHELP_CONFIRM_PWD, new CalcTimeCls(SELPHELP_CONFIRM_PWD, "time_selfhelpconfirmpwd"));

		sLoginModuleMap.put(NEW_LOGIN,new CalcTimeCls(NEW_LOGIN,"time_new_login"));
		sLoginModuleMap.put(NEW_REGISTER,new CalcTimeCls(NEW_REGISTER,"time_new_register"));
	}

	/**
	 * Each key must also exist in sTimesControlMap, or the timer lookup returns null and the call
	 * throws inside its catch-all try.
	 */
	public static final Map<String, View> sViewsMap = new HashMap<String, View>();

	/**
	 * Shows or hides one view and starts or stops its timer; the constant picks the timer, not the
	 * view, so the two must match.
	 */
	public static void setViewVis(View view, int visibility,String constant) {
		CalcTimeCls  timesControlCls = sTimesControlMap.get(constant);
		try {
			// Stops the timer of every visible registered view first, so the gap of whatever was
			// showing is reported before the new view starts timing.
			onPrepare(ONDISMISS);
			if (visibility == View.VISIBLE) {// 设为可见
				// Only an INVISIBLE view has its timer cleared; a GONE or already visible view
				// keeps any nonzero start time, and then start() leaves it unchanged. If the
				// constant has no timer, the exception skips setVisibility, so the view's
				// visibility stays as it was.
				if (view.getVisibility() == View.INVISIBLE) {// 隐藏可见。才清理数据
					timesControlCls.clear();
				}
				timesControlCls.start();
				view.setVisibility(View.VISIBLE);
			} else {// 设为不可见
				timesControlCls.stop();
				view.setVisibility(View.INVISIBLE);
			}

		} catch (Exception ex) {
		}
	}
	
	/**
	 * Closes every registered view: timers are stopped only for views that were visible, then
	 * every view is set INVISIBLE.
	 */
	public static void checkViewsInVis() {
		Set<Map.Entry<String, View>> entries = sViewsMap.entrySet();
		for (Map.Entry<String, View> entry : entries) {
			// The try sits inside the loop, so a failing entry does not keep the remaining views
			// from being hidden.
			try {
				String key = entry.getKey();
				View value = entry.getValue();
				if (value.getVisibility() == View.VISIBLE) {
					CalcTimeCls timesControlCls = sTimesControlMap.get(key);
					timesControlCls.stop();
				}
				value.setVisibility(View.INVISIBLE);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Pauses or resumes the timers of the registered views that are currently visible; hidden
	 * views are left alone.
	 */
	public static void onPrepare(String on) {
		Set<Map.Entry<String, View>> entries = sViewsMap.entrySet();
		for (Map.Entry<String, View> entry : entries) {
			View value = entry.getValue();
			try {
				if (value.getVisibility() == View.VISIBLE) {
					String key = entry.getKey();
					CalcTimeCls timesControlCls = sTimesControlMap.get(key);
					if(ONSTART.equals(on)){
						timesControlCls.start();
					}else{
						timesControlCls.stop();
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Unknown targets are ignored; a start while already running keeps the first start time.
	 */
	public static void calcRedPointTime(String target, int what) {
		CalcTimeCls ctc = sRedPointMap.get(target);
		if (ctc != null) {
			if (what == RED_START) {
				ctc.start();
			} else if (what == RED_END) {
				ctc.stop();
			}
		}

	}

	/**
	 * Each RED_START builds a new timer under msgId, for example id "42"; a later RED_END with
	 * "42" reports from that start, and an unknown id is ignored.
	 */
	public static void calcPushMsgNotifyTime(int what, String msgId) {
		if (what == RED_START) {
			CalcTimeCls ctc = new CalcTimeCls("pushMessageNotify", "time_push_msg_red_click");
			sPushMsgRedPointMap.put(msgId, ctc);
			ctc.start();
		} else if (what == RED_END) {
			CalcTimeCls ctc = sPushMsgRedPointMap.get(msgId);
			if (ctc != null) {
				ctc.stop();
			}
		}
	}

	/**
	 * 统计登陆模块页面 时间控制和数据上报，开始，结束
	 *
	 * @param target
	 * @param what
     */
	public static void calcLoginModuleTime(String target, int what) {
		// Targets with no entry in sLoginModuleMap are silently ignored.
		CalcTimeCls ctc = sLoginModuleMap.get(target);
		if (ctc != null) {
			if (what == LOGIN_MODULE_START) {
				ctc.start();
			} else if (what == LOGIN_MODULE_END) {
				ctc.stop();
			}
		}
	}

	private static void upTimeToServer(String event, String time) {
		DkmUpdataEventCls.trackEventForParam(event, "ext1", time);
	}

	/**
	 * Stopwatch in which a startTime of 0 means "not running"; the owning map keeps it for reuse
	 * across sessions.
	 */
	public static class CalcTimeCls {
		private long startTime = 0;
		private long endTime = 0;
		private String outputName;
		private String eventName;
		public CalcTimeCls(String outputName, String eventName) {
			this.outputName = outputName;
			this.eventName = eventName;
		}

		/**
		 * Drops any running measurement without reporting it.
		 */
		public void clear() {
			startTime = 0;
			endTime = 0;
		}

		/**
		 * Only the first start counts: while startTime is nonzero, repeated starts leave it
		 * unchanged.
		 */
		public void start() {
			// 首次控制
			if (startTime == 0) {
				AKLogUtil.i(TAG, outputName + "--- start");
				startTime = System.currentTimeMillis();
			}
		}

		/**
		 * A stop with no prior start does nothing, so hiding a view that was never timed reports
		 * nothing.
		 */
		public void stop() {
			//首次进入无此条件
			if (startTime != 0) {
				endTime = System.currentTimeMillis();
				updataTime();
			}
		}

		private void updataTime() {
			// Example: start at 1000 ms, stop at 3456 ms gives 2456 ms, 2.456 f and the string
			// "2.456".
			long resTime = endTime - startTime;
			// When the gap is 0 or less, nothing is reported and startTime is kept, so a later
			// stop measures from the same start.
			if (resTime > 0) {
				float fResTime = (float) resTime / 1000;
				String strTime = String.format("%.3f", fResTime);
				// An empty event name skips the upload, but the timer is still logged and reset.
				if(!TextUtils.isEmpty(eventName)){
					upTimeToServer(eventName, strTime);
				}
                AKLogUtil.i(TAG, outputName + " --- end: -> " + strTime + "秒");
				// 上报重置
				endTime = startTime = 0;
			}
		}
	}

}
