package com.jaltalin.fw.physic;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainInfo;

import org.lwjgl.util.vector.Matrix3f;
import org.lwjgl.util.vector.Vector3f;

/**
 * 
 * A simple box with four suspension attached.
 * 
 */
public class SuspensionBox extends RigidBody {
	
	public Suspension suspensionA = new Suspension();
	public Suspension suspensionB = new Suspension();
	public Suspension suspensionC = new Suspension();
	public Suspension suspensionD = new Suspension();
	
	/** Constructor. */
	public SuspensionBox() {
		
		// enable standard gravity.
		staticAcceleration.y = -32.0f;
		float Ks = 2000;
		float Kd = 100;
		
		// definition of suspension postion in ex box coordinates system.
		suspensionA.suspensionPositionExtendedBody.set(1, -1, 1);
		suspensionA.spring.Ks = Ks;
		suspensionA.spring.Kd = Kd;
		
		// The four corners go round the box in (x, z) as A(1,1), B(1,-1), C(-1,-1), D(-1,1), all
		// at y = -1 below the centre.
		suspensionB.suspensionPositionExtendedBody.set(1, -1, -1);
		suspensionB.spring.Ks = Ks;
		suspensionB.spring.Kd = Kd;
		
		suspensionC.suspensionPositionExtendedBody.set(-1, -1, -1);
		suspensionC.spring.Ks = Ks;
		suspensionC.spring.Kd = Kd;
		
		suspensionD.suspensionPositionExtendedBody.set(-1, -1, 1);
		suspensionD.spring.Ks = Ks;
		suspensionD.spring.Kd = Kd;

		// Mass properties must be set before the first advance(), which divides by mass and uses
		// both body inertia tensors.
		calculateMassProperties();
	}

	/**
	 * @see com.jaltalin.fw.physic.RigidBody#advance(float)
	 */
	@Override
	public void advance(float dt) {
		
		// CLd is overwritten with 100 on every step, so a value set from outside never reaches the
		// drag below.
		CLd = 100.0f;
		calculateMassProperties();
		
		// get info about the terrain under the box.
		TerrainInfo ti = Shared.getCurrentScene().getTerrainSystem().height(position);
		
		// aercoynamic drag in the direction opposite to the motion.
		if (velocity.length() > 0) {
			// Drag is -v/|v| * |v| * CLd, which is linear in speed: at speed 2 with CLd 100 it is
			// 200 against the motion. The length check avoids normalising a zero vector.
			Vector3f dragForce = new Vector3f(velocity);
			dragForce.normalise();
			dragForce.scale(-1.0f);
			dragForce.scale(velocity.length() * CLd);
			Vector3f.add(forces, dragForce, forces);
		}
		
		Vector3f.add(forces, staticForces, forces);
		
		// calculate suspension effect.
		suspensionA.calculate(this, ti, false, 0.0f);
		suspensionB.calculate(this, ti, false, 0.0f);
		suspensionC.calculate(this, ti, false, 0.0f);
		suspensionD.calculate(this, ti, false, 0.0f);
		
		// angular drag
		Vector3f angularDrag = new Vector3f(angularVelocity);
		angularDrag.scale(-CAd);
		Vector3f.add(moments, angularDrag, moments);
		
		// compute linear motion.
		// acceleartion = forces / mass.
		acceleration.x = forces.x / mass;
		// Gravity is added after the division by mass, so it is the same for any mass.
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
		
		// The angualr acceleration is computed with the Euler Equations.
		Vector3f temp1 = Matrix3f.transform(inertiaTensorBody, angularVelocity, null);
		// Euler's equations in the body frame: alpha = I^-1 * (M - omega x (I * omega)).
		Vector3f temp2 = Vector3f.cross(angularVelocity, temp1, null);
		Vector3f temp3 = new Vector3f();
		temp3.x = moments.x - temp2.x;
		temp3.y = moments.y - temp2.y;
		temp3.z = moments.z - temp2.z;
		Vector3f temp4 = Matrix3f.transform(inertiaTensorInverseBody, temp3, null);
		angularAcceleration.x = temp4.x;
		angularAcceleration.y = temp4.y;
		angularAcceleration.z = temp4.z;
		
		// compute angular velocity.
		angularVelocity.x = angularVelocity.x + angularAcceleration.x * dt;
		angularVelocity.y = angularVelocity.y + angularAcceleration.y * dt;
		angularVelocity.z = angularVelocity.z + angularAcceleration.z * dt;
		
		// Moments are cleared only after they have fed the angular step, ready for the next frame.
		moments.x = 0.0f;
		moments.y = 0.0f;
		moments.z = 0.0f;
		
		integrateRotation(dt, new Vector3f(0, 0, 1));	
	}
	
}
