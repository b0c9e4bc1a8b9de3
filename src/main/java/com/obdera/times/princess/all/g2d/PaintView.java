/*
 * SurfaceView that shows the current Animation one asset image at a time, scaled to the whole
 * surface. A ViewThread started in surfaceCreated calls nextFrame then doDraw; both lock on the
 * view, as do the playAnimation overloads, so animation, frame counter and flags change together.
 * A non-looping animation reports its end through the Listener, and isExpired times how long the
 * current state has lasted.
 */
package com.obdera.times.princess.all.g2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Static and written only by surfaceChanged, so drawing uses the latest reported surface size.
	 */
	public static float mWidth;
	public static float mHeight;

	public interface Listener {
		public void onAnimationEnd();
	}

	private Listener mListener = null;
	private ViewThread mThread;
	private AssetManager mAm;

	public PaintView(Context context, Listener l) {
		super(context);
		mListener = l;

		getHolder().addCallback(this);
		mThread = new ViewThread(this);

		mPaint.setColor(Color.WHITE);

		mAm = context.getAssets();
	}

	public void doDraw(Canvas canvas) {
		synchronized (this) {
			Bitmap bmp = loadImage(mCurrentFrame);
			if (bmp != null) {
				canvas.drawBitmap(bmp, null, new RectF(0, 0, mWidth, mHeight),
						null);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mWidth = width;
		mHeight = height;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!mThread.isAlive()) {
			// A finished Thread cannot be started again, so a new ViewThread is made each time the
			// surface is created.
			mThread = new ViewThread(this);
			mThread.setRunning(true);
			mThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mThread.isAlive()) {
			mThread.setRunning(false);
			try {
				// Waits for the loop to end so no drawing runs after the surface is gone.
				mThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	private Animation mAnimation = null;
	private Integer mCurrentFrame = 0;
	private Paint mPaint = new Paint();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
		}
		return super.onTouchEvent(event);
	}

	public void nextFrame() {
		synchronized (this) {
			if (mAnimation == null || !bRunning)
				return;

			mAnimation.playSound(mCurrentFrame);

			mCurrentFrame++;
			if (mCurrentFrame >= mAnimation.getTotalFrames()) {
				mCurrentFrame = 0;
				// The counter wraps before the listener runs, and playback continues from frame 0
				// unless the listener starts another animation; a 36-frame animation shows frames
				// 0 to 35, then 36 resets to 0.
				if (!bLoop) {
					mListener.onAnimationEnd();
					mAnimation.stopSound();
				}
			}
		}
	}

	private long mLastPlay = 0;
	private boolean bRunning = false;
	private boolean bLoop = false;
	private int mState = -1;

	public void playAnimation(Animation a, int state) {
		synchronized (this) {
			mAnimation = a;
			mCurrentFrame = 0;
			bRunning = true;
			bLoop = false;
			// The timer restarts only on a state change, so replaying the same state keeps the
			// earlier start time for isExpired.
			if (mState != state)
				mLastPlay = System.currentTimeMillis();
			mState = state;
		}
	}

	public void playAnimation(Animation a, int state, boolean bLoop,
			boolean bResetTimer) {
		synchronized (this) {
			mAnimation = a;
			mCurrentFrame = 0;
			bRunning = true;
			this.bLoop = bLoop;
			if (mState != state || bResetTimer)
				mLastPlay = System.currentTimeMillis();
			mState = state;
		}
	}

	public boolean isExpired(long span) {
		long now = System.currentTimeMillis();
		long diff = now - mLastPlay;
		return diff > span;
	}

	public int getState() {
		return mState;
	}

	private Bitmap loadImage(int no) {
		BufferedInputStream buf = null;
		try {
			String fname = mAnimation.getImagePath(no);
			buf = new BufferedInputStream(mAm.open(fname));
			return BitmapFactory.decodeStream(buf);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (buf != null)
				try {
					buf.close();
				} catch (Exception e) {
				}
		}
	}
}
