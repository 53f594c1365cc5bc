/*
 * Shows a long custom toast near the top of the screen to welcome the logged-in user. It shows a
 * logo chosen from the AK_NOMARKED config, an icon for the user type and the name from the
 * logged-in user info. Nothing is shown when username is null or empty.
 */
package com.obbenex.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmUserModel;

public class welcomeToast {
    public static void Show(Context context, String username) {
        if (username == null || username.equals(""))
            return;
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context,"dkmsdk_toast_account_welcome"), null);

        int drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_icon_panda");
        // The panda logo is the default; only the value "jimi" swaps in the jimi logo.
        String noMarked = PlatformConfig.getInstance().getData("AK_NOMARKED", "false");

        if("jimi".equals(noMarked)){
            drawId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_icon_jimi");
        }

        ImageView iv_logo = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "img_logo"));
        iv_logo.setImageResource(drawId);

        DkmUserInfo userInfo = DkmUserModel.getLoginUserInfo();
        // 登录类型
        ImageView img_logo_user = (ImageView) view.findViewById(ResourcesUtil.getViewID(context, "img_logo_user"));
        // User types 2, 1 and 5 map to the phone, account and visitor icons; any other type leaves
        // img_logo_user as the layout defines it.
        int loginTypeId = 0;
        int type = DkmUserModel.getUser().getUserType();
        if(2 == type){
            loginTypeId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_phone");
            img_logo_user.setImageResource(loginTypeId);
        }
        else if(1 == type){
            loginTypeId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_account");
            img_logo_user.setImageResource(loginTypeId);
        }
        else if(5 == type){
            loginTypeId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "icon_visitor");
            img_logo_user.setImageResource(loginTypeId);
        }

        TextView tv = (TextView) view.findViewById(ResourcesUtil.getViewID(context, "txt_tip_name"));
        // The name displayed comes from getLoginUserInfo, not from the username parameter, which
        // only decides whether the toast is shown.
        tv.setText(userInfo.getUserName());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // The top offset comes from a dimension resource, which getDimension returns in pixels,
        // truncated to an int.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources().getDimension(ResourcesUtil.getDimenId(context, "dkmp_account_welcome_top")));
        toast.show();
    }

}
