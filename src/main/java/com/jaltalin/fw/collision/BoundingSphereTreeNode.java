/*
 * A node in a binary sphere hierarchy. A leaf holds the sphere of exactly one triangle; an inner
 * node holds an enclosing sphere and always has two children. To build a node, it sorts the
 * spheres by center along the axis where the centers spread widest, splits them at size/2 and
 * recurses. Queries descend only into nodes whose x/z footprint contains the point and collect the
 * leaves they reach. intersectVerticalOne then narrows those leaves to triangles that truly
 * contain the point and returns the one whose center is nearest.
 */
package com.jaltalin.fw.collision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.util.vector.Vector3f;

public class BoundingSphereTreeNode {

	BoundingSphere boundingSphere = new BoundingSphere();

	BoundingSphereTreeNode leftNode = null;
	BoundingSphereTreeNode rightNode = null;

	List<BoundingSphere> intersectVertical(Vector3f position) {
		List<BoundingSphere> hits = new ArrayList<BoundingSphere>();
		intersectVertical(position, hits);
		return hits;
	}

	/**
	 * Returns null when no triangle's x/z projection strictly contains the point. On equal
	 * distances, the earlier candidate is kept because the comparison is strict.
	 */
	BoundingSphere intersectVerticalOne(Vector3f position) {
		List<BoundingSphere> hits = new ArrayList<BoundingSphere>();
		intersectVertical(position, hits);
		List<BoundingSphere> canditates = new ArrayList<BoundingSphere>();
		int i;
		for (i = 0; i < hits.size(); i++) {
			if (hits.get(i).tri.intersectVertical(position)) {
				canditates.add(hits.get(i));
			}
		}

		BoundingSphere boundingSphere = null;

		for (i = 0; i < canditates.size(); i++) {
			// Uses full 3D distance from the query point, so among stacked surfaces the height of
			// each triangle's center affects which one wins.
			canditates.get(i).dist = Vector3f.sub(position, canditates.get(i).position, null).length();

			if (boundingSphere == null || boundingSphere.dist > canditates.get(i).dist) {
				boundingSphere = canditates.get(i);
			}
		}

		return boundingSphere;
	}

	void intersectVertical(Vector3f position, List<BoundingSphere> hits) {
		if (boundingSphere.intersectVertical(position)) {
			// The builders set both children or neither, so one null check identifies a leaf.
			if (leftNode == null && rightNode == null) {
				hits.add(boundingSphere);
			} else {
				leftNode.intersectVertical(position, hits);
				rightNode.intersectVertical(position, hits);
			}
		}
	}

	/**
	 * A size-1 list makes a leaf that adopts the given sphere in place of the default one. For two
	 * or more spheres, size/2 is at least 1, so both halves are non-empty and the recursion ends.
	 * Example: 5 spheres split into 2 left and 3 right.
	 */
	void createXZ(List<BoundingSphere> boundingSpheres) {
		if (boundingSpheres.size() == 1) {
			boundingSphere = boundingSpheres.get(0);
		} else {
			boundingSphere.create(boundingSpheres);

			// Spread is measured over sphere centers, not sphere edges, because the sort also
			// compares centers.
			float minx = Float.MAX_VALUE;
			float maxx = -Float.MAX_VALUE;
			float minz = Float.MAX_VALUE;
			float maxz = -Float.MAX_VALUE;

			int size = boundingSpheres.size();
			for (int i = 0; i < size; i++) {
				BoundingSphere bs = boundingSpheres.get(i);

				minx = Math.min(minx, bs.position.x);
				maxx = Math.max(maxx, bs.position.x);
				minz = Math.min(minz, bs.position.z);
				maxz = Math.max(maxz, bs.position.z);
			}

			float extx = Math.abs(maxx - minx);
			float extz = Math.abs(maxz - minz);

			// If the x and z spreads are equal, the split is on z.
			if (extx > extz) {
				BoundingSphereComparator.type = 0;
			} else {
				BoundingSphereComparator.type = 2;
			}

			// Sorts the caller's list in place. The comparator axis must be set just before this
			// call because it is a shared static field.
			Collections.sort(boundingSpheres, new BoundingSphereComparator());

			List<BoundingSphere> leftBoundingSpheres = new ArrayList<BoundingSphere>();
			List<BoundingSphere> rightBoundingSpheres = new ArrayList<BoundingSphere>();

			int size2 = size / 2;
			for (int j = 0; j < size; j++) {
				if (j < size2) {
					leftBoundingSpheres.add(boundingSpheres.get(j));
				} else {
					rightBoundingSpheres.add(boundingSpheres.get(j));
				}
			}

			leftNode = new BoundingSphereTreeNode();
			leftNode.createXZ(leftBoundingSpheres);

			rightNode = new BoundingSphereTreeNode();
			rightNode.createXZ(rightBoundingSpheres);
		}
	}

	/**
	 * Works like createXZ but may also split on y.
	 */
	void createXYZ(List<BoundingSphere> boundingSpheres) {
		if (boundingSpheres.size() == 1) {
			boundingSphere = boundingSpheres.get(0);
		} else {

			boundingSphere.create(boundingSpheres);

			float minx = Float.MAX_VALUE;
			float maxx = -Float.MAX_VALUE;
			float miny = Float.MAX_VALUE;
			float maxy = -Float.MAX_VALUE;
			float minz = Float.MAX_VALUE;
			float maxz = -Float.MAX_VALUE;

			int size = boundingSpheres.size();
			for (int i = 0; i < size; i++) {
				BoundingSphere bs = boundingSpheres.get(i);

				minx = Math.min(minx, bs.position.x);
				maxx = Math.max(maxx, bs.position.x);
				miny = Math.min(miny, bs.position.y);
				maxy = Math.max(maxy, bs.position.y);
				minz = Math.min(minz, bs.position.z);
				maxz = Math.max(maxz, bs.position.z);
			}

			float extx = Math.abs(maxx - minx);
			float exty = Math.abs(maxy - miny);
			float extz = Math.abs(maxz - minz);

			// Strict comparisons send ties to z. Example: spreads of x 4, y 4, z 1 choose z.
			if (extx > exty && extx > extz) {
				BoundingSphereComparator.type = 0;
			} else if (exty > extx && exty > extz) {
				BoundingSphereComparator.type = 1;
			} else {
				BoundingSphereComparator.type = 2;
			}

			Collections.sort(boundingSpheres, new BoundingSphereComparator());

			List<BoundingSphere> leftBoundingSpheres = new ArrayList<BoundingSphere>();
			List<BoundingSphere> rightBoundingSpheres = new ArrayList<BoundingSphere>();

			int size2 = size / 2;
			for (int j = 0; j < size; j++) {
				if (j < size2) {
					leftBoundingSpheres.add(boundingSpheres.get(j));
				} else {
					rightBoundingSpheres.add(boundingSpheres.get(j));
				}
			}

			leftNode = new BoundingSphereTreeNode();
			leftNode.createXYZ(leftBoundingSpheres);

			rightNode = new BoundingSphereTreeNode();
			rightNode.createXYZ(rightBoundingSpheres);
		}
	}

}
