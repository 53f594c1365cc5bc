/*
 * Returns a device id: ANDROID_ID when available, otherwise a UUID kept in the "data" preferences
 * under device_id.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import cc.sylerel.framework.utils.x;

/**
 * 设备标识
 */
public class DeviceUtil {

    /** 稳定的设备id: ANDROID_ID, 取不到时用首次生成并保存的UUID */
    public static String getOneDeviceId() {
        String id = Settings.Secure.getString(x.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.isEmpty(id)) {
            id = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "device_id", "");
            if (StringUtil.isEmpty(id)) {
                // Dashes are stripped, leaving 32 hex characters. Once stored, the same value is
                // returned on later calls while the preference remains.
                id = UUID.randomUUID().toString().replace("-", "");
                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "device_id", id);
            }
        }
        return id;
    }
}
