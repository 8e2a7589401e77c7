/*
 * Models one suspension leg: a spring from a body-space mount along a body-space direction,
 * pressing on the terrain plane. Each call maps mount and direction into world space, casts the
 * leg onto the plane and, on contact, adds the spring's push along the terrain normal plus drag to
 * the body's forces, with their moments. calculateSensor applies one fixed drag; calculate splits
 * drag into rolling and sideways parts and adds steering.
 */
package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.VectorValue;

import org.lwjgl.util.vector.Vector3f;

public class Suspension {
	public boolean contact = false;

	public Vector3f suspensionPositionExtendedBody = new Vector3f(0, -2, 0);

	public Vector3f suspensionPositionActualBody = new Vector3f(0, -2, 0);
	public Vector3f suspensionDirectionBody = new Vector3f(0, -1, 0);

	public Vector3f suspensionPositionExtendedWorld = new Vector3f();
	public Vector3f suspensionPositionActualWorld = new Vector3f();
	public Vector3f suspensionDirectionWorld = new Vector3f();

	public Spring spring = new Spring();

	public float rollFriction = .03f;
	public float sideFriction = 20f;
	public float steerFriction = 50f;

	public void calculateSensor(RigidBody body, TerrainInfo ti, boolean leftHanded) {
		VectorUtil.transform(body.getRotation(), suspensionPositionExtendedBody, suspensionPositionExtendedWorld);
		VectorUtil.transform(body.getRotation(), suspensionDirectionBody, suspensionDirectionWorld);

		// Contact is tested only when the leg points against the terrain normal and an
		// intersection with a negative value exists.
		float dir = Vector3f.dot(suspensionDirectionWorld, ti.getNormal());

		suspensionPositionActualWorld.set(suspensionPositionExtendedWorld);
		Vector3f.add(suspensionPositionActualWorld, body.getPosition(), suspensionPositionActualWorld);

		VectorValue vv = VectorUtil.intersectPlane(ti.getNormal(), ti.getPosition(), suspensionPositionActualWorld,
				suspensionDirectionWorld);

		contact = false;

		if (dir < 0 && vv != null && vv.value < 0) {

			// The mount's velocity, angular velocity crossed with the body-space mount, rotated to
			// world and added to the linear velocity, feeds the spring's damper.
			Vector3f pointVelocity = Vector3f.cross(body.angularVelocity, suspensionPositionExtendedBody, null);
			VectorUtil.transform(body.getRotation(), pointVelocity);
			Vector3f contactPointVelocity = Vector3f.add(body.velocity, pointVelocity, null);

			// Returns null when mount and hit point coincide, which counts as no contact. A gap of
			// 0.5 gives 0.5 × 2000 = 1000, under the 10000 cap.
			Vector3f sf = spring.calulateForcet(suspensionPositionActualWorld, vv.vector, contactPointVelocity);

			if (sf != null) {
				contact = true;
				suspensionPositionActualWorld.set(vv.vector);

				Vector3f directedForce = new Vector3f(ti.getNormal());
				directedForce.scale(Vector3f.dot(sf, ti.getNormal()));
				Vector3f.add(body.forces, directedForce, body.forces);

				// The moment is formed in body space: the contact point relative to the body
				// centre, crossed with the force after the inverse rotation.
				VectorUtil.transform(body.getRotationInverse(), directedForce);

				Vector3f.sub(suspensionPositionActualWorld, body.getPosition(), suspensionPositionActualBody);
				VectorUtil.transform(body.getRotationInverse(), suspensionPositionActualBody);

				// Force is in word with respect to direction of spring, needs
				// to be
				// in body
				Vector3f moment = Vector3f.cross(suspensionPositionActualBody, directedForce, null);

				// Left-handed bodies get the moment's z component negated.
				if (leftHanded) {
					moment.z *= -1;
				}

				Vector3f.add(body.moments, moment, body.moments);

				// Drag

				Vector3f vb = VectorUtil.transformCopy(body.rotationInverse, body.velocity);

				float friction = 50.1f;
				// Fixed drag of 50.1 times speed opposes the body-space velocity, at the contact
				// point: 100.2 at speed 2.
				float db = Math.abs((vb.length()) * (friction));
				Vector3f dragBody = new Vector3f(vb);

				if (dragBody.length() != 0) {
					dragBody.normalise();
					dragBody.scale(-db);
					Vector3f moment2 = Vector3f.cross(suspensionPositionActualBody, dragBody, null);
					if (leftHanded) {
						moment2.z *= -1;
					}
					Vector3f.add(body.moments, moment2, body.moments);

					VectorUtil.transform(body.rotation, dragBody);
					Vector3f.add(body.forces, dragBody, body.forces);
				}

			}
		}
	}

