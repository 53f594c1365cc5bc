/*
 * Shows a payment-result dialog that the back key cannot close; the constructor flag picks the
 * title bitmap, and the body holds an embedded WebView with a fallback image. The WebView runs
 * JavaScript and exposes a bridge object under webpaysuccessplugin. The bridge's forward method
 * opens a URL in an in-app activity, in the system browser, or in another app, and downloads that
 * app when it is absent. A custom client toggles a loading image and swaps in the fallback image
 * on error. Showing the dialog reports PAY_SUCCESS to the SDK result callback; dismissing it
 * clears the native pay controller's pay name and order id.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.framework.callback.IResultCallBack;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import org.json.JSONObject;

/**
 * 支付成功
 */
public class PaySuccessDialog extends BaseDialog {

    private JSONObject mJsonObj = null;

    /**
     * Kept so the bridge can look up a launch intent when opening an installed app.
     */
    private PackageManager pm;

    private WebView mWebView;
    private ImageView raltato_recharge_success_loading;
    
    /**
     * URL loaded at the end of the constructor; when it is empty, the WebView is hidden and the
     * default image is shown instead.
     */
    private String loadUrl = "";
    
    private ImageView sylerel_recharge_success_default_iv;

    public PaySuccessDialog(Context context, boolean isSuccess) {
        super(context);
        View rootView = View.inflate(context, ResourcesUtil.getLayoutId(context, "dkm_layout_recharge_success"), null);
        pm = context.getPackageManager();
        ImageView iv_dkm_recharge_title = (ImageView) rootView.findViewById(ResourcesUtil.getViewID(context, "iv_dkm_recharge_title"));
        Activity activity = AkSDK.getInstance().getActivity();
        // Decodes with the SDK activity's resources but resolves the id through the dialog
        // context. When isSuccess is false, the second drawable replaces this one, so this decode
        // is kept only when isSuccess is true.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), ResourcesUtil.getDrawableId(context, "dkm_recharge_title_bg"));
        if(!isSuccess){
        	bitmap = BitmapFactory.decodeResource(activity.getResources(), ResourcesUtil.getDrawableId(context, "dkm_recharge_title_bg_successed"));
        }
        iv_dkm_recharge_title.setImageBitmap(bitmap);
        raltato_recharge_success_loading = (ImageView) rootView.findViewById(ResourcesUtil.getViewID(context, "raltato_recharge_success_loading"));
        sylerel_recharge_success_default_iv = (ImageView) rootView.findViewById(ResourcesUtil.getViewID(context, "sylerel_recharge_success_default_iv"));
        mWebView = (WebView) rootView.findViewById(ResourcesUtil.getViewID(context, "sylerel_recharge_success_webview"));
        
        // The loading image is looked up by name in the context's package; if the lookup or set
        // throws, the trace is printed and the dialog still builds.
        try{
        	raltato_recharge_success_loading.setImageResource(context.getResources().getIdentifier("dkm_menu_web_ani_list_loading", "drawable",
    				context.getPackageName()));
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        rootView.findViewById(ResourcesUtil.getViewID(context, "rl_recharge_center_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(rootView);
        
        
        // JavaScript and automatic window opening are enabled for the bridge page, caching is off
        // so each load fetches fresh content, and DOM storage and databases are on.
        WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Maps screen density to a default zoom: low density gives CLOSE, medium gives MEDIUM, and
		// every other value, for example 480 dpi, falls through to FAR.
		int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		default:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		// These setters exist only from the checked API level, hence the version guards.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	webSettings.setAllowContentAccess(true);
        }
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    webSettings.setAllowFileAccessFromFileURLs(true);	
		}
		webSettings.setAppCacheEnabled(false);
        // Images load automatically only on KITKAT and later; older versions leave automatic image
        // loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        mWebView.setWebViewClient(new WebViewClientImpl());
        
        
        // This anonymous subclass supplies the real forward body, which page JavaScript reaches
        // through the name ANDROIDJSPLUG. An empty forwardUrl makes it return without doing
        // anything.
        mWebView.addJavascriptInterface(new DkmSdkPaySuccessJsplugin() {
			@Override
			@JavascriptInterface
			public void forward(final String forwardUrl, final int openType, final String pkg) {
				/**
				 * 在 Android 4.2 以上的版本中，通过 JavaScriptInerface 实现 Android 与 JavaScript 的交互时需要给相应的方法添加 @JavascriptInerface 注解（否则 JavaScript 无法调用此方法），否则这个方法将被认为是不安全的
				 * 
				 * 注意:mWebView.getSettings().setJavaScriptEnabled(true); //启用JS解析
				 * */
				if (StringUtil.isEmpty(forwardUrl)) {
					return;
				}
				// openType picks the target. 1 opens the in-app web activity, 2 and any unlisted
				// value open the system browser, and 3 launches an app by package or downloads
				// from forwardUrl.
				switch (openType) {
				case 1:
					/**
					 * 打开游戏内置浏览器
					 * */
					try {
						// The activity class is loaded by name at run time, so if it is absent the
						// exception is caught and nothing opens.
						Class<?> websiteActivityClass = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
						Intent intent = new Intent();
						intent.setClass(mContext, websiteActivityClass);
						intent.putExtra("url", forwardUrl);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					/**
					 * 系统默认浏览器
					 * */
					try {
						Intent intentView = new Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl));
						// NEW_TASK is set because the start may come from a context that is not an
						// activity.
						intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intentView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					/**
					 * 打开app
					 * */
					try {
						// With no package name there is nothing to check, so the URL is downloaded
						// directly. With a package name, the app is launched when installed and
						// downloaded otherwise.
						if (StringUtil.isEmpty(pkg)) {
							ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
							DownloadManagerProxy.startDownload(forwardUrl, true, 3, 0, "", "");
						} else {
							boolean installed = ComUtil.isAppInstalled(mContext, pkg);// 判断是否安装
							if (installed) {
								// The launch intent gets the launcher category plus NEW_TASK and
								// RESET_TASK_IF_NEEDED, so the app comes up at its main entry. Any
								// exception here, a null intent included, ends in the catch.
								Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
								launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								mContext.startActivity(launchIntent);
							} else {
								ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
								DownloadManagerProxy.startDownload(forwardUrl, true, 3, 0, "", "");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					/**
					 * 系统默认浏览器
					 * */
					try {
						Intent intentView = new Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl));
						intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intentView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}, DkmSdkPaySuccessJsplugin.ANDROIDJSPLUG);
        if(!StringUtil.isEmpty(loadUrl)) {
        	mWebView.loadUrl(loadUrl);
        }else {
        	mWebView.setVisibility(View.GONE);
        	sylerel_recharge_success_default_iv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Call this before show(), which forwards the object to the result callback; without it, null
     * is passed.
     */
    public void setSuccessJsonObj(JSONObject jsonObj) {
        mJsonObj = jsonObj;
    }

    @Override
    public void show() {
        super.show();
        AkSDK.getInstance().getResultCallback().onResult(IResultCallBack.PAY_SUCCESS, mJsonObj);
    }

    @Override
    public void onBackPressed() {
        //不能返回
    }

    @Override
    public void dismiss() {
        // Clearing shared pay state on every dismiss lets a later payment start without a leftover
        // name or order id.
        super.dismiss();
        NativePayDialogController.sNowPayName = "";
        NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
    }
    
    /**
     * Called from the WebView client's error callback; exceptions are only printed, so an error
     * callback cannot crash the dialog.
     */
    protected void showErrorPage() {
        try {
            mWebView.setVisibility(View.GONE);
            sylerel_recharge_success_default_iv.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    
    private void showLoadingDialog() {
    	// The null check skips the toggle when the layout has no such view.
    	if(raltato_recharge_success_loading!=null){
    		raltato_recharge_success_loading.setVisibility(View.VISIBLE);
    	}
    }

    private void closeLoadingDialog() {
    	if(raltato_recharge_success_loading!=null){
    		raltato_recharge_success_loading.setVisibility(View.GONE);
    	}
    }
    
    
    /**
     * Base bridge type whose forward does nothing; the instance registered in the constructor
     * overrides it. ANDROIDJSPLUG is the name JavaScript uses to reach that object.
     */
    class DkmSdkPaySuccessJsplugin {
		public static final String ANDROIDJSPLUG = "webpaysuccessplugin";

		@JavascriptInterface
		public void forward(String url, int openType, String pkg) {
		}
	}
    
    final class WebViewClientImpl extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AKLogUtil.d("shouldOverrideUrlLoading : " + url);
			// http and https URLs load in the WebView unless they end in .apk; an .apk URL hides
			// the loading image and goes to an ACTION_VIEW intent. Any other scheme, for example a
			// custom app link, goes to an intent with NEW_TASK. Returning true keeps the WebView
			// from loading the URL itself.
			if (url.startsWith("http") || url.startsWith("https")) {
				if (url.endsWith(".apk")) {
					closeLoadingDialog();
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					view.getContext().startActivity(intent);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeLoadingDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The loading image stays visible from page start until onPageFinished hides it.
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showErrorPage();
		}
	}

}
