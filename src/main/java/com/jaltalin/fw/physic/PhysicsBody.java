/*
 * Contract for bodies stepped forward by a time dt on each update.
 */
package com.jaltalin.fw.physic;

public interface PhysicsBody {

    public void advance(float dt);
}
