package com.jaltalin.fw.game.terrain;

import org.lwjgl.util.vector.Vector3f;

/**
 * Ground point and surface normal below a position. A fresh instance describes flat ground at
 * y = 0. The getters hand out the held vectors, so callers fill them in place.
 */
public class TerrainInfo {
	private Vector3f position = new Vector3f(0, 0, 0);
	private Vector3f normal = new Vector3f(0, 1, 0);
	private String debug = "";

	public TerrainInfo() {
	}

	public TerrainInfo(TerrainInfo terrainInfo) {
		position.set(terrainInfo.position);
		normal.set(terrainInfo.normal);
		debug = terrainInfo.debug;
	}

	public Vector3f getPosition() {
		return position;
	}

	public Vector3f getNormal() {
		return normal;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}
}
