/*
 * Holds the static Random randb, which Shared.onSurfaceCreated reseeds from the clock.
 */
package com.jaltalin.fw.game;

import java.util.Random;

public class SharedBase {

	public static Random randb = new Random();
	
	
}
