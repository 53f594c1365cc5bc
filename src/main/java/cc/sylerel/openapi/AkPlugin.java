/*
 * Checks a server for newer versions of RePlugin plugins, downloads them through DownloadHelper,
 * verifies MD5 digests, installs them, and reports each stage to an optional InstallListener and
 * as tracked events. For one plugin, openPlugin opens the installed activity if there is one and
 * then calls externalPluginUpdateCheck. That method asks the server and, for a newer version,
 * calls downSinglePlugin, which registers a DownloadObserverImpl and starts the download. The
 * observer's success callbacks call installPlugin, which either preloads an update or launches a
 * first install. For batches, downPlugin starts a multi-file download, and its callback verifies
 * digests, retries through the static reDownloadCount, installs everything and, for update type 2,
 * restarts the app. Every event payload embeds PluginEvent.currentPlugins and is sent under the
 * ext2 key.
 */
package cc.sylerel.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.entity.PluginUpdateBean;
import cc.sylerel.framework.updateplugin.export.DownloadHelper;
import cc.sylerel.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import cc.sylerel.framework.updateplugin.inter.IPluginDownloadCallback;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.dkm.event.PluginEvent;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that holds no per-call state; getInstance creates it on first use without locking, and
 * all download state lives in the static retry counter and in the callbacks and observers.
 */
public class AkPlugin {
	
	private static AkPlugin instance = null;
    /**
     * Ceiling for MD5-failure re-download rounds in downPlugin; retries stop when reDownloadCount
     * becomes exactly equal to this value.
     */
    private static final int maxReDownloadCount = 10;
    /**
     * Shared by every downPlugin call: reset to 0 when downPlugin starts and increased by one per
     * failed verification round.
     */
    private static int reDownloadCount = 0;
    public static String TAG = "AkPlugin";

    private AkPlugin(){}
    
    public static AkPlugin getInstance(){
        if(instance == null){
            instance = new AkPlugin();
        }
        return instance;
    }
    
    /**
     * When the plugin is installed, its activity starts at once and onSuccess fires before the
     * update check, so a newer version found later goes through the update path (preload only).
     * Otherwise the update check is the only path, and the listener hears success only after
     * download and install.
     */
    @SuppressLint("LongLogTag")
	public void openPlugin(final Context context,final String pluginName,final String activityName, final InstallListener installListener){
    	if(RePlugin.isPluginInstalled(pluginName)){
    		 RePlugin.startActivity(context, RePlugin.createIntent(pluginName, activityName));
    		 if (installListener != null) {
   		 		installListener.onSuccess();
    		 }
    		 externalPluginUpdateCheck(context,pluginName,activityName,installListener);
    	} else {
    		externalPluginUpdateCheck(context,pluginName,activityName,installListener);
    	}
    }
    
