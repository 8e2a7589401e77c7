package com.jaltalin.fw.physic.aircraft;

import org.lwjgl.util.vector.Vector3f;

/**
 * Return the terrain information given a position in the world space.
 */
public interface TerrainDataProvider {
	
	/**
	 * Return the height position of the terrain at the given position.
	 * @param p the position in the world space.
	 * @return the height of the terrain at the given position.
	 */
	public float height(Vector3f p);
	
}
