/*
 * Describes one frame-sequence animation: a printf-style asset path pattern, a frame count and
 * optional key frames at which a SoundMan sound is started. Each static factory builds one preset.
 * Callers fetch frame image paths by number and call playSound once per frame so the key frame
 * check can fire, then call stopSound when the sequence ends. Instances are not reset between
 * plays, so the key frame cursor carries over if one object is reused.
 */
package com.obdera.times.princess.all.g2d;

import com.obdera.times.princess.all.SoundMan;

public class Animation {
	/**
	 * the asset path is like "xxxx/xxx_%03d.jpg"
	 */
	private String mAssetPath;
	private int mTotalFrames = 0;

	/**
	 * key frames are the frame No where we need to trigger something like
	 * playing a sound effect.
	 */
	private int[] mKeyFrames = null;
	/**
	 * Parallel to mKeyFrames: mSounds[i] is the SoundMan ID started when frame mKeyFrames[i] is
	 * reached.
	 */
	private int[] mSounds = null;
	/**
	 * Index of the next key frame to wait for; it advances only when that key frame is hit.
	 */
	private int mCurSound = 0;

	private Animation() {
		mFrameOffset = 0;
	}

	/**
	 * Added to each requested frame number before formatting; every factory leaves it at 0.
	 */
	private int mFrameOffset;

	public int getTotalFrames() {
		return mTotalFrames;
	}

	/**
	 * With the pattern "head/motou_%03d.jpg" and offset 0, frame 5 formats to
	 * "head/motou_005.jpg".
	 */
	public String getImagePath(int no) {
		return String.format(mAssetPath, mFrameOffset + no);
	}

	public void playSound(int frameNo) {
		if (mKeyFrames != null) {
			// Only the pending key frame is compared, so key frames must be listed in ascending
			// order for all of them to fire in one pass.
			if (mKeyFrames[mCurSound] == frameNo) {
				SoundMan.getMan().play(mSounds[mCurSound]);
				mCurSound++;
				// The cursor sticks at the last entry instead of running off the array, so with
				// one sound, as in every preset here, the same key frame fires again each time
				// that frame number comes round, such as on every loop.
				if (mCurSound >= mSounds.length)
					mCurSound = mSounds.length - 1;
			}
		}
	}

	public void stopSound() {
		if (mSounds != null) {
			// SoundMan.stop takes no ID, so the loop repeats the same call once per sound entry.
			for (int i = 0; i < mSounds.length; i++) {
				SoundMan.getMan().stop();
			}
		}
	}

	// ------------------------------------------------------
	public static Animation get_Blank() {
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		retval.mAssetPath = "prologue/kaichang%03d.jpg";
		return retval;
	}

	public static Animation get_Prologue() {
		Animation retval = new Animation();
		retval.mTotalFrames = 36;
		retval.mAssetPath = "prologue/start_%03d.jpg";

		// The key frame array is left at its default 0, so the sound starts on the first frame.
		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_kaichang;
		return retval;
	}

	public static Animation get_Idle1() {
		Animation retval = new Animation();
		retval.mTotalFrames = 29;
		retval.mAssetPath = "idle1/kongxian2_%03d.jpg";
		return retval;
	}

	public static Animation get_Idle2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 45;
		retval.mAssetPath = "idle2/sleep_%03d.jpg";
		return retval;
	}

	public static Animation get_Listen() {
		Animation retval = new Animation();
		retval.mTotalFrames = 1;
		retval.mAssetPath = "listen/litsen_%03d.jpg";
		return retval;
	}

	public static Animation get_Speak() {
		Animation retval = new Animation();
		retval.mTotalFrames = 3;
		retval.mAssetPath = "speak/speak_%03d.jpg";
		return retval;
	}

	public static Animation get_TouchFeet() {
		Animation retval = new Animation();
		retval.mTotalFrames = 49;
		retval.mAssetPath = "feet/mojiao_%03d.jpg";

		retval.mKeyFrames = new int[1];
		// The sound starts on frame 1, one frame after the animation begins.
		retval.mKeyFrames[0] = 1;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_mojiao;
		return retval;
	}

	public static Animation get_TouchFeet2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 49;
		retval.mAssetPath = "feet/mojiao_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 1;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_mojiao;
		return retval;
	}

	public static Animation get_TouchHead() {
		Animation retval = new Animation();
		retval.mTotalFrames = 33;
		retval.mAssetPath = "head/motou_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mKeyFrames[0] = 1;
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_motou;
		return retval;
	}

	public static Animation get_Action1() {
		Animation retval = new Animation();
		retval.mTotalFrames = 102;
		retval.mAssetPath = "action1/butterfly_%03d.jpg";

		retval.mKeyFrames = new int[1];
		// The key frame stays at its default 0 like the other action presets, so the effect begins
		// with the first frame.
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_action1;
		return retval;
	}

	public static Animation get_Action2() {
		Animation retval = new Animation();
		retval.mTotalFrames = 159;
		retval.mAssetPath = "action2/bianshen_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_action2;
		return retval;
	}

	public static Animation get_Action3() {
		Animation retval = new Animation();
		retval.mTotalFrames = 65;
		retval.mAssetPath = "action3/xingxing_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_action3;
		return retval;
	}

	public static Animation get_Action4() {
		Animation retval = new Animation();
		retval.mTotalFrames = 145;
		retval.mAssetPath = "action4/dance_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_action4;
		return retval;
	}

	public static Animation get_Action5() {
		Animation retval = new Animation();
		retval.mTotalFrames = 137;
		retval.mAssetPath = "action5/mofazhang_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_action5;
		return retval;
	}

	public static Animation get_TouchBelly() {
		Animation retval = new Animation();
		retval.mTotalFrames = 49;
		retval.mAssetPath = "belly/moduzi_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_moduzi;
		retval.mKeyFrames[0] = 1;
		return retval;
	}

	public static Animation get_TurnLeft() {
		Animation retval = new Animation();
		retval.mTotalFrames = 57;
		retval.mAssetPath = "turnl/huaping_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_huaping;
		return retval;
	}

	public static Animation get_TurnRight() {
		Animation retval = new Animation();
		retval.mTotalFrames = 57;
		// Same frames and sound as get_TurnLeft.
		retval.mAssetPath = "turnl/huaping_%03d.jpg";

		retval.mKeyFrames = new int[1];
		retval.mSounds = new int[1];
		retval.mSounds[0] = SoundMan.ID_huaping;
		return retval;
	}

}
