/*
 * Mutable record of one contact: response type, world and body normals, penetration, sensor point
 * and velocity, normal velocity and acceleration, friction and impulse. Here IMPULSE is 1 and
 * CONTACT is 2, the reverse of Physics.
 */
package com.jaltalin.fw.physic;

import org.lwjgl.util.vector.Vector3f;

public class ContactInfo {

    public static int NONE = 0;
    public static int IMPULSE = 1;
    public static int CONTACT = 2;
    public int type = NONE;
    public Vector3f normal = new Vector3f();
    public Vector3f normalBody = new Vector3f();
    public float penetration;
    public Vector3f contactSensor = new Vector3f();
    public Vector3f contactSensorVelocity;
    public float relativeNormalVelocity;
    public float relativeNormalAcceleration;
    public Vector3f frictionForce = new Vector3f();
    public Vector3f frictionForceBody = new Vector3f();
    public float impulse;

    public ContactInfo() {
    }
}
