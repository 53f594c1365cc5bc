/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler that was there before. On a crash it logs the stack trace and sends a crash event with
 * the exception text, the trace and three step flags. It then waits one second and passes the
 * exception on to the earlier handler.
 */
package cc.sylerel.publicclass.dkm.crash;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.SortedMap;
import java.util.TreeMap;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

/**
 * 未捕获异常: 记录日志并上报 (事件 "crash"), 再交给原来的处理器
 */
public class CatchExceptionManager implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CatchExceptionManager";
    private static CatchExceptionManager sInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CatchExceptionManager getInstance() {
        if (sInstance == null) {
            sInstance = new CatchExceptionManager();
        }
        return sInstance;
    }

    public void startCatchException(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling this twice must not save this object as its own earlier handler, which would
        // make the final hand-off call itself forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        AKLogUtil.e(TAG, "crash in " + thread.getName() + ": " + trace);
        try {
            SortedMap<String, String> sdkParam = new TreeMap<String, String>();
            sdkParam.put("ext1", String.valueOf(ex));
            sdkParam.put("ext2", trace.toString());
            // ext3 reads, for example, init=true,create_role=false,enter_game=false.
            sdkParam.put("ext3", "init=" + DkmBuriedPointConstant.DKM_INIT_SUCCESS
                    + ",create_role=" + DkmBuriedPointConstant.DKM_CREATE_ROLE_SUCCESS
                    + ",enter_game=" + DkmBuriedPointConstant.DKM_ENTER_GAME_SUCCESS);
            DkmUpdataEventCls.trackEventForParam("crash", sdkParam);
            // 给上报请求一点时间发出
            Thread.sleep(1000);
        } catch (Throwable t) {
            AKLogUtil.e(TAG, "crash report: " + t);
        }
        // With no earlier handler, the thread simply ends after reporting.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
