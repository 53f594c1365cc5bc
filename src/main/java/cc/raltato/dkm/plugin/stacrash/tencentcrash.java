/*
 * Sets up crash reporting through the Bugly CrashReport API from PlatformConfig values. initCreash
 * builds a strategy that uses the game id as the channel. It adds game identifiers and several
 * RePlugin plugin versions as user data, and registers a callback that adds X5 WebView crash
 * details found by reflection. It then starts reporting, but only when crashId is non-empty. The
 * other two methods pass their values straight to CrashReport.
 */
package cc.raltato.dkm.plugin.stacrash;

import android.content.Context;
import android.util.Log;

import cc.sylerel.framework.plugin.ICrashPlugin;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;

import com.qihoo360.replugin.RePlugin;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public  class tencentcrash  extends ICrashPlugin {
    private static String TAG = tencentcrash.class.getSimpleName();

    @Override
    public void initCreash(Context context) {
        //bugly初始化
        String  tencentBuglyAppId =  PlatformConfig.getInstance().getData("crashId",  "YOUR_BUGLY_APP_ID");
        // When crashId is missing from the config, the placeholder default is returned, which is
        // non-empty and so still passes the check below.
        Log.d(TAG,"crashId:"+ tencentBuglyAppId);

        String crashDebug = PlatformConfig.getInstance().getData("crashDebug", "false");
        boolean debug;
        // Only the exact string "true" enables debug mode; "TRUE", "1" or a missing key all give
        // false because equals is case-sensitive.
        if ("true".equals(crashDebug)){
            debug = true;
        }else {
            debug = false;
        }
        Log.d(TAG,"crashDebug:"+ debug);

        if (!tencentBuglyAppId.equals("")){
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // The game id doubles as the channel, with "-1" when AK_GAMEID is unset.
            strategy.setAppChannel(PlatformConfig.getInstance().getData("AK_GAMEID", "-1"));

            //上报内容添加额外的信息
            CrashReport.putUserData(context, "gameid", PlatformConfig.getInstance().getData("AK_GAMEID", "-1") );
            CrashReport.putUserData(context, "pkg",PlatformConfig.getInstance().getData("AK_GAME_PKG", "-1"));
            CrashReport.putUserData(context, "adcode",PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "-1"));
            CrashReport.putUserData(context, "partnerid",PlatformConfig.getInstance().getData("AK_PARTNERID", "-1"));

            //添加插件的版本信息
            CrashReport.putUserData(context, "notice","" +  RePlugin.getPluginVersion("AkSDK_Notice") );
            // Concatenating with an empty string turns each returned plugin version into text for
            // putUserData.
            CrashReport.putUserData(context, "floatBall","" +  RePlugin.getPluginVersion("AkSDK_FloatBall") );
            CrashReport.putUserData(context, "REYUN","" +  RePlugin.getPluginVersion("AkSDK_REYUN") );
            CrashReport.putUserData(context, "Push","" +  RePlugin.getPluginVersion("AkSDK_Push") );
            CrashReport.putUserData(context, "Extend1","" +  RePlugin.getPluginVersion("AkSDK_ExtendOne") );
            CrashReport.putUserData(context, "Extend2","" + RePlugin.getPluginVersion("AkSDK_ExtendTwo") );

            //添加自定义的信息 x5错误进行信息埋点
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                // Runs when a crash is handled and returns the extra key-value pairs for it; it is
                // synchronized on the callback object, so simultaneous crashes are handled one
                // after another.
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    String extraInfo = "" ;
                    //WebView类名
                    final String X5_WEVIEW_CLS_NAME = "com.tencent.smtt.sdk.WebView";
                    //WebView的方法
                    final String X5_WEVIEW_METHOD ="getCrashExtraMessage";
                    //反射WebView的方法
                    try{
                    // Looking the class up by name avoids a compile-time dependency on the X5
                    // WebView. A missing class or method, a non-static method or a null result all
                    // throw, are caught, and leave extraInfo empty.
                    Class X5WebViewClazz = Class.forName(X5_WEVIEW_CLS_NAME);
                    Method getCrashExtraMessage =  X5WebViewClazz.getMethod (X5_WEVIEW_METHOD, Context.class);
                    Object result = getCrashExtraMessage.invoke(null, x.app());
                    extraInfo = result.toString();
                    } catch (Exception e) {
                    }

                    // When StringUtil.isEmpty reports no text, the returned map is empty rather
                    // than holding a blank entry.
                    if(!StringUtil.isEmpty(extraInfo)){
                        // Key有大小限制，请勿将过多信息存入一个Key上报
                        map.put("x5crashInfo", extraInfo);
                    }
                    return map;
                }

                // Returns the fixed text "Extra data." as UTF-8 bytes; every Java platform
                // supports UTF-8, so the null branch is not expected to run.
                @Override
                public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                    try {
                        return "Extra data.".getBytes("UTF-8");
                    } catch (Exception e) {
                        return null;
                    }
                }
            });



            // 初始化Bugly
            CrashReport.initCrashReport(context, tencentBuglyAppId,
                    debug, strategy);
            Log.d(TAG,"crashDebug:"+ debug);
        }
    }

    @Override
    public void setUserSceneTag(int tagId) {
        CrashReport.setUserSceneTag(x.app(), tagId);
    }

    @Override
    public void setUserId(String userId) {
            CrashReport.setUserId(userId);
    }
}
