/*
 * Shared constants and float helpers for the physics bodies: plane signed distance, response
 * codes, tolerance comparisons at two tolerances, and float wrappers around Math. BoxRigidBody's
 * step returns PENETRATION or RESOLVED, while CONTACT and IMPULSE pick its response.
 */
package com.jaltalin.fw.physic;

import org.lwjgl.util.vector.Vector3f;

public class Physics {

    static public float epsilon = 1.e-5f;
    static public float epsilonResting = 1.e-2f;
    /**
     * Computed once at class initialisation; because epsilon is public and not final, reassigning
     * epsilon later leaves this value unchanged.
     */
    static public float epsilonSquared = epsilon * epsilon;
    static public float pi = 3.1415925f;

    /**
     * Codes are compared with ==; PENETRATION tells the caller to retry with a smaller step.
     */
    static public int PENETRATION = 0;
    static public int CONTACT = 1;
    static public int IMPULSE = 2;
    static public int RESOLVED = 3;
    
    static public float signedDistance(Vector3f n, Vector3f np, Vector3f p) {
        float d = n.x * np.x + n.y * np.y + n.z * np.z - n.x * p.x - n.y * p.y - n.z * p.z;
        return -(d / (float) (Math.sqrt(n.x * n.x + n.y * n.y + n.z * n.z)));
    }

    /**
     * True when the difference is strictly inside plus or minus epsilon.
     */
    static public boolean equal(float a, float b) {
        float d = a - b;
        return d < epsilon && d > -epsilon;
    }

    static public boolean less(float a, float b) {
        float d = a - b;
        // d < 0 is implied by d < -epsilon; less(0, 0.00001f) is false because the difference
        // equals -epsilon rather than falling below it.
        return d < 0 && d < -epsilon;
    }

    static public boolean greater(float a, float b) {
        float d = a - b;
        // Drag uses this to skip speeds within epsilon of zero.
        return d > 0 && d > epsilon;
    }
    
    /**
     * Same comparisons with the wider 0.01 tolerance.
     */
    static public boolean equalResting(float a, float b) {
        float d = a - b;
        return d < epsilonResting && d > -epsilonResting;
    }

    static public boolean lessResting(float a, float b) {
        float d = a - b;
        return d < 0 && d < -epsilonResting;
    }

    static public boolean greaterResting(float a, float b) {
        float d = a - b;
        return d > 0 && d > epsilonResting;
    }

    static public float minimum(float a, float b) {
        return a < b ? a : b;
    }

    static public float maximum(float a, float b) {
        return a > b ? a : b;
    }

    static public float sqrt(float value) {
        // The assert only runs when assertions are enabled; otherwise a negative value gives NaN
        // from Math.pow.
        assert (value >= 0);
        return (float) Math.pow(value, 0.5);
    }

    static public float sin(float radians) {
        return (float) Math.sin(radians);
    }

    static public float cos(float radians) {
        return (float) Math.cos(radians);
    }

    static public float tan(float radians) {
        return (float) Math.tan(radians);
    }

    static public float asin(float value) {
        return (float) Math.asin(value);
    }

    static public float acos(float value) {
        return (float) Math.acos(value);
    }

    static public float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    static public float floor(float value) {
        return (float) Math.floor(value);
    }

    static public float ceiling(float value) {
        return (float) Math.ceil(value);
    }

    /**
     * True only for strictly positive values; zero and negatives both give false.
     */
    static public boolean sign(float v) {
        return v > 0;
    }

    static public float abs(float v) {
        return Math.abs(v);
    }

    /**
     * t=0 gives a and t=1 gives b; values outside 0..1 extrapolate. For example, lerp(2, 6, 0.25)
     * = 3.
     */
    static public float lerp(float a, float b, float t) {
        return (b - a) * t + a;
    }
}
