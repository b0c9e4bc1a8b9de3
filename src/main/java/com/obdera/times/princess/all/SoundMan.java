/*
 * Lazily created singleton that loads a fixed set of raw sound resources into one SoundPool and
 * plays them by the ID_ constants, which index both Res and the loaded sound IDs. initialize must
 * run before play or stop, since both use the pool it creates.
 */
package com.obdera.times.princess.all;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundMan {
	public static final int ID_action1 = 0;
	public static final int ID_action2 = 1;
	public static final int ID_action3 = 2;
	public static final int ID_action4 = 3;
	public static final int ID_action5 = 4;
	public static final int ID_huaping = 5;
	public static final int ID_kaichang = 6;
	public static final int ID_moduzi = 7;
	public static final int ID_mojiao = 8;
	public static final int ID_motou = 9;

	private static final int Res[] = { R.raw.action1, R.raw.action2,
			R.raw.action3, R.raw.action4, R.raw.action5, R.raw.huaping,
			R.raw.kaichang, R.raw.moduzi, R.raw.mojiao, R.raw.motou };

	private static SoundMan mThis = null;

	public static SoundMan getMan() {
		if (mThis == null)
			mThis = new SoundMan();
		return mThis;
	}

	private SoundMan() {
	}

	/**
	 * Pool sound IDs returned by load, kept at the same index as Res, so play(ID_motou) plays the
	 * sound loaded from R.raw.motou.
	 */
	private int[] mSoundIDs = new int[Res.length];
	private SoundPool mSP = null;

	public void initialize(Context ctx) {
		mSP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		for (int i = 0; i < Res.length; i++) {
			mSoundIDs[i] = mSP.load(ctx, Res[i], 0);
		}
		mSP.setVolume(0, 1.0f, 1.0f);
	}

	public void play(int idx) {
		mSP.stop(0);
		mSP.play(mSoundIDs[idx], 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void stop() {
		mSP.play(mSoundIDs[0], 0.0f, 0.0f, 1, 0, 1.0f);
		mSP.stop(0);
	}
}