    /**
     * Sends the plugin's installed version to the server as a one-entry JSON object mapping name
     * to version string, then decides from the reply whether to download. Example: with version 3
     * installed the body holds the name mapped to "3"; a reply with plugin_ver 5 starts an update
     * download, while plugin_ver 3 or lower ends silently with no listener call.
     */
    @SuppressLint("LongLogTag")
	private void externalPluginUpdateCheck(final Context context,final String pluginName,final String activityName, final InstallListener installListener){
	 	final int pluginVersion = RePlugin.getPluginVersion(pluginName);
    	
        JSONObject pluginsObj = new JSONObject();
        try {
            pluginsObj.put(pluginName, pluginVersion + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
		// pluginName goes both inside the JSON and as its own argument; all decisions happen in
		// the callback below.
		dkmHttp.SdkExternalPluginUpdateCheck(pluginsObj.toString(),pluginName,new dkmHttp.HttpCallback() {	
			@SuppressLint("LongLogTag")
			@Override	
			public void onSuccess(JSONObject data) {	
				AKLogUtil.d("onSuccess data = " + data);
				
				int updateType = 0;
				String pluginKey = "";
				// The notification flag is fixed at "0" here and only travels to the download
				// through mapParam.
				String isShowNotification = "0";
				// Missing update_type and content fall back to 0 and empty; both are forwarded to
				// the download map and from there into install events.
				updateType = data.optInt("update_type", 0);
	    		String content = data.optString("content", "");
	    		
				
				String plugin_name = data.optString("plugin_name");
				int plugin_ver = data.optInt("plugin_ver");
				// A blank name or version 0 means there is nothing to download. Failure is
				// reported only when the plugin is not installed, since an installed plugin has
				// already been opened and notified by openPlugin.
				if(StringUtil.isEmpty(plugin_name) || plugin_ver == 0){
					//未安装时没有可下载的插件，通知失败
					if (installListener != null && !RePlugin.isPluginInstalled(pluginName)) {
						installListener.onFail("获取失败");
					}
					return;
				}
				
				String update_url = data.optString("update_url");
				String md5 = data.optString("md5");
				pluginKey = plugin_name + "_" + plugin_ver+ "_" + md5;
				
				// These keys are what downSinglePlugin, installPlugin and the install events read
				// back; installPlugin also needs apkPath, which is not set here.
				TreeMap<String, String> mapParam = new TreeMap<String, String>();
				mapParam.put("plugin_name", plugin_name);
				mapParam.put("md5", md5);
				mapParam.put("plugin_ver", plugin_ver + "");
				mapParam.put("update_url", update_url);
				mapParam.put("isShowNotification", isShowNotification);
				mapParam.put("content", content);
				mapParam.put("update_type", updateType + "");
				
				
				// The version is read again under the name the server returned, which can differ
				// from the requested pluginName.
				int cul_version = RePlugin.getPluginVersion(plugin_name);
				AKLogUtil.d("plugin", "外置插件当前版本_plugin_name_cul_version" + plugin_name + cul_version);
				// Only a strictly newer server version triggers a download. A current version of
				// -1 is treated as a first download (isUpdate false), so installPlugin will launch
				// the activity; any other lower version is an update and is only preloaded.
				if(plugin_ver > cul_version){
		            if(-1 == cul_version){
		            	//首次下载
		            	downSinglePlugin(context,update_url,plugin_name,activityName,false,mapParam,installListener);
		            }else{
		            	//后续更新
		            	downSinglePlugin(context,update_url,plugin_name,activityName,true,mapParam,installListener);
		            }
		            return;
				}
			}	
			// A request failure always reaches the listener as failure, even when the plugin is
			// already installed and was opened by openPlugin.
			@SuppressLint("LongLogTag")
			@Override	
			public void onFail(JSONObject result) {	
				AKLogUtil.d("onFail result = " + result);
				if (installListener != null) {
		 		 	installListener.onFail("获取失败");
	     		}
			}	
			@SuppressLint("LongLogTag")
			@Override
			public void onMessage(String info) {
				AKLogUtil.d("onMessage info = " + info);
			}
			@SuppressLint("LongLogTag")
			@Override
			public void onComplete() {
				AKLogUtil.d("onComplete");
			}
        });
	}
    
    /**
     * Installs the APK whose path is in extendsParams under apkPath. On success it either preloads
     * the plugin (update) or launches activityName in it (first install); on failure it calls
     * onFail. It sends one plugin_install event whose install_state is preload, install_success or
     * install_fail.
     */
    @SuppressLint("LongLogTag")
	public void installPlugin(final Context context,final String pluginName,final String activityName,
    		boolean isUpdate,
    		final TreeMap<String, String> extendsParams,
    		final InstallListener installListener){
    	final String filePath = extendsParams.get("apkPath");
    	final String plugin_name = extendsParams.get("plugin_name");
    	final String md5 = extendsParams.get("md5");
    	final String plugin_ver = extendsParams.get("plugin_ver");
    	final String update_url = extendsParams.get("update_url");
    	final String isShowNotification = extendsParams.get("isShowNotification");
    	final String content = extendsParams.get("content");
    	final String updateType = extendsParams.get("update_type");
    	
    	final File extendPluginFile = new File(filePath, ToolsUtils.getApkName(update_url));
    	
    	//服务端给了md5时先校验，不符则删除下载文件（下次重新下载）并按安装失败处理
    	final boolean md5Checked = StringUtil.isEmpty(md5) || ToolsUtils.checkMD5(md5, new File(filePath));
    	// A failed digest check deletes the file and leaves info null, so control reaches the
    	// failure branch below; an empty md5 from the server skips verification entirely.
    	if (!md5Checked) {
    		new File(filePath).delete();
    	}
    	final PluginInfo info = md5Checked ? RePlugin.install(filePath) : null;
    	// Refreshed after install and before any payload below embeds PluginEvent.currentPlugins.
    	PluginEvent.updateCurrentPlugins();
    	SortedMap<String, String> sdkParam = new TreeMap<String, String>();
    	if (info != null) {
    		// An update is preloaded and never launched here. The caller hears onPreload instead
    		// of onSuccess, and the method returns before the launch thread below is reached.
    		if (isUpdate) {
	 	 		RePlugin.preload(info);
	 	 		if (installListener != null) {
	 	 			installListener.onPreload();
	 	 		}
				AKLogUtil.d("plugin", "外置预加载"+pluginName + "|" + extendsParams.get("plugin_ver"));
	 	 		JSONObject installObj =  new JSONObject();
	 	        try {
	 	        	
	 	        	installObj.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
	 	        	installObj.put("down_pluginName", plugin_name);
	 	        	installObj.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name)+ "");
	 	        	installObj.put("down_pluginVersion", plugin_ver);
	 	        	installObj.put("install_state", "preload");
	 	        	installObj.put("plugin_update_type",updateType);
	 	        	sdkParam.put("ext2", installObj.toString());
	 	        	
	 	        	
				} catch (Exception e) {
					e.printStackTrace();
				}
	 	        
	 	       DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
	 	       sdkParam.clear();
	 	 		return;
	 	 	}
    		
    		// A first install starts the plugin activity from a new thread, then switches to the
    		// UI thread to notify the listener; the cast means context must be an Activity on this
    		// path.
    		new Thread(new Runnable() {
    			@SuppressLint("LongLogTag")
				@Override
				public void run() {
					RePlugin.startActivity(context, RePlugin.createIntent(info.getName(),activityName));
					((Activity) context).runOnUiThread(new Runnable() {
						
						@SuppressLint("LongLogTag")
						@Override
						public void run() {
							// The success event is sent only when a listener exists, because the
							// tracking code sits inside this null check.
							if (installListener != null) {
								AKLogUtil.d("plugin", "外置安装成功"+pluginName + "|" + extendsParams.get("plugin_ver"));
	      		 		 			installListener.onSuccess();
	      		 		 			JSONObject installObj =  new JSONObject();
	      		 	 	        try {
	      		 	 	        	installObj.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
	      		 	 	        	installObj.put("down_pluginName", plugin_name);
	      		 	 	        	installObj.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
	      		 	 	        	installObj.put("down_pluginVersion", plugin_ver);
	      		 	 	        	installObj.put("install_state", "install_success");
	      		 	 	        installObj.put("plugin_update_type",updateType);
	      		 	 	        	sdkParam.put("ext2", installObj.toString());
	      		 	 	        } catch (Exception e) {
	      		 	 	        	e.printStackTrace();
	      		 	 	        }
	      		 	 	        
	      		 	 	        DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
	      		 	 	        sdkParam.clear();
						}
					}
				  });
				}
			}).start();
    	} else {
    		// As with success, the install_fail event is tracked only when a listener was
    		// supplied.
    		if (installListener != null) {
    			AKLogUtil.d("plugin", "外置安装失败"+pluginName + "|" + extendsParams.get("plugin_ver"));
	   		 	installListener.onFail("安装失败");
	   		 	JSONObject installObj =  new JSONObject();
 	 	        try {
 	 	        	
 	 	        	installObj.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
 	 	        	installObj.put("down_pluginName", plugin_name);
 	 	        	installObj.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
 	 	        	installObj.put("down_pluginVersion", plugin_ver);
 	 	        	installObj.put("install_state", "install_fail");
 	 	        installObj.put("plugin_update_type",updateType);
 	 	        	sdkParam.put("ext2", installObj.toString());
 	 	        } catch (Exception e) {
 	 	        	e.printStackTrace();
 	 	        }
 	 	        
 	 	       DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
 	 	       sdkParam.clear();
 	 	    }
    	}
    }
    
    
    /**
     * 下载单个插件，下载完成后安装
     * @param context
     * @param fileUrl
     * @param pluginName
     * @param activityName
     * @param isUpdate
     * @param extendsParams
     * @param installListener
     */
    @SuppressLint("LongLogTag")
	public void downSinglePlugin(final Context context,final String fileUrl,final String pluginName,final String activityName,boolean isUpdate,TreeMap<String, String> extendsParams,final InstallListener installListener){

        //注册下载监听，下载成功后安装插件
        DownloadHelper.registerObserver(new DownloadObserverImpl(fileUrl,context, pluginName, activityName, isUpdate, extendsParams, installListener));
        
        
    	// The observer registered above filters callbacks by fileUrl and is in place before
    	// startDownload is called. The fields read here come from the map built in
    	// externalPluginUpdateCheck.
    	String plugin_name = extendsParams.get("plugin_name");
    	String md5 = extendsParams.get("md5");
    	String plugin_ver = extendsParams.get("plugin_ver");
    	String update_url = extendsParams.get("update_url");
    	String isShowNotification = extendsParams.get("isShowNotification");
    	String content = extendsParams.get("content");
    	// The download name joins name, version and digest; for example plugin a, version 5 and
    	// md5 abc give a_5_abc, the same shape as pluginKey in the update check.
    	String apkName = plugin_name + "_"+plugin_ver+"_"+md5;
    	DownloadHelper.startDownload(fileUrl, apkName, extendsParams,	isShowNotification, content);
    	

    }

