/*
 * Holds the linear and angular state of a box-shaped body and advances it with explicit Euler
 * steps. Callers add into the public forces and moments vectors, then call advance or
 * integratePosition, which turn forces into acceleration, velocity and position and then zero
 * them; integrateRotation does the same for moments, updates rotation and recomputes
 * rotationInverse. Mass and the inertia tensors used by the rotation step come from
 * calculateMassProperties, which reads dimension and density. advance moves the body by the full
 * velocity, while glide and integratePosition move it by a third of it.
 */
package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.util.VectorUtil;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class RigidBody {

	protected boolean networkProxy = false;
	// States
	protected Vector3f position = new Vector3f();

	public float heightAboveTerrain = 0f;
	/**
	 * Dimension of Box in World Units. X = width, Y = height, Z = length
	 */
	public Vector3f dimension = new Vector3f(1f, 1f, 1f);
	/**
	 * Multiplied by the box volume in calculateMassProperties, so the default 1x1x1 box gets mass
	 * 80.
	 */
	public float density = 80f; // Aircraft

	// Mass Properties
	Vector3f localInertiaBody = new Vector3f();
	/**
	 * Diagonal inertia set by calculateMassProperties; its inverse below is what integrateRotation
	 * uses to turn moments into angular acceleration.
	 */
	protected Matrix3f inertiaTensorBody = new Matrix3f();
	protected Matrix3f inertiaTensorInverseBody = new Matrix3f();

	public Matrix4f rotation = new Matrix4f();
	/**
	 * Recomputed at the end of integrateRotation and used by integratePosition to express
	 * acceleration in body axes for the G-load.
	 */
	public Matrix4f rotationInverse = new Matrix4f();

	public float mass = 1.0f;
	/**
	 * Constant Forces added to the body on each physics update cycle
	 */
	public Vector3f staticForces = new Vector3f();
	/**
	 * Added after forces are divided by mass, so it accelerates every body alike whatever its
	 * mass.
	 */
	public Vector3f staticAcceleration = new Vector3f();
	/**
	 * Accumulator that advance and integratePosition zero after use, so forces must be added again
	 * before each step.
	 */
	public Vector3f forces = new Vector3f();
	public Vector3f acceleration = new Vector3f();
	public Vector3f velocity = new Vector3f();
	
	/** V.frontVector */
	public Vector3f frontVector = new Vector3f();
	/** V.upVector */
	public Vector3f upVector = new Vector3f();
	/**
	 * Standard gravity in feet per second squared; negative, and used as the divisor for the
	 * G-load.
	 */
	protected float gravity = -32.174f;
	float speed = 0;
	/** Used for illustrative purpose (HUD), in Gs */
	protected Vector3f gload = new Vector3f();

	// Motion

	public Vector3f moments = new Vector3f();
	/** Propulsion Values translated to Vector Form */
	public Vector3f thrust = new Vector3f(0f, 0f, -1f);
	public Vector3f angularAcceleration = new Vector3f(0f, 0f, 0f);
	public Vector3f angularVelocity = new Vector3f(0f, 0f, 0f);
	/**
	 * Multiplied into angular velocity on each rotation step regardless of dt: 1 keeps it, 0.9
	 * removes 10% per call.
	 */
	public Vector3f angularVelocityDampingFactor = new Vector3f(1f, 1f, 1f);
	Vector3f airDragC = new Vector3f(0.1f, 0.1f, 0.1f);

	/**
	 * Linear drag coefficient for advance; the default 0 gives no linear drag.
	 */
	protected float CLd = 0f;
	/**
	 * Angular drag: an angular velocity of (0,1,0) adds a moment of (0,-30,0).
	 */
	protected float CAd = 30f;

	/**
	 * Moves the body by a third of its velocity, the same scale as integratePosition, without
	 * changing velocity.
	 */
	void glide(float dt) {

		position.x += velocity.x / 3.0f * dt;
		position.y += velocity.y / 3.0f * dt;
		position.z += velocity.z / 3.0f * dt;
	}

	public void advance(float dt) {
		// A default TerrainInfo stands in when there is no current scene or terrain system, so no
		// null is dereferenced.
		TerrainInfo ti = new TerrainInfo();
		if (Shared.getCurrentScene()!=null && Shared.getCurrentScene().getTerrainSystem() != null) {
			ti = Shared.getCurrentScene().getTerrainSystem()
					.height(position);
		}

		// drag
		calculateGeneralLinearDrag(CLd);
		Vector3f.add(forces, staticForces, forces);
		
		// Angular Drag

		Vector3f angularDrag = new Vector3f(angularVelocity);
		angularDrag.scale(-CAd);
		Vector3f.add(moments, angularDrag, moments);

		// A mass of zero makes these components infinite or NaN.
		acceleration.x = forces.x / mass;
		acceleration.y = forces.y / mass;
		acceleration.z = forces.z / mass;
		
		Vector3f.add(acceleration, staticAcceleration, acceleration);
		forces.x = 0f;
		forces.y = 0f;
		forces.z = 0f;

		// Velocity is updated before position, so the position step already uses the new velocity.
		velocity.x += acceleration.x * dt;
		velocity.y += acceleration.y * dt;
		velocity.z += acceleration.z * dt;
		
		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		position.z += velocity.z * dt;

		integrateRotation(dt, new Vector3f(0f, 0f, 1f));		
	}

	/**
	 * Adds a force opposite to velocity with magnitude speed times cd; for velocity (3,0,4) and cd
	 * 2 the speed is 5 and the force is (-6,0,-8).
	 */
	protected void calculateGeneralLinearDrag(float cd) {

		Vector3f dragForce = null;
		// A zero velocity is skipped because normalising a zero vector would divide by zero.
		if (velocity.length() > 0f) {
			dragForce = new Vector3f(velocity);
			dragForce.normalise();
			dragForce.scale(-1f);
			dragForce.scale(velocity.length() * cd);
			Vector3f.add(forces, dragForce, forces);
		}
	}

	/**
	 * Calculate Drag Force using body velocity
	 * 
	 * @param velocityBody
	 */
	protected void calculateAirDrag(Vector3f velocityBody) {
		// x axis
		float dbx = (velocityBody.x * velocityBody.x) * airDragC.x;
		// Each body axis gets a quadratic drag opposing its own component: velocityBody.x = -2
		// with airDragC.x 0.1 gives 0.4, applied as (0.4,0,0) in body axes before rotation maps it
		// into world forces.
		Vector3f dragBodyX = new Vector3f(velocityBody);
		dragBodyX.y = 0;
		dragBodyX.z = 0;
		if (dragBodyX.length() != 0f) {
			dragBodyX.normalise();
			dragBodyX.scale(-dbx);
			VectorUtil.transform(rotation, dragBodyX);
			Vector3f.add(forces, dragBodyX, forces);
		}
		// y axis
		float dby = (velocityBody.y * velocityBody.y) * airDragC.y;
		Vector3f dragBodyY = new Vector3f(velocityBody);
		dragBodyY.x = 0;
		dragBodyY.z = 0;
		if (dragBodyY.length() != 0f) {
			dragBodyY.normalise();
			dragBodyY.scale(-dby);
			VectorUtil.transform(rotation, dragBodyY);
			Vector3f.add(forces, dragBodyY, forces);
		}
		// z axis
		float dbz = (velocityBody.z * velocityBody.z) * airDragC.z;
		Vector3f dragBodyZ = new Vector3f(velocityBody);
		dragBodyZ.x = 0;
		dragBodyZ.y = 0;
		if (dragBodyZ.length() != 0f) {
			dragBodyZ.normalise();
			dragBodyZ.scale(-dbz);
			VectorUtil.transform(rotation, dragBodyZ);
			Vector3f.add(forces, dragBodyZ, forces);
		}

	}

	public void integratePosition(float dt) {

		acceleration.set(0f, 0f, 0f);
		gload.set(0f, 0f, 0f);
		// With no force, acceleration and G-load stay zero. Dividing by the negative gravity flips
		// every sign, and the extra flip on y makes an upward body acceleration of 32.174 read as
		// +1 G.
		if (forces.length() != 0f) {
			acceleration.x = forces.x / mass;
			acceleration.y = forces.y / mass;
			acceleration.z = forces.z / mass;
			Vector3f Am = new Vector3f(acceleration);
			// Find G-load in body coordinates
			VectorUtil.transform(rotationInverse, Am);
			gload.x = (Am.x / gravity);
			gload.y = (Am.y / gravity);
			gload.z = (Am.z / gravity);
			gload.y *= -1;
		}

		velocity.x += acceleration.x * dt;
		velocity.y += acceleration.y * dt;
		velocity.z += acceleration.z * dt;

		// Position advances by a third of velocity times dt, unlike advance, which uses the full
		// velocity.
		position.x += velocity.x / 3.0f * dt;
		position.y += velocity.y / 3.0f * dt;
		position.z += velocity.z / 3.0f * dt;

		// Reset Forces
		forces.x = 0f;
		forces.y = 0f;
		forces.z = 0f;

		// speed is refreshed only here, so getSpeed does not reflect steps made with advance.
		speed = velocity.length();
	}

	/**
	 * Damps angular velocity, applies Euler's rotation equations, then turns the orientation by
	 * three successive rotations about the body's current up axis, right axis and the given front
	 * axis, each taken through the rotation already updated by the previous turn, so their order
	 * changes the result.
	 */
	public void integrateRotation(float dt, Vector3f frontReference) {

		// Airplane Hack: Dampen the angular velocity
		angularVelocity.x *= angularVelocityDampingFactor.x;
		angularVelocity.y *= angularVelocityDampingFactor.y;		
		angularVelocity.z *= angularVelocityDampingFactor.z;		
		//--------End Airplane Hack ----------------	
		
		// angularAcceleration= (inertiaTensor^-1) (moments -(angularVelocity x
		// (inertiaTensor*angularVelocity)))
		Vector3f temp1 = Matrix3f
				.transform(inertiaTensorBody, angularVelocity, null);
		Vector3f temp2 = Vector3f.cross(angularVelocity, temp1, null);
		Vector3f temp3 = new Vector3f();
		temp3.x = moments.x - temp2.x;
		temp3.y = moments.y - temp2.y;
		temp3.z = moments.z - temp2.z;
		Vector3f temp4 = Matrix3f.transform(inertiaTensorInverseBody, temp3,
				null);
		angularAcceleration.x = temp4.x;
		angularAcceleration.y = temp4.y;
		angularAcceleration.z = temp4.z;
		// ta += aA*dt
		angularVelocity.x += angularAcceleration.x * dt;
		angularVelocity.y += angularAcceleration.y * dt;
		angularVelocity.z += angularAcceleration.z * dt;
		// Reset moments
		moments.x = 0f;
		moments.y = 0f;
		moments.z = 0f;

		// Integrate using earlier method
		Matrix4f rm = new Matrix4f();
		rm.setIdentity();
		Vector3f ra = new Vector3f(0, 1, 0);
		// Maps the body's up axis into world space so the yaw turns about the body's own axis.
		VectorUtil.transform(rotation, ra);
		ra.normalise();
		rm.rotate(angularVelocity.y * dt, ra);
		// Premultiplying applies the new turn after the existing orientation.
		rotation = Matrix4f.mul(rm, rotation, null);

		Matrix4f rm1 = new Matrix4f();
		rm1.setIdentity();
		Vector3f ra1 = new Vector3f(1, 0, 0);
		VectorUtil.transform(rotation, ra1);
		ra1.normalise();
		rm1.rotate(angularVelocity.x * dt, ra1);
		rotation = Matrix4f.mul(rm1, rotation, null);

		Matrix4f rm2 = new Matrix4f();
		rm2.setIdentity();
		Vector3f ra2 = new Vector3f(frontReference);
		VectorUtil.transform(rotation, ra2);
		ra2.normalise();
		rm2.rotate(angularVelocity.z * dt, ra2);
		rotation = Matrix4f.mul(rm2, rotation, null);

		rotationInverse = Matrix4f.invert(rotation, null);
	}

	public void calculateMassProperties() {

		// Volume times density: a 2x1x4 box at density 80 gives mass 640.
		mass = dimension.x * dimension.y * dimension.z * density;

		// Inertia Tensor
		localInertiaBody.x = mass / 12f
				* ((float) Math.pow((dimension.y * 2f), 2) + (float) Math.pow(
						(dimension.z * 2f), 2));
		// Each dimension is doubled before squaring, so a unit cube of mass 80 gets 80/12 * (4 +
		// 4), about 53.3, on every axis.
		localInertiaBody.y = mass / 12f
				* ((float) Math.pow((dimension.x * 2f), 2) + (float) Math.pow(
						(dimension.z * 2f), 2));
		localInertiaBody.z = mass / 12f
				* ((float) Math.pow((dimension.x * 2f), 2) + (float) Math.pow(
						(dimension.y * 2f), 2));

		inertiaTensorBody.setIdentity();
		inertiaTensorBody.m00 = localInertiaBody.x;
		inertiaTensorBody.m11 = localInertiaBody.y;
		inertiaTensorBody.m22 = localInertiaBody.z;

		// The tensor is diagonal after setIdentity, so the in-place inversion yields 1/Ix, 1/Iy
		// and 1/Iz; a zero dimension gives a zero diagonal entry and leaves nothing to invert.
		inertiaTensorInverseBody.m00 = inertiaTensorBody.m00;
		inertiaTensorInverseBody.m01 = inertiaTensorBody.m01;
		inertiaTensorInverseBody.m02 = inertiaTensorBody.m02;

		inertiaTensorInverseBody.m10 = inertiaTensorBody.m10;
		inertiaTensorInverseBody.m11 = inertiaTensorBody.m11;
		inertiaTensorInverseBody.m12 = inertiaTensorBody.m12;

		inertiaTensorInverseBody.m20 = inertiaTensorBody.m20;
		inertiaTensorInverseBody.m21 = inertiaTensorBody.m21;
		inertiaTensorInverseBody.m22 = inertiaTensorBody.m22;

		inertiaTensorInverseBody.invert();

	}

	public Vector3f getPosition() {
		return position;
	}

	public void setPosition(Vector3f position) {
		// Keeps the caller's vector itself, so later steps change that same object.
		this.position = position;
	}

	public Matrix4f getRotation() {
		return rotation;
	}

	public void setRotation(Matrix4f rotation) {
		// rotationInverse is not updated here; it catches up on the next integrateRotation call.
		this.rotation = rotation;
	}

	public float getMass() {
		return mass;
	}

	public void setMass(float mass) {
		this.mass = mass;
	}

	public Vector3f getForces() {
		return forces;
	}

	public void setForces(Vector3f forces) {
		this.forces = forces;
	}

	public Vector3f getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(Vector3f acceleration) {
		this.acceleration = acceleration;
	}

	public Vector3f getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector3f velocity) {
		this.velocity = velocity;
	}

	public Vector3f getMoments() {
		return moments;
	}

	public void setMoments(Vector3f moments) {
		this.moments = moments;
	}

	public Vector3f getThrust() {
		return thrust;
	}

	public void setThrust(Vector3f thrust) {
		this.thrust = thrust;
	}

	public Matrix4f getRotationInverse() {
		return rotationInverse;
	}

	public void setRotationInverse(Matrix4f rotationInverse) {
		this.rotationInverse = rotationInverse;
	}

	public float getSpeed() {
		return speed;
	}

	public boolean isNetworkProxy() {
		return networkProxy;
	}

	public void setNetworkProxy(boolean networkProxy) {
		this.networkProxy = networkProxy;
	}

	public Vector3f getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(Vector3f angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public Vector3f getAngularVelocityDampingFactor() {
		return angularVelocityDampingFactor;
	}

	public void setAngularVelocityDampingFactor(
			Vector3f angularVelocityDampingFactor) {
		this.angularVelocityDampingFactor = angularVelocityDampingFactor;
	}

}
