/*
 * Animates spark particles whose state lives in int arrays owned by the caller; drawSpark moves
 * one particle forward one frame and draws it.
 */
package cc.sylerel.framework.updateplugin.view.manager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 火花粒子管理: SparkView 每帧对每一行状态调用 drawSpark
 */
public class SparkManager {

    /** 为 true 时才发射新的火花 */
    public boolean isActive = false;

    private final Random mRandom = new Random();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 更新并绘制一颗火花
     *
     * @param x     发射点X (进度条头部)
     * @param y     发射点Y
     * @param spark 火花状态: 0 是否存活, 1-2 位置, 3-4 速度, 5 剩余帧数
     */
    public void drawSpark(Canvas canvas, int x, int y, int[] spark) {
        if (spark[0] == 0) {
            // An idle slot respawns only while isActive is set, and then with a 1 in 30 chance per
            // frame.
            if (!isActive || mRandom.nextInt(30) != 0) {
                return;
            }
            spark[0] = 1;
            spark[1] = x;
            spark[2] = y;
            // Starting velocity: x from -8 to -1 (always leftward), y from -6 to 2. Lifetime is 10
            // to 29 frames.
            spark[3] = -mRandom.nextInt(8) - 1;
            spark[4] = mRandom.nextInt(9) - 6;
            spark[5] = 10 + mRandom.nextInt(20);
        }
        spark[1] += spark[3];
        spark[2] += spark[4];
        // The y speed grows by 1 each frame, acting as gravity.
        spark[4] += 1;
        // Life is counted down before drawing, so a spark is not drawn on the frame its count
        // reaches 0.
        if (--spark[5] <= 0) {
            spark[0] = 0;
            return;
        }
        // Fades and shrinks with remaining life: 20 frames left gives alpha 200, green 220 and
        // radius 3.5.
        mPaint.setColor(Color.argb(Math.min(255, spark[5] * 10), 255, 160 + spark[5] * 3, 60));
        canvas.drawCircle(spark[1], spark[2], 1 + spark[5] / 8f, mPaint);
    }
}
