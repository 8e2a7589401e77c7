/*
 * Holds the state of a box-shaped rigid body: half extents and density, the mass and body-space
 * inertia derived from them, and the translational and rotational motion it integrates.
 * calculateMassProperties must run after the extents or density change, since integrateEueler
 * divides by mass and multiplies by the two inertia matrices it fills. integrateEueler turns the
 * accumulated forces and moments into new velocities and position, then updateRotationMatrix turns
 * the angular velocity into a new rotation and its inverse. Getters hand out the live field
 * objects and setters store the caller's objects, so both sides share them.
 */
package com.jaltalin.fw.physic;

import com.jaltalin.util.VectorUtil;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class RigidBodyState {
	public RigidBodyState() {
	}

	public RigidBodyState(RigidBodyState rigidBodyState) {
		set(rigidBodyState);
	}

	/**
	 * Copies every field from state; the Vector3f fields are copied component by component into
	 * this object's own vectors, so later edits to state do not show up here.
	 */
	public void set(RigidBodyState state) {
		dimensionAxis.set(state.dimensionAxis);
		density = state.density;
		mass = state.mass;
		localInertiaBody.set(state.localInertiaBody);

		VectorUtil.set(inertiaTensorBody, state.inertiaTensorBody);
		VectorUtil.set(inertiaTensorInverseBody, state.inertiaTensorInverseBody);

		position.set(state.position);
		velocity.set(state.velocity);
		acceleration.set(state.acceleration);
		angularAaccelerationBody.set(state.angularAaccelerationBody);
		angularVelocityBody.set(state.angularVelocityBody);
		VectorUtil.set(rotation, state.rotation);
		VectorUtil.set(rotationInverse, state.rotationInverse);

		forces.set(state.forces);
		moments.set(state.moments);
	}

	// Dimension Properties
	// Half extents along each local axis
	Vector3f dimensionAxis = new Vector3f(0.5f, 0.5f, 0.5f);

	// Used to calculate mass;

	float density = 1;

	/**
	 * Overwritten by calculateMassProperties; integrateEueler divides by it, so it must be
	 * nonzero.
	 */
	float mass = 1;

	// Mass Properties
	// Local Space
	Vector3f localInertiaBody = new Vector3f();

	Matrix3f inertiaTensorBody = new Matrix3f();

	Matrix3f inertiaTensorInverseBody = new Matrix3f();

	// Motion
	// Translational motion state
	Vector3f position = new Vector3f();

	Vector3f velocity = new Vector3f();

	Vector3f acceleration = new Vector3f();

	// Rotational motion state
	Vector3f angularAaccelerationBody = new Vector3f();

	Vector3f angularVelocityBody = new Vector3f();

	Matrix4f rotation = new Matrix4f();

	Matrix4f rotationInverse = new Matrix4f();

	// Forces
	Vector3f forces = new Vector3f();

	// Torques
	Vector3f moments = new Vector3f();

	// calculates Local Intertia and InertialTensors;
	public void calculateMassProperties() {

		// Mass is the volume, eight times the product of the half extents, times density. The
		// defaults (0.5, 0.5, 0.5) and 1 give 1.
		mass = dimensionAxis.x * dimensionAxis.y * dimensionAxis.z * 8 * density;

		// Solid box inertia, m/12 * (a² + b²), where each full side is twice the half extent. The
		// defaults give 1/12 * (1 + 1) ≈ 0.167 on every axis.
		localInertiaBody.x = (mass / 12)
				* ((float) Math.pow(dimensionAxis.y * 2, 2) + (float) Math.pow(dimensionAxis.z * 2, 2));

		localInertiaBody.y = (mass / 12)
				* ((float) Math.pow(dimensionAxis.x * 2, 2) + (float) Math.pow(dimensionAxis.z * 2, 2));

		localInertiaBody.z = (mass / 12)
				* ((float) Math.pow(dimensionAxis.x * 2, 2) + (float) Math.pow(dimensionAxis.y * 2, 2));

		// setIdentity clears the off-diagonal entries first, so the tensor ends up diagonal with
		// the box's principal moments.
		inertiaTensorBody.setIdentity();
		inertiaTensorBody.m00 = localInertiaBody.x;
		inertiaTensorBody.m11 = localInertiaBody.y;
		inertiaTensorBody.m22 = localInertiaBody.z;

		// The tensor is copied element by element and the copy inverted in place, which leaves
		// inertiaTensorBody intact. For a diagonal tensor the inverse is each entry's reciprocal:
		// the defaults give about 1 / 0.167 = 6 per axis.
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

	// calculate uses euler integration
	public void integrateEueler(float dt) {

		// Velocity is advanced before position, so position moves with the already updated
		// velocity. With forces (0, -10, 0), mass 1 and dt 0.1, velocity.y drops by 1 before
		// position.y moves. Forces are only read here, never reset.
		acceleration.x = forces.x / mass;
		acceleration.y = forces.y / mass;
		acceleration.z = forces.z / mass;

		velocity.x += acceleration.x * dt;
		velocity.y += acceleration.y * dt;
		velocity.z += acceleration.z * dt;

		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		position.z += velocity.z * dt;

		// Euler's equations in body space: alpha = I⁻¹ (M − ω × Iω), with temp1 holding Iω. The
		// cross term vanishes when all three moments of inertia are equal, as for a cube.
		Vector3f temp1 = Matrix3f.transform(inertiaTensorBody, angularVelocityBody, null);

		angularAaccelerationBody = Matrix3f.transform(inertiaTensorInverseBody,
				Vector3f.sub(moments, Vector3f.cross(angularVelocityBody, temp1, null), null), null);

		angularVelocityBody.x += angularAaccelerationBody.x * dt;
		angularVelocityBody.y += angularAaccelerationBody.y * dt;
		angularVelocityBody.z += angularAaccelerationBody.z * dt;

		// Must come after the angular velocity update, because the rotation step reads the new
		// angularVelocityBody.
		updateRotationMatrix(dt);

	}

	/**
	 * Turns by angularVelocityBody.y, .x and .z times dt radians about the y, x and negative z
	 * axes, each passed through VectorUtil.transform with the current rotation and normalised.
	 * Each turn is left-multiplied onto rotation in that order, so the x axis already reflects the
	 * y turn. An angular velocity of 2 about y with dt 0.5 turns 1 radian.
	 */
	public void updateRotationMatrix(float dt) {

		// Add rotation y from velocity

		Matrix4f rm = new Matrix4f();
		rm.setIdentity();
		Vector3f ra = new Vector3f(0, 1, 0);
		VectorUtil.transform(rotation, ra);
		ra.normalise();
		rm.rotate(angularVelocityBody.y * dt, ra);
		// Matrix4f.mul with a null destination returns a new matrix, so a reference taken earlier
		// from getRotation keeps the old one.
		rotation = Matrix4f.mul(rm, rotation, null);

		// Add rotation x from velocity

		Matrix4f rm1 = new Matrix4f();
		rm1.setIdentity();
		Vector3f ra1 = new Vector3f(1, 0, 0);
		VectorUtil.transform(rotation, ra1);
		ra1.normalise();
		rm1.rotate(angularVelocityBody.x * dt, ra1);
		rotation = Matrix4f.mul(rm1, rotation, null);

		// Add rotation z From velocity

		Matrix4f rm2 = new Matrix4f();
		rm2.setIdentity();
		Vector3f ra2 = new Vector3f(0, 0, -1);
		VectorUtil.transform(rotation, ra2);
		ra2.normalise();
		rm2.rotate(angularVelocityBody.z * dt, ra2);
		rotation = Matrix4f.mul(rm2, rotation, null);

		// Calculate the rotationg inverse
		VectorUtil.set(rotationInverse, rotation);
		// Rebuilt after every update so the inverse matches the new rotation.
		rotationInverse.invert();

	}

	public Vector3f getPosition() {
		return position;
	}

	public void setPosition(Vector3f position) {
		this.position = position;
	}

	public float getMass() {
		return mass;
	}

	public Vector3f getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector3f velocity) {
		this.velocity = velocity;
	}

	public Vector3f getDimensionAxis() {
		return dimensionAxis;
	}

	public Matrix4f getRotation() {
		return rotation;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public Vector3f getLocalInertiaBody() {
		return localInertiaBody;
	}

	public void setLocalInertiaBody(Vector3f localInertiaBody) {
		this.localInertiaBody = localInertiaBody;
	}

	public Matrix3f getInertiaTensorBody() {
		return inertiaTensorBody;
	}

	public void setInertiaTensorBody(Matrix3f inertiaTensorBody) {
		this.inertiaTensorBody = inertiaTensorBody;
	}

	public Matrix3f getInertiaTensorInverseBody() {
		return inertiaTensorInverseBody;
	}

	public void setInertiaTensorInverseBody(Matrix3f inertiaTensorInverseBody) {
		this.inertiaTensorInverseBody = inertiaTensorInverseBody;
	}

	public Vector3f getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(Vector3f acceleration) {
		this.acceleration = acceleration;
	}

	public Vector3f getAngularAaccelerationBody() {
		return angularAaccelerationBody;
	}

	public void setAngularAaccelerationBody(Vector3f angularAaccelerationBody) {
		this.angularAaccelerationBody = angularAaccelerationBody;
	}

	public Vector3f getAngularVelocityBody() {
		return angularVelocityBody;
	}

	public void setAngularVelocityBody(Vector3f angularVelocityBody) {
		this.angularVelocityBody = angularVelocityBody;
	}

	public Matrix4f getRotationInverse() {
		return rotationInverse;
	}

	public void setRotationInverse(Matrix4f rotationInverse) {
		this.rotationInverse = rotationInverse;
	}

	public Vector3f getForces() {
		return forces;
	}

	public void setForces(Vector3f forces) {
		this.forces = forces;
	}

	public Vector3f getMoments() {
		return moments;
	}

	public void setMoments(Vector3f moments) {
		this.moments = moments;
	}

	public void setDimensionAxis(Vector3f dimensionAxis) {
		this.dimensionAxis = dimensionAxis;
	}

	public void setMass(float mass) {
		this.mass = mass;
	}

	public void setRotation(Matrix4f rotation) {
		this.rotation = rotation;
	}

}
