/*
 * Sends analytics events through dkmHttp.SdkEvent, each as a sorted map of fields plus an event
 * field that names it. Both convenience overloads funnel into one sending method. Success is
 * ignored and failure is only logged.
 */
package cc.sylerel.publicclass.dkm.event;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

/**
 * 埋点事件上报: dkmHttp.SdkEvent, 字段 event + 参数
 */
public class DkmUpdataEventCls {
    private static final String TAG = "DkmUpdataEventCls";

    public static void trackEvent(String event, SortedMap<String, String> params) {
        // A null params map sends just the event name.
        trackEventForParam(event, params);
    }

    public static void trackEventForParam(String event, String key, String value) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // Wraps the single key and value in a new map holding only that pair.
        params.put(key, value);
        trackEventForParam(event, params);
    }

    public static void trackEventForParam(final String event, SortedMap<String, String> params) {
        // 调用方上报后会清空自己的 map, 这里先复制
        SortedMap<String, String> fields = new TreeMap<String, String>();
        if (params != null) {
            fields.putAll(params);
        }
        // Put last, so an event key already present in params is overwritten by the event name.
        fields.put("event", event);
        AKLogUtil.d(TAG, "event " + fields);
        dkmHttp.SdkEvent(fields, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(JSONObject result) {
                // The event is not retried; the failure is only logged.
                AKLogUtil.e(TAG, "event " + event + " fail: " + result);
            }

            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