    /**
     * 一次下载多个插件apk 
     */
    @SuppressLint("LongLogTag")
	public void downPlugin(final Context context,ArrayList<PluginUpdateBean> arrayList ,int update_type , final int md5_check){
    	
    	//每次下载重新计算md5校验失败后的重下次数
    	reDownloadCount = 0;
    	// update_type 2 shows the update UI; 1 and any other non-zero value download silently; 0
    	// starts no download but still installs the completion callback below.
    	boolean isUI = false;
		switch (update_type) {
		case 1:
			isUI = false;
			break;
		case 2:
			isUI = true;
			break;
		default:
			isUI = false;
			break;
		}
		
    	if(update_type != 0){
			DownloadHelper.startDownload(arrayList,isUI);
    	}
		
		// The callback receives the finished batch as one list and captures context, arrayList,
		// update_type and md5_check, so retry rounds can start the same download again with the
		// same settings.
		DownloadHelper.setPluginDownloadCallback(new IPluginDownloadCallback() {
			@SuppressLint("LongLogTag")
			@Override
			public void onComplete(ArrayList<DownloadEntity> downloadEntities) {
				
				SortedMap<String, String> sdkParam = new TreeMap<String, String>();
				AKLogUtil.d("myplugin","setPluginDownloadCallback_onComplete_md5_check" + md5_check);
				// md5_check 0 trusts the files: a download-success event is sent and every entity
				// is installed with no digest check.
				if(md5_check == 0){
					//不检查md5
					//上报插件下载成功
					JSONObject obj=new JSONObject();
					JSONArray downSuArray = new JSONArray();
					for (int i = 0;i<downloadEntities.size();i++) {
						String plugin_name = downloadEntities.get(i).getExtendsParams().get("plugin_name");
				    	String plugin_ver = downloadEntities.get(i).getExtendsParams().get("plugin_ver");
				    	JSONObject downSucobject = new JSONObject();
						try {
							downSucobject.put("down_pluginName",plugin_name);
				        	downSucobject.put("current_pluginVersion",RePlugin.getPluginVersion(plugin_name) + "");
				        	downSucobject.put("down_pluginVersion",plugin_ver);
				        	
				        	downSuArray.put(downSucobject);
				        	
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						AKLogUtil.d("myplugin","downloadPlugin_plugin_name = "+plugin_name+plugin_ver);
					}
					
					// installUpdatePlugin sits in the same try block as the event, so an exception
					// while building the JSON also skips installation.
					try {
			        	obj.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
			        	obj.put(PluginEvent.plugin_download_success, downSuArray);
			        	sdkParam.put("ext2", obj.toString());
			   	        DkmUpdataEventCls.trackEventForParam("plugin_download_success", sdkParam);
			   	        sdkParam.clear();
					installUpdatePlugin(downloadEntities,sdkParam);
					AKLogUtil.d("myplugin","installUpdatePlugin");
					} catch (Exception e) {
			   	        	e.printStackTrace();
			   	        }
			   	        
				}else{
					//md5校验
					boolean isAllChecked = true;
					// Every entity is verified and recorded even after one fails, so
					// plugin_check_md5 lists a state for each plugin, while isAllChecked turns
					// false on the first mismatch.
					JSONObject download_success =  new JSONObject();
					JSONObject check_md5_jsonobject = new JSONObject();
					
					try {
						JSONArray downSuArray = new JSONArray();
						JSONArray check_md5_array = new JSONArray();
						
						for (int i = 0; i < downloadEntities.size(); i++) {
							String md5 = downloadEntities.get(i).getExtendsParams().get("md5");
							String plugin_name = downloadEntities.get(i).getExtendsParams().get("plugin_name");
							String plugin_ver = downloadEntities.get(i).getExtendsParams().get("plugin_ver");
							String pluginUpdateType = downloadEntities.get(i).getExtendsParams().get("update_type");
							
							File savePathFile = downloadEntities.get(i).getTargetApkFile();
							
							JSONObject downSucobject = new JSONObject();
							downSucobject.put("down_pluginName",plugin_name);
				        	downSucobject.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
				        	downSucobject.put("down_pluginVersion",plugin_ver);
				        	
				        	downSuArray.put(downSucobject);
				        	
				        	JSONObject md5checkobject = new JSONObject();

				        	md5checkobject.put("down_pluginName",plugin_name);
				        	md5checkobject.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
				        	md5checkobject.put("down_pluginVersion",plugin_ver);
				        	md5checkobject.put("plugin_update_type",pluginUpdateType);
				        	
				        	if(!ToolsUtils.checkMD5(md5, savePathFile)){
				        		isAllChecked = false;
				        		md5checkobject.put("check_md5_state", "check_md5_fail");
				        		check_md5_array.put(md5checkobject);
				        		AKLogUtil.d("myplugin","setPluginDownloadCallback_onComplete_ToolsUtils.checkMD5_fail_plugin_name_plugin_ver"+plugin_name+"|"+plugin_ver);
				        	}else{
				        		md5checkobject.put("check_md5_state", "check_md5_success");
				        		check_md5_array.put(md5checkobject);
				        		AKLogUtil.d("myplugin","setPluginDownloadCallback_onComplete_ToolsUtils.checkMD5_success_plugin_name_plugin_ver"+plugin_name+"|"+plugin_ver);
				        	}
						}
						download_success.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
			        	download_success.put(PluginEvent.plugin_download_success, downSuArray);
			        	sdkParam.put("ext2", download_success.toString());
			   	        DkmUpdataEventCls.trackEventForParam("plugin_download_success", sdkParam);
			   	        sdkParam.clear();
			   	        
			   	        check_md5_jsonobject.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
			   	        check_md5_jsonobject.put(PluginEvent.plugin_check_md5, check_md5_array);
			   	        sdkParam.put("ext2", check_md5_jsonobject.toString());
			   	        DkmUpdataEventCls.trackEventForParam("plugin_check_md5", sdkParam);
			   	        sdkParam.clear();
			   	        
					}catch(Exception e){
						e.printStackTrace();
					}
					

					// All or nothing: one bad digest deletes every downloaded file in the batch,
					// not only the failing one, and the whole list is downloaded again.
					if(isAllChecked){
						//md5全部校验成功
						installUpdatePlugin(downloadEntities,sdkParam);
					}else{
						//md5校验失败，需要删除下载文件，重新开启下载流程
						AKLogUtil.d("myplugin","delete for md5 check fail");
						for (int i = 0; i < downloadEntities.size(); i++) {
							try {
								downloadEntities.get(i).getTargetApkFile().delete();
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
						// With update_type 0 nothing is retried; the files are deleted and the
						// callback ends.
						if(update_type != 0){
							boolean isUI = false;
							switch (update_type) {
							case 1:
								isUI = false;
								break;
							case 2:
								isUI = true;
								break;
							default:
								isUI = false;
								break;
							}
							
							// Example: the counter starts at 0 for each downPlugin call. Failed
							// rounds 1 to 9 close the update screen (UI mode) and call
							// startDownload again, which comes back to this callback. On the tenth
							// round the counter equals maxReDownloadCount, so a toast is shown in
							// UI mode and retrying stops.
							reDownloadCount += 1;
							sdkParam.put("ext2", reDownloadCount + "");
							DkmUpdataEventCls.trackEventForParam("plugin_check_md5_redown", sdkParam);
					        sdkParam.clear();
					        AKLogUtil.d("myplugin","redown reDownloadCount = " + reDownloadCount);
					        if(maxReDownloadCount == reDownloadCount){
					        	 if(isUI){
					        		ToastUtil.showToast(context, "文件校检失败，请退出游戏重新进入");
					        	 }
					        	 AKLogUtil.d("myplugin","redown reDownloadCount max return");
					        	 return;
					        }
							
							if(isUI){
								PluginUpdateUIManager.INST().destroyUpdateAct();
								ToastUtil.showToast(context, "文件校检失败，需要重新下载安装，请稍等...");
							}
							
							AKLogUtil.d("myplugin","redown startDownload");
							DownloadHelper.startDownload(arrayList,isUI);
						}
					}
				}
			}
			// Installs and preloads every entity in list order without launching anything, and
			// collects one preload record per successful install; failed installs are left out of
			// the payload. update_type keeps the last entity's value, which decides the restart
			// below.
			private void installUpdatePlugin(ArrayList<DownloadEntity> downloadEntities,SortedMap<String, String> sdkParam){
				String update_type = "";
				JSONObject install_json =  new JSONObject();
				JSONArray installArr = new JSONArray();
				for (int i = 0; i < downloadEntities.size(); i++) {
					String apkPath = downloadEntities.get(i).getExtendsParams().get("apkPath");
					update_type = downloadEntities.get(i).getExtendsParams().get("update_type");
					
					String plugin_name = downloadEntities.get(i).getExtendsParams().get("plugin_name");
					String plugin_ver = downloadEntities.get(i).getExtendsParams().get("plugin_ver");
					
					final PluginInfo info = RePlugin.install(apkPath);
					PluginEvent.updateCurrentPlugins();
					if(info != null){
						// The Runnable is invoked directly with run(), so the preload finishes on
						// the current thread before the event record is built.
						new Runnable() {
							
							@Override
							public void run() {
								RePlugin.preload(info);
							}
						}.run();
						try {
							JSONObject json = new JSONObject();
							AKLogUtil.d("myplugin","installUpdatePlugin_preload_plugin_name_plugin_ver="+plugin_name+"|"+plugin_ver);
							json.put("down_pluginName", plugin_name);
							json.put("current_pluginVersion", RePlugin.getPluginVersion(plugin_name) + "");
							json.put("down_pluginVersion", plugin_ver);
							json.put("install_state", "preload");
							json.put("plugin_update_type", update_type);
							installArr.put(json);
							// Both keys are rewritten after each success, so the final object
							// holds the full installArr; if no install succeeds, an empty object
							// is sent.
							install_json.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
							install_json.put(PluginEvent.plugin_install, installArr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}
					
				}	
				//上报插件是否安装成功
				
				sdkParam.put("ext2", install_json.toString());
   	        	DkmUpdataEventCls.trackEventForParam("plugin_install", sdkParam);
   	        	sdkParam.clear();
				// Copied into a final local because the delayed Runnable can only capture
				// effectively final variables.
				final String finalUpdate_type = update_type;
				Handler handler = new Handler(Looper.getMainLooper());
				// 30000 ms later on the main looper, the update screen is closed, and an
				// update_type of "2" from the last entity restarts the app through doRestart.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						PluginUpdateUIManager.INST().destroyUpdateAct();
						AKLogUtil.d("myplugin","install finish destroyUpdateAct_finalUpdate_type = "+finalUpdate_type);
						if("2".equals(finalUpdate_type)){
							AKLogUtil.d("myplugin","install finish doRestart");
							doRestart(context);
						}
					}
				}, 30000);
			}
		});
    }
    
    /**
     * Observer bound to one download URL: each callback compares the entity's URL, or the unique
     * code, with mDownloadUrl from the superclass and ignores everything else. It forwards
     * progress and failures to the stored InstallListener and passes successful plugin downloads
     * to installPlugin with the arguments captured at construction.
     */
    @SuppressLint("LongLogTag")
	private class DownloadObserverImpl extends SimpleDownloadObserverImpl {

    	private Context context;
    	private String pluginName;
		private String activityName;
		private boolean isUpdate;
		/**
		 * The map built by externalPluginUpdateCheck; onSuccess installs with this map, while
		 * onSuccessed uses the map passed into it.
		 */
		private TreeMap<String, String> extendsParams;
		private InstallListener installListener; 
		
		public DownloadObserverImpl(String url,final Context context,final String pluginName,
				final String activityName,boolean isUpdate,
				TreeMap<String, String> extendsParams,
				final InstallListener installListener) {
			super(url);
			this.context = context;
			this.pluginName = pluginName;
			this.activityName = activityName;
			this.isUpdate = isUpdate;
			this.extendsParams = extendsParams;
			this.installListener = installListener;
		}

		@Override
		public void onPrepare(DownloadEntity downloadEntity) {
			if (mDownloadUrl.equals(downloadEntity.getApkUrl())) {
				Log.e("DownloadHelper", "准备下载。");
			}
		}

		@Override
		public void onDownloadListener(DownloadEntity downloadEntity,
				int totalSize, int currentSize) {
			int progress = 0;
			if (mDownloadUrl.equals(downloadEntity.getApkUrl())) {
				// A totalSize of 0 or less leaves progress at 0. For example, 2500 of 10000 bytes
				// gives 25.0, cast to 25; multiplying by 100f first keeps the division in floating
				// point.
				if (totalSize > 0) {
					float percent = currentSize * 100f / totalSize;
					progress = (int) percent;
				}
 	 		 	if (installListener != null) {
		 		 	installListener.onInstalling(progress);
     			}
 	 		
 	 		 Log.e("DownloadHelper", "onDownloadListener：下载中 -> " +progress);
			}
		}

		@Override
		public void onFail(DownloadEntity downloadEntity, Throwable error) {
			// Only the final failure, when getDownloadCount is 0 or less, reaches the listener;
			// earlier failed attempts are only logged.
			if (mDownloadUrl.equals(downloadEntity.getApkUrl())) {
				Log.e("DownloadHelper", "onFail");
				//重试次数用完仍失败
				if (downloadEntity.getDownloadCount() <= 0 && installListener != null) {
					installListener.onFail("下载失败");
				}

			}
		}

		@SuppressLint("LongLogTag")
		@Override
		public void onSuccess(DownloadEntity downloadEntity, File targetApkFile) {
			if (mDownloadUrl.equals(downloadEntity.getApkUrl())) {
				Log.e("DownloadHelper", "下载成功");
				// Downloads of other APK types are logged as successful but not installed.
				if (downloadEntity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN) {
					Log.e("DownloadHelper", "插件apk下载 " +downloadEntity.getExtendsParams());
					
					SortedMap<String, String> sdkParam = new TreeMap<String, String>();
					JSONObject obj =  new JSONObject();
					JSONArray downSuArray = new JSONArray();
					JSONObject downSucobject = new JSONObject();
					try {
						downSucobject.put("down_pluginName",pluginName);
			        	downSucobject.put("current_pluginVersion",RePlugin.getPluginVersion(pluginName) + "");
			        	downSucobject.put("down_pluginVersion",extendsParams.get("plugin_ver"));
			        	
			        	downSuArray.put(downSucobject);
			        	
			        	obj.put(PluginEvent.current_plugins, PluginEvent.currentPlugins);
			        	obj.put(PluginEvent.plugin_download_success, downSuArray);
			        	sdkParam.put("ext2", obj.toString());
				   	    DkmUpdataEventCls.trackEventForParam("plugin_download_success", sdkParam);
				   	    sdkParam.clear();
				   	    AKLogUtil.d("myplugin","installUpdatePlugin");
					} catch (Exception e) {
				   	        e.printStackTrace();
				   	}
							
					
										
							// Installs with the observer's stored extendsParams, from which
							// installPlugin reads apkPath, after reporting plugin_download_success
							// for this single plugin.
							installPlugin(context,pluginName,activityName,isUpdate,extendsParams,installListener);
						
				}
				}
		}

		/**
		 * Unlike onSuccess, this sends no download-success event and installs with the
		 * extendsParams argument, which hides the field of the same name inside this method.
		 */
		@Override
		public void onSuccessed(String uniqueCode, int downloadApkType,
				TreeMap<String, String> extendsParams, File targetApkFile) {
			if (mDownloadUrl.equals(uniqueCode)) {
				Log.e("DownloadHelper", "下载成功【之前下载成功的任务。再次发起下载，则回调此方法】");
				
				if (downloadApkType == DownloadEntity.DOWNLOAD_APK_TYPE_PLUGIN) {
					Log.e("DownloadHelper", "插件apk下载 " +extendsParams);
						installPlugin(context,pluginName,activityName,isUpdate,extendsParams,installListener);
				}
			}
		}

		@Override
		public void onPause(DownloadEntity downloadEntity) {
			if (mDownloadUrl.equals(downloadEntity.getApkUrl())) {
				Log.e("DownloadHelper", "暂停");
			}
		}

		@Override
		public void onError(DownloadEntity downloadEntity) {
			// Unlike onFail, any error reported for this URL is passed to the listener as a
			// download failure at once.
			if (mDownloadUrl.equals(downloadEntity.getApkUrl())) {
				Log.e("DownloadHelper", "下载出错");
				if (installListener != null) {
		 		 	installListener.onFail("下载失败");
     			}
			}
		}
	}
    
    /**
     * onSuccess after a first install arrives through runOnUiThread; the other callbacks run on
     * whichever thread the HTTP or download callback that triggers them uses.
     */
    public interface InstallListener {
		/**
		 * 开始预加载更新插件
		 */
    	public void onPreload();
		/**
		 * 插件下载进度
		 */
    	public void onInstalling(int progress);
		/**
		 * 插件安装成功 进入游戏
		 */
		public void onSuccess();
		/**
		 * 插件获取、下载或安装失败
		 * @param errorMsg
		 */
		public void onFail(String errorMsg);
	}
    
    public void openActivity(final Context context,String pluginName,String activityName){
    	RePlugin.startActivity(context, RePlugin.createIntent(pluginName, activityName));
    }
    
    /**
     * Replaces any component already on the intent while keeping its extras; pluginName fills the
     * package part of the ComponentName.
     */
    public void openActivity(final Context context,Intent intent,String pluginName,String activityName){
    	intent.setComponent(new ComponentName(pluginName,activityName));
    	RePlugin.startActivity(context, intent);
    }
    
    /**
     * Same component rule as above; the result returns to the given activity under requestCode.
     */
    public void openActivityForResult(Activity activity,Intent intent,String pluginName,String activityName,int requestCode){
    	intent.setComponent(new ComponentName(pluginName,activityName));
		RePlugin.startActivityForResult(activity,intent, requestCode, null);
    }
    
    /**
     * Starts the app's launch activity in a fresh task, then ends the process with status 0; the
     * exit runs only after startActivity returns. Any exception, including a null launch intent,
     * skips the exit and shows a toast asking for a manual restart.
     */
    @SuppressLint("LongLogTag")
    public void doRestart(Context c) {
    	try {
    		
    		PackageManager packageManager = c.getPackageManager();
    		Intent intent = packageManager.getLaunchIntentForPackage(c.getPackageName());
    		ComponentName componentName = intent.getComponent();
    		Intent mainIntent = Intent.makeRestartActivityTask(componentName);
    		c.startActivity(mainIntent);
    		Runtime.getRuntime().exit(0);
    		} catch (Exception e) {
    		AKLogUtil.e("rplugin", "Was not able to restart application");
    		ToastUtil.showToast(c, "更新完成,重启游戏失败,请手动重启游戏!");
    		}
    		}
}
