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
		for (int i = 0; i < 2000; i++) {
			body.advance(0.016f);
			lowest = Math.min(lowest, body.getState().getPosition().y);
		}
		assertTrue("it fell to the ground", lowest < 1.0f);
		assertTrue("it does not sink into the ground", lowest > -0.2f);
		assertEquals("it rests on the ground", 0f, body.getState().getPosition().y, 1.0f);
		assertEquals("it has come to rest", 0f, body.getState().getVelocity().length(), 1.0f);
	}
}
