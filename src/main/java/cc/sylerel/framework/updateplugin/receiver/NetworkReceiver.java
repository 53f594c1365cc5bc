/*
 * Broadcast receiver base that, on each broadcast, reads the network type from
 * ToolsUtils.getNetWorkState (0 none, 1 Wi-Fi, 2 mobile, 3 other) and hands it to the subclass's
 * networkChange.
 */
package cc.sylerel.framework.updateplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.sylerel.framework.updateplugin.utils.ToolsUtils;

public abstract class NetworkReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        int type = ToolsUtils.getNetWorkState();
        networkChange(type);
    }

    /**
     * 通过回调得到当前网络状态
     */
    public abstract void networkChange(int type);
}
