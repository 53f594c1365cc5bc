/*
 * Hosts an update flow chosen by the "type" extra. "apkUpdate" passes the serialized ApkInfo to
 * BaseModule, and "pluginUpdate" starts the plugin download through PluginUpdateUIManager. When
 * destroyed, it relaunches itself with the same extras unless the matching module reports that it
 * may close. Back presses are ignored, so the screen stays until the update flow allows closing.
 * Any other type starts nothing and never relaunches.
 */
package cc.sylerel.framework.updateplugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;
import cc.sylerel.openapi.AkSDK;

public class MyActivity extends Activity {

    private ApkInfo apkInfo;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");

        if ("apkUpdate".equals(type)) {
            apkInfo = (ApkInfo) getIntent().getSerializableExtra("apkInfo");
            BaseModule.getInstance().init(AkSDK.getInstance().getActivity(), this, apkInfo);
        } else if ("pluginUpdate".equals(type)) {
            PluginUpdateUIManager.INST().pluginDownload(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ("apkUpdate".equals(type)) {
            // BaseModule is told about the detach before isClose is read, so the relaunch decision
            // reflects state after the detach.
            BaseModule.getInstance().onAttachDestroy();

            if (!BaseModule.getInstance().isClose) {
                Intent intent = new Intent(this, MyActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("apkInfo", apkInfo);
                startActivity(intent);
            }
        } else if ("pluginUpdate".equals(type)) {
            if (!PluginUpdateUIManager.INST().canClose()) {
                Intent intent = new Intent(this, MyActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }

    /**
     * The empty override consumes the back key, so the user cannot leave the update screen this
     * way.
     */
    @Override
    public void onBackPressed() {
    }
}
