/*
 * Receives payment success and failure callbacks and decides which dialog and analytics event
 * follow. Three static flags record how the current payment was started. Each callback acts only
 * when the reported orderNo equals the order ID held by the native pay dialog controller, and then
 * resets all three flags to 0. Success closes the pay dialogs and shows a success dialog whose
 * content and second-button action come from a server request. Failure reopens the tips dialog,
 * shows a fail dialog, or restarts payment with the stored parameters, depending on which flag is
 * set.
 */
package cc.sylerel.framework.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.DkmPaySuccessDialog;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.dialog.PayFailDialog;
import cc.sylerel.framework.dialog.PaySuccessDialog;
import cc.sylerel.framework.dialog.PayTipsDialogController;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import org.json.JSONObject;

/**
 * 类描述:支付的回调插件
 */
public class ImplPublicPayPlugin extends IPublicPlugin {

    private Context mContext;

    /**
     * Payment-mode flags, set to 1 when active. PaySuccess and PayFail reset them only after the
     * order ID check passes, so a callback for another order leaves them untouched.
     */
    public static int sPayNow = 0;
    public static int sTipsPayNow = 0;
    public static int sTipsNextPayNow = 0;
    private PaySuccessDialog paySuccessDialog;
    private PayFailDialog payFailDialog;
    /**
     * Resolved when the plugin is constructed, so the SDK activity must already exist at that
     * point; used to build launch intents for open_type 3 below.
     */
    private PackageManager pm = AkSDK.getInstance().getActivity().getPackageManager();

    static {
        AKLogUtil.d("ImplPublicPayPlugin static init~");// 走这边,这个类就存在了。
    }

    /*
    * 每个支付都必须要有构造函数，构造出来的类才能被注册到插件系统中。
    * */
    public ImplPublicPayPlugin(Activity context) {
        mContext = context;
    }

