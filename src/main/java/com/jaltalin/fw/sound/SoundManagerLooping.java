/*
 * Keeps up to five looping effects (engine, horn, flaps, gear, overspeed) in one SoundPool and
 * holds each loop's stream id in a static field, where 0 means no loop is running. initSounds must
 * run once to set the context and map, then loadSounds to build the pool. After that, a play call
 * starts a loop only when its id is 0, and a stop call stops the loop and resets the id. The mute
 * flag blocks play and rate calls, and setMute(true) stops every loop through stop.
 */
package com.jaltalin.fw.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jaltalin.fw.R;

import java.util.HashMap;

public class SoundManagerLooping {
	
	private static SoundPool mSoundPool;
	/**
	 * Maps the public sound constants 1 to 5 to the sample ids that SoundPool.load returns;
	 * loadSounds fills it and cleanup empties it.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static Context mContext;
	
	public static int ENGINE = 1;
	public static int HORN = 2;
	public static int FLAPS = 3;
	public static int GEAR = 4;
	public static int OVERSPEED = 5;
	
	/**
	 * Stream ids from SoundPool.play. Play returns 0 on failure, so a failed start leaves 0 here
	 * and the next play call tries again.
	 */
	private static int StreamIdEngine = 0;
	private static int StreamIdHorn = 0;
	private static int StreamIdFlaps = 0;
	private static int StreamIdGear = 0;
	private static int StreamIdOverSpeed = 0;
	
	static long soundDelay = 100;
	static long lastSound = 0;
	
	private static boolean mute = false;
		
	public static void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}
	
	public static void loadSounds() {
		// No more than four streams of this pool play at once. The map is cleared before it is
		// refilled, so a reload after cleanup holds only ids from the new pool.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);	
		
		mSoundPoolMap.clear();
		mSoundPoolMap.put(ENGINE, mSoundPool.load(mContext, R.raw.engine, 1));
		mSoundPoolMap.put(HORN, mSoundPool.load(mContext, R.raw.stall, 1));
		mSoundPoolMap.put(FLAPS, mSoundPool.load(mContext, R.raw.flaps_loop, 1));
		mSoundPoolMap.put(GEAR, mSoundPool.load(mContext, R.raw.gear_loop, 1));
		mSoundPoolMap.put(OVERSPEED, mSoundPool.load(mContext, R.raw.ovrspd, 1));
	}
	
	public static void playEngine(float volume) {
		if (!mute) {
			// The first call starts an endless loop (loop count -1, rate 1). Later calls only set
			// both channels to the new volume, so calling this every frame keeps a single loop.
			if (StreamIdEngine==0) {
				// loop constantly
				StreamIdEngine = mSoundPool.play(mSoundPoolMap.get(ENGINE), volume, volume, 1, -1, 1f);				
			} else {
				mSoundPool.setVolume(StreamIdEngine, volume, volume);
			}		
		}
	}
	
	public static void stopEngine() {
		if (StreamIdEngine>0) {
			mSoundPool.stop(StreamIdEngine);
		}
		// Reset even when nothing was playing, so the next playEngine starts a fresh loop.
		StreamIdEngine = 0;				
	}
	
	public static void rateEngine(float rate) {
		// rate between .5 and 2.0
		if (!mute) {
			mSoundPool.setRate(StreamIdEngine, rate);		
		}
	}
	
	public static void playOverSpeed(float volume) {
		if (!mute) {
			if (StreamIdOverSpeed==0) {
				// loop constantly
				StreamIdOverSpeed = mSoundPool.play(mSoundPoolMap.get(OVERSPEED), volume, volume, 1, -1, 1f);
			} else {
				mSoundPool.setVolume(StreamIdOverSpeed, volume, volume);
			}		
		}
	}
	
	public static void rateOverSpeed(float rate) {
		// rate between .5 and 2.0
		if (!mute) {
			mSoundPool.setRate(StreamIdOverSpeed, rate);		
		}
	}
	
	public static void stopOverSpeed() {
		if (StreamIdOverSpeed>0) {
			mSoundPool.stop(StreamIdOverSpeed);
		}
		StreamIdOverSpeed = 0;				
	}
	
	/**
	 * Stops engine, horn, flaps, gear and overspeed and clears their ids. setMute(true) relies on
	 * this.
	 */
	public static void stop() {
		if (StreamIdEngine>0) {
			mSoundPool.stop(StreamIdEngine);
		}
		StreamIdEngine = 0;		
		if (StreamIdHorn>0) {
			mSoundPool.stop(StreamIdHorn);
		}
		StreamIdHorn = 0;		
		if (StreamIdFlaps>0) {
			mSoundPool.stop(StreamIdFlaps);
		}
		StreamIdFlaps = 0;	
		if (StreamIdGear>0) {
			mSoundPool.stop(StreamIdGear);
		}
		StreamIdGear = 0;			
		stopOverSpeed();
	}
	
	public static void playHorn(float volume) {
		if (!mute) {
			// Unlike the engine and overspeed loops, a running horn loop keeps its starting
			// volume; later calls with another volume do nothing.
			if (StreamIdHorn==0) {
				// loop constantly
				StreamIdHorn = mSoundPool.play(mSoundPoolMap.get(HORN), volume, volume, 1, -1, 1f);
			}		
		}
	}
	
	public static void rateHorn(float rate) {
		// rate between .5 and 2.0
		if (!mute) {
			mSoundPool.setRate(StreamIdHorn, rate);		
		}
	}
	
	public static void stopHorn() {
		// While muted this does nothing and keeps the id; setMute(true) has already cleared the
		// ids through stop.
		if (!mute) {
			if (StreamIdHorn>0) {
				mSoundPool.stop(StreamIdHorn);
			}
			StreamIdHorn = 0;	
		}
	}
	
	public static void playFlaps(float volume) {
		if (!mute) {
			if (StreamIdFlaps==0) {
				// loop constantly
				StreamIdFlaps = mSoundPool.play(mSoundPoolMap.get(FLAPS), volume, volume, 1, -1, 1f);
			}		
		}
	}
	
	public static void stopFlaps() {
		if (!mute) {
			if (StreamIdFlaps>0) {
				mSoundPool.stop(StreamIdFlaps);
			}
			StreamIdFlaps = 0;	
		}
	}

	public static void playGear(float volume) {
		if (!mute) {
			if (StreamIdGear==0) {
				// loop constantly
				StreamIdGear = mSoundPool.play(mSoundPoolMap.get(GEAR), volume, volume, 1, -1, 1f);
			}	
		}
	}
	
	public static void stopGear() {
		if (!mute) {
			if (StreamIdGear>0) {
				mSoundPool.stop(StreamIdGear);
			}
			StreamIdGear = 0;	
		}
	}
	
	/**
	 * After this, loadSounds must run again before any play call, because the pool is gone. The
	 * loops are stopped first, so the next play calls start them in the new pool.
	 */
	public static void cleanup() {
		try {
			// If initSounds or loadSounds never ran, the null pool or map throws here, and the
			// exception is printed and dropped.
			stop();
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
		SoundManagerLooping.mute = mute;
		// Unmuting starts nothing; loops come back only on the next play calls.
		if (mute) {
			stop();			
		}
	}	

}
