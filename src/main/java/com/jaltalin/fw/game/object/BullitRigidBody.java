/*
 * Integrates a bullet's flight under constant gravity plus a drag force of fixed size 0.6 opposing
 * velocity. It uses semi-implicit Euler: velocity is updated first, and the new velocity moves the
 * position.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.physic.RigidBody;

import org.lwjgl.util.vector.Vector3f;

public class BullitRigidBody extends RigidBody {
    float time = 0;
    float mass = 10f;
    /**
     * In ft/s², matching the existing slugs note.
     */
    float gravity = -32.174f;
    Vector3f drag = new Vector3f(-1, -1, -1);
    boolean armed = true;
    boolean player = false;

    boolean tracer = false;
    float caliber = 7;

    float explosive = 0;

    public BullitRigidBody() {
    }

    public void advance(float dt) {
	// Accumulates the total simulated time across steps.
	time += dt;

	// Forces are rebuilt from zero every step, so nothing carries over between calls.
	forces.x = 0;
	forces.y = 0;
	forces.z = 0;

	/* Gravity. */
	forces.y += (gravity * mass); // note: lbs = slugs * ft/sec2

	
	/* Friction calculations. */
	drag.x = velocity.x * -1;
	drag.y = velocity.y * -1;
	drag.z = velocity.z * -1;
	// Skips normalising when at rest, so a zero velocity gives no drag rather than a divide by
	// zero.
	if (drag.length() != 0) {
	    drag.normalise();
	}
	forces.x += drag.x * 0.6f;
	forces.y += drag.y * 0.6f;
	forces.z += drag.z * 0.6f;

	/* Acceleration calculations. */
	acceleration.x = forces.x / mass;
	acceleration.y = forces.y / mass;
	acceleration.z = forces.z / mass;

	/* Velocity calculations. */
	velocity.x += (acceleration.x * dt);
	velocity.y += (acceleration.y * dt);
	velocity.z += (acceleration.z * dt);

	position.x += (velocity.x * dt);
	position.y += (velocity.y * dt);
	position.z += (velocity.z * dt);
    }

    public boolean isTracer() {
        return tracer;
    }

    public void setTracer(boolean tracer) {
        this.tracer = tracer;
    }

    public float getCaliber() {
        return caliber;
    }

    public void setCaliber(float caliber) {
        this.caliber = caliber;
    }

    public float getExplosive() {
        return explosive;
    }

    public void setExplosive(float explosive) {
        this.explosive = explosive;
    }
}
