/*
 * Drops a point mass and a sphere onto the flat ground of a terrain system with no patch loaded.
 * It checks how PointMassBody and SphereMassBody handle contact over many steps and over one step.
 * The current scene from GameHost.start() must get its terrain system before a body advances.
 */
package com.jaltalin.fw.physic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.stub.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointMassBodyTest {

	@Test
	public void droppedAboveFlatGroundFallsAndComesToRest() {
		GameHost.start();
		// A terrain system without a loaded patch is flat ground at y = 0.
		Shared.getCurrentScene().setTerrainSystem(new TerrainSystem("hm_default", "desert", "detail"));
		PointMassState start = new PointMassState();
		start.position.set(0, 50, 0);
		PointMassBody body = new PointMassBody(start);

		float lowest = 50;
		// 2000 steps of 0.016 s simulate 32 s, in which the body must fall the 50 and stop.
		for (int i = 0; i < 2000; i++) {
			body.advance(0.016f);
			// Tracking the lowest height over all the steps catches a sink below the ground that a
			// later bounce would hide.
			lowest = Math.min(lowest, body.getState().getPosition().y);
		}
		assertTrue("it fell to the ground", lowest < 1.0f);
		assertTrue("it does not sink into the ground", lowest > -0.2f);
		assertEquals("it rests on the ground", 0f, body.getState().getPosition().y, 1.0f);
		assertEquals("it has come to rest", 0f, body.getState().getVelocity().length(), 1.0f);
	}

	@Test
	public void groundHoldsASettlingMassAndBouncesAFallingSphere() {
		GameHost.start();
		Shared.getCurrentScene().setTerrainSystem(new TerrainSystem("hm_default", "desert", "detail"));
		// settling onto the ground at 0.3 under gravity: the contact force holds gravity off
		PointMassState settling = new PointMassState();
		settling.position.set(0, 0.05f, 0);
		settling.velocity.set(0, -0.3f, 0);
		settling.acceleration.set(0, -32.174f, 0);
		PointMassBody body = new PointMassBody(settling);
		body.advance(0.016f);
		// One step leaves the downward speed at -0.3; gravity alone would add 32.174 × 0.016 ≈
		// 0.51 and make it about -0.81.
		assertEquals(-0.3f, body.getState().getVelocity().y, 0.01f);

		// a sphere of radius 2 hitting the ground at about 10.5 leaves it at 0.8 of that
		PointMassState falling = new PointMassState();
		// With the centre at 2.15 and a radius of 2, the bottom of the sphere starts 0.15 above
		// the ground.
		falling.position.set(0, 2.15f, 0);
		falling.velocity.set(0, -10, 0);
		SphereMassBody sphere = new SphereMassBody(falling);
		sphere.advance(0.016f);
		// 0.8 × 10.51 ≈ 8.41 upward: the sign flips and the speed shrinks.
		assertEquals(8.41f, sphere.getState().getVelocity().y, 0.02f);
	}
}
