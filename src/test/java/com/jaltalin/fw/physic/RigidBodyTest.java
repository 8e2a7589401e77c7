package com.jaltalin.fw.physic;

import static org.junit.Assert.assertEquals;

import com.jaltalin.fw.game.terrain.TerrainInfo;

import org.junit.Test;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class RigidBodyTest {

	@Test
	public void unitCubeOfDensityOneWeighsOne() {
		RigidBodyState state = new RigidBodyState();
		state.calculateMassProperties();
		assertEquals(1f, state.getMass(), 1e-6f);
	}

	@Test
	public void springDampingIsLinearInSpeedAndOpposesTheMotion() {
		Spring spring = new Spring();
		// anchored 1 above, moving away from the anchor at 2: 2000 spring plus 100 * 2 damping
		Vector3f f = spring.calulateForce(new Vector3f(), new Vector3f(0, 1, 0), new Vector3f(0, -2, 0));
		assertEquals(2200f, f.y, 0.01f);

		// two bodies 1 apart, the second moving away at 2: the damping adds to the pull
		RigidBody body1 = new RigidBody();
		RigidBody body2 = new RigidBody();
		body2.getPosition().set(0, 0, 1);
		body2.velocity.set(0, 0, 2);
		assertEquals(-2200f, spring.calulateForce(body1, body2).z, 0.01f);
	}

	@Test
	public void suspensionUsesTheLegPointsWorldVelocityAndArm() {
		TerrainInfo ground = new TerrainInfo();

		// banked 30 degrees and rolling: the leg's end moves down at 1 in the world, so the damper
		// pushes 100 more than at rest
		RigidBody resting = banked();
		RigidBody rolling = banked();
		rolling.angularVelocity.set(0, 0, -1);
		new Suspension().calculateSensor(resting, ground, false);
		new Suspension().calculateSensor(rolling, ground, false);
		assertEquals(100f, rolling.forces.y - resting.forces.y, 0.5f);

		// a tail wheel 4 behind the centre sliding sideways at 1: the side friction of 20 yaws
		RigidBody sliding = new RigidBody();
		sliding.getPosition().set(0, 1.5f, 0);
		sliding.velocity.set(1, 0, 0);
		Suspension tailWheel = new Suspension();
		tailWheel.suspensionPositionExtendedBody.set(0, -2, 4);
		tailWheel.calculate(sliding, ground, false, 0);
		assertEquals(-80f, sliding.moments.y, 0.01f);
	}

	RigidBody banked() {
		RigidBody body = new RigidBody();
		body.getPosition().set(0, 1.5f, 0);
		body.rotation.rotate((float) Math.toRadians(30), new Vector3f(0, 0, 1));
		body.rotationInverse = Matrix4f.invert(body.rotation, null);
		return body;
	}
}
