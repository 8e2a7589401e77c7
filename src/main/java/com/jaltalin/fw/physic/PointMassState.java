package com.jaltalin.fw.physic;

import org.lwjgl.util.vector.Vector3f;

/**
 * Motion state of a point mass, in world axes.
 */
public class PointMassState {
	Vector3f position = new Vector3f();
	Vector3f velocity = new Vector3f();
	Vector3f acceleration = new Vector3f();
	float mass = 1;

	public PointMassState() {
	}

	public PointMassState(PointMassState state) {
		set(state);
	}

	/**
	 * Copies the values into the vectors this instance already holds.
	 */
	public void set(PointMassState state) {
		position.set(state.position);
		velocity.set(state.velocity);
		acceleration.set(state.acceleration);
		mass = state.mass;
	}

	/**
	 * Euler step: the acceleration F/m is kept, the velocity is updated before the position.
	 */
	public void integrateEueler(Vector3f forces, float dt) {
		acceleration.x = forces.x / mass;
		acceleration.y = forces.y / mass;
		acceleration.z = forces.z / mass;

		velocity.x += acceleration.x * dt;
		velocity.y += acceleration.y * dt;
		velocity.z += acceleration.z * dt;

		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		position.z += velocity.z * dt;
	}

	public Vector3f getPosition() {
		return position;
	}

	public Vector3f getVelocity() {
		return velocity;
	}

	public float getMass() {
		return mass;
	}
}
