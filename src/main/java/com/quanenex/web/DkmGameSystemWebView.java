/*
 * Hosts a game web page and lets its JavaScript drive the native AkSDK through an object named
 * "akopenapi": bridge methods parse JSON argument strings into role or payment beans and forward
 * them to the SDK singleton, or return SDK and package identifiers as strings. A WebViewClient
 * shows a percentage loading dialog, keeps game-host pages in this view while sending other links
 * out through intents, and swaps in a retry layout when loading fails. A WebChromeClient turns
 * alert() into a native dialog, can open popups as small child views, and routes specially
 * prefixed prompt() calls to bundles registered with addJavascriptBridge. Both constructors cast
 * the context to Activity, so any other context fails at construction.
 */
package com.quanenex.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.callback.IShowLogoCallBack;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.utilsweb.SecurityJsBridgeBundle;
import cc.sylerel.framework.utilsweb.WebProgressBarUtil;
import cc.sylerel.framework.utilsweb.WebViewJavaScriptFunction;
import cc.sylerel.openapi.AkSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DkmGameSystemWebView extends WebView {
    private View mErrorView;
    private Context mCtx = null;
    /**
     * Static, so one switch covers every instance; setSmallWebViewEnabled writes it and
     * onCreateWindow reads it on each popup request.
     */
    private static boolean isSmallWebViewDisplayed = false;
    private boolean finishLoad = false;
    private Activity mAct = null;
    /**
     * Keyed by "block<name>-method<method>" tags; stays null until addJavascriptBridge first runs,
     * and onJsPrompt treats null as "no bridge matches".
     */
    private Map<String, Object> mJsBridges;

    @SuppressLint("SetJavaScriptEnabled")
    public DkmGameSystemWebView(Context context) {
        super(context);
        this.mCtx = context;
        // Throws ClassCastException for a non-Activity context; mAct is later used to start
        // activities, find views and post to the UI thread.
        mAct = (Activity) context;
        initWebView(context);
        // The client fields are already set here because field initializers run right after
        // super() returns and before this line.
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DkmGameSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        mAct = (Activity) context;
        initWebView(context);
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView(Context context) {
        setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        initWebViewSettings(context);
        addJavascriptInterface(new WebViewJavaScriptFunction() {

            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void lgoin() {
                AkSDK.getInstance().login();
            }

            @JavascriptInterface
            public void logout() {
                AkSDK.getInstance().logout();
                // Clears the open-URL state on the activity singleton after the SDK logout.
                aksdkactivityweb.getInstance().setOpenUrl(false);
            }

            @JavascriptInterface
            public void createrole(String jsObj) {
                try {
                    JSONObject json = new JSONObject(jsObj);
                    String serverid = "";
                    if (json.has("serverid")) {
                        serverid = json.optString("serverid");
                    }
                    String servername = "";
                    if (json.has("servername")) {
                        servername = json.optString("servername");
                    }
                    String roleid = "1";
                    if (json.has("roleid")) {
                        roleid = json.optString("roleid");
                    }
                    String rolename = "";
                    if (json.has("rolename")) {
                        rolename = json.optString("rolename");
                    }
                    String rolecreatetime = "";
                    if  (json.has("rolecreatetime")) {
                        rolecreatetime = json.optString("rolecreatetime");
                    }
                    int rolelevel = 1;
                    if (json.has("rolelevel")) {
                        rolelevel = json.optInt("rolelevel");
                    }
                    AkRoleParam roleParam = new AkRoleParam();
                    roleParam.setRoleId(roleid);
                    roleParam.setRoleName(rolename);
                    roleParam.setRoleLevel(rolelevel);
                    roleParam.setServerId(serverid);
                    roleParam.setRoleCreateTime(rolecreatetime);
                    roleParam.setServerName(servername);
                    AkSDK.getInstance().createRole(roleParam);
                } catch (JSONException e) {
                    AKLogUtil.d("createRole出错!");
                }
            }

            @JavascriptInterface
            public void entergame(String jsObj) {
                try {
                    JSONObject json = new JSONObject(jsObj);
                    String serverid = "";
                    if (json.has("serverid")) {
                        serverid = json.optString("serverid");
                    }
                    String servername = "";
                    if (json.has("servername")) {
                        servername = json.optString("servername");
                    }
                    String roleid = "1";
                    if (json.has("roleid")) {
                        roleid = json.optString("roleid");
                    }
                    String rolename = "";
                    if (json.has("rolename")) {
                        rolename = json.optString("rolename");
                    }
                    String rolecreatetime = "";
                    if  (json.has("rolecreatetime")) {
                        rolecreatetime = json.optString("rolecreatetime");
                    }
                    int rolelevel = 1;
                    if (json.has("rolelevel")) {
                        rolelevel = json.optInt("rolelevel");
                    }
                    AkRoleParam roleParam = new AkRoleParam();
                    roleParam.setRoleId(roleid);
                    roleParam.setRoleName(rolename);
                    roleParam.setRoleLevel(rolelevel);
                    roleParam.setServerId(serverid);
                    roleParam.setRoleCreateTime(rolecreatetime);
                    roleParam.setServerName(servername);
                    AkSDK.getInstance().enterGame(roleParam);
                } catch (JSONException e) {
                    AKLogUtil.d("enterGame出错!");
                }
            }

            @JavascriptInterface
            public void roleuplevel(String jsObj) {
                try {
                    JSONObject json = new JSONObject(jsObj);
                    String serverid = "";
                    if (json.has("serverid")) {
                        serverid = json.optString("serverid");
                    }
                    String servername = "";
                    if (json.has("servername")) {
                        servername = json.optString("servername");
                    }
                    String roleid = "1";
                    if (json.has("roleid")) {
                        roleid = json.optString("roleid");
                    }
                    String rolename = "";
                    if (json.has("rolename")) {
                        rolename = json.optString("rolename");
                    }
                    String rolecreatetime = "";
                    if  (json.has("rolecreatetime")) {
                        rolecreatetime = json.optString("rolecreatetime");
                    }
                    int rolelevel = 1;
                    if (json.has("rolelevel")) {
                        rolelevel = json.optInt("rolelevel");
                    }
                    AkRoleParam roleParam = new AkRoleParam();
                    roleParam.setRoleId(roleid);
                    roleParam.setRoleName(rolename);
                    roleParam.setRoleLevel(rolelevel);
                    roleParam.setServerId(serverid);
                    roleParam.setRoleCreateTime(rolecreatetime);
                    roleParam.setServerName(servername);
                    AkSDK.getInstance().roleUpLevel(roleParam);
                } catch (JSONException e) {
                    AKLogUtil.d("roleUpLevel出错!");
                }
            }

            @JavascriptInterface
            public void pay(String jsObj) {
                try {
                    JSONObject json = new JSONObject(jsObj);
                    String cpbill  = "";
                    if (json.has("cpbill")) {
                        cpbill = json.optString("cpbill");
                    }
                    String productid  = "";
                    if (json.has("productid")) {
                        productid = json.optString("productid");
                    }
                    String productname  = "";
                    if (json.has("productname")) {
                        productname = json.optString("productname");
                    }
                    String productdesc  = "";
                    if (json.has("productdesc")) {
                        productdesc = json.optString("productdesc");
                    }
                    String serverid = "";
                    if (json.has("serverid")) {
                        serverid = json.optString("serverid");
                    }
                    String servername = "";
                    if (json.has("servername")) {
                        servername = json.optString("servername");
                    }
                    String roleid = "1";
                    if (json.has("roleid")) {
                        roleid = json.optString("roleid");
                    }
                    String rolename = "";
                    if (json.has("rolename")) {
                        rolename = json.optString("rolename");
                    }
                    int rolelevel = 1;
                    if (json.has("rolelevel")) {
                        rolelevel = json.optInt("rolelevel");
                    }
                    float price = 1.0f;
                    if (json.has("price")) {
                        price = (float) json.getDouble("price");
                    }
                    String extension = "";
                    if (json.has("extension")) {
                        extension = json.optString("extension");
                    }
                    AkPayParam payParam = new AkPayParam();
                    payParam.setCpBill(cpbill);
                    payParam.setProductId(productid);
                    payParam.setProductName(productname);
                    payParam.setProductDesc(productdesc);
                    payParam.setServerId(serverid);
                    payParam.setServerName(servername);
                    payParam.setRoleId(roleid);
                    payParam.setRoleName(rolename);
                    payParam.setRoleLevel(rolelevel);
                    payParam.setPrice(price);
                    payParam.setExtension(extension);
                    AkSDK.getInstance().pay(payParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AKLogUtil.d("支付订单出错!");
                }
            }

            @JavascriptInterface
            public void showlogo(String splashname) {
                // Uses the activity singleton rather than mAct, and the completion callback
                // ignores its result.
                AkSDK.getInstance().showLogo(aksdkactivityweb.getInstance(), splashname, 1000, new IShowLogoCallBack() {
                    @Override
                    public void onFinished(String s, int i) {

                    }
                });
            }

            @JavascriptInterface
            public  void opencustomerservicecenter() {
                AkSDK.getInstance().openCustomerserviceCenter();
            }

            @JavascriptInterface
            public String getpkg() {
                return AkSDK.getInstance().getGamePkg();
            }

            @JavascriptInterface
            public String getgameid() {
                return AkSDK.getInstance().getGameId();
            }

            @JavascriptInterface
            public String getgamekey() {
                return AkSDK.getInstance().getGameKey();
            }

            @JavascriptInterface
            public String getsdkpartnerid() {
                return AkSDK.getInstance().getSdkPartnerid();
            }

            @JavascriptInterface
            public  String getchannelid() {
                return AkSDK.getInstance().getChannelId();
            }

            @JavascriptInterface
            public  void checkupdatestart() {
                AkRoleParam roleParam = new AkRoleParam();
                AkSDK.getInstance().CheckUpdateStart(roleParam);
            }

            @JavascriptInterface
            public  void checkupdatefinish() {
                AkRoleParam roleParam = new AkRoleParam();
                AkSDK.getInstance().CheckUpdateFinish(roleParam);
            }

            @JavascriptInterface
            public void clickentergamebutton() {
                AkRoleParam roleParam = new AkRoleParam();
                AkSDK.getInstance().ClickEnterGameButton(roleParam);
            }

            @JavascriptInterface
            public String getappversion() {
                String versionname = "1.0.0";

                PackageManager pm = aksdkactivityweb.getInstance().getPackageManager();
                PackageInfo packageInfo =null;

                try {
                    packageInfo = pm.getPackageInfo(aksdkactivityweb.getInstance().getPackageName(), 0);
                    versionname = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return versionname;
            }

            @JavascriptInterface
            public  String getbuildversion() {
                String versionCode = "0";

                PackageManager pm = aksdkactivityweb.getInstance().getPackageManager();
                PackageInfo packageInfo =null;

                try {
                    packageInfo = pm.getPackageInfo(aksdkactivityweb.getInstance().getPackageName(), 0);
                    versionCode = packageInfo.versionCode+"";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return versionCode;
            }



        }, "akopenapi");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS使用window.open打开窗口。默认为false；
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//在屏幕上安放并呈现页面布局。
        settings.setUseWideViewPort(true);//设置内嵌页面窗口大小为100+%。默认是false
        settings.setLoadWithOverviewMode(true);//设置html单列显示内容windows.innerWidth在webview中正确赋值
        settings.setSupportZoom(false);//不支持缩放
        settings.setBuiltInZoomControls(false);//是否显示缩放按钮，默认false
        // 隐藏缩放控制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        this.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        this.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        settings.setSavePassword(false);//WebView是否保存密码
        settings.setAppCacheEnabled(true);//是否使用缓存
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//不允许混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //在UA后追加标识
        String ua = settings.getUserAgentString();
        // Appended with no separator, e.g. "...Safari/537.36" becomes
        // "...Safari/537.36akopenapi-1.0"; server-side checks must match the token as a substring.
        settings.setUserAgentString(ua + "akopenapi-1.0");
        this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Keeps showErrorPage from inserting a second error view; only the retry click resets it.
        boolean mIsErrorPage;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeLoadingDialog();
            if (view.getProgress() == 100) {
                //加载完成后画面出现的时间
                Log.d("webview", System.currentTimeMillis() + "onPageFinished");
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    // Counts down once per timer tick. With a delay value of 3, ticks at 1s, 2s,
                    // 3s and 4s leave 2, 1, 0 and -1, so hideBg runs on the UI thread at about 4s,
                    // one tick more than the value.
                    int timeValue = DkmGameWebViewManager.DKM_WEB_HIDE_BG_DELAY_TIME;
                    @Override
                    public void run() {
                        timeValue--;
                        // The decrement happens on the timer thread, but the check, the cancel and
                        // hideBg run on the UI thread, because hideBg touches views.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timeValue < 0) {
                                    timer.cancel();
                                    //隐藏背景
                                    Log.d("webview", System.currentTimeMillis() + "hideBg");
                                    aksdkactivityweb.getInstance().hideBg();
                                }
                            }
                        });
                    }
                };
                timer.schedule(task, 1000, 1000);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the dialog at 0% before onProgressChanged starts updating it.
            showLoadingDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //非http链接和其他网站交给外部应用处理，apk链接交给系统下载，其余(游戏所在主机的页面)在当前WebView中加载
            if ((!url.startsWith("http") && !url.startsWith("https")) || !isGameHost(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the view's context is used to start the activity; a
                // missing handler is only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.endsWith(".apk")) {
                closeLoadingDialog();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                mAct.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Every reported load error replaces the page area with the retry layout.
            showErrorPage();
        }

        // Finds the "dkmweb_act" LinearLayout and removes children from index 0 until one is left,
        // then puts the error view first at full size. With children A, B and C, A and B are
        // removed, leaving [error, C]. Any failure, such as a missing layout, is logged and leaves
        // mIsErrorPage false, so the next error tries again.
        protected void showErrorPage() {
            try {
                if (!mIsErrorPage) {
                    LinearLayout webParentView = mAct.findViewById(ResourcesUtil.getViewID(mAct, "dkmweb_act"));
                    initErrorPage();// 初始化错误页面
                    while (webParentView.getChildCount() > 1) {
                        webParentView.removeViewAt(0);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    webParentView.addView(mErrorView, 0, layoutParams);
                    mIsErrorPage = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inflates the error layout once and caches it in mErrorView, so later errors reuse the
        // same view and its retry listener.
        protected void initErrorPage() {
            try{
                if (mErrorView == null) {
                    mErrorView = View.inflate(mCtx, ResourcesUtil.getLayoutId(mCtx, "akweb_neterror"), null);
                    //添加布局后点击重新加载
                    RelativeLayout retryLayout = mErrorView.findViewById(ResourcesUtil.getViewID(mCtx, "dkm_online_error_retry"));
                    retryLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reload goes through the manager rather than this view, then the
                            // error view is detached and the flag cleared; children removed by
                            // showErrorPage are not put back.
                            DkmGameWebViewManager.getInstance().reload();
                            //重新加载后删除布局
                            LinearLayout webParentView = mAct.findViewById(ResourcesUtil.getViewID(mAct, "dkmweb_act"));
                            webParentView.removeView(mErrorView);
                            mIsErrorPage = false;
                        }
                    });
                    // Passing null still marks the view clickable, so taps on the error background
                    // are consumed instead of reaching views behind it.
                    mErrorView.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        // 视频播放相关的方法
        View myVideoView;
        View myNormalView;
        CustomViewCallback callback;

        @Override
        // 视频播放相关的方法
        public void onHideCustomView() {// 视频播放退出全屏调用
            // Notifies and clears the pending custom-view callback so a second hide does not call
            // it again.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                // 显示回来
                viewGroup.addView(myNormalView);
            }
        }

        /**
         * 监听文件input 点击事件
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Defers to the default, which returns false, so no file picker is offered for file
            // inputs.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
            // When enabled, builds a 400x600 px child WebView centered over this one and hands it
            // to the engine through the transport message. Returning false tells the engine no
            // window was made, so window.open gets no new window.
            if (isSmallWebViewDisplayed) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView smallWebView = new WebView(getContext()) {

                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        Paint paint = new Paint();
                        paint.setColor(Color.GREEN);
                        paint.setTextSize(15);
                        // Paints a green label at the top-left of each popup frame, drawn after
                        // the page content.
                        canvas.drawText("新建窗口", 10, 10, paint);
                    }
                };
                smallWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The popup loads every link inside itself, with none of the host checks
                        // the main client applies.
                        view.loadUrl(url);
                        return true;
                    }
                });

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(400, 600);
                layoutParams.gravity = Gravity.CENTER;
                addView(smallWebView, layoutParams);
                transport.setWebView(smallWebView);
                resultMsg.sendToTarget();
            }
            return isSmallWebViewDisplayed;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Uses the "myCorDialog" style on API 11+, with the app name as the title.
                builder = new AlertDialog.Builder(getContext(),ResourcesUtil.getStyleId(getContext(), "myCorDialog"));
            }else {
                builder  = new AlertDialog.Builder(getContext());
            }
            builder.setTitle(AppInfo.getAppName());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // Confirms at once instead of on the button, so alert() returns in JS without waiting
            // for the user.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url,String message, String defaultValue, JsPromptResult result) {
            // The full message, prefix included, goes on as the method name and the default value
            // as the block name. prompt("local_js_bridge::pay", "shop") looks up
            // "blockshop-methodlocal_js_bridge::pay". Unmatched prompts fall back to the standard
            // prompt dialog.
            if (isMsgPrompt(message) && DkmGameSystemWebView.this.onJsPrompt(message, defaultValue)) {
                result.confirm();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the dialog closes; otherwise the text becomes, for example, "正在进入45%".
            if (newProgress == 100) {
                closeLoadingDialog();
            } else {
                LoadingDialogChange(newProgress + "%");
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    // 显示加载进度提示框
    private void showLoadingDialog() {
        // Uses the SDK's current activity rather than mAct, so the dialog shows wherever the SDK
        // points.
        WebProgressBarUtil.showProgressBar(AkSDK.getInstance().getActivity());
        WebProgressBarUtil.setProgressChange("正在进入0%");
    }

    @SuppressLint("NewApi")
    private void LoadingDialogChange(String progress){
        WebProgressBarUtil.setProgressChange("正在进入" + progress);
    }

    // 关闭加载进度提示框
    private void closeLoadingDialog() {
        WebProgressBarUtil.hideProgressBar(AkSDK.getInstance().getActivity());
    }

    // 只有 AK_HOST / AK_GAME_URL 所在主机的页面可以留在带 akopenapi 的本窗口
    private static boolean isGameHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(PlatformConfig.getInstance().getData("AK_HOST", "")).getHost())
                || host.equalsIgnoreCase(Uri.parse(PlatformConfig.getInstance().getData("AK_GAME_URL", "")).getHost()));
    }

    // ---------- javaJSBridge --------- //

    private boolean isMsgPrompt(String msg) {
        // Null-safe; only prompts carrying this exact prefix are treated as bridge calls.
        return msg != null && msg.startsWith("local_js_bridge::");
    }

    private boolean onJsPrompt(String callString, String callBack) {
        // Must build the tag exactly as addJavascriptBridge does, or registered bundles are never
        // found.
        String callTag = "block" + callBack + "-" + "method" + callString;
        if (mJsBridges != null && mJsBridges.containsKey(callTag)){
            ((SecurityJsBridgeBundle) mJsBridges.get(callTag)).onCallMethod();
            return true;
        }
        return false;
    }

    public void addJavascriptBridge(SecurityJsBridgeBundle jsBridges) {
        if (mJsBridges == null) {
            mJsBridges = new HashMap<String, Object>(5);
        }

        if (jsBridges != null) {
            // A bundle whose tag is already present replaces the earlier one. A null bundle still
            // creates the map but adds nothing.
            String callTag = "block" + jsBridges.getJsBlockName() + "-" + "method" + jsBridges.getMethodName();
            mJsBridges.put(callTag, jsBridges);
        }
    }

    public static void setSmallWebViewEnabled(boolean enabled) {
        // Affects popups for every instance from the next window.open onward.
        isSmallWebViewDisplayed = enabled;
    }
}
