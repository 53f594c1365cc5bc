/*
 * Switches the SDK over to another user and pay plugin when the server sets a partner_out flag,
 * and keeps local account records in step with logins. initSuccessData stores that flag in shared
 * preferences. initChannel reads the saved value rather than the field, swaps the user and pay
 * plugins by class name, and starts the other SDK and its account-save page through reflection.
 * loginSuccess reuses a matching local account or asks the server for platform credentials and
 * saves them to file. enterGame then writes the current role details into whichever record
 * loginSuccess left in userData.
 */
package cc.sylerel.changedkm.plugin;

import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProxyChangeDkmPlugin extends IPublicPlugin{

    /**
     * Account record picked or created by loginSuccess and updated by enterGame; stays null until
     * a login sets it.
     */
    private UserData userData;
	/**
	 * Stays 0 until initSuccessData reads the server flag; loginSuccess uses it to choose which
	 * preference to reset.
	 */
	private int partner_out=0;
	@Override
	public void initSuccessData(JSONObject jsObj) {
		AKLogUtil.d(jsObj.toString());
		try {
			// A missing data object leaves both the field and the saved preference unchanged.
			JSONObject data = jsObj.optJSONObject("data");
			if(data != null){
				partner_out = data.optInt("partner_out",0);
				// Stored as text, so 1 becomes "1", the exact string initChannel compares against.
				SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "partner_out",""+partner_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void initChannel() {
		super.initChannel();
        boolean isDKMSDKExist = false;
		String savedPartnerOut = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "partner_out", "");
		// Only the saved string "1" triggers the switch; an empty value or any other number leaves
		// the default plugins in place.
		if(!StringUtil.isEmpty(savedPartnerOut) && savedPartnerOut.equals("1")){
            AkUser.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMUserPlugin");
            AkPay.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMPayPlugin");
            //需要调用改dkmsdk的各项初始化
            try {
                // If the class is absent Class.forName throws, and the catch below ends the whole
                // branch, so the plugins stay switched but no initialisation runs.
                isDKMSDKExist = Class.forName("cc.raltato.dkm.DKMSDK") != null;
                if (isDKMSDKExist) {
                    Class<?> clazz = Class.forName("cc.raltato.dkm.DKMSDK");
                    Constructor<?>[] constructors = clazz.getDeclaredConstructors();
                    // Makes every declared constructor callable, including a private one, so the
                    // no-argument newInstance below can run.
                    AccessibleObject.setAccessible(constructors, true);
                    for (Constructor c : constructors) {
                        if (c.isAccessible()) {
                            Object classObject = c.newInstance();
                            Method method = clazz.getMethod("initChannelSDK");
                            method.invoke(classObject);
                        }
                    }
                    String dkm_save_account_info = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), 0, "data", "dkm_save_account_info", "");
                    // The account-save page is shown once: the flag is set to "1" after showing
                    // it, and loginSuccess clears it again for a new partner account when
                    // partner_out is not 1.
                    if(StringUtil.isEmpty(dkm_save_account_info)){
                        isDKMSDKExist = Class.forName("com.obbenex.sdk.activity.DkmQuickAccountInfoPage") != null;
                        if(isDKMSDKExist){
                            Class<?> clazz2 = Class.forName("com.obbenex.sdk.activity.DkmQuickAccountInfoPage");
                            Constructor<?> c = clazz2.getConstructor(Context.class);
                            // The page needs the current activity as its Context, taken from the
                            // SDK instance.
                            Object classObject = c.newInstance(AkSDK.getInstance().getActivity());
                            Method method = clazz2.getMethod("show");
                            method.invoke(classObject);
                            //弹出游戏账号保存页面
                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "dkm_save_account_info","1");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void loginSuccess(JSONObject jsObj) {
		String partnerId = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
		// An empty partner id or the id "250" skips all local account handling.
		if(StringUtil.isEmpty(partnerId)||partnerId.equals("250"))
			return;
		// Only a response with state 1 is processed; any other state returns silently.
		if(jsObj.optInt("state")==1){
			try {
                JSONObject userObj = jsObj.optJSONObject("data");
                String user_id = userObj.optString("user_id");
                String token = userObj.optString("token");
                String sdk_token = userObj.optString("sdk_token");
                boolean localNotHasUid=true;
                ArrayList<UserData> users = AppUtil.getAllUserData(AkSDK.getInstance().getActivity());
                if (users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        // A uid already in the local records is reused as it is, with no server
                        // call and no preference changes.
                        if (users.get(i).getUid().equals(user_id)) {
                            userData = users.get(i);
                            return;
                        }
                    }
                }
                if (localNotHasUid) {
                    // With the partner switch on, auto login is turned off; otherwise clearing
                    // dkm_save_account_info lets initChannel show the account-save page again.
                    if (partner_out==1) {
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "autoLogin", "NO");
                    } else {
                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "dkm_save_account_info", "");
                    }

					//保存到本地
					dkmHttp.SdkPartnertoToPlatUser(null,user_id,"",partnerId,new dkmHttp.HttpCallback() {
						@Override
						public void onMessage(String s) {

						}
						@Override
						public void onSuccess(JSONObject jsonObject) {
                            AKLogUtil.d("jsonObject=" + jsonObject);
                            try {
                                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), 0, "data", "user_type", "1");
                                // The local id is the current time in milliseconds as text, so
                                // each record saved here gets a fresh id when it is created.
                                String newuser_id = "" + System.currentTimeMillis();
                                String passwd = jsonObject.optString("passwd");
                                String username = jsonObject.optString("user_name");
                                // A record is written only when the server returned both a name
                                // and a password; otherwise userData stays as it was and enterGame
                                // has nothing new to update.
                                if (!StringUtil.isEmpty(passwd) && !StringUtil.isEmpty(username)) {
                                    userData = new UserData(user_id, username, username, passwd, token, sdk_token, newuser_id, true);
                                    userData.setPartnerId(partnerId);
                                    AppUtil.saveDatatoFile(userData);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

						@Override
						public void onFail(JSONObject jsonObject) {
							AKLogUtil.d("jsonObject="+jsonObject);
						}

						@Override
						public void onComplete() {

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void enterGame(JSONObject jsonObject) {
        // Role details come from the shared SDK config, not from the JSON argument, which is not
        // read here.
        if(AkSDKConfig.onEnterRoleInfo!=null){
            int roleLevel = AkSDKConfig.onEnterRoleInfo.getRoleLevel();
            String serverName = AkSDKConfig.onEnterRoleInfo.getServerName();
            String roleName = AkSDKConfig.onEnterRoleInfo.getRoleName();
            // With no account record from loginSuccess, the role data is dropped rather than
            // saved.
            if(userData!=null){
                try {
                    userData.setRoleLevel(roleLevel+"");
                    userData.setRoleName(roleName);
                    userData.setServerName(serverName);
                    AppUtil.saveDatatoFile(userData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
