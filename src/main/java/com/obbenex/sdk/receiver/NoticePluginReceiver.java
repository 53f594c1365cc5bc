/*
 * Listens for its own ACTION broadcast. When the "name" extra is "notice_close", it loads the
 * logged-in user and has DkmUserModel show the bind dialog on the SDK's current activity. Any
 * other action or name is ignored.
 */
package com.obbenex.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmUserModel;

public class NoticePluginReceiver extends BroadcastReceiver {


    public static final String ACTION = "com.obbenex.sdk.receiver.NoticePluginReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // An empty or foreign action returns early, so only broadcasts aimed at this receiver act.
        if (TextUtils.isEmpty(action) || !action.equals(ACTION)) {
            return;
        }
        String name = intent.getStringExtra("name");
        if (StringUtil.isEmpty(name)) {
            return;
        }

        if (("notice_close").equals(name)) {
            //公告弹窗关闭后显示绑定弹窗
            try {
                DkmUserInfo userInfo = DkmUserModel.getLoginUserInfo();
                DkmUserModel.showbindDialog(AkSDK.getInstance().getActivity(), userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
