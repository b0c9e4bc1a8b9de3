/*
 * Shows an animated character in a PaintView and turns taps, mostly horizontal flings and button
 * clicks into animations, each tagged with a STATE_ value that the view reports back through
 * getState. When an animation ends, onAnimationEnd picks the next one: the blank start leads to
 * the prologue, idle turns to sleep once the view says QUIET_SPAN has expired, and anything else
 * goes back to idle. The talk button toggles listening: the first click sets mRecording and starts
 * a thread on run(), which records the microphone until the second click clears the flag, then
 * plays the bytes back faster and returns to idle.
 */
package com.obdera.times.princess.all;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.times.princess.all.g2d.Animation;
import com.obdera.times.princess.all.g2d.PaintView;

import java.io.ByteArrayOutputStream;

public class MainActivity extends Activity implements PaintView.Listener,
		Runnable {
	/**
	 * the state sent with each playAnimation and read back to choose what follows; all five action
	 * buttons share STATE_ACTION
	 */
	public static final int STATE_BLANK = 0;
	public static final int STATE_PROLOGUE = 1;
	public static final int STATE_IDLE = 2;
	public static final int STATE_SLEEP = 3;
	public static final int STATE_HEAD = 4;
	public static final int STATE_BELLY = 5;
	public static final int STATE_FEET = 6;
	public static final int STATE_FEET2 = 7;
	public static final int STATE_LEFT = 8;
	public static final int STATE_RIGHT = 9;
	public static final int STATE_ACTION = 10;
	public static final int STATE_LISTEN = 11;
	public static final int STATE_SPEAK = 12;

	/**
	 * how long she stays awake in idle before she falls asleep
	 */
	public static final long QUIET_SPAN = 10000;

	/**
	 * the voice is recorded at RATE and played back faster
	 */
	private static final int RATE = 8000;

	private PaintView mView;
	private GestureDetector mDetector;
	/**
	 * written on the UI thread by talk and onDestroy and polled by the recording thread, so it is
	 * volatile to make the change visible to that loop
	 */
	private volatile boolean mRecording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundMan.getMan().initialize(this);
		setContentView(R.layout.main);
		mView = new PaintView(this, this);
		((ViewGroup) findViewById(R.id.main)).addView(mView, 0);
		mDetector = new GestureDetector(this, new Gestures());
		// with a double-tap listener set, the second tap of a quick pair goes to the double-tap
		// callbacks and onSingleTapUp is not called for it
		mDetector.setOnDoubleTapListener(null); // every tap counts
		mView.playAnimation(Animation.get_Blank(), STATE_BLANK);
	}

	@Override
	protected void onDestroy() {
		// clearing the flag ends record's loop, so a thread still listening stops the microphone,
		// plays back and sets idle
		mRecording = false;
		super.onDestroy();
	}

	/**
	 * for example, when idle ends and isExpired(QUIET_SPAN) holds, sleep plays; when sleep or any
	 * touch, turn or action ends, idle plays again
	 */
	public void onAnimationEnd() {
		int state = mView.getState();
		if (state == STATE_BLANK)
			mView.playAnimation(Animation.get_Prologue(), STATE_PROLOGUE);
		else if (state == STATE_IDLE && mView.isExpired(QUIET_SPAN))
			mView.playAnimation(Animation.get_Idle2(), STATE_SLEEP, true, true);
		else
			mView.playAnimation(Animation.get_Idle1(), STATE_IDLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			touch(e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx,
				float vy) {
			// only flings faster across than up or down count; vx=-900, vy=300 turns left, while a
			// tie at 45 degrees is left to the detector
			if (Math.abs(vx) <= Math.abs(vy))
				return false;
			if (vx < 0)
				mView.playAnimation(Animation.get_TurnLeft(), STATE_LEFT);
			else
				mView.playAnimation(Animation.get_TurnRight(), STATE_RIGHT);
			return true;
		}
	}

	/**
	 * top third is the head, middle third the belly, bottom third split at half width; in a
	 * 320x400 view the cuts fall near y=133 and y=266 and at x=160
	 */
	private void touch(float x, float y) {
		if (y < PaintView.mHeight / 3)
			mView.playAnimation(Animation.get_TouchHead(), STATE_HEAD);
		else if (y < PaintView.mHeight * 2 / 3)
			mView.playAnimation(Animation.get_TouchBelly(), STATE_BELLY);
		else if (x < PaintView.mWidth / 2)
			mView.playAnimation(Animation.get_TouchFeet(), STATE_FEET);
		else
			mView.playAnimation(Animation.get_TouchFeet2(), STATE_FEET2);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action1:
			mView.playAnimation(Animation.get_Action1(), STATE_ACTION);
			break;
		case R.id.action2:
			mView.playAnimation(Animation.get_Action2(), STATE_ACTION);
			break;
		case R.id.action3:
			mView.playAnimation(Animation.get_Action3(), STATE_ACTION);
			break;
		case R.id.action4:
			mView.playAnimation(Animation.get_Action4(), STATE_ACTION);
			break;
		case R.id.action5:
			mView.playAnimation(Animation.get_Action5(), STATE_ACTION);
			break;
		case R.id.talk:
			talk();
			break;
		}
	}

	private void talk() {
		// a second click while listening clears the flag so the thread's record loop ends; the
		// speak animation is set here, before the thread writes any audio
		if (mView.getState() == STATE_LISTEN) {
			mRecording = false;
			mView.playAnimation(Animation.get_Speak(), STATE_SPEAK, true, true);
		} else {
			mRecording = true;
			mView.playAnimation(Animation.get_Listen(), STATE_LISTEN, true, true);
			// a new thread for each listen; it blocks in record and speak, so it must not be the
			// UI thread
			new Thread(this).start();
		}
	}

	/**
	 * records until the next talk, then plays it back and goes idle
	 */
	public void run() {
		speak(record());
		mView.playAnimation(Animation.get_Idle1(), STATE_IDLE);
	}

	private byte[] record() {
		// the minimum buffer size serves both as the recorder's buffer and as the chunk each read
		// asks for
		int size = AudioRecord.getMinBufferSize(RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				size);
		ByteArrayOutputStream retval = new ByteArrayOutputStream();
		byte[] buf = new byte[size];
		rec.startRecording();
		while (mRecording) {
			int n = rec.read(buf, 0, size);
			// reads that return zero or a negative error are skipped, so only real samples are
			// kept
			if (n > 0)
				retval.write(buf, 0, n);
		}
		rec.stop();
		rec.release();
		return retval.toByteArray();
	}

	private void speak(byte[] voice) {
		// 8000 * 3 / 2 = 12000 Hz, so two seconds of recording play back in about 1.33 seconds at
		// a higher pitch
		int rate = RATE * 3 / 2;
		int size = AudioTrack.getMinBufferSize(rate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				size, AudioTrack.MODE_STREAM);
		track.play();
		// each mono 16-bit frame is 2 bytes and the playback head counts frames, so 6 bytes
		// written means waiting until the head reaches 3; a negative error result skips the wait
		int n = track.write(voice, 0, voice.length);
		while (track.getPlaybackHeadPosition() < n / 2)
			SystemClock.sleep(20);
		track.stop();
		track.release();
	}
}
