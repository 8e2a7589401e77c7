/*
 * Static helpers for LWJGL vectors and matrices: ray–plane intersection, reflecting a velocity off
 * a surface, text encoding and decoding, element-wise matrix copy, blend and difference, and
 * transforming 3D points by a 4x4 matrix. The class keeps no state, and each method works only on
 * its arguments. Methods that return a new object leave their inputs unchanged, while set, copy,
 * blend, addRotation and transform write into a matrix or vector passed in. The encode methods
 * write values in the same order the decode methods read them, so a string round-trips.
 */
package com.jaltalin.util;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public class VectorUtil{
	/**
	 * Casts a ray from 'from' along 'direction' and returns null when the ray runs parallel to the
	 * plane. Otherwise it returns the hit point and its signed distance, measured in units of the
	 * normalised direction. A negative distance means the plane lies behind 'from'.
	 */
	public static VectorValue intersectPlane(Vector3f normal, Vector3f pointOnPlane, Vector3f from, Vector3f direction){
		VectorValue vv = new VectorValue();
		
		Vector3f d = new Vector3f(direction);
		d.normalise();
		
		// Only an exact zero counts as parallel, so a nearly parallel ray still gives a very large
		// distance.
		if (Vector3f.dot(normal, d) == 0){
			vv=null;
		}else{
			Vector3f p0 = new Vector3f(from);
			Vector3f p1 = new Vector3f(from);
			Vector3f.add(p1, d, p1);
			// The denominator equals dot(normal, d) because p1 is from + d. Example: normal
			// (0,1,0), plane point (0,0,0), from (0,5,0), direction (0,-2,0) gives d = (0,-1,0),
			// dist = -5 / -1 = 5, and the hit point (0,0,0).
			float dist = Vector3f.dot(normal, Vector3f.sub(pointOnPlane, from, null)) / Vector3f.dot(normal, Vector3f.sub(p1, p0, null));
			vv.value = dist;
			// d is scaled in place only after its last use in the distance formula.
			d.scale(dist);
			vv.vector = Vector3f.add(p0, d, null);
		}
		
		return vv;
	}
	
	/**
	 * Computes velocity - 2(velocity·normal)normal and scales it by restitution, which gives a
	 * true mirror only for a unit normal. Example: normal (0,1,0), velocity (1,-2,0), restitution
	 * 0.5 gives tmp (0,-4,0), then (1,2,0), then (0.5,1,0).
	 */
	public static Vector3f reflect(Vector3f normal, Vector3f velocity, float restitution) {
		Vector3f reflectedVelocityVector = new Vector3f();
		
		Vector3f tmp = new Vector3f(normal);
		tmp.scale(2f * Vector3f.dot(velocity, normal));
		
		Vector3f.sub(velocity, tmp, reflectedVelocityVector);
		reflectedVelocityVector.scale(restitution);
		
		return reflectedVelocityVector;
	}
	
	public static String encodeVector3f(Vector3f v) {
		return v.x + " " + v.y + " " + v.z;
	}
	
	/**
	 * Decodes a Vec3 from a string
	 * @param s serialized string
	 * @return decoded Vec3
	 */
	public static Vector3f decodeVector3f(String s) {
		// A string with fewer than three tokens throws ArrayIndexOutOfBoundsException, which the
		// catch does not handle. A token that is not a number prints a stack trace, and that
		// component and the ones after it stay 0.
		String[] vs = s.split(" ");

		Vector3f v = new Vector3f();
		try {
			v.x = Float.parseFloat(vs[0]);
			v.y = Float.parseFloat(vs[1]);
			v.z = Float.parseFloat(vs[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return v;
	}
	
	/**
	 * Encodes a Matrix4f to a string using a space as a delimiter to split each value.
	 * The order is as follows: [m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33]
	 * @param m Matrix4f object to encode
	 * @return encoded string
	 */
	public static String encodeMatrix4f(Matrix4f m) {
		return m.m00 + " " + m.m01 + " " + m.m02 + " " + m.m03 + " " + m.m10 + " " + m.m11 + " " + m.m12 + " " + m.m13 + " " + m.m20 
				+ " " + m.m21 + " " + m.m22 + " " + m.m23 + " " + m.m30 + " " + m.m31 + " " + m.m32 + " " + m.m33;
	}
	
	/**
	 * Decodes a Matrix4f from a string
	 * @param s serialized string
	 * @return decoded Matrix4f
	 */public static Matrix4f decodeMatrix4f(String s) {
		Matrix4f m = new Matrix4f();
		// The same token rules apply as in decodeVector3f. On a parse failure, the entries before
		// the bad token are set, and the rest keep the identity values from the constructor.
		String[] vs = s.split(" ");

		int index = 0;
		try {
			m.m00 = Float.parseFloat(vs[index++]);
			m.m01 = Float.parseFloat(vs[index++]);
			m.m02 = Float.parseFloat(vs[index++]);
			m.m03 = Float.parseFloat(vs[index++]);
			
			m.m10 = Float.parseFloat(vs[index++]);
			m.m11 = Float.parseFloat(vs[index++]);
			m.m12 = Float.parseFloat(vs[index++]);
			m.m13 = Float.parseFloat(vs[index++]);
			
			m.m20 = Float.parseFloat(vs[index++]);
			m.m21 = Float.parseFloat(vs[index++]);
			m.m22 = Float.parseFloat(vs[index++]);
			m.m23 = Float.parseFloat(vs[index++]);
			
			m.m30 = Float.parseFloat(vs[index++]);
			m.m31 = Float.parseFloat(vs[index++]);
			m.m32 = Float.parseFloat(vs[index++]);
			m.m33 = Float.parseFloat(vs[index++]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return m;
	}
	
	/**
	 * Overwrites m with a z-axis rotation followed by an x-axis rotation, both derived from the
	 * normal. Example: normal (0,1,0) gives slopeRight (-1,0,0), so ar = π - acos(-1) = 0, and
	 * slopeFront (0,0,-1), so af = 0, which leaves m as the identity.
	 */
	public static void rotateNormal(Matrix4f m, Vector3f normal) {
		m.setIdentity();
		
		Vector3f tmpFront = new Vector3f(0, 0, -1);
		
		//rotation around the z axis
		Vector3f slopeRight = Vector3f.cross(normal, tmpFront, null);
		// Flattening onto the xy plane before normalising keeps only the part that matters for the
		// z rotation.
		slopeRight.z = 0;
		slopeRight.normalise();
		// acos returns 0..π only, so the sign of y picks the rotation direction on the next lines.
		float ar = (float) Math.acos(Vector3f.dot(slopeRight, new Vector3f(1, 0, 0)));
		ar = (float) Math.PI - ar;
		if (slopeRight.y > 0) ar *= -1;
		m.rotate(ar, new Vector3f(0, 0, 1));
		
		Vector3f tmpRight = new Vector3f(1, 0, 0);
		
		//pitch
		Vector3f slopeFront = Vector3f.cross(normal, tmpRight, null);
		// The x component is dropped so that only the tilt in the yz plane drives the pitch.
		slopeFront.x = 0;
		slopeFront.normalise();
		float af = (float) Math.acos(Vector3f.dot(slopeFront, new Vector3f(0, 0, 1)));
		af = (float) Math.PI - af;
		if (slopeFront.y < 0) af *= -1;
		m.rotate(af, new Vector3f(1, 0, 0));
		
	}
	
	 /**
	  * Returns the projection of A onto B as B scaled by (A·B)/|B|². A zero-length B makes the
	  * scale 0/0, so every component is NaN.
	  */
	 public static Vector3f project(Vector3f A, Vector3f B){
         Vector3f C = new Vector3f();
         float tmp = Vector3f.dot(A, B) / B.lengthSquared();
         C.x = B.x * tmp;
         C.y = B.y * tmp;
         C.z = B.z * tmp;
         return C;
 }
	public static void copy(Vector3f src, Vector3f dest) {
		dest.x = src.x;
		dest.y = src.y;
		dest.z = src.z;
	}

	public static Vector3f copy(Vector3f src) {
		Vector3f dest = new Vector3f();
		dest.x = src.x;
		dest.y = src.y;
		dest.z = src.z;
		return dest;
	}
	
	/**
	 * Treats v as a point with w = 1, so the matrix translation applies, and writes the result
	 * back into v. The resulting w is dropped without a divide.
	 */
	public static void transform(Matrix4f m, Vector3f v) {
		Vector4f t = new Vector4f();
		Vector4f r = new Vector4f();
		
		t.x = v.x;
		t.y = v.y;
		t.z = v.z;
		t.w = 1f;
		
		Matrix4f.transform(m, t, r);
		
		v.x = r.x;
		v.y = r.y;
		v.z = r.z;
	}
	
	/**
	 * All of source is read before dest is written, so dest may be the same object as source.
	 */
	public static void transform(Matrix4f m, Vector3f source, Vector3f dest) {
		Vector4f t = new Vector4f();
		Vector4f r = new Vector4f();
		
		t.x = source.x;
		t.y = source.y;
		t.z = source.z;
		t.w = 1f;
		
		Matrix4f.transform(m, t, r);
		
		dest.x = r.x;
		dest.y = r.y;
		dest.z = r.z;
	}
	
	public static Vector3f transformCopy(Matrix4f m, Vector3f v) {
		Vector4f t = new Vector4f();
		Vector4f r = new Vector4f();
		
		t.x = v.x;
		t.y = v.y;
		// w keeps its default of 0, so the translation column has no effect here, unlike in
		// transform.
		t.z = v.z;
		
		Matrix4f.transform(m, t, r);
		return new Vector3f(r.x, r.y, r.z);
	}
	
	/**
	 * Copies all nine elements in place, so dest keeps its own identity as an object.
	 */
	public static void set(Matrix3f dest, Matrix3f source) {
		dest.m00 = source.m00;
		dest.m01 = source.m01;
		dest.m02 = source.m02;
		dest.m10 = source.m10;
		dest.m11 = source.m11;
		dest.m12 = source.m12;
		dest.m20 = source.m20;
		dest.m21 = source.m21;
		dest.m22 = source.m22;
	}
	
	/**
	 * Copies only the upper-left 3x3 of the 4x4 source and drops its fourth row and column.
	 */
	public static void set(Matrix3f dest, Matrix4f source) {
		dest.m00 = source.m00;
		dest.m01 = source.m01;
		dest.m02 = source.m02;
		dest.m10 = source.m10;
		dest.m11 = source.m11;
		dest.m12 = source.m12;
		dest.m20 = source.m20;
		dest.m21 = source.m21;
		dest.m22 = source.m22;
	}
	
	public static void set(Matrix4f dest, Matrix4f source) {
		dest.m00 = source.m00;
		dest.m01 = source.m01;
		dest.m02 = source.m02;
		dest.m03 = source.m03;
		dest.m10 = source.m10;
		dest.m11 = source.m11;
		dest.m12 = source.m12;
		dest.m13 = source.m13;
		dest.m20 = source.m20;
		dest.m21 = source.m21;
		dest.m22 = source.m22;
		dest.m23 = source.m23;
		dest.m30 = source.m30;
		dest.m31 = source.m31;
		dest.m32 = source.m32;
		dest.m33 = source.m33;
	}
	
	/**
	 * Interpolates each of the 16 elements linearly: 0 keeps dest and 1 gives source. Example:
	 * dest.m00 1, source.m00 0 and factor 0.25 give 0.75. The result is not re-orthonormalised.
	 */
	public static void blend(Matrix4f dest, Matrix4f source, float blendFactor) {
		dest.m00 = dest.m00 * (1-blendFactor) + source.m00 * blendFactor;
		dest.m01 = dest.m01 * (1-blendFactor) + source.m01 * blendFactor;
		dest.m02 = dest.m02 * (1-blendFactor) + source.m02 * blendFactor;
		dest.m03 = dest.m03 * (1-blendFactor) + source.m03 * blendFactor;
		dest.m10 = dest.m10 * (1-blendFactor) + source.m10 * blendFactor;
		dest.m11 = dest.m11 * (1-blendFactor) + source.m11 * blendFactor;
		dest.m12 = dest.m12 * (1-blendFactor) + source.m12 * blendFactor;
		dest.m13 = dest.m13 * (1-blendFactor) + source.m13 * blendFactor;
		dest.m20 = dest.m20 * (1-blendFactor) + source.m20 * blendFactor;
		dest.m21 = dest.m21 * (1-blendFactor) + source.m21 * blendFactor;
		dest.m22 = dest.m22 * (1-blendFactor) + source.m22 * blendFactor;
		dest.m23 = dest.m23 * (1-blendFactor) + source.m23 * blendFactor;
		dest.m30 = dest.m30 * (1-blendFactor) + source.m30 * blendFactor;
		dest.m31 = dest.m31 * (1-blendFactor) + source.m31 * blendFactor;
		dest.m32 = dest.m32 * (1-blendFactor) + source.m32 * blendFactor;
		dest.m33 = dest.m33 * (1-blendFactor) + source.m33 * blendFactor;
	}
	
	public static Matrix4f copy(Matrix4f m) {
		Matrix4f r = new Matrix4f();
		r.m00 = m.m00;
		r.m01 = m.m01;
		r.m02 = m.m02;
		r.m03 = m.m03;
		r.m10 = m.m10;
		r.m11 = m.m11;
		r.m12 = m.m12;
		r.m13 = m.m13;
		r.m20 = m.m20;
		r.m21 = m.m21;
		r.m22 = m.m22;
		r.m23 = m.m23;
		r.m30 = m.m30;
		r.m31 = m.m31;
		r.m32 = m.m32;
		r.m33 = m.m33;
		
		return r;
	}
	
	public static void copy(Matrix4f src, Matrix4f dest) {
		dest.m00 = src.m00;
		dest.m01 = src.m01;
		dest.m02 = src.m02;
		dest.m03 = src.m03;
		dest.m10 = src.m10;
		dest.m11 = src.m11;
		dest.m12 = src.m12;
		dest.m13 = src.m13;
		dest.m20 = src.m20;
		dest.m21 = src.m21;
		dest.m22 = src.m22;
		dest.m23 = src.m23;
		dest.m30 = src.m30;
		dest.m31 = src.m31;
		dest.m32 = src.m32;
		dest.m33 = src.m33;
		
	}
	
	public static Matrix4f diff(Matrix4f left, Matrix4f right) {
		Matrix4f res = new Matrix4f();
		res.m00 = left.m00 - right.m00;
		res.m01 = left.m01 - right.m01;
		res.m02 = left.m02 - right.m02;
		res.m03 = left.m03 - right.m03;
		res.m10 = left.m10 - right.m10;
		res.m11 = left.m11 - right.m11;
		res.m12 = left.m12 - right.m12;
		res.m13 = left.m13 - right.m13;
		res.m20 = left.m20 - right.m20;
		res.m21 = left.m21 - right.m21;
		res.m22 = left.m22 - right.m22;
		res.m23 = left.m23 - right.m23;
		res.m30 = left.m30 - right.m30;
		res.m31 = left.m31 - right.m31;
		res.m32 = left.m32 - right.m32;
		res.m33 = left.m33 - right.m33;

		return res;
	}
	
	/**
	 * Subtracts element-wise and divides by div, so a div of 0 gives infinities, or NaN where the
	 * two entries are equal.
	 */
	public static Matrix4f diffDiv(Matrix4f left, Matrix4f right, float div) {
		Matrix4f res = new Matrix4f();
		res.m00 = (left.m00 - right.m00) / div;
		res.m01 = (left.m01 - right.m01) / div;
		res.m02 = (left.m02 - right.m02) / div;
		res.m03 = (left.m03 - right.m03) / div;
		res.m10 = (left.m10 - right.m10) / div;
		res.m11 = (left.m11 - right.m11) / div;
		res.m12 = (left.m12 - right.m12) / div;
		res.m13 = (left.m13 - right.m13) / div;
		res.m20 = (left.m20 - right.m20) / div;
		res.m21 = (left.m21 - right.m21) / div;
		res.m22 = (left.m22 - right.m22) / div;
		res.m23 = (left.m23 - right.m23) / div;
		res.m30 = (left.m30 - right.m30) / div;
		res.m31 = (left.m31 - right.m31) / div;
		res.m32 = (left.m32 - right.m32) / div;
		res.m33 = (left.m33 - right.m33) / div;

		return res;
	}
	
	/**
	 * Adds all 16 elements of right into left, including the fourth row and column.
	 */
	public static void addRotation(Matrix4f left, Matrix4f right) {
		left.m00 += right.m00;
		left.m01 += right.m01;
		left.m02 += right.m02;
		left.m03 += right.m03;
		left.m10 += right.m10;
		left.m11 += right.m11;
		left.m12 += right.m12;
		left.m13 += right.m13;
		left.m20 += right.m20;
		left.m21 += right.m21;
		left.m22 += right.m22;
		left.m23 += right.m23;
		left.m30 += right.m30;
		left.m31 += right.m31;
		left.m32 += right.m32;
		left.m33 += right.m33;
	}

	/**
	 * Returns false for null and for any NaN or infinite component.
	 */
	public static boolean isValid(Vector3f v) {
		return v != null && !Float.isNaN(v.x) && !Float.isNaN(v.y) && !Float.isNaN(v.z) && !Float.isInfinite(v.x)
				&& !Float.isInfinite(v.y) && !Float.isInfinite(v.z);
	}
}
