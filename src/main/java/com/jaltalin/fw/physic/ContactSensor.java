package com.jaltalin.fw.physic;

import org.lwjgl.util.vector.Vector3f;

/**
 * Holds one sensor position, used by PointMassBody. HullRigidBody and BoxRigidBody keep plain
 * Vector3f lists instead.
 */
public class ContactSensor {

    Vector3f position = new Vector3f();

    public ContactSensor() {
    }
    
}