	public void calculate(RigidBody body, TerrainInfo ti, boolean leftHanded, float steering) {
		VectorUtil.transform(body.getRotation(), suspensionPositionExtendedBody, suspensionPositionExtendedWorld);
		VectorUtil.transform(body.getRotation(), suspensionDirectionBody, suspensionDirectionWorld);

		float dir = Vector3f.dot(suspensionDirectionWorld, ti.getNormal());

		suspensionPositionActualWorld.set(suspensionPositionExtendedWorld);
		Vector3f.add(suspensionPositionActualWorld, body.getPosition(), suspensionPositionActualWorld);

		VectorValue vv = VectorUtil.intersectPlane(ti.getNormal(), ti.getPosition(), suspensionPositionActualWorld,
				suspensionDirectionWorld);

		contact = false;

		if (dir < 0 && vv != null && vv.value < 0) {

			Vector3f pointVelocity = Vector3f.cross(body.angularVelocity, suspensionPositionExtendedBody, null);
			VectorUtil.transform(body.getRotation(), pointVelocity);
			Vector3f contactPointVelocity = Vector3f.add(body.velocity, pointVelocity, null);

			Vector3f sf = spring.calulateForcet(suspensionPositionActualWorld, vv.vector, contactPointVelocity);

			if (sf != null) {
				contact = true;
				suspensionPositionActualWorld.set(vv.vector);

				Vector3f directedForce = new Vector3f(ti.getNormal());
				// directedForce still holds the unit normal, so this matches calculateSensor's
				// projection.
				directedForce.scale(Vector3f.dot(directedForce, sf));
				Vector3f.add(body.forces, directedForce, body.forces);

				// Here the moment arm is the fixed mount point, not the contact point.
				VectorUtil.transform(body.getRotationInverse(), directedForce);

				// Force is in world and needs
				// to be
				// in body
				Vector3f moment = Vector3f.cross(suspensionPositionExtendedBody, directedForce, null);

				if (leftHanded) {
					moment.z *= -1;
				}

				Vector3f.add(body.moments, moment, body.moments);

				// Drag Roll Resitance
				Vector3f vb = VectorUtil.transformCopy(body.rotationInverse, body.velocity);

				// Rolling drag takes only body-space z velocity, |vz| × rollFriction, no moment:
				// 0.3 at vz 10.
				float dbz = Math.abs(vb.z * rollFriction);
				Vector3f dragBodyZ = new Vector3f(vb);
				dragBodyZ.set(vb);
				dragBodyZ.x = 0;
				dragBodyZ.y = 0;

				if (dragBodyZ.length() != 0) {
					dragBodyZ.normalise();
					dragBodyZ.scale(-dbz);
					VectorUtil.transform(body.rotation, dragBodyZ);
					Vector3f.add(body.forces, dragBodyZ, body.forces);
				}

				// Drag Slip Resitance

				float dbx = Math.abs(vb.x * sideFriction);
				// Sideways drag of |vx| × sideFriction, 40 at vx 2, opposes body-space x velocity
				// and also adds a moment.
				Vector3f dragBodyX = new Vector3f(vb);
				dragBodyX.set(vb);
				dragBodyX.z = 0;
				dragBodyX.y = 0;

				if (dragBodyX.length() != 0) {
					dragBodyX.normalise();
					dragBodyX.scale(-dbx);
					// The side drag acts at the leg's mount point, the arm of the spring moment above.
					moment = Vector3f.cross(suspensionPositionExtendedBody, dragBodyX, null);
					if (leftHanded) {
						moment.z *= -1;
					}
					moment.scale(1);
					Vector3f.add(body.moments, moment, body.moments);

					VectorUtil.transform(body.rotation, dragBodyX);
					Vector3f.add(body.forces, dragBodyX, body.forces);
				}

				// Yaw moment proportional to forward velocity: steering 0.1 at vz 10 gives −0.1 ×
				// 50 × 10 = −50 about y.
				if (steering != 0 && vb.length() != 0) {
					Vector3f momenty = new Vector3f(0, vb.z, 0);
					momenty.scale(-steering * steerFriction);
					Vector3f.add(body.moments, momenty, body.moments);
				}

			}
		}
	}
}
