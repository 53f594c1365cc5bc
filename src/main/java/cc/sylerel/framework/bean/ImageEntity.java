/*
 * Pairs a downloaded bitmap with the ImageView that should show it, so both can be handed on
 * together; both fields start null and are set through plain setters.
 */
package cc.sylerel.framework.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 下载好的渠道图标和要显示它的ImageView
 */
public class ImageEntity {

    private Bitmap bitmap;
    private ImageView imageView;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
