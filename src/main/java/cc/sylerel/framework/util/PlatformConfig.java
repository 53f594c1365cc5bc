/*
 * Loads assets/ak_config.properties as UTF-8 on the first getData() call and keeps it in the
 * singleton for all later lookups. A missing or unreadable file is logged and kept as an empty
 * set, so every later key returns its default.
 */
package cc.sylerel.framework.util;

import android.app.Application;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cc.sylerel.framework.utils.x;

/**
 * 平台配置: 读取 assets/ak_config.properties
 */
public class PlatformConfig {
    public static final String CONFIG_FILE = "ak_config.properties";
    private static PlatformConfig sInstance;
    private Properties mProperties;

    public static synchronized PlatformConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfig();
        }
        return sInstance;
    }

    public synchronized String getData(String key, String defValue) {
        if (mProperties == null) {
            Application app = x.app();
            // Returning early leaves mProperties null, so a later call tries to load again.
            if (app == null) {
                return defValue;
            }
            Properties properties = new Properties();
            try {
                InputStream in = app.getAssets().open(CONFIG_FILE);
                try {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                AKLogUtil.e("PlatformConfig " + CONFIG_FILE + ": " + e);
            }
            mProperties = properties;
        }
        return mProperties.getProperty(key, defValue);
    }
}
