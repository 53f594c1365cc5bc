/*
 * Forwards notice requests to the handle bound for AkSDK_Notice, which is looked up once when the
 * singleton is built.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

public class NoticePlugin {

    private static final NoticePlugin INSTANCE = new NoticePlugin();

    private IPublic mNoticeIPublic = null;

    private NoticePlugin() {
        // There is no later retry. If this runs before AidlManager.init, showNotice does nothing
        // for the life of the process.
        mNoticeIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Notice");
    }

    public static NoticePlugin getInstance() {
        return INSTANCE;
    }

    public void showNotice(String weburl) {

        try {

            if (mNoticeIPublic != null) {
                mNoticeIPublic.showNotice(weburl);
                AKLogUtil.d("showNotice");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
