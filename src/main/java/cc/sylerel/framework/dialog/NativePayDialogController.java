/*
 * Drives a native recharge dialog. initDialoger inflates the layout and turns the JSON channel
 * array into PayEntity rows. It then builds a landscape grid or a portrait list, each row holding
 * a RadioButton stored on its PayEntity. onClick keeps one radio checked and, on the pay button,
 * records the checked channel's pay type and name, uploads events and calls startPay. startPay
 * builds a pay URL and opens it through YouYuPay or a web payment dialog on the main thread. Icons
 * come from a cache directory or a background download, delivered via a main-looper Handler.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.ImageEntity;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.layout.NewlineLinearLayout;
import cc.sylerel.framework.payplugin.YouYuPay;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared controller; all dialog state lives in its fields, so one recharge flow at a time
 * is assumed and initDialoger must run before show.
 */
public class NativePayDialogController implements View.OnClickListener {
	private Activity mActivity;
	private List<PayEntity> mPayEntities;

	/**
	 * Message code shared by the cache-hit path and the download thread when posting an
	 * ImageEntity to mMainHandler.
	 */
	private static final int MSG_LOAD_IMAGE = 10086;

	private int resPayId;
	private View mRootView;
	private TextView tv_button_price;
	private NativePayDialog mPayDialog;
	/**
	 * Eagerly created instance; the private constructor makes getInstance the only way to obtain a
	 * controller.
	 */
	private static final NativePayDialogController sDialoger = new NativePayDialogController();
	private String mPayType;
	/**
	 * Static copy of the last chosen channel name, read by checkStateForWeiXin and
	 * checkStateForOther; mNowPayName holds the same value per instance.
	 */
	public static String sNowPayName = "";
	private AkPayParam mPayParam;
	/**
	 * Fallback orientation setting: "0" selects the landscape layout, any other value the portrait
	 * one.
	 */
	private String ori = "0";
	/**
	 * Order id kept across repeated "微信" attempts so retries reuse one order; emptied when another
	 * channel is chosen.
	 */
	private String mCurrentWeiXinOrderId = "";
	private JSONArray mPayChannels;
	private String mNowPayName="";

