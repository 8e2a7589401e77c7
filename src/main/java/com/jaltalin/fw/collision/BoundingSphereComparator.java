/*
 * Orders spheres by one coordinate of their centers, chosen by the static type field: 0 selects x,
 * 1 selects y, and any other value selects z.
 */
package com.jaltalin.fw.collision;

import java.util.Comparator;

public class BoundingSphereComparator implements Comparator<BoundingSphere> {

	/**
	 * Every instance reads this one shared field, so it must be set before each sort.
	 */
	public static int type = 0;

	@Override
	public int compare(BoundingSphere o1, BoundingSphere o2) {
		if (type == 0) {
			return (o1.position.x < o2.position.x) ? -1 : (o1.position.x > o2.position.x) ? 1 : 0;
		} else if (type == 1) {
			return (o1.position.y < o2.position.y) ? -1 : (o1.position.y > o2.position.y) ? 1 : 0;
		} else {
			return (o1.position.z < o2.position.z) ? -1 : (o1.position.z > o2.position.z) ? 1 : 0;
		}
	}

}