    /**
     * Synchronized on the plugin instance, so a success and a fail callback on it cannot
     * interleave their flag reads and resets.
     */
    @Override
    synchronized public void PaySuccess(JSONObject obj) {
        super.PaySuccess(obj);
        AKLogUtil.i("ImplPublicPayPlugin.PaySuccess");
        String orderId = "";
        // A missing orderNo gives an empty order ID, which then must match the stored order ID to
        // proceed.
        try {
            if (obj.has("orderNo")) {
                orderId = obj.getString("orderNo");
            } else {
                orderId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!checkOrderId(orderId)) {
            return;
        }
        // With all three flags at 0, no dialog or event follows, only the resets below.
        if (sPayNow == 1 || sTipsPayNow == 1 || sTipsNextPayNow == 1) {
            NativePayDialogController.getInstance().dismiss();
            PayTipsDialogController.getInstance().dismiss();
            // With the next-pay flag set, the success event is sent here; the tips and plain pay
            // flags then pick their own event below, tips first.
            if (sTipsNextPayNow == 1) {
                showSuccDialog(obj, true);
                PayEvent.uploadForParam("pay_close_by_success");
            } else {
                showSuccDialog(obj, false);
            }
            AKLogUtil.i("ImplPublicPayPlugin.showSuccDialog");
            if (sTipsPayNow == 1) {
                PayEvent.uploadForParam("pay_close_by_success");
            } else if (sPayNow == 1) {
                PayEvent.uploadForParam("pay_close_by_auto_success");
            }
        }
        // Runs whether or not a dialog was shown, as long as the order matched.
        NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
        sPayNow = 0;
        sTipsPayNow = 0;
        sTipsNextPayNow = 0;

    }

    @Override
    synchronized public void PayFail(JSONObject obj) {
        super.PayFail(obj);
        AKLogUtil.i("ImplPublicPayPlugin.PayFail");
        String orderId = "";
        try {
            if (obj.has("orderNo")) {
                orderId = obj.getString("orderNo");
            } else {
                orderId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!checkOrderId(orderId)) {
            return;
        }
        // Flags are checked in the order plain pay, tips, next-pay, so only the first one set
        // decides the reaction. For example, sPayNow=1 and sTipsPayNow=1 reopens the tips dialog
        // and never shows the fail dialog.
        if (sPayNow == 1) {
            PayTipsDialogController.getInstance().dismiss();
            if (payFailDialog != null && payFailDialog.isShowing()) {
                payFailDialog.dismiss();
                payFailDialog = null;
            }
            NativePayDialogController.getInstance().showTipsDialog();
            AKLogUtil.i("ImplPublicPayPlugin.showTipsDialog");
        } else if (sTipsPayNow == 1) {
            PayTipsDialogController.getInstance().dismiss();
            showFailDialog(obj);
            AKLogUtil.i("ImplPublicPayPlugin.showFailDialog");
        } else if (sTipsNextPayNow == 1) {
            // Restarts payment with the parameters stored in the dialog controller, reusing the
            // same order.
            AkSDK.getInstance().pay(NativePayDialogController.getInstance().getPayParam());
            PayEvent.uploadForParam("pay_change_payment");
            AKLogUtil.i("ImplPublicPayPlugin -> AkSDK.getInstance().pay");
        }
        sPayNow = 0;
        sTipsPayNow = 0;
        sTipsNextPayNow = 0;
    }

    @Override
    public void pay(AkPayParam param) {
        super.pay(param);
        AKLogUtil.i("ImplPublicPayPlugin.pay");
    }

    /**
     * Closes any visible success dialog, then shows a new fail dialog for this result. If a fail
     * dialog is already on screen, that one is kept and the new result is not shown.
     */
    private void showFailDialog(JSONObject jsonObj) {
        if (paySuccessDialog != null && paySuccessDialog.isShowing()) {
            paySuccessDialog.dismiss();
            paySuccessDialog = null;
        }
        if (payFailDialog != null) {
            if (!payFailDialog.isShowing()) {
                payFailDialog = null;
                payFailDialog = new PayFailDialog(mContext);
                payFailDialog.setFailJsonObj(jsonObj);
                payFailDialog.show();
            }
        } else {
            payFailDialog = null;
            payFailDialog = new PayFailDialog(mContext);
            payFailDialog.setFailJsonObj(jsonObj);
            payFailDialog.show();
        }
    }

    /**
     * Closes a visible fail dialog, then asks the server for the success notice; the dialog is
     * built only in a callback, so nothing appears until the request ends.
     */
    private void showSuccDialog(final JSONObject obj, boolean flag) {
        if (payFailDialog != null && payFailDialog.isShowing()) {
            payFailDialog.dismiss();
            payFailDialog = null;
        }

        dkmHttp.SdkGetGamePaySuccessNotice(null, AkSDKConfig.sNewUid, AkSDKConfig.sUserName, null,
                new dkmHttp.HttpCallback() {
                    @Override
                    public void onMessage(String message) {
                    }

                    @Override
                    public void onFail(JSONObject result) {
                        // On request failure, a plain dialog with the default title and no
                        // second-button action is shown.
                        DkmPaySuccessDialog payDialog = new DkmPaySuccessDialog(mContext, "", "", "恭喜您,支付完成", false, null);
                        payDialog.setSuccessJsonObj(obj);
                        payDialog.show();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        // Missing fields fall back to defaults; open_type 0 gives a plain dialog,
                        // and any other value attaches a second-button action chosen by open_type.
                        final int openType = data.optInt("open_type", 0);
                        final String jumpUrl = data.optString("jump_url", "");
                        String title = data.optString("title", "恭喜您,支付完成");
                        String button1Text = data.optString("button1", "知道了");
                        String button2Text = data.optString("button2", "去完成");
                        final String pkg = data.optString("pkg_name", "");

                        if (openType != 0) {
                            DkmPaySuccessDialog payDialog = new DkmPaySuccessDialog(mContext, button1Text, button2Text, title, true, new DkmPaySuccessDialog.OnDialogOperateListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeButtonClick(Dialog dialog) {
                                    // With an empty jump_url, the second button does nothing and
                                    // the dialog stays open.
                                    if (!StringUtil.isEmpty(jumpUrl)) {
                                        switch (openType) {
                                            case 1:
                                                try {
                                                    // Case 1 loads the website activity class by name,
                                                    // so if that class is absent the exception is caught
                                                    // and only the dialog closes.
                                                    Class websiteActivityClass = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
                                                    Intent intent = new Intent();
                                                    intent.setClass(mContext, websiteActivityClass);
                                                    intent.putExtra("url", jumpUrl);
                                                    mContext.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                break;
                                            case 2:
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mContext.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                break;
                                            case 3:
                                                try {
                                                    // Case 3 launches the named package when it is
                                                    // installed; if pkg_name is empty or the app is
                                                    // missing, it starts a download of jump_url instead.
                                                    // For example, an empty pkg_name with jump_url set
                                                    // gives the toast and a download.
                                                    if (!StringUtil.isEmpty(pkg)) {
                                                        if (ComUtil.isAppInstalled(mContext, pkg)) {
                                                            Intent intent = pm.getLaunchIntentForPackage(pkg);
                                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            mContext.startActivity(intent);//start app
                                                        } else {
                                                            ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
                                                            DownloadManagerProxy.startDownload(jumpUrl, true, 3, 0, "", "");
                                                        }
                                                    } else {
                                                        ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
                                                        DownloadManagerProxy.startDownload(jumpUrl, true, 3, 0, "", "");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                break;
                                            default:
                                                // Unknown open_type values open jump_url like case
                                                // 2, but here the dialog is dismissed only when the
                                                // activity starts without an exception.
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mContext.startActivity(intent);
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                            payDialog.setSuccessJsonObj(obj);
                            payDialog.show();
                        } else {
                            DkmPaySuccessDialog payDialog = new DkmPaySuccessDialog(mContext, button1Text, button2Text, title, false, null);
                            payDialog.setSuccessJsonObj(obj);
                            payDialog.show();
                        }
                    }
                });
    }

    /**
     * True only when the controller holds pay parameters and their order ID equals the given one;
     * with no stored parameters, every callback is ignored.
     */
    public boolean checkOrderId(String orderId) {
        boolean result = false;
        AkPayParam payParam = NativePayDialogController.getInstance().getPayParam();
        if (payParam != null) {
            String payOrderId = payParam.getOrderID();
            if (payOrderId.equals(orderId)) {
                result = true;
            }
        }
        return result;
    }

}
