/*
 * Drives MainActivity and its PaintView by hand under Robolectric. launch gives the view a 320x400
 * surface, and frame advances and draws one frame into an offscreen bitmap of that size, so each
 * step happens on the test thread. next and awaitIdle step or wait until the state changes,
 * gestures are built from raw MotionEvents a second apart, and sounds are checked through
 * SoundManTest.heard. Recording and playback go through Robolectric's ShadowAudioRecord source and
 * ShadowAudioTrack listener.
 */
package com.obdera.times.princess.all;

import static com.obdera.times.princess.all.MainActivity.*;
import static com.obdera.times.princess.all.SoundManTest.heard;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.times.princess.all.g2d.Animation;
import com.obdera.times.princess.all.g2d.PaintView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private PaintView mView;
	private Bitmap mBitmap;

	@Before
	public void launch() {
		// setup runs the activity through create, start and resume, so onCreate has already
		// started the blank animation
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mView = (PaintView) ((ViewGroup) mActivity.findViewById(R.id.main))
				.getChildAt(0);
		// the host's part: the surface gets the view's size
		mView.surfaceChanged(mView.getHolder(), 0, 320, 400);
		// same size as the surface, so the far corner pixel (319, 399) exists
		mBitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
	}

	/** one frame as ViewThread.run draws it */
	private void frame() {
		mView.nextFrame();
		mView.doDraw(new Canvas(mBitmap));
	}

	/** frames until the state changes */
	private int next() {
		int state = mView.getState();
		// capped at 500 frames, so a state that never changes is returned as it stands instead of
		// hanging
		for (int i = 0; i < 500 && mView.getState() == state; i++)
			frame();
		return mView.getState();
	}

	/** waits for the talk thread to go back to idle */
	private void awaitIdle() throws InterruptedException {
		// the talk thread sets idle off the test thread, so this polls at most 100 times 10 ms,
		// about one second, and returns quietly on timeout; callers assert afterwards
		for (int i = 0; i < 100 && mView.getState() != STATE_IDLE; i++)
			Thread.sleep(10);
	}

	private void touch(int action, long down, long at, float x, float y) {
		// the arguments are down time, event time, action, x, y and meta state
		mActivity.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x,
				y, 0));
	}

	/** a gesture, a second after the one before */
	private void gesture(float x, float y, float toX) {
		// moves the paused main looper's clock on by a second and runs what is queued, so each
		// gesture starts apart from the last
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, x, y);
		// down at 0 ms, move at 20 ms, up at 40 ms; with x equal to toX there is no travel and it
		// is a tap, while 256 to 64 is 192 pixels in 40 ms with no vertical travel, a horizontal
		// fling
		touch(MotionEvent.ACTION_MOVE, now, now + 20, (x + toX) / 2, y);
		touch(MotionEvent.ACTION_UP, now, now + 40, toX, y);
	}

	private void assertPlays(int state, int sound) {
		assertEquals(state, mView.getState());
		// the action must run through to idle and have played its sound at some point
		assertEquals(STATE_IDLE, next());
		assertTrue(heard(sound));
	}

	@Test
	public void startsWithTheStillThenPrologueThenIdle() {
		assertEquals(STATE_BLANK, mView.getState());
		assertEquals(STATE_PROLOGUE, next());
		assertPlays(STATE_PROLOGUE, R.raw.kaichang);
	}

	@Test
	public void keepsDrawingWhenTheSurfaceComesStraightBack() throws Exception {
		// the surface is created, destroyed and created again at once; 200 ms later the drawing
		// thread must still be alive, and the last destroy stops it
		mView.surfaceCreated(mView.getHolder());
		mView.surfaceDestroyed(mView.getHolder());
		mView.surfaceCreated(mView.getHolder());
		Thread.sleep(200);
		Thread drawing = ReflectionHelpers.getField(mView, "mThread");
		assertTrue(drawing.isAlive());
		mView.surfaceDestroyed(mView.getHolder());
	}

	@Test
	public void fallsAsleepOnceIdleForTheQuietSpan() throws Exception {
		startsWithTheStillThenPrologueThenIdle();
		// half the span in, 40 frames still end in idle; after the rest plus 100 ms the next
		// animation is sleep, and the capped next() still returns sleep
		Thread.sleep(QUIET_SPAN / 2);
		for (int i = 0; i < 40; i++)
			frame();
		assertEquals(STATE_IDLE, mView.getState());
		Thread.sleep(QUIET_SPAN / 2 + 100);
		assertEquals(STATE_SLEEP, next());
		assertEquals(STATE_SLEEP, next());
	}

	@Test
	public void drawsTheFrameOverTheSurfaceAndSkipsAMissingOne() {
		frame();
		// opaque white in two opposite corners shows the frame covered the whole surface
		assertEquals(0xffffffff, mBitmap.getPixel(0, 0));
		assertEquals(0xffffffff, mBitmap.getPixel(319, 399));
		Animation gone = Animation.get_Speak();
		// pointing the animation at an asset path that does not exist leaves the cleared bitmap
		// transparent at its centre, yet the animation still ends and idle follows
		ReflectionHelpers.setField(gone, "mAssetPath", "gone/gone_%03d.jpg");
		mView.playAnimation(gone, STATE_SPEAK);
		mBitmap.eraseColor(0);
		frame();
		assertEquals(0, mBitmap.getPixel(160, 200));
		assertEquals(STATE_IDLE, next());
	}

	@Test
	public void tapsPlayHeadBellyAndFeet() {
		// in 320x400 these hit the top third, the middle third, the bottom left and the bottom
		// right
		gesture(240, 60, 240);
		assertPlays(STATE_HEAD, R.raw.motou);
		gesture(240, 200, 240);
		assertPlays(STATE_BELLY, R.raw.moduzi);
		gesture(80, 350, 80);
		assertPlays(STATE_FEET, R.raw.mojiao);
		gesture(240, 350, 240);
		assertPlays(STATE_FEET2, R.raw.mojiao);
	}

	@Test
	public void swipesTurnLeftAndRight() {
		gesture(256, 350, 64);
		assertPlays(STATE_LEFT, R.raw.huaping);
		// both turns play the same sound, so earlier playbacks are cleared for the second check to
		// count
		SoundManTest.pool().clearPlayed();
		gesture(64, 350, 256);
		assertPlays(STATE_RIGHT, R.raw.huaping);
	}

	@Test
	public void eachButtonPlaysItsAction() {
		int[][] pairs = { { R.id.action1, R.raw.action1 },
				{ R.id.action2, R.raw.action2 },
				{ R.id.action3, R.raw.action3 },
				{ R.id.action4, R.raw.action4 },
				{ R.id.action5, R.raw.action5 } };
		for (int[] pair : pairs) {
			mActivity.findViewById(pair[0]).performClick();
			assertPlays(STATE_ACTION, pair[1]);
		}
	}

	@Test
	public void listensThenSpeaksItBackThenIdles() throws Exception {
		byte[] voice = { 1, 2, 3, 4, 5, 6 };
		AtomicBoolean fed = new AtomicBoolean();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// hands over the six bytes on the first read and nothing after, so the record loop
			// keeps reading empty until the second click
			public int readInByteArray(byte[] b, int off, int n, boolean block) {
				if (fed.getAndSet(true))
					return 0;
				System.arraycopy(voice, 0, b, off, voice.length);
				return voice.length;
			}
		});
		ByteArrayOutputStream spoken = new ByteArrayOutputStream();
		int[] stateWhileSpoken = { -1 };
		// keeps every byte written to the track and the view state at that moment, which should
		// already be speak
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			spoken.write(data, 0, data.length);
			stateWhileSpoken[0] = mView.getState();
		});
		View talk = mActivity.findViewById(R.id.talk);
		talk.performClick();
		assertEquals(STATE_LISTEN, mView.getState());
		// waits up to about a second for the voice to be read, so the second click does not come
		// before anything is recorded
		for (int i = 0; i < 100 && !fed.get(); i++)
			Thread.sleep(10);
		talk.performClick();
		awaitIdle();
		assertEquals(STATE_IDLE, mView.getState());
		assertEquals(STATE_SPEAK, stateWhileSpoken[0]);
		assertArrayEquals(voice, spoken.toByteArray());
	}

	@Test
	public void stopsListeningWhenClosed() throws Exception {
		mActivity.findViewById(R.id.talk).performClick();
		// destroying while listening must still let the thread finish and go back to idle
		mController.destroy();
		awaitIdle();
		assertEquals(STATE_IDLE, mView.getState());
	}
}
