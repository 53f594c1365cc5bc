/*
 * Gives every callback of the IPublic.Stub interface a do-nothing body, so a subclass can override
 * only the callbacks it needs and inherit the rest. The callbacks cover start-up, login and
 * registration, role events, activity lifecycle, payment results, the floating ball, password and
 * phone binding, downloads, tracking events and push data. Most parameters carry JSON or other
 * data as plain String values, and every method declares RemoteException. None of the defaults
 * keeps state or calls another method.
 */
package cc.sylerel;

import android.os.RemoteException;

/**
 * Declared abstract, so an instance exists only as a subclass that overrides some of the empty
 * callbacks below.
 */
public abstract class AbstractIPublicImpl extends IPublic.Stub{
	@Override
	public void initstart() throws RemoteException {
		
	}
	@Override
	public void initSuccessData(String jsObj) throws RemoteException {
		
	}
	@Override
	public int getUserCenterAnimationId() throws RemoteException {
		// Returns 0 when no subclass supplies an animation id, so a caller gets 0 rather than an
		// error by default.
		return 0;
	}
	@Override
	public void initChannel() throws RemoteException{
		
	}
	@Override
	public void registerSuccess(String jsonObject) throws RemoteException {
		
	}
	@Override
	public void login() throws RemoteException {
		
	}
	@Override
	public void loginstart() throws RemoteException {
		
	}
	@Override
	public void loginSuccess(String jsonObject) throws RemoteException {
		
	}
	@Override
	public void logout() throws RemoteException {
		
	}
	@Override
	public void OnlineMessage(String message) throws RemoteException {
		
	}
	@Override
	public void createRole(String jsObj) throws RemoteException {
		
	}
	@Override
	public void enterGame(String jsObj) throws RemoteException {
		
	}
	@Override
	public void roleUpLevel(String jsObj) throws RemoteException {
		
	}
	@Override
	public void onCreate() throws RemoteException {
		
	}
	@Override
	public void onStart() throws RemoteException {
		
	}
	@Override
	public void onPause() throws RemoteException {
		
	}
	@Override
	public void onResume() throws RemoteException {
		
	}
	@Override
	public void onStop() throws RemoteException {
		
	}
	@Override
	public void onDestroy() throws RemoteException {
		
	}
	@Override
	public void onRestart() throws RemoteException {
		
	}
	/**
	 * Generic hook that receives a function name and its arguments as two strings; the default
	 * ignores both, so any call a subclass does not handle is silently dropped.
	 */
	@Override
	public void ExtendedFunctions(String func, String args)
			throws RemoteException {
		
	}
	@Override
	public void PaySuccess(String jsObj) throws RemoteException {
		
	}
	@Override
	public void PayFail(String jsObj) throws RemoteException {
		
	}
	/**
	 * The intent data arrives as a String rather than an Intent; the default ignores it along with
	 * both codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			String intentData) throws RemoteException {
		
	}
	@Override
	public void initStyle(String style) throws RemoteException {
		
	}
	@Override
	public DkmUserInfo getUserInfo() throws RemoteException {
		// Returns null by default, so a caller must cope with a missing user when no subclass
		// overrides this.
		return null;
	}
	@Override
	public void setUserInfo(DkmUserInfo userInfo) throws RemoteException {
		
	}
	@Override
	public void showFloatBall() throws RemoteException {
		
	}
	@Override
	public void closeFloat() throws RemoteException {
		
	}
	@Override
	public void floatPause() throws RemoteException {
		
	}
	@Override
	public void floatStart() throws RemoteException {
		
	}
	@Override
	public void destroyFloatBall() throws RemoteException {
		
	}
	@Override
	public void setDotVis(boolean vis, String index) throws RemoteException {
		
	}
	@Override
	public boolean isShowDot() throws RemoteException {
		// Reports no dot by default; setDotVis is also a no-op, so the two stay consistent unless
		// both are overridden.
		return false;
	}
	@Override
	public void showBubbleView(String content, long showTime, int msgId,
			int openType) throws RemoteException {
		
	}
	@Override
	public void dkmChangePasswordByPhoneSuccess(String userObj, String newPassword)
			throws RemoteException {
		
	}
	@Override
	public void dkmChangePasswordByOldSuccess(String userObj, String newPassword)
			throws RemoteException {
		
	}
	@Override
	public void dkmGuestBindPhoneSuccess(String userObj, String username,
			String newPassword) throws RemoteException {
		
	}
	@Override
	public void dkmLogout() throws RemoteException {
		
	}
	@Override
	public void prepare() throws RemoteException {
		
	}
	/**
	 * Receives every download setting, including the file size, the notification title and the
	 * package name; the default starts nothing.
	 */
	@Override
	public void startDownload(String apkUrl, boolean isShowNotification,
			int type, int fileSize, String nitifyTitle, String packageName)
			throws RemoteException {
		
	}
	@Override
	public void initFloatBall() throws RemoteException {
		
	}
	@Override
	public void initWithKeyAndChannelId(String appId, String channelId)
			throws RemoteException {
		
	}
	@Override
	public void setRegisterWithAccountID(String accountId)
			throws RemoteException {
		
	}
	@Override
	public void setLoginSuccessBusiness(String accountId)
			throws RemoteException {
		
	}
	/**
	 * The plain payment pair, start then result, takes currency data only, while the game variants
	 * below add role and pay parameters plus a virtual coin amount and an item name and count.
	 */
	@Override
	public void setPaymentStart(String transactionId, String paymentType,
			String currencyType, float currencyAmount) throws RemoteException {
		
	}
	@Override
	public void setPayment(String transactionId, String paymentType,
			String currencyType, float currencyAmount) throws RemoteException {
		
	}
	@Override
	public void setGamePaymentStart(String roleParam, String payParam,
			String transactionId, String paymentType, String currencyType,
			float currencyAmount, float virtualCoinAmount, String iapName,
			int iapAmount) throws RemoteException {
		
	}
	@Override
	public void setGamePayment(String roleParam, String payParam,
			String transactionId, String paymentType, String currencyType,
			float currencyAmount, float virtualCoinAmount, String iapName,
			int iapAmount) throws RemoteException {
		
	}
	@Override
	public void setGameEvent(String roleParam, String eventName)
			throws RemoteException {
		
	}
	@Override
	public void setEvent(String eventName) throws RemoteException {
		
	}
	@Override
	public void exitSdk() throws RemoteException {
		
	}
	/**
	 * The four login and register hooks each receive one info string; like the rest they do
	 * nothing unless overridden.
	 */
	@Override
	public void onLoginInter(String info) throws RemoteException {
	}
	@Override
	public void onLoginBtn(String info) throws RemoteException {
	}
	@Override
	public void onRegisterInter(String info) throws RemoteException {
	}
	@Override
	public void onRegisterBtn(String info) throws RemoteException {
		
	}
	@Override
	public void sdkPushOnlineOnSuccess(String onSuccessjsonObject)
			throws RemoteException {
		
	}
	@Override
	public void sdkPushOnlineOnFail(String onFailjsonObject)
			throws RemoteException {
		
	}
	@Override
	public void sdkHuaweiPushData(String jsonObject) throws RemoteException {
		
	}
	@Override
	public void sdkXioamiPushData(String jsonObject) throws RemoteException {
		
	}
	@Override
	public void sdkTipsonline(String jsonObject) throws RemoteException {
		
	}
	/**
	 * Receives a web address for a notice; the default shows nothing.
	 */
	@Override
	public void showNotice(String weburl) throws RemoteException {

	}
}
