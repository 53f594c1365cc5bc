/*
 * Gets the application's icon through x.app(). getAppIcon returns the icon's resource id or -1,
 * and getAppBitmap turns that id into a Bitmap. getResourceBitmap converts any drawable resource,
 * returning null when anything throws.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cc.sylerel.framework.utils.x;

/**
 * 应用图标 (通知栏使用)
 */
public class AppUtils {

    /**
     * 应用图标资源id, 失败返回 -1
     */
    public static int getAppIcon() {
        try {
            int icon = x.app().getApplicationInfo().icon;
            // 0 means no icon is declared; it is mapped to -1 so callers test a single sentinel.
            return icon == 0 ? -1 : icon;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 应用图标位图, 失败返回 null
     */
    public static Bitmap getAppBitmap() {
        int icon = getAppIcon();
        return icon == -1 ? null : getResourceBitmap(icon);
    }

    /**
     * 资源图片转位图
     */
    public static Bitmap getResourceBitmap(int resId) {
        try {
            Drawable drawable = x.app().getResources().getDrawable(resId);
            // A BitmapDrawable's own bitmap is returned directly, so the caller shares it with the
            // drawable.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Any other drawable is rendered onto a new ARGB_8888 bitmap. An intrinsic size of -1
            // (no natural size) is raised to 1 so createBitmap gets a positive size.
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
