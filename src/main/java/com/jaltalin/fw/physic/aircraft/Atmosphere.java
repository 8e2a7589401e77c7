package com.jaltalin.fw.physic.aircraft;

import com.jaltalin.util.math.Util;

/**
 * Simple model of the atmosphere.
 * Compute the density at a certain altitude.
 */
public class Atmosphere {
	
	/**
	 * Return the relative atmospheric density factor [0,1] at the given altitude.
	 * @param h the altitude.
	 * @return 1 below 1000, 0 above 3000, linearly interpolated in between.
	 */
	public static float density(float h) {
		float starth = 1000.0f;
		float stoph = 3000.0f;
		
		if (h < starth) return 1.0f;
		if (h > stoph) return 0.0f;
		
		// The factor falls linearly from 1 at 1000 to 0 at 3000, e.g. 0.5 at 2000.
		float d = Util.map(starth, 1.0f, stoph, 0.0f, h);
		return Util.clampValue(d, 0.0f, 1.0f);
	}
}
