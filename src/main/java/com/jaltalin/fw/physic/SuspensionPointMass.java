package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.VectorValue;

import org.lwjgl.util.vector.Vector3f;

/**
 * 
 * The most trivial suspension.
 * 
 * A point mass given a position extended and a position actual for the suspension.
 * Every frame, the line beetwen these two positions is chacked for intersection
 * with the current piece of terrain and a spring force is applied to compute
 * the final suspension position.
 * This is not very realistic cause the springDamper equation doesn't work very well
 * for energy preservation while keeping the position constrained (so a penalty system).
 * 
 */
public class SuspensionPointMass extends RigidBody {
	
	/** Preferences for the suspension.  */
	public Vector3f suspensionPositionExtended = new Vector3f(0,-2, 0);
	/** The result of the suspension. This is the real position reached. */
	public Vector3f suspensionPositionActual = new Vector3f(0,-2, 0);

	/**
	 * This field hides the inherited CLd, so the drag below always uses 10 here.
	 */
	float CLd = 10.0f;
	
	/** The spring for the suspension.*/
	Spring suspension = new Spring();
	
	/** Constructor. */
	public SuspensionPointMass() {
		// enable standard gravity.
		staticAcceleration.y = -32.0f;
	}

	/**
	 * @see com.jaltalin.fw.physic.RigidBody#advance(float)
	 */
	@Override
	public void advance(float dt) {
		
		// intersection with fixed test data, the result is discarded.
		VectorUtil.intersectPlane(
				new Vector3f(0, 1, 0),
				new Vector3f(0, 0, 0),
				new Vector3f(0, -1, 0),
				new Vector3f(0, -1, 0)
		);
		
		// get info about the terrain under the mass.
		TerrainInfo ti = Shared.getCurrentScene().getTerrainSystem().height(position);
		
		// aercoynamic drag in the direction opposite to the motion.
		if (velocity.length() > 0) {
			Vector3f dragForce = new Vector3f(velocity);
			dragForce.normalise();
			dragForce.scale(-1.0f);
			// Drag grows linearly with speed, e.g. speed 3 gives a force of 30 against the motion.
			dragForce.scale(velocity.length() * CLd);
			Vector3f.add(forces, dragForce, forces);
		}

		Vector3f.add(forces, staticForces, forces);
		
		// The contact point starts fully extended in world space: position plus offset, e.g. y 5
		// with offset -2 gives 3.
		suspensionPositionActual.set(suspensionPositionExtended);
		Vector3f.add(suspensionPositionActual, position, suspensionPositionActual);
		
		VectorValue vv = VectorUtil.intersectPlane(
			ti.getNormal(), // the normal of the plane.
			ti.getPosition(), // a point on the plane
			suspensionPositionActual, // a point above the plane
			suspensionPositionExtended // the direction of the cast, down along the offset
		);
		
		// A force is applied only when an intersection exists and its value is negative. Otherwise
		// the suspension stays fully extended and adds no force.
		if (vv != null && vv.value < 0) {
			// The force is taken from the extended point to the contact point, so this call must
			// come before the point is moved onto vv.vector.
			Vector3f sf = suspension.calulateForce(suspensionPositionActual, vv.vector, getVelocity());

			Vector3f.add(forces, sf, forces);
			suspensionPositionActual.set(vv.vector);
		}
	
		// compute linear motion.
		// acceleartion = forces / mass.
		acceleration.x = forces.x / mass;
		// Gravity is added after the division by mass, so it is independent of mass.
		acceleration.y = forces.y / mass;
		acceleration.z = forces.z / mass;
		
		// add static acceleration (es. gravity) direclty.
		Vector3f.add(acceleration, staticAcceleration, acceleration);
		
		// reset forces.
		forces.x = 0.0f;
		forces.y = 0.0f;
		forces.z = 0.0f;
		
		
		// velocity = velocity + acceleration * dt
		velocity.x = velocity.x + acceleration.x * dt;
		velocity.y = velocity.y + acceleration.y * dt;
		velocity.z = velocity.z + acceleration.z * dt;
		
		// Position uses the velocity already updated in this step.
		position.x = position.x + velocity.x * dt;
		position.y = position.y + velocity.y * dt;
		position.z = position.z + velocity.z * dt;
	}

}
