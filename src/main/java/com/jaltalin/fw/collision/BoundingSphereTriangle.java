/*
 * Holds three vertices and tests whether a point lies strictly inside their projection onto the
 * x/z plane, using barycentric coordinates.
 */
package com.jaltalin.fw.collision;

import org.lwjgl.util.vector.Vector3f;

public class BoundingSphereTriangle {

	Vector3f v1 = new Vector3f();
	Vector3f v2 = new Vector3f();
	Vector3f v3 = new Vector3f();

	boolean intersectVertical(Vector3f p) {

		Vector3f vv0 = Vector3f.sub(v3, v1, null);
		Vector3f vv1 = Vector3f.sub(v2, v1, null);
		Vector3f vv2 = Vector3f.sub(p, v1, null);

		// Zeroing y ignores height, so the test treats the triangle as a column along y.
		vv0.y = 0;
		vv1.y = 0;
		vv2.y = 0;

		float dot00 = Vector3f.dot(vv0, vv0);
		float dot01 = Vector3f.dot(vv0, vv1);
		float dot02 = Vector3f.dot(vv0, vv2);
		float dot11 = Vector3f.dot(vv1, vv1);
		float dot12 = Vector3f.dot(vv1, vv2);

		// Compute barycentric coordinates
		float invDenom = 1 / (dot00 * dot11 - dot01 * dot01);
		// Example: for (-1,0,1), (1,0,1), (0,0,-1) and p = (0,5,0), u = 0.5 and v = 0.25, so the
		// point is inside. Points on an edge fail the strict checks.
		float u = (dot11 * dot02 - dot01 * dot12) * invDenom;
		float v = (dot00 * dot12 - dot01 * dot02) * invDenom;

		// Check if point is in triangle
		return (u > 0) && (v > 0) && (u + v < 1);
	}

}
