/*
 * Render loop that, while mRun is set, advances and draws one PaintView frame per pass and then
 * sleeps out the rest of an 80 ms period.
 */
package com.obdera.times.princess.all.g2d;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread {
	private SurfaceHolder mHolder;
	private PaintView mPanel;
	private volatile boolean mRun = false;

	public ViewThread(PaintView panel) {
		mPanel = panel;
		mHolder = mPanel.getHolder();
	}

	public void setRunning(boolean run) {
		mRun = run;
	}

	@Override
	public void run() {
		Canvas canvas;
		while (mRun) {
			long startTime = System.currentTimeMillis();
			canvas = mHolder.lockCanvas();
			// lockCanvas returns null when the surface is not ready; that pass neither advances
			// nor draws.
			if (canvas != null) {
				mPanel.nextFrame();
				mPanel.doDraw(canvas);
				mHolder.unlockCanvasAndPost(canvas);
			}
			// one frame roughly every 80 ms
			long endTime = System.currentTimeMillis();
			long passed = endTime - startTime;
			long sleep = 80 - passed;
			if (sleep > 0) {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}
