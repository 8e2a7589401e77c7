/*
 * Owns the root of a sphere hierarchy built from triangles. Each triangle becomes one leaf sphere,
 * and the root then splits the spheres recursively, either over all three axes or over x and z
 * only. Both vertical queries delegate to the root. Before either build runs, the root is a
 * childless node holding a default unit sphere at the origin.
 */
package com.jaltalin.fw.collision;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector3f;

public class BoundingSphereTree {

	BoundingSphereTreeNode root = new BoundingSphereTreeNode();

	void createXYZ(List<BoundingSphereTriangle> triangles) {
		List<BoundingSphere> boundingSpheres = createBoundingSpheres(triangles);
		// The root is replaced rather than reused, so building again discards the previous
		// hierarchy.
		root = new BoundingSphereTreeNode();
		root.createXYZ(boundingSpheres);
	}

	void createXZ(List<BoundingSphereTriangle> triangles) {
		List<BoundingSphere> boundingSpheres = createBoundingSpheres(triangles);
		root = new BoundingSphereTreeNode();
		root.createXZ(boundingSpheres);
	}

	List<BoundingSphere> intersectVertical(Vector3f position) {
		return root.intersectVertical(position);
	}

	BoundingSphere intersectVerticalOne(Vector3f position) {
		return root.intersectVerticalOne(position);
	}

	/**
	 * Creates one leaf sphere per triangle. The sphere shares the triangle's vertex vectors, so
	 * moving them later leaves the sphere stale.
	 */
	private List<BoundingSphere> createBoundingSpheres(List<BoundingSphereTriangle> triangles) {
		List<BoundingSphere> boundingSpheres = new ArrayList<BoundingSphere>();
		for (int i = 0; i < triangles.size(); i++) {
			BoundingSphereTriangle tri = triangles.get(i);

			BoundingSphere bs = new BoundingSphere();
			bs.create(tri.v1, tri.v2, tri.v3);

			boundingSpheres.add(bs);
		}
		return boundingSpheres;
	}

	public static void main(String[] args) {

		List<BoundingSphereTriangle> triangles = new ArrayList<BoundingSphereTriangle>();

		BoundingSphereTriangle t1 = new BoundingSphereTriangle();

		t1.v1 = new Vector3f(-1, 0, 1);
		t1.v2 = new Vector3f(1, 0, 1);
		t1.v3 = new Vector3f(0, 0, -1);
		triangles.add(t1);

		BoundingSphereTree tree = new BoundingSphereTree();
		// With a single triangle the root becomes that triangle's own sphere and has no children.
		tree.createXYZ(triangles);
	}
}
