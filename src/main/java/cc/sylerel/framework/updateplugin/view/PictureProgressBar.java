/*
 * Custom progress bar that draws a background track and a fill, each from a drawable or a plain
 * colour, plus an optional image at the fill's leading edge. setAnimRun starts a self-reposting
 * Runnable that advances drawableIndex every refreshTime ms. That makes the head image cycle
 * through the drawables given to setDrawableIds. Each draw also gives an attached SparkView the
 * head position in that view's coordinates, so its sparks follow the progress. max, progressHeight
 * and refreshTime can come from XML attributes looked up by name.
 */
package cc.sylerel.framework.updateplugin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cc.sylerel.framework.updateplugin.utils.ToolsUtils;

/**
 * 图片进度条: 背景条、进度条, 头部闪烁图片, 带动火花粒子
 */
public class PictureProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backGroundColor = Color.GRAY;
    private int barColor = Color.BLUE;
    private int progress = 0;
    private int max = 100;
    /**
     * Defaults: an 8dp bar and a head image 10dp from centre to edge. The half width also insets
     * the track, so the head is not cut off at 0 or max.
     */
    private int progressHeight;
    private int halfDrawableWidth;
    private int halfDrawableHeight;
    /**
     * Delay in ms between head-image frames.
     */
    private int refreshTime = 100;
    private Drawable barBackgroundDrawable;
    private Drawable barDrawable;
    private Drawable[] drawables;
    /**
     * Only ever incremented; onDraw takes it modulo the array length.
     */
    private int drawableIndex = 0;
    private boolean isAnimRun = false;
    private SparkView sparkView;

    /**
     * Reposts itself while isAnimRun is true. setAnimRun(false) also removes any pending post.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            drawableIndex++;
            invalidate();
            if (isAnimRun) {
                postDelayed(this, refreshTime);
            }
        }
    };

    public PictureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressHeight = ToolsUtils.dp2px(context, 8);
        halfDrawableWidth = ToolsUtils.dp2px(context, 10);
        halfDrawableHeight = ToolsUtils.dp2px(context, 10);
        int[] styleable = ToolsUtils.getStyleableIntArray("PictureProgressBar");
        // Without the styleable array the dp defaults stay and XML attributes are ignored.
        if (styleable == null) {
            return;
        }
        // Each attribute falls back to the value already held when it is absent from XML.
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        max = a.getInt(ToolsUtils.getStyleableId("PictureProgressBar_max"), max);
        progressHeight = a.getDimensionPixelSize(ToolsUtils.getStyleableId("PictureProgressBar_progressHeight"), progressHeight);
        refreshTime = a.getInt(ToolsUtils.getStyleableId("PictureProgressBar_refreshTime"), refreshTime);
        a.recycle();
    }

    public void setSpartView(SparkView sparkView) {
        this.sparkView = sparkView;
    }

    /** 头部闪烁图片, 依次轮播 */
    public void setDrawableIds(int[] ids) {
        // Replaces the previous set; the array length sets how many frames one cycle has.
        drawables = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            drawables[i] = getResources().getDrawable(ids[i]);
        }
        invalidate();
    }

    public void setBarBackgroundDrawableId(int id) {
        barBackgroundDrawable = getResources().getDrawable(id);
        invalidate();
    }

    public void setBarDrawableId(int id) {
        barDrawable = getResources().getDrawable(id);
        invalidate();
    }

    public void setAnimRun(boolean run) {
        isAnimRun = run;
        // Removing first means repeated setAnimRun(true) calls never queue two runnables, which
        // would double the frame rate.
        removeCallbacks(refreshRunnable);
        if (run) {
            postDelayed(refreshRunnable, refreshTime);
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped to [0, max]; for example, with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = halfDrawableWidth;
        int right = getWidth() - halfDrawableWidth;
        // Centres the bar vertically.
        int top = (getHeight() - progressHeight) / 2;
        int bottom = top + progressHeight;
        // Fill end in pixels: left plus the proportional share of the track. Multiplying before
        // dividing keeps integer precision, and flooring max at 1 avoids division by zero.
        // Example: width 220 with 10px insets gives a 10..210 track, and progress 50 of 100 gives
        // x = 10 + 200*50/100 = 110.
        int x = left + (right - left) * progress / Math.max(max, 1);
        drawBar(canvas, barBackgroundDrawable, backGroundColor, left, top, right, bottom);
        drawBar(canvas, barDrawable, barColor, left, top, x, bottom);
        if (drawables != null && drawables.length > 0) {
            // The head image is centred on the fill end, twice the half sizes across.
            Drawable head = drawables[drawableIndex % drawables.length];
            head.setBounds(x - halfDrawableWidth, getHeight() / 2 - halfDrawableHeight, x + halfDrawableWidth, getHeight() / 2 + halfDrawableHeight);
            head.draw(canvas);
        }
        if (sparkView != null) {
            // 火花从进度条头部发出
            int[] barLoc = new int[2];
            int[] sparkLoc = new int[2];
            // Both screen positions give the offset between the views. Adding x and half the
            // height puts the head point in SparkView coordinates. Example: bar at screen x 100,
            // spark view at 40 and x 110 give an offset of 170.
            getLocationOnScreen(barLoc);
            sparkView.getLocationOnScreen(sparkLoc);
            sparkView.setXofset(barLoc[0] - sparkLoc[0] + x);
            sparkView.setYofset(barLoc[1] - sparkLoc[1] + getHeight() / 2);
        }
    }

    /**
     * When both exist, the drawable is used instead of the colour.
     */
    private void drawBar(Canvas canvas, Drawable drawable, int color, int left, int top, int right, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        } else {
            mPaint.setColor(color);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
