/*
 * Pairs a vector with a float; intersectPlane fills them with hit point and distance.
 */
package com.jaltalin.util;

import org.lwjgl.util.vector.Vector3f;

public class VectorValue{
	public Vector3f vector = new Vector3f();
	public float value = 0;
}
