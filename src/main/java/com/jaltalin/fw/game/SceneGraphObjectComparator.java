/*
 * Orders scene objects nearest-first by their graphic's distance from the current scene camera.
 */
package com.jaltalin.fw.game;

import java.util.Comparator;

import org.lwjgl.util.vector.Vector3f;

public class SceneGraphObjectComparator implements Comparator<SceneGraphObject> {
	public static int type = 0;
	
	@Override
	public int compare(SceneGraphObject o1, SceneGraphObject o2) {
		// Squared length gives the same order as distance without a square root; both objects must
		// have a graphic.
		float l1 = Vector3f.sub(Shared.getCurrentScene().camera.getPosition(), o1.graphic.getPosition(), null).lengthSquared();
		float l2 = Vector3f.sub(Shared.getCurrentScene().camera.getPosition(), o2.graphic.getPosition(), null).lengthSquared();
		
		return l1 < l2 ? -1 : l1 > l2 ? 1 : 0;
	}
}
