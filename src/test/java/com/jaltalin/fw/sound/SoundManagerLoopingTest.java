/*
 * Checks that SoundManagerLooping plays its looping sounds again after a mute and unmute, and
 * again after cleanup followed by loadSounds. The manager's private static SoundPool is read by
 * reflection so that the Robolectric shadow can report which raw resources were played.
 */
package com.jaltalin.fw.sound;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.jaltalin.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The looping sounds start again after a mute or a reload of the sounds (a scene switch).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerLoopingTest {

	private static SoundPool pool() {
		return ReflectionHelpers.getStaticField(SoundManagerLooping.class, "mSoundPool");
	}

	@Test
	public void loopsStartAgainAfterMuteAndAfterAReload() {
		SoundManagerLooping.initSounds(RuntimeEnvironment.getApplication());
		SoundManagerLooping.loadSounds();
		SoundManagerLooping.setMute(false);
		SoundManagerLooping.stopOverSpeed();
		SoundManagerLooping.playOverSpeed(1f);
		SoundManagerLooping.setMute(true);
		SoundManagerLooping.setMute(false);
		// clearPlayed forgets the earlier plays, so the check below sees only the play after the
		// unmute.
		shadowOf(pool()).clearPlayed();
		SoundManagerLooping.playOverSpeed(1f);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.ovrspd));

		SoundManagerLooping.stopEngine();
		SoundManagerLooping.playEngine(0.4f);
		SoundManagerLooping.cleanup();
		// pool() is called again below, so it reads whatever SoundPool is current after the
		// reload.
		SoundManagerLooping.loadSounds();
		SoundManagerLooping.playEngine(0.4f);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.engine));
	}
}
