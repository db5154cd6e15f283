/*
 * Shows a fixed loading bitmap and spins it by posting a RotationTask to the view's own message
 * queue. Each run turns the image matrix 30 degrees about the bitmap centre and reposts itself
 * after 100 ms. Attaching to a window creates and starts a fresh task. Detaching stops it and
 * clears the view's reference, which the task checks before every step.
 */
package me.leefeng.lfrecyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class LoadView extends ImageView {


	private RotationTask rotationTask;
	/**
	 * Pivot for the rotation, set once from half the bitmap's size; integer division rounds odd
	 * sizes down, so a 49 px width gives 24.
	 */
	private   int centerX;
	private   int centerY;



	public LoadView(Context context) {
		super(context);
		initView();

	}

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@Override
	protected void onDetachedFromWindow() {
		// view消失 停止绘制
		super.onDetachedFromWindow();
		if (rotationTask != null) {
			rotationTask.stop();
		}
		rotationTask = null;
	}

	@Override
	protected void onAttachedToWindow() {
		// view 显示 开始绘制
		super.onAttachedToWindow();
		rotationTask = new RotationTask(this);
		if (rotationTask != null && !rotationTask.running) {
			rotationTask.start();
		}
	}


	private void initView() {
		// The MATRIX scale type is required for setImageMatrix in RotationTask to take effect.
		setScaleType(ScaleType.MATRIX);
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
		setImageBitmap(bitmapOrg);
		centerX = bitmapOrg.getWidth() / 2;
		centerY = bitmapOrg.getHeight() / 2;

	}



	static class RotationTask implements Runnable {

		private float angle = 0;
		private boolean running;
		private Matrix matrix;
		private SoftReference<LoadView> viewRef; // 软连接 防止内存泄漏


		public RotationTask(LoadView view) {
			viewRef = new SoftReference<>(view);
			matrix = new Matrix();
		}

		@Override
		public void run() {
			if(viewRef.get().rotationTask==null||matrix==null){
				return;
			}
			// Twelve 30-degree steps reach 360 and wrap to 0, so at 100 ms per step one full turn
			// takes 1.2 s.
			angle += 30;
			matrix.setRotate(angle, viewRef.get().centerX, viewRef.get().centerY);
			viewRef.get().setImageMatrix(matrix);
			if (angle == 360) {
				angle = 0;
			}
			if (running) {
				viewRef.get().postDelayed(viewRef.get().rotationTask, 100);
			}
		}

		public void stop() {
			running = false;
		}

		public void start() {
			running = true;
			if(viewRef.get().rotationTask==null||matrix==null){
				return;
			}
			viewRef.get().postDelayed(viewRef.get().rotationTask, 100);
		}

	}

}
