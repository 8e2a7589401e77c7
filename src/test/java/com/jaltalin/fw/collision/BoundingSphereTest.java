/*
 * Checks that BoundingSphere.create builds a parent sphere that fully covers each child sphere.
 */
package com.jaltalin.fw.collision;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.lwjgl.util.vector.Vector3f;

public class BoundingSphereTest {

	@Test
	public void parentEnclosesChildrenWhoseWidestExtentsAreEqual() {
		// x and y extents are both 4, z only 2
		List<BoundingSphere> children = new ArrayList<BoundingSphere>();
		children.add(new BoundingSphere());
		BoundingSphere far = new BoundingSphere();
		far.position.set(2, 2, 0);
		children.add(far);

		BoundingSphere parent = new BoundingSphere();
		parent.create(children);
		for (BoundingSphere child : children) {
			// The distance between the centres plus the child's radius is how far the child
			// reaches from the parent's centre.
			float reach = Vector3f.sub(child.position, parent.position, null).length() + child.radius;
			assertTrue("radius " + parent.radius + " reaches " + reach, parent.radius >= reach);
		}
	}
}
