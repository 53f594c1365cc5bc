/*
 * Fetches payment parameters from a URL and hands them to the JoyPay library. The constructor
 * shows a progress dialog, runs a GET request on a background thread, then posts the JSON result
 * to the main thread. There it reads data.appno and data.param. If either is missing, or the
 * library call throws, it closes the pay dialog, sets the tips-pay flag and runs an order state
 * check. Otherwise the library's result callback triggers a state check on the pay dialog
 * controller, whatever its code.
 */
package cc.sylerel.framework.payplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.joyspay.pay.Ext;
import com.joyspay.pay.JoyPay;
import com.joyspay.pay.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class YouYuPay {
  public YouYuPay(String url) {
    Activity activity = AkSDK.getInstance().getActivity();
    new SimpleAsyncTask(url, new SimpleAsyncTask.OnFinishListener() {

      @Override
      public void onFinish(final JSONObject jsonObj) {

        // The response arrives on the worker thread, so dialog and library work is moved to the
        // main looper.
        new Handler(
            Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            AppProgressDialog.closeSecDialog();
            AKLogUtil.e("YouYuPay", jsonObj.toString());
            String appno = "";
            String param = "";
            try {
              // An empty object from a failed request has no data key, so this throws, the catch
              // swallows it and appno stays empty, which leads to the early return below.
              JSONObject jsonObject = jsonObj.getJSONObject("data");
              if (jsonObject.has("appno")) {
                appno = jsonObject.getString("appno");
              } else {
                appno = "";
              }
              if (jsonObject.has("param")) {
                param = jsonObject.getString("param");
              } else {
                param = "";
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (TextUtils.isEmpty(appno) || TextUtils.isEmpty(param)) {
              NativePayDialogController.getInstance().dismiss();
              // Shared static flag read by the pay plugin's success and fail callbacks to choose
              // which dialog and event follow.
              ImplPublicPayPlugin.sTipsPayNow = 1;
              checkOrderId.checkState();
              return;
            }
            try {
              // fails if the JoyPay library is not packaged
              Class.forName("com.joyspay.pay.Ext");
              Class.forName("com.joyspay.pay.JoyPay");
              Ext.getInstance(x.app()).init(appno);
              JoyPay.pay(activity, appno, param, new ResultListener() {

                @Override
                public void result(int code, String message) {

                  AKLogUtil.d("YouYuPay -> " + code + "   " + message);
                  NativePayDialogController.getInstance().checkStateForOther();
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
              NativePayDialogController.getInstance().dismiss();
              ImplPublicPayPlugin.sTipsPayNow = 1;
              checkOrderId.checkState();
            }
          }
        });
      }

      @Override
      public void start() {
        AppProgressDialog.showSecDialog(activity);
      }
    });

  }

  private static class SimpleAsyncTask {

    /**
     * start() runs synchronously on the caller's thread before the worker starts, so the listener
     * must not be null; onFinish runs on the worker thread.
     */
    public SimpleAsyncTask(final String url, OnFinishListener listener) {
      mListener = listener;
      mListener.start();
      new Thread() {
        @Override
        public void run() {
          super.run();
          HttpURLConnection conn = null;
          try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            // Each timeout is 5000 ms, so an unresponsive host gives up after about five seconds
            // per phase.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Non-200 replies and any exception, including invalid JSON, still call onFinish with
            // an empty object, so the caller always gets a callback that closes its progress
            // dialog.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
              StringWriter sw = new StringWriter();
              int len;
              ByteArrayOutputStream baos = new ByteArrayOutputStream();

              InputStream ins = conn.getInputStream();
              // Reads in chunks of up to 1 MiB into memory, then decodes the whole body as UTF-8.
              byte[] buf = new byte[1024 * 1024];
              while (-1 != (len = ins.read(buf))) {
                baos.write(buf, 0, len);
                baos.flush();
              }
              sw.write(baos.toString("utf-8"));
              sw.flush();
              baos.close();
              ins.close();

              if (mListener != null) {
                JSONObject json = new JSONObject(sw.toString());
                mListener.onFinish(json);
              }
            } else if (mListener != null) {
              mListener.onFinish(new JSONObject());
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
              JSONObject json = new JSONObject();
              mListener.onFinish(json);
            }
          } finally {
            if (conn != null) {
              conn.disconnect();
            }
          }
        }
      }.start();
    }

    private OnFinishListener mListener;

    public interface OnFinishListener {

      void start();

      void onFinish(JSONObject json);
    }
  }
}
