/*
 * Scene object that removes itself after a count of advance calls or after a wall-clock duration.
 * In the clock mode it can also grow and fade its graphic on every step. The clock starts at the
 * first advance rather than at construction, and draw hides the object until the delay has passed.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.util.math.Util;

import javax.microedition.khronos.opengles.GL10;

public class TimedObject extends SceneGraphObject {

	/**
	 * Zero means not started yet; it is set on the first advance.
	 */
	long startTime = 0;

	/** The keep alive time in milliseconds. */
	long duration = 100;

	/** The delay before start rendering the object. */
	long delay = 0;

	/** The scale change factor per advance time unit. */
	float scaleDurationFactor = 0f;

	/** The alpha change factor per advance time unit. */
	float alphaDurationFactor = 0f;

	/**
	 * When true, lifetime counts advance calls, and the clock, scaling and fading are skipped.
	 */
	boolean frameNumberTimed = false;
	/**
	 * With the default of 1, frame mode removes the object on its first advance.
	 */
	int showFrameNumbers = 1;
	int currentFrameNumber = 0;

	public TimedObject(String name, String team) {
		super(name, team);
	}

	public void advance(float dt) {
		super.advance(dt);

		if (frameNumberTimed) {
			currentFrameNumber++;
			if (currentFrameNumber >= showFrameNumbers) {
				Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
			}
		} else {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			long thisTime = System.currentTimeMillis();

			// Adds factor times dt to all three axes, clamped to 0..100000; factor 2 with dt 0.5
			// grows scale 3 to 4.
			if (this.graphic != null && scaleDurationFactor != 0) {
				float sx = this.graphic.getScale().x;
				float sy = this.graphic.getScale().y;
				float sz = this.graphic.getScale().z;
				float fdt = (scaleDurationFactor * dt);
				sx += fdt;
				sy += fdt;
				sz += fdt;
				sx = Util.clampValue(sx, 0f, 100000f);
				sy = Util.clampValue(sy, 0f, 100000f);
				sz = Util.clampValue(sz, 0f, 100000f);
				this.graphic.getScale().x = sx;
				this.graphic.getScale().y = sy;
				this.graphic.getScale().z = sz;
			}

			if (this.graphic != null && alphaDurationFactor != 0) {
				float alpha = this.graphic.getColor().w;
				// Clamping to 0.01..0.95 means a starting alpha of 0.99 drops to at most 0.95 on
				// the first fade step.
				alpha = Util.clampValue(alpha + (alphaDurationFactor * dt), 0.01f, 0.95f);
				this.graphic.getColor().w = alpha;
			}

			// With duration 5000 and delay 0, removal happens on the first advance more than 5000
			// ms after the first advance.
			if ((thisTime - startTime) > (duration + delay)) {
				Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
			}
		}
	}

	public void draw(GL10 gl) {
		// Before the first advance startTime is 0, so this test passes and the object draws.
		if (startTime + delay <= System.currentTimeMillis()) {
			super.draw(gl);
		}
	}

	public boolean isFrameNumberTimed() {
		return frameNumberTimed;
	}

	public void setFrameNumberTimed(boolean frameNumberTimed) {
		this.frameNumberTimed = frameNumberTimed;
	}

	public int getShowFrameNumbers() {
		return showFrameNumbers;
	}

	public void setShowFrameNumbers(int showFrameNumbers) {
		this.showFrameNumbers = showFrameNumbers;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public float getScaleDurationFactor() {
		return scaleDurationFactor;
	}

	public void setScaleDurationFactor(float scaleDurationFactor) {
		this.scaleDurationFactor = scaleDurationFactor;
	}

	public float getAlphaDurationFactor() {
		return alphaDurationFactor;
	}

	public void setAlphaDurationFactor(float alphaDurationFactor) {
		this.alphaDurationFactor = alphaDurationFactor;
	}
}
