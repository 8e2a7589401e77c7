/*
 * A sphere (center plus radius) used as a node volume in the collision hierarchy. It is built
 * either around a group of child spheres or around one triangle, whose vertex references it keeps
 * in tri. intersectVertical ignores height and checks whether a point falls inside the square x/z
 * footprint of the sphere. The dist field is scratch space written during nearest-hit searches.
 */
package com.jaltalin.fw.collision;

import java.util.List;

import org.lwjgl.util.vector.Vector3f;

public class BoundingSphere {
	BoundingSphereTriangle tri = new BoundingSphereTriangle();

	public Vector3f position = new Vector3f();
	public float radius = 1;
	/**
	 * Written by the tree's single-hit query as the distance from the query point to this center;
	 * it is meaningful only right after that query.
	 */
	public float dist = 0;

	/**
	 * Full 3D overlap test: the spheres overlap when the distance between their centers is below
	 * the sum of their radii.
	 */
	public boolean intersect(BoundingSphere bs) {
		float dist = Vector3f.sub(position, bs.position, null).length();
		return dist < radius + bs.radius;
	}

	/**
	 * The y coordinate is never tested, so any point directly above or below the footprint counts
	 * as a hit. Example: with center at the origin and radius 1, p = (0.5, 100, -1) returns true.
	 */
	boolean intersectVertical(Vector3f p) {
		if (p.x >= position.x - radius && p.x <= position.x + radius && p.z >= position.z - radius && p.z <= position.z + radius) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Centers the sphere on the axis-aligned box enclosing every child sphere, and uses the box's
	 * largest side length as the radius. Example: children at x = 0 and x = 4, each with radius 1,
	 * give a box from -1 to 5, a center of 2 and a radius of 6.
	 */
	void create(List<BoundingSphere> boundingSpheres) {
		position.x = 0;
		position.y = 0;
		position.z = 0;

		float minx = Float.MAX_VALUE;
		float maxx = -Float.MAX_VALUE;
		float miny = Float.MAX_VALUE;
		float maxy = -Float.MAX_VALUE;
		float minz = Float.MAX_VALUE;
		float maxz = -Float.MAX_VALUE;

		int size = boundingSpheres.size();
		for (int i = 0; i < size; i++) {
			BoundingSphere bs = boundingSpheres.get(i);

			minx = Math.min(minx, bs.position.x - bs.radius);
			maxx = Math.max(maxx, bs.position.x + bs.radius);
			miny = Math.min(miny, bs.position.y - bs.radius);
			maxy = Math.max(maxy, bs.position.y + bs.radius);
			minz = Math.min(minz, bs.position.z - bs.radius);
			maxz = Math.max(maxz, bs.position.z + bs.radius);
		}

		position.x = (minx + maxx) / 2;
		position.y = (miny + maxy) / 2;
		position.z = (minz + maxz) / 2;

		float extx = Math.abs(maxx - minx);
		float exty = Math.abs(maxy - miny);
		float extz = Math.abs(maxz - minz);

		if (extx >= exty && extx >= extz) {
			radius = extx;
		} else if (exty >= extx && exty >= extz) {
			radius = exty;
		} else {
			radius = extz;
		}
	}

	/**
	 * Keeps the vertex references instead of copying them, so tri shares the vectors with the
	 * caller. The center is the middle of the vertices' bounding box.
	 */
	void create(Vector3f v1, Vector3f v2, Vector3f v3) {
		tri.v1 = v1;
		tri.v2 = v2;
		tri.v3 = v3;

		float minx = Float.MAX_VALUE;
		float maxx = -Float.MAX_VALUE;
		float miny = Float.MAX_VALUE;
		float maxy = -Float.MAX_VALUE;
		float minz = Float.MAX_VALUE;
		float maxz = -Float.MAX_VALUE;

		minx = Math.min(minx, v1.x);
		minx = Math.min(minx, v2.x);
		minx = Math.min(minx, v3.x);
		maxx = Math.max(maxx, v1.x);
		maxx = Math.max(maxx, v2.x);
		maxx = Math.max(maxx, v3.x);
		position.x = (minx + maxx) / 2;

		miny = Math.min(miny, v1.y);
		miny = Math.min(miny, v2.y);
		miny = Math.min(miny, v3.y);
		maxy = Math.max(maxy, v1.y);
		maxy = Math.max(maxy, v2.y);
		maxy = Math.max(maxy, v3.y);
		position.y = (miny + maxy) / 2;

		minz = Math.min(minz, v1.z);
		minz = Math.min(minz, v2.z);
		minz = Math.min(minz, v3.z);
		maxz = Math.max(maxz, v1.z);
		maxz = Math.max(maxz, v2.z);
		maxz = Math.max(maxz, v3.z);
		position.z = (minz + maxz) / 2;

		float d1 = Vector3f.sub(position, v1, null).length();
		float d2 = Vector3f.sub(position, v2, null).length();
		float d3 = Vector3f.sub(position, v3, null).length();

		// The radius is the distance to the farthest vertex, so all three vertices lie inside or
		// on the sphere. Example: (-1,0,1), (1,0,1), (0,0,-1) give a center at the origin and a
		// radius of max(√2, √2, 1) ≈ 1.414.
		radius = d1;
		if (d2 > radius) radius = d2;
		if (d3 > radius) radius = d3;
	}

	public Vector3f getPosition() {
		return position;
	}

	/**
	 * Replaces the reference, so later edits to the caller's vector also move this sphere.
	 */
	public void setPosition(Vector3f position) {
		this.position = position;
	}

}
