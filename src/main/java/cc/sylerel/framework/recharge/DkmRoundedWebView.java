/*
 * WebView that clips everything it draws, children included, to a 10dp rounded rectangle.
 */
package cc.sylerel.framework.recharge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角网页 (退出对话框的活动页)
 */
public class DkmRoundedWebView extends WebView {

    private final Path mPath = new Path();

    public DkmRoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = 10 * getResources().getDisplayMetrics().density;
        mPath.reset();
        // The rectangle is shifted by the scroll position because a scrolled WebView's canvas is
        // translated by it. For example, after scrolling 300px down the clip's top is 300; without
        // the shift, the rounded corners would move off screen with the content.
        mPath.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
                radius, radius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.draw(canvas);
    }
}