	/**
	 * Bound to the main looper so bitmaps decoded on the download thread are set on their
	 * ImageView from the UI thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LOAD_IMAGE) {
				ImageEntity ie = (ImageEntity) msg.obj;
				ie.getImageView().setImageBitmap(ie.getBitmap());
			}
		}
	};

	private NativePayDialogController() {

	}
	
	
	public String getCurrentWeiXinOrderId() {
		return mCurrentWeiXinOrderId;
	}
	public void setCurrentWeiXinOrderId(String mCurrentWeiXinOrderId) {
		this.mCurrentWeiXinOrderId = mCurrentWeiXinOrderId;
	}
	
	public String getPayType(){
		return mPayType;
	}
	public static NativePayDialogController getInstance() {
		return sDialoger;
	}

	/**
	 * Sets up a fresh dialog for one payment; call before show, and again after any dismiss since
	 * dismiss drops the dialog.
	 */
	public void initDialoger(Activity activity, AkPayParam payParam,JSONArray payChannels) {
		int layoutId = ResourcesUtil.getLayoutId(activity,
				"dkm_layout_recharge_center");
		mRootView =  View.inflate(activity, layoutId,
				null);
		// mActivity and mPayParam must be assigned before the init*View calls below, which read
		// both.
		this.mActivity = activity;
		this.mPayParam = payParam;
		this.mPayChannels=payChannels;
		// Must precede the view builders, which iterate mPayEntities to create channel rows.
		initPayEntity(payChannels);
		// ori only decides the layout when the configuration reports neither landscape nor
		// portrait.
		ori = PlatformConfig.getInstance().getData("orientation", "0");
		AKLogUtil.d("NativePayDialogController :orientation -> " + ori);
		Configuration configuration = mActivity.getResources()
				.getConfiguration(); // 获取设置的配置信息
		int orientation = configuration.orientation; // 获取屏幕方向
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initLandView();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			initPortView();
		} else {
			if ("0".equals(ori)) {
				initLandView();
			} else {
				initPortView();
			}
		}
		// Created after the views are built so setContentView receives the finished root.
		mPayDialog = new NativePayDialog(activity);
		mPayDialog.setContentView(mRootView);
	}

	public void setPayParam(AkPayParam payParam) {
		this.mPayParam = payParam;
	}

	/**
	 * Ids saved by the view builders so onClick can dispatch on v.getId().
	 */
	private int resBackId;
	private int resServiceId;

	/**
	 * Portrait header: game name, role name, price and pay button text, then the channel ListView.
	 */
	private void initPortView() {
		TextView tv_gamename = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_gamename"));
		tv_gamename.setText(AppInfo.getAppName());

		TextView tv_account = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_role"));
		tv_account.setText(mPayParam.getRoleName());

		TextView tv_price = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_payprice"));
		tv_price.setText(mPayParam.getPrice() + "元");

		tv_button_price = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_button_price"));
		// With a price of "6" the button reads "立即充值 6 元".
		String content = String.format("立即充值 %s 元", mPayParam.getPrice());
		tv_button_price.setText(content);

		resBackId = ResourcesUtil
				.getViewID(mActivity, "iv_recharge_center_back");
		mRootView.findViewById(resBackId).setOnClickListener(this);

		resPayId = ResourcesUtil
				.getViewID(mActivity, "rl_recharge_center_onpay");
		mRootView.findViewById(resPayId).setOnClickListener(this);

		resServiceId = ResourcesUtil.getViewID(mActivity,
				"iv_recharge_center_service");
		mRootView.findViewById(resServiceId).setOnClickListener(this);

		initPortPayChannelIcon();

	}

	public AkPayParam getPayParam() {
		return this.mPayParam;
	}

	/**
	 * Landscape header uses different view ids and prefixes the role name with "充值角色：" before
	 * building the channel grid.
	 */
	private void initLandView() {
		TextView tv_price = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_price"));
		tv_price.setText(mPayParam.getPrice() + "元");

		TextView tv_role = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_role"));
		String roleText = String.format("充值角色：%s", mPayParam.getRoleName());
		tv_role.setText(roleText);

		tv_button_price = (TextView) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"tv_recharge_center_button_price"));
		String content = String.format("立即充值 %s 元", mPayParam.getPrice());
		tv_button_price.setText(content);

		resPayId = ResourcesUtil
				.getViewID(mActivity, "rl_recharge_center_onpay");
		mRootView.findViewById(resPayId).setOnClickListener(this);

		resBackId = ResourcesUtil
				.getViewID(mActivity, "iv_recharge_center_back");
		mRootView.findViewById(resBackId).setOnClickListener(this);

		resServiceId = ResourcesUtil.getViewID(mActivity,
				"iv_recharge_center_service");
		mRootView.findViewById(resServiceId).setOnClickListener(this);

		initLandPayChannelIcon();
	}
	
	/**
	 * Acts only when the last chosen channel name contains "微信"; checkStateForOther is its
	 * complement, so for a given sNowPayName exactly one of them calls checkState.
	 */
	public void checkStateForWeiXin(){
		if(sNowPayName.contains("微信")){
			AKLogUtil.d("checkStateForWeiXin");
			checkState();
		}
		
	}
	public void checkStateForOther(){
		if(!sNowPayName.contains("微信")){
			AKLogUtil.d("checkStateForOther: "+sNowPayName);
			checkState();
		}
	}

	/**
	 * Sets the plugin flags before delegating to checkOrderId, then closes the dialog.
	 */
	private void checkState(){
		ImplPublicPayPlugin.sTipsPayNow=0;
		ImplPublicPayPlugin.sPayNow=1;
		checkOrderId.checkState();
		dismiss();
	}
	
	/**
	 * mPayDialog is null before initDialoger and after dismiss, so show needs a prior
	 * initDialoger.
	 */
	public void show() {
		if (!mPayDialog.isShowing()) {
			mPayDialog.show();
		}
	}

	/**
	 * Null-safe, and clears the reference so a later show requires a new initDialoger.
	 */
	public void dismiss() {
		 if (mPayDialog!=null)
		mPayDialog.dismiss();
		mPayDialog = null;
	}

	public void startPay(final String payType) {
		startPay(payType, mPayParam);
	}

	/**
	 * Posts to the main looper because the web payment dialog must be created on the UI thread.
	 * The route depends on mNowPayName, which only onClick sets, so direct callers reuse the
	 * previous choice.
	 */
	public void startPay(final String payType, final AkPayParam payParam) {
		AKLogUtil.d("NativePayDialogController: -> startPay "
				+ payParam.getOrderID());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PayEvent.uploadForParam("pay_make_order_success");
				ImplPublicPayPlugin.sPayNow=0;
				ImplPublicPayPlugin.sTipsPayNow=0;
				// Extra request parameters passed into dkmHttp.SdkPay along with the pay param and
				// type to build the pay URL.
				TreeMap<String, String> map = new TreeMap<>();
				map.put("is_native", "1");
				String url = dkmHttp.SdkPay(map, payParam, payType);
				AKLogUtil.d("NativePayDialogController: -> startPay " + url);
				// Names containing "游娱" record the order with checkOrderId and hand the URL to
				// YouYuPay; any other name loads the URL in wapPaymentActivity.
				if(mNowPayName.contains("游娱")){
					checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(),
							 mPayParam);
					new YouYuPay(url);
				}else{
					wapPaymentActivity wapDlg = new wapPaymentActivity(
							mActivity);
					wapDlg.setAkPayParam(payParam);
					wapDlg.setWebUrl(url);
					wapDlg.show();
				}
			}
		});

	}

	/**
	 * Missing keys get defaults ("未知" for name, "" otherwise). An element that is not an object
	 * throws and is skipped, so the list can be shorter than the array; [{"name":"A","pay":"p1"},
	 * 5] yields one entity with name A, pay p1 and empty icon fields.
	 */
	private void initPayEntity(JSONArray payChannels) {
		mPayEntities = new ArrayList<PayEntity>();
		mPayEntities.clear();
		AKLogUtil.i(payChannels.toString());
		for (int i = 0; i < payChannels.length(); i++) {
			try {
				JSONObject jsObj = payChannels.getJSONObject(i);

				String name = "未知";
				if (jsObj.has("name")) {
					name = jsObj.getString("name");
				}
				String ico = "";
				if (jsObj.has("ico")) {
					ico = jsObj.getString("ico");
				}
				String ico_url = "";
				if (jsObj.has("ico_url")) {
					ico_url = jsObj.getString("ico_url");
				}
				String pay = "";
				if (jsObj.has("pay")) {
					pay = jsObj.getString("pay");
				}
				PayEntity pe = new PayEntity();
				pe.setName(name);
				pe.setIco(ico);
				pe.setIco_url(ico_url);
				pe.setPay(pay);
				AKLogUtil.i(pe.toString());
				mPayEntities.add(pe);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 初始化竖屏支付通道
	 */
	private void initPortPayChannelIcon() {
		// Rows come from MyAdapter, which stores each row's RadioButton on its entity in getView.
		ListView listView = (ListView) mRootView.findViewById(ResourcesUtil
				.getViewID(mActivity, "lv_recharge_center_listview"));
		MyAdapter myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecks every known radio first so the tapped row ends up as the only checked
				// one.
				for (int i = 0; i < mPayEntities.size(); i++) {
					RadioButton rb = mPayEntities.get(i).getRadioButton();
					if (rb != null) {
						rb.setChecked(false);
					}
				}
				// position indexes mPayEntities directly, since the adapter's items and ids are
				// list positions.
				mPayEntities.get(position).getRadioButton().setChecked(true);
			}
		});
	}

	
	/**
	 * 初始化横屏支付通道
	 */
	private void initLandPayChannelIcon() {
		// Each entity gets an inflated row appended to a NewlineLinearLayout, which is finally
		// added to the "layoutcontiner" view.
		LinearLayout vg = (LinearLayout) mRootView
				.findViewById(ResourcesUtil.getViewID(mActivity,
						"layoutcontiner"));
		NewlineLinearLayout layout = new NewlineLinearLayout(mActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		for (int i = 0; i < mPayEntities.size(); i++) {
			View vChannel = View
					.inflate(
							mActivity,
							ResourcesUtil
									.getLayoutId(mActivity,
											"layout_dkm_recharge_center_channel"),
							null);
			final ImageView ivChannel = (ImageView) vChannel
					.findViewById(ResourcesUtil.getViewID(mActivity,
							"iv_recharge_center_channel"));
			PayEntity pe = mPayEntities.get(i);

			getBitmap(pe.getIco_url(), ivChannel);
			final TextView tv_name = (TextView) vChannel
					.findViewById(ResourcesUtil.getViewID(mActivity,
							"tv_recharge_center_payname"));
			tv_name.setText(pe.getName());
			RadioButton radioButton = (RadioButton) vChannel
					.findViewById(ResourcesUtil.getViewID(mActivity,
							"rb_recharge_center_channel"));
			// The controller is the radio listener, so onClick enforces single selection in this
			// layout.
			radioButton.setOnClickListener(this);
			pe.setRadioButton(radioButton);
			layout.addView(vChannel);
		}
		// Preselects the first channel; with no channels nothing is checked and the pay button
		// finds no entity to pay with.
		if (mPayEntities.size() != 0) {
			PayEntity pe = mPayEntities.get(0);
			RadioButton rb = pe.getRadioButton();
			if (rb != null) {
				rb.setChecked(true);
			}
		}
		vg.addView(layout);
	}

	/**
	 * 异步获取图片
	 */
	private void getBitmap(final String bitmapURL, final ImageView imageView) {
		// A cache hit has already posted the bitmap, so no download is started.
		boolean exists = checkImageFile(bitmapURL, imageView);
		if (exists) {
			AKLogUtil.d("NativePayDialogController: 指定的图片已存在");
			return;
		}

		// The download runs on a plain thread with 5 second connect and read timeouts; any
		// exception is only printed, leaving the icon empty.
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(bitmapURL);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					int code = conn.getResponseCode();
					// Non-200 responses neither change the ImageView nor write a cache file.
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream ins = conn.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(ins);
						ins.close();
						// 发送这个bitmap
						Message msg = Message.obtain();
						msg.what = MSG_LOAD_IMAGE;
						ImageEntity ie = new ImageEntity();
						ie.setBitmap(bitmap);
						ie.setImageView(imageView);
						msg.obj = ie;
						// The bitmap is posted before the disk write so display does not wait on
						// it.
						mMainHandler.sendMessage(msg);

						// 将图片写入缓存目录
						File cacheDir = mActivity.getCacheDir();

						File picCacheDir = new File(cacheDir, "picCacheDir");
						if (!picCacheDir.exists()) {
							picCacheDir.mkdirs();
						}

						// The file name is the URL's bytes in URL-safe, unwrapped Base64, matching
						// checkImageFile so later lookups find this file; the URL-safe alphabet
						// keeps '/' out of the name.
						String fileName = Base64.encodeToString(
								bitmapURL.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
						File targetFile = new File(picCacheDir, fileName);
						targetFile.createNewFile();
						fileName = targetFile.getAbsolutePath();
						OutputStream ous = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, ous);
						ous.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * 查看指定的图片是否存在于缓存目录，存在则直接显示
	 */
	private boolean checkImageFile(String bitmapURL, ImageView imageView) {
		// Scans the directory's names for the encoded URL; on a match the file is decoded on the
		// calling thread and posted like a download.
		File cacheDir = mActivity.getCacheDir();
		File picCacheDir = new File(cacheDir, "picCacheDir");
		if (!picCacheDir.exists()) {
			picCacheDir.mkdirs();
		}
		String fileName = Base64.encodeToString(bitmapURL.getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP);
		File files[]=picCacheDir.listFiles();
		if(files!=null){
			for(File f:files){
				String bitmapName=f.getName();
				if(fileName.equals(bitmapName)){
					Message msg = Message.obtain();
					msg.what = MSG_LOAD_IMAGE;
					Bitmap bitmap=BitmapFactory.decodeFile(f.getAbsolutePath());
					ImageEntity ie = new ImageEntity();
					ie.setBitmap(bitmap);
					ie.setImageView(imageView);
					msg.obj = ie;
					mMainHandler.sendMessage(msg);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Radio clicks come from channel rows in either layout; all rows are unchecked before the
		// clicked one is checked.
		if (v instanceof RadioButton) {
			for (int i = 0; i < mPayEntities.size(); i++) {
				RadioButton rb = mPayEntities.get(i).getRadioButton();
				if (rb != null) {
					rb.setChecked(false);
				}
			}
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
		} else {
			int id = v.getId();
			// The first checked entity wins; its pay type and name are stored, events uploaded and
			// payment started. With none checked the click does nothing.
			if (id == resPayId) {
				for (PayEntity pe : mPayEntities) {
					RadioButton rb = pe.getRadioButton();
					if (rb != null) {
						if (rb.isChecked()) {
							mPayType = pe.getPay();
							sNowPayName=pe.getName();
							mNowPayName=pe.getName();
							uploadPayEvent(mNowPayName);
							PayEvent.uploadForParam("pay_click_pay");
							// The first "微信" attempt records the current order id; later ones
							// write the stored id back into mPayParam, so retries pay the same
							// order until another channel clears it.
							if (mNowPayName.contains("微信")) {
								if (TextUtils.isEmpty(mCurrentWeiXinOrderId)) {
									mCurrentWeiXinOrderId = mPayParam
											.getOrderID();
								} else {
									mPayParam.setOrderID(mCurrentWeiXinOrderId);
								}
							} else {
								mCurrentWeiXinOrderId = "";
							}
							AKLogUtil.d("payType", mPayType);
							startPay(mPayType);
							return;
						}
					}
				}
			} else if (id == resBackId) {
				onBackPressed();
			} else if (id == resServiceId) {
				// User id and token come from the logged-in user when present, else from
				// AkSDKConfig statics; any failure, including the activity class not loading,
				// shows a toast.
				DkmUpdataEventCls.trackEvent("pay_kf_online_click", null);
				try {
					String userId;
					String sdkToken;
					DkmUserInfo loginUserInfo = DkmPluginProxy
							.getLoginUserInfo();
					if (loginUserInfo != null) {
						userId = loginUserInfo.getUserId();
						sdkToken = loginUserInfo.getSdkToken();
					} else {
						userId = AkSDKConfig.sUid;
						sdkToken = AkSDKConfig.sToken;
					}
					String url = dkmHttp.SdkOpenUrl(userId, sdkToken,
							"kefuonline");
					Class<?> clazz = Class
							.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
					Intent intent = new Intent(mActivity, clazz);
					intent.putExtra("url", url);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "打开客服中心失败！",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Closes this dialog and opens the tips dialog for the same order, pay type and a short
	 * channel label.
	 */
	public void showTipsDialog() {
		dismiss();
		PayTipsDialogController payTipsDialog = PayTipsDialogController
				.getInstance();
		String payName = getPayName(mNowPayName);
		payTipsDialog.init(mActivity, mPayParam, mPayType, payName);
		payTipsDialog.show();
	}

	/**
	 * Checks substrings in a fixed order, so "微信支付宝" yields "微信"; an empty name becomes "充值", and
	 * any other name is returned unchanged.
	 */
	private String getPayName(String name) {
		if (name.contains("微信")) {
			name = "微信";
		} else if (name.contains("支付宝")) {
			name = "支付宝";
		} else if (name.contains("银联")) {
			name = "银联";
		} else if (name.contains("游娱")) {
			name = "游娱玩";
		} else if (TextUtils.isEmpty(name)) {
			name = "充值";
		}

		return name;
	}
	
	/**
	 * Names containing "游娱" fall into the final branch and upload the "other" event.
	 */
	public void uploadPayEvent(String name){
		if(name.contains("微信")){
			PayEvent.uploadForParam("open_wechatpay_success");
			PayEvent.uploadForParam("pay_open_paynowwx_success");
		}else if(name.contains("支付宝")){
			PayEvent.uploadForParam("pay_open_alipay_success");
		}else if(name.contains("银联")){
			PayEvent.uploadForParam("pay_open_ucnionpay_success");
			PayEvent.uploadForParam("pay_open_ucpay_success");
		}else {
			PayEvent.uploadForParam("pay_open_other_success");
		}
		
	}

	/**
	 * Closes this dialog, then opens PayBackDialog with the same param, raw channels and entities
	 * so the user can choose again.
	 */
	public void onBackPressed() {
		dismiss();
		new PayBackDialog(mActivity, mPayParam, mPayChannels, mPayEntities).show();
		PayEvent.upload("pay_back_choose");
	}

	/**
	 * Caches a recycled row's child views on its tag so getView skips repeated lookups.
	 */
	private static class ViewHolder {
		private View rootView;
		private ImageView imageView;
		private TextView textView;
		private RadioButton radioButton;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public View getRootView() {
			return rootView;
		}

		public void setRootView(View rootView) {
			this.rootView = rootView;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public RadioButton getRadioButton() {
			return radioButton;
		}

		public void setRadioButton(RadioButton radioButton) {
			this.radioButton = radioButton;
		}
	}

	/**
	 * 竖屏使用
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Position whose radio is checked by default; after the first match it becomes -10000,
		 * which no position equals, so the default applies once per adapter.
		 */
		private int defItem = 0;

		@Override
		public int getCount() {
			return mPayEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return mPayEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			RadioButton radioButton = null;
			TextView textView = null;
			ImageView imageView = null;
			if (convertView == null) {
				view = View
						.inflate(
								mActivity,
								ResourcesUtil
										.getLayoutId(mActivity,
												"layout_dkm_recharge_center_channel"),
								null);
				radioButton = (RadioButton) view
						.findViewById(ResourcesUtil.getViewID(mActivity,
								"rb_recharge_center_channel"));
				radioButton.setOnClickListener(NativePayDialogController.this);
				textView = (TextView) view.findViewById(ResourcesUtil
						.getViewID(mActivity, "tv_recharge_center_payname"));
				imageView = (ImageView) view.findViewById(ResourcesUtil
						.getViewID(mActivity, "iv_recharge_center_channel"));
				ViewHolder viewHolder = new ViewHolder(view);
				viewHolder.setImageView(imageView);
				viewHolder.setTextView(textView);
				viewHolder.setRadioButton(radioButton);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				radioButton = viewHolder.getRadioButton();
				imageView = viewHolder.getImageView();
				textView = viewHolder.getTextView();
			}
			PayEntity pe = mPayEntities.get(position);
			// Requested on every bind, including recycled rows; cached icons avoid a second
			// download.
			getBitmap(pe.getIco_url(), imageView);
			textView.setText(pe.getName());
			// Rebinding on each getView keeps each entity pointing at the radio currently showing
			// its row, which the item-click and onClick loops rely on.
			pe.setRadioButton(radioButton);
			// 默认选中第一项，只生效一次
			if (defItem == position) {
				radioButton.setChecked(true);
				defItem = -10000;
			}
			return view;
		}
	}

}
