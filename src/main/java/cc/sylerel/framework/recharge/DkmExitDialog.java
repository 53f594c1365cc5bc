/*
 * Shows a full-screen exit dialog with an optional web page in a rounded WebView and up to two
 * buttons, whose clicks are passed to an OnDialogOperateListener. onCreate inflates the layout and
 * finds the views, configures WebSettings, and registers a JavaScript bridge. The bridge's forward
 * sends http(s) links, by openType, to an in-app web activity, to an external viewer, or to an app
 * launch or download. WebViewClientImpl keeps pages from the same host as loadUrl inside the
 * WebView and hands .apk links and other hosts to external handlers. It also shows the loading
 * indicator while a page loads and swaps to the default image on an error. mAct is read from AkSDK
 * in onCreate, and every view and resource lookup after that depends on it.
 */
package cc.sylerel.framework.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

/**
 * exit dialog
 */
public class DkmExitDialog extends Dialog implements View.OnClickListener {

	private Activity mAct = null;
	private DkmRoundedWebView mWebView;
	private ImageView mLoadingView;

	private PackageManager pm;

	private String mNegativeButtonText;

	private String mPositiveButtonText;

	private TextView mDialogPositiveButton;

	private TextView mDialogNegativeButton;

	private DkmImageViewRoundOval mImageView;

	private String loadUrl = "";

	private OnDialogOperateListener mListener;

	public interface OnDialogOperateListener {
		/**
		 * negative button click listener
		 * 
		 * @param dialog
		 */
		public void onNegativeButtonClick(Dialog dialog);

		/**
		 * positive button click listener
		 * 
		 * @param dialog
		 */
		public void onPositiveButtonClick(Dialog dialog);
	}

