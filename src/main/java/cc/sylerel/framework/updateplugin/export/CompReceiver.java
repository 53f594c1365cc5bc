/*
 * Handles a broadcast that carries a serialized DownloadEntity under the extra key
 * "DownloadEntity". If the package named in its notification entity is already installed, it
 * launches that app. Otherwise, for a normal APK download, it installs the finished file, but only
 * when the file exists, the complete marker for the URL is set and a non-empty MD5 marker is
 * stored; these are the same signs of completion DownloadHelper checks. Plugin-type entities are
 * never installed here. Any exception thrown while handling the intent is printed and swallowed,
 * so a bad extra or a failed launch ends the call quietly.
 */
package cc.sylerel.framework.updateplugin.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.updateplugin.utils.spDownloadUtils;
import cc.sylerel.framework.utils.ComUtil;

import java.io.File;

/**
 * <p>Description: 打开已安装的应用，或安装已下载完成的apk</p>
 */
public class CompReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadEntity entity = (DownloadEntity) intent.getSerializableExtra("DownloadEntity");
            if (null != entity) {
                String packageName = entity.getNitificationEntity().getPackageName();
                if (ComUtil.isAppInstalled(context, packageName)) {
                    Intent targetIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    context.startActivity(targetIntent);
                } else {
                    if (entity.getDownloadApkType() == DownloadEntity.DOWNLOAD_APK_TYPE_NORMAL) {
                        File file = entity.getTargetApkFile();

                        if (file.exists() && spDownloadUtils.getCompleteMarker(entity.getApkUrl())) {
                            String md5 = spDownloadUtils.getMd5Marker(entity);
                            if(!TextUtils.isEmpty(md5)){
                                ToolsUtils.installPackage(file);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
