/*
 * A transparent SurfaceView drawn on top of other views, in which a background thread keeps
 * drawing sparks from its SparkManager at the offset set through setXofset/setYofset. The loop
 * starts only after isRunningThread(true) is called. isRun controls the running loop.
 * exitRunningFlag remembers the requested state, so surfaceCreated restarts drawing after the
 * surface is recreated, and surfaceDestroyed stops it. The context must be an Activity, because
 * the constructor casts it to read the screen size.
 */
package cc.sylerel.framework.updateplugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cc.sylerel.framework.updateplugin.view.manager.SparkManager;

import java.util.Date;

/**
 * 火花效果
 * 火花动画自定义布局
 */
public class SparkView extends SurfaceView
		implements SurfaceHolder.Callback, Runnable {

	//view的X,Y轴偏移量
	private double X;
	private double Y;
	// 屏幕宽高
	public static int WIDTH;
	public static int HEIGHT;

	// 控制绘图循环
	private volatile boolean isRun = false;
	/**
	 * Requested running state that surfaceDestroyed does not clear, so surfaceCreated can restore
	 * it.
	 */
	private boolean exitRunningFlag = false;

	// 火花效果管理类
	private SparkManager sparkManager;
	private SurfaceHolder mHolder;

	public SparkView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// 初始化屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Static fields, so every instance shares the most recently measured screen size.
		SparkView.WIDTH = dm.widthPixels;
		SparkView.HEIGHT = dm.heightPixels;
		sparkManager = new SparkManager();
		mHolder = this.getHolder();
		mHolder.addCallback(this);
	}


	public void setXofset(double x) {
		this.X = x;
	}

	public void setYofset(double y) {
		this.Y = y;
	}

	public SparkManager getSparkManager() {
		return sparkManager;
	}

	// 以下三个函数为SurfaceView的生命周期管理函数
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		setBackgroundColor(Color.TRANSPARENT);
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// Restarts the loop only if drawing was requested before the surface went away.
		isRun = exitRunningFlag;
		if (isRun)
			new Thread(this).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		setBackgroundColor(Color.TRANSPARENT);
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	//设置是否执行子线程
	public void isRunningThread(boolean running) {
		isRun = running;
		exitRunningFlag = running;
		if (exitRunningFlag) {
			new Thread(this).start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isRun = false;
	}

	@Override
	public void run() {

		// Local to each thread, so the 370 per-spark state rows of 10 ints each start at zero
		// every time a thread starts.
		int[][] sparks = new int[370][10];

		while (isRun) {
			Date start = new Date();
			// 每个绘图线程只用自己锁定的画布
			Canvas mCanvas = null;

			// 画图
			try {
				// 取得更新锁定
				mCanvas = mHolder.lockCanvas(null);
				if (mCanvas != null)
					synchronized (mHolder) {
						// Clears the canvas to transparent so the previous frame's sparks are not
						// left behind.
						mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						for (int[] spark:sparks) {
							// Errors from one spark are swallowed, so the rest of the frame still
							// draws.
							try {
								sparkManager.drawSpark(mCanvas, (int) X, (int) Y,spark);
							} catch (Exception e) {
							}
						}

						// The sleep pads each frame to 30 ms. For example, a 12 ms draw sleeps 18
						// ms, and a 35 ms draw sleeps 0. The sleep happens while the canvas is
						// still locked.
						Date end = new Date();

						// 控制帧率（每帧至少30ms）
						Thread.sleep(30 - (end.getTime() - start.getTime()) > 0 ? 30 - (end
								.getTime() - start.getTime()) : 0);

					}

			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				// 释放锁
				if (mCanvas != null)
					try {
						// Posting in finally releases the canvas even when drawing threw.
						mHolder.unlockCanvasAndPost(mCanvas);
					} catch (Exception e) {
					}
			}

		}
	}
}