	public DkmExitDialog(Context context, String positiveButtonText,
			String negativeButtonText, String loadUrl,
			OnDialogOperateListener listener) {
		// The dialog theme is looked up by resource name, so a missing style name changes the
		// dialog's look without any compile-time error.
		super(context,ResourcesUtil.getStyleId(context, "dkmpask_exit_ActDialog"));
		mListener = listener;
		mPositiveButtonText = positiveButtonText;
		mNegativeButtonText = negativeButtonText;

		this.loadUrl = loadUrl;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the SDK's current activity rather than the constructor context for resource lookup,
		// the PackageManager and starting activities, so it must be set before findViews and
		// before the bridge runs.
		mAct = AkSDK.getInstance().getActivity();

		setContentView(ResourcesUtil.getLayoutId(mAct,"dkmsdk_exit_dialog_frame"));
		// The attributes object is edited in place to make the window fill the screen in both
		// directions.
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		pm = mAct.getPackageManager();

		// Must come after setContentView and after mAct is set, because lookups by view ID search
		// the inflated layout using resource IDs resolved through mAct.
		findViews();
		setCancelable(true);
		WebSettings settings = mWebView.getSettings();
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Picks the default zoom from screen density: 240 dpi (HIGH) gives FAR, 160 gives MEDIUM,
		// 120 gives CLOSE, and any other value, such as 320 or 480, falls through to FAR.
		switch (mAct.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_LOW:
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		default:
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setAllowContentAccess(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
		}
		settings.setAppCacheEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}

		mWebView.setWebViewClient(new WebViewClientImpl());

		// Only this overriding forward runs, not the empty base method; the page calls it as
		// webplugin.forward(url, openType, pkg), and the platform runs bridge methods on a WebView
		// thread, not the UI thread.
		mWebView.addJavascriptInterface(new DkmSdkExitJsplugin() {
			@SuppressLint("JavascriptInterface")
			@JavascriptInterface
			public void forward(final String url, final int openType,
					final String pkg) {

				// 只打开 http(s) 地址
				if (StringUtil.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
					// Anything that is not an http or https URL, including null or empty input,
					// returns here and nothing below runs.
					return;
				}
				switch (openType) {

				// openType 1 loads the in-app web activity class by name through reflection; if
				// the class cannot be found, the exception is caught and printed and nothing
				// opens.
				case 1:

					try {
						Class websiteActivityClass = Class
								.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
						Intent intent = new Intent();
						intent.setClass(mAct, websiteActivityClass);
						intent.putExtra("url", url);
						mAct.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				// openType 2 behaves the same as the default branch: it hands the URL to whatever
				// app handles ACTION_VIEW, in a new task.
				case 2:

					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mAct.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// openType 3 launches pkg if it is installed and otherwise downloads url; an empty
				// pkg always leads to the download.
				case 3:

					try {
						if (!StringUtil.isEmpty(pkg)) {

							if (ComUtil.isAppInstalled(mAct, pkg)) {
								Intent launchIntent = pm
										.getLaunchIntentForPackage(pkg);
								// An installed package can lack a launcher activity, in which case
								// a toast is shown and the method returns without downloading.
								if (launchIntent == null) {
									ToastUtil.showToast(AkSDK.getInstance()
											.getActivity(), "无法打开该应用");
									return;
								}
								launchIntent
										.addCategory(Intent.CATEGORY_LAUNCHER);
								launchIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								mAct.startActivity(launchIntent);
							} else {
								ToastUtil.showToast(AkSDK.getInstance()
										.getActivity(), "开始下载.....");
								DownloadManagerProxy.startDownload(url, true,
										3, 0, "", "");

							}

						} else {
							ToastUtil.showToast(AkSDK.getInstance()
									.getActivity(), "开始下载.....");
							
							DownloadManagerProxy.startDownload(url, true, 3, 0,
									"", "");

						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					break;
				default:
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mAct.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}
		}, DkmSdkExitJsplugin.ANDROIDJSPLUG);
		// With a null or empty loadUrl no page loads, so the WebViewClient callbacks never fire
		// and only the default image is shown.
		if (!StringUtil.isEmpty(loadUrl)) {
			mWebView.loadUrl(loadUrl);
		} else {
			mWebView.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);

		}
		mDialogPositiveButton.setText(mPositiveButtonText);
		mDialogNegativeButton.setText(mNegativeButtonText);

		// Hides a button whose text is null or empty; for example, passing "" as the negative text
		// leaves only the positive button.
		if (mPositiveButtonText == null || "".equals(mPositiveButtonText)) {

			mDialogPositiveButton.setVisibility(View.GONE);
		}
		if (mNegativeButtonText == null || "".equals(mNegativeButtonText)) {

			mDialogNegativeButton.setVisibility(View.GONE);
		}

	}

	/**
	 * this plugin name
	 */
	class DkmSdkExitJsplugin {
		/**
		 * The JavaScript name under which the bridge is exposed to the page.
		 */
		public static final String ANDROIDJSPLUG = "webplugin";

		/**
		 * The base method does nothing; onCreate supplies the behaviour by overriding it.
		 */
		@JavascriptInterface
		public void forward(final String url, final int openType,
				final String pkg) {

		};

	}
	
	@Override
	public void onClick(View v) {

		// Compares the clicked view's ID with IDs resolved by name. The dialog is not dismissed
		// here, so the listener must dismiss it; with a null listener, clicks do nothing.
		if (v.getId() == ResourcesUtil.getViewID(mAct,"btn_dialog_positive")) {
			if (mListener != null)
				mListener.onPositiveButtonClick(DkmExitDialog.this);
		} else if (v.getId() == ResourcesUtil.getViewID(mAct,"btn_dialog_negative")) {
			if (mListener != null)
				mListener.onNegativeButtonClick(DkmExitDialog.this);
		}

	}

	private void findViews() {
		// The views are cast to the custom image and WebView types, so the layout must declare
		// those exact classes under these IDs.
		mImageView = (DkmImageViewRoundOval) findViewById(ResourcesUtil.getViewID(mAct,"sylerel_exit_default_iv"));

		mWebView = (DkmRoundedWebView) findViewById(ResourcesUtil.getViewID(mAct,"sylerel_exit_webview"));
		mDialogPositiveButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_positive"));
		mDialogNegativeButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_negative"));
		
		mDialogPositiveButton.setOnClickListener(this);
		mDialogNegativeButton.setOnClickListener(this);
		mLoadingView = (ImageView) findViewById(ResourcesUtil.getViewID(mAct,"raltato_exit_loading"));
		// The loading drawable is resolved by name at runtime; any exception from the lookup is
		// caught and printed, and the indicator stays without an image.
		try {
			mLoadingView.setImageResource(mAct
					.getResources()
					.getIdentifier(
							"dkm_menu_web_ani_list_loading",
							"drawable", mAct.getPackageName()));

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	final class WebViewClientImpl extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			AKLogUtil.d("shouldOverrideUrlLoading : " + url);
			// http(s) links are routed here; other schemes go to the else branch.
			if (url.startsWith("http") || url.startsWith("https")) {
				// apk 和其他网站交给外部打开, 本窗口(带 webplugin)只留退出页所在主机的页面
				if (url.endsWith(".apk") || !Uri.parse(loadUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
					closeLoadingDialog();
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					view.getContext().startActivity(intent);

				} else {
					// For a same-host page that is not an .apk, the default implementation lets
					// the WebView load the link itself.
					result = super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				// Non-http schemes are always offered to an external handler; if none exists, the
				// exception is caught. result stays true, so the WebView never tries to load them.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeLoadingDialog();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The loading indicator is shown when each page starts and hidden in onPageFinished or
			// when a link leaves the WebView.
			showLoadingDialog();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Any load error replaces the web view with the default image for the rest of the
			// dialog's life; nothing retries.
			showErrorPage();

		}
	}

	protected void showErrorPage() {

		try {
			mWebView.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void showLoadingDialog() {

		// Guards against a layout that has no loading view, where the lookup returned null.
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	private void closeLoadingDialog() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);

		}
	}

}
