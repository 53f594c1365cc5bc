/*
 * Keeps one eagerly created instance whose Handler runs on the main looper, so messages sent to it
 * from any thread are handled on the UI thread. There they are only logged: the parameter map in
 * obj, and whether what equals the success or error code.
 */
package cc.sylerel.publicclass.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.sylerel.framework.util.AKLogUtil;

import java.util.TreeMap;

/** 下载完成后的插件信息通知 已弃用 */
@Deprecated
public class PluginDownloadCompleteInformer {

  private static final PluginDownloadCompleteInformer INSTANCE =
      new PluginDownloadCompleteInformer();

  MainHandler mMainHandler = new MainHandler();

  public static PluginDownloadCompleteInformer getInstance() {

    return INSTANCE;
  }

  private PluginDownloadCompleteInformer() {}

  public Handler getMainHandler() {
    return mMainHandler;
  }

  private static class MainHandler extends Handler {

    public MainHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      // The cast only lets obj be null or a TreeMap; anything else throws ClassCastException
      // before the switch.
      TreeMap<String, String> extendsParams = (TreeMap<String, String>) msg.obj;
      AKLogUtil.d("插件信息：" + extendsParams);
      switch (msg.what) {
        case DownloadConstant.DOWNLOAD_SUCCESS:
          AKLogUtil.d("DOWNLOAD_SUCCESS");
          break;
        case DownloadConstant.DOWNLOAD_ERROR:
          AKLogUtil.d("DOWNLOAD_ERROR ");
          break;
      }
    }
  }
}
