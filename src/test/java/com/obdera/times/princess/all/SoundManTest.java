/*
 * Checks that each SoundMan id plays its raw sound, and gives MainActivityTest two helpers: pool
 * reads SoundMan's SoundPool field mSP by reflection and returns its Robolectric shadow, and heard
 * looks through that shadow's playbacks of one resource for any with a left volume above zero.
 */
package com.obdera.times.princess.all;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundManTest {
	/** the SoundPool that SoundMan plays on, for the shadow's records */
	static ShadowSoundPool pool() {
		SoundPool sp = ReflectionHelpers.getField(SoundMan.getMan(), "mSP");
		return shadowOf(sp);
	}

	/** whether the raw sound was heard, not just the silent stop() */
	static boolean heard(int res) {
		for (ShadowSoundPool.Playback p : pool().getResourcePlaybacks(res))
			if (p.leftVolume > 0)
				return true;
		return false;
	}

	@Test
	public void playsTheRawSoundOfEachId() {
		int[][] pairs = { { SoundMan.ID_action1, R.raw.action1 },
				{ SoundMan.ID_action2, R.raw.action2 },
				{ SoundMan.ID_action3, R.raw.action3 },
				{ SoundMan.ID_action4, R.raw.action4 },
				{ SoundMan.ID_action5, R.raw.action5 },
				{ SoundMan.ID_huaping, R.raw.huaping },
				{ SoundMan.ID_kaichang, R.raw.kaichang },
				{ SoundMan.ID_moduzi, R.raw.moduzi },
				{ SoundMan.ID_mojiao, R.raw.mojiao },
				{ SoundMan.ID_motou, R.raw.motou } };
		// uses the application as context, since no activity is built here
		SoundMan.getMan().initialize(RuntimeEnvironment.getApplication());
		for (int[] pair : pairs) {
			// cleared before each id so an earlier playback cannot satisfy a later check
			pool().clearPlayed();
			SoundMan.getMan().play(pair[0]);
			assertTrue(heard(pair[1]));
		}
	}
}
