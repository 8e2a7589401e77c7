/*
 * Holds one mute flag and, whenever the setter changes it, passes the same value to both the
 * looping and the short sound managers.
 */
package com.jaltalin.fw.game.setting;

import com.jaltalin.fw.sound.SoundManagerLooping;
import com.jaltalin.fw.sound.SoundManagerShort;

public class SoundSettings {
	/**
	 * Starts unmuted; assigning this field directly skips both managers, so the getter can then
	 * disagree with what they play.
	 */
	boolean muteAllSound = false;

	public boolean isMuteAllSound() {
		return muteAllSound;
	}

	public void setMuteAllSound(boolean muteAllSound) {
		this.muteAllSound = muteAllSound;
		SoundManagerLooping.setMute(muteAllSound);
		SoundManagerShort.setMute(muteAllSound);
	}
}
