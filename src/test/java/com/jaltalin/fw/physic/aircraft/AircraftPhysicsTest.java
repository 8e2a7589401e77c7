/*
 * Checks parts of the aircraft model without Android: the Hurricane's centre of gravity read from
 * its ini file, that element flutter draws around zero, the trims set by the autopilot's left-turn
 * mode, and the integral term of PidController. The flutter test swaps the static SharedBase.randb
 * for a fixed Random and restores it in finally.
 */
package com.jaltalin.fw.physic.aircraft;

import static org.junit.Assert.assertEquals;

import com.jaltalin.fw.game.SharedBase;
import com.jaltalin.util.file.MiniIni;

import java.io.FileInputStream;
import java.util.Random;

import org.junit.Test;
import org.lwjgl.util.vector.Vector3f;

public class AircraftPhysicsTest {

	Aircraft hurricane() throws Exception {
		MiniIni ini = new MiniIni();
		// The relative path resolves against the process's working directory.
		ini.read(new FileInputStream("src/main/res/raw/hurri01_ini.ini"));
		Aircraft ac = new Aircraft();
		ac.init(ini, null);
		return ac;
	}

	@Test
	public void centreOfGravityIsTheMassWeightedMeanOfTheElements() throws Exception {
		Aircraft ac = hurricane();
		Vector3f moment = new Vector3f();
		float mass = 0;
		for (Element e : ac.elements) {
			// Sums mass times design position over all elements; dividing by the total mass gives
			// the weighted mean that getCG must match.
			moment.translate(e.mass * e.designPos.x, e.mass * e.designPos.y, e.mass * e.designPos.z);
			mass += e.mass;
		}
		assertEquals(moment.x / mass, ac.getCG().x, 1e-4f);
		assertEquals(moment.y / mass, ac.getCG().y, 1e-4f);
		assertEquals(moment.z / mass, ac.getCG().z, 1e-4f);
	}

	@Test
	public void flutterIsRandomAroundZero() throws Exception {
		Aircraft ac = hurricane();
		// 500 is in the last third of the elements' compression range (330 to 530)
		ac.velocity.set(0, 0, -500);
		Random random = SharedBase.randb;
		// A Random whose nextFloat always returns 0.5, so every flutter draw is the same.
		SharedBase.randb = new Random() {
			@Override
			public float nextFloat() {
				return 0.5f;
			}
		};
		try {
			// the middle draw adds nothing to the lift
			ac.calcElementLoads();
			Vector3f fluttering = new Vector3f(ac.forces);
			// Forces accumulate across calls, so they are cleared before the second pass.
			ac.forces.set(0, 0, 0);
			// With flutter off on every element, the second pass gives the baseline that the
			// fluttering loads must match in y and z.
			for (Element e : ac.elements) e.flutteringFactor = 0;
			ac.calcElementLoads();
			assertEquals(ac.forces.y, fluttering.y, 0.01f);
			assertEquals(ac.forces.z, fluttering.z, 0.01f);
		} finally {
			SharedBase.randb = random;
		}
	}

	@Test
	public void leftTurnSetsTheTrimsEachFrame() throws Exception {
		Aircraft ac = new Aircraft();
		ac.pitch = -5;
		ac.roll = 10;
		AutoPilot ap = ac.autoPilot;
		ap.setMode(AutoPilot.MODE_LEFT_TURN);
		ap.setEngaged(true);
		// Five steps of 0.05 s at pitch -5 and roll 10; the trims are expected at 0.1 and -0.1.
		for (int i = 0; i < 5; i++) ap.advance(0.05f, 0);
		assertEquals(0.1f, ac.pitchInputTrim, 1e-6f);
		assertEquals(-0.1f, ac.rollInputTrim, 1e-6f);
	}

	@Test
	public void pidIntegralBuildsUpWhileTheTargetStays() {
		PidController pid = new PidController();
		// Two identical steps: the integral sums error times dt, so 2 × 0.5 + 2 × 0.5 = 2.
		pid.advance(0.5f, 0, 0, 2);
		pid.advance(0.5f, 0, 0, 2);
		// error 2 for 0.5 twice
		assertEquals(2f, pid.getI(), 1e-6f);
	}
}
