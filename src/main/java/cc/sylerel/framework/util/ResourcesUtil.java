/*
 * Looks up Android resource ids by name and type in the app's own package, and logs an error when
 * a name is not found. Each typed getter passes its type string to one private lookup. The
 * color-state and string helpers build on the ids those getters return.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * 按名字查资源id: getResources().getIdentifier(name, 类型, 应用包名)
 */
public class ResourcesUtil {

    private static int getId(Context ctx, String name, String kind) {
        int id = ctx.getResources().getIdentifier(name, kind, ctx.getPackageName());
        // getIdentifier returns 0 for an unknown name. The 0 is logged and still returned, so
        // callers have to check for it themselves.
        if (id == 0) {
            AKLogUtil.e("ResourcesUtil", "找不到资源 " + kind + "/" + name);
        }
        return id;
    }

    public static int getLayoutId(Context ctx, String name) {
        return getId(ctx, name, "layout");
    }

    public static int getViewID(Context ctx, String name) {
        return getId(ctx, name, "id");
    }

    public static int getDrawableId(Context ctx, String name) {
        return getId(ctx, name, "drawable");
    }

    public static int getStringId(Context ctx, String name) {
        return getId(ctx, name, "string");
    }

    public static int getStyleId(Context ctx, String name) {
        return getId(ctx, name, "style");
    }

    public static int getColorId(Context ctx, String name) {
        return getId(ctx, name, "color");
    }

    public static int getDimenId(Context ctx, String name) {
        return getId(ctx, name, "dimen");
    }

    public static ColorStateList getColorState(Context ctx, String name) {
        // Resolves the name through getColorId, so a missing color is logged before the color list
        // is read.
        return ctx.getResources().getColorStateList(getColorId(ctx, name));
    }

    /** 字符串资源的文字; 没有该资源时返回"" */
    public static String getStringFormResouse(Context ctx, String name) {
        int id = getStringId(ctx, name);
        // Checking for id 0 first turns a missing string into an empty result instead of a
        // resources read with an invalid id.
        return id == 0 ? "" : ctx.getResources().getString(id);
    }
}
