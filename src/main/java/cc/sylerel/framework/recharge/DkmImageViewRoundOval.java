/*
 * ImageView that clips its drawing to a rounded rectangle the size of the view.
 */
package cc.sylerel.framework.recharge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片 (退出对话框的默认图)
 */
public class DkmImageViewRoundOval extends ImageView {

    private final Path mPath = new Path();

    public DkmImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 10dp in pixels, for example 20px at density 2.
        float radius = 10 * getResources().getDisplayMetrics().density;
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image content is cut to shape. The
        // background, drawn before onDraw, is not clipped.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
