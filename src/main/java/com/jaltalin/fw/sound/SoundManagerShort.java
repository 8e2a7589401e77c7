/*
 * Plays one-shot effects (guns, explosion, gear, flaps) from a four-stream SoundPool keyed by the
 * public constants 1 to 7. initSounds and then loadSounds must run before playSound. cleanup
 * releases the pool, so loadSounds must run again after it. Muting only blocks new sounds and
 * leaves playing ones alone.
 */
package com.jaltalin.fw.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;

import java.util.HashMap;

public class SoundManagerShort {
	
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static Context mContext;
	
	public static int GUN_7MM = 1;
	public static int GUN_12MM = 2;
	public static int GUN_20MM = 3;
	public static int GUN_30MM = 4;
	public static int EXPLOSION = 5;
	public static int GEAR = 6;
	public static int FLAPS = 7;
	
	private static boolean mute = false;
		
	public static void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}
	
	public static void loadSounds() {
	
		// MAX_STREAMS, STREAM_TYPE, SRC_QUALITY
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);			
		mSoundPoolMap.clear();
		
		mSoundPoolMap.put(GUN_7MM, mSoundPool.load(mContext, R.raw.gun7mm, 1));
		mSoundPoolMap.put(GUN_12MM, mSoundPool.load(mContext, R.raw.gun50cal, 1));
		mSoundPoolMap.put(GUN_20MM, mSoundPool.load(mContext, R.raw.gun20mm, 1));
		mSoundPoolMap.put(GUN_30MM, mSoundPool.load(mContext, R.raw.gun30mm, 1));
		mSoundPoolMap.put(EXPLOSION, mSoundPool.load(mContext, R.raw.exp, 1));
		mSoundPoolMap.put(GEAR, mSoundPool.load(mContext, R.raw.gear, 1));
		mSoundPoolMap.put(FLAPS, mSoundPool.load(mContext, R.raw.flaps, 1));
	
	}
	
	/**
	 * index must be one of the constants, because an unmapped index gets null from the map and
	 * unboxing that null throws. Each sound plays once (loop 0) at normal rate, and is skipped
	 * when Shared.getFps() is 15 or less: 15 skips, 16 plays.
	 */
	public static void playSound(int index, float volume) {
		if (!mute) {
			// dont allow more sfx if fps is very low
			if (Shared.getFps()>15) {
				mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
			}
		}
	}
	
	public static void cleanup() {
		try {
			mSoundPool.release();
			mSoundPool = null;
			mSoundPoolMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}		
	
	public static boolean isMute() {
		return mute;
	}
	public static void setMute(boolean mute) {
		SoundManagerShort.mute = mute;
	}
	
}
