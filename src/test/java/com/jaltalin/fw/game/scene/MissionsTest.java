/*
 * Drives each mission end to end through Pilot, which starts the game, taps menu buttons by their
 * text and draws frames in real time, then checks the mission's aircraft, scene graph and the
 * shared logs. Most tests first fly a short while so the chosen scene has built its objects before
 * anything is read. Several move aircraft by hand between frames to reach a situation quickly.
 * Shared state such as Shared.missionLogg, Shared.flightLogg and Shared.playerOptions is read
 * after flying, and some tests go back through MAIN and BACK to start another mission in the same
 * game.
 */
package com.jaltalin.fw.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AaaObject;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.physic.RigidBody;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.util.vector.Vector3f;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each mission started from the main menu's MISSION dropdown, flown on the stand-in GL.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

	@Test
	public void targetDronesAppearAndOneShotDownIsThePlayersKill() {
		final Pilot p = new Pilot("MISSION", "TARGET DRONES");
		p.fly(1, null, null);
		// One second of flight lets the mission spawn its drones; at least three must exist before
		// the first one is picked.
		assertTrue(p.others().size() >= 3);
		final AircraftObject drone = p.others().get(0);
		// The drone is put just ahead of the guns, flying along; the player holds the fire button.
		assertTrue(p.fly(40, new Runnable() {
			public void run() {
				// Once the drone is damaged it is left to its own physics; before that it is reset
				// every frame, so it stays fixed in front of the guns.
				if (!drone.isDamaged()) {
					Aircraft me = p.aircraft();
					Vector3f ahead = new Vector3f(me.frontVector);
					ahead.scale(60);
					// The drone is placed 60 units along the player's front vector from the
					// player's position.
					drone.getAircraft().getPosition().set(Vector3f.add(me.getPosition(), ahead, null));
					drone.getAircraft().getVelocity().set(me.getVelocity());
					drone.getAircraft().rotation.load(me.rotation);
				}
				// A touch from hold lasts only for the next frame, so it is repeated before every
				// frame for as long as fire must stay pressed.
				p.hold(133, 90);
			}
		}, () -> Shared.missionLogg.getKills("ACE") == 1));
		// The first kill recorded for ACE must name the drone's type as its victim.
		assertEquals(Shared.missionLogg.killsMap.get("ACE").get(0).victimType, drone.getType());
	}

	@Test
	public void takeoffPracticeFullThrottleAndBackStickLeaveTheGround() {
		final Pilot p = new Pilot("MISSION", "TAKEOFF PRACTICE");
		p.fly(1, null, null);
		// Takeoff practice starts on the ground and at rest.
		assertTrue(p.scene().getPlayerObject().isTouchingGround());
		assertTrue(p.aircraft().getSpeed() < 1);
		// The single touch at (44, 360), applied by the one frame drawn next, gives the throttle
		// input; later frames hold only the other point.
		p.hold(44, 360);
		p.host.frames(1);
		// The touch at (667, 1) is held before each frame for up to 40 s, until the aircraft is
		// higher than y = 10.
		assertTrue(p.fly(40, () -> p.hold(667, 1), () -> p.aircraft().getPosition().y > 10));
	}

	@Test
	public void aTapThatLeftAFlightIsNotAppliedInTheNext() {
		Pilot p = new Pilot("MISSION", "TAKEOFF PRACTICE");
		p.fly(0.5, null, null);
		// The mission is left after half a second and started again; the new flight must begin
		// with zero throttle and nearly at rest, so no input from the first flight carries over.
		p.press("MAIN", "BACK", "BACK", "MISSION", "TAKEOFF PRACTICE").fly(1, null, null);
		assertEquals(0, p.aircraft().getThrottleInput(), 0);
		assertTrue(p.aircraft().getSpeed() < 1);
	}

	@Test
	public void aPlayerKilledInAFrameOfSeveralStepsDiesOnce() {
		Pilot p = new Pilot("MISSION", "TARGET DRONES");
		p.fly(0.5, null, null);
		// Death count and total flight time are read before the kill, so only the change made by
		// this one death is checked.
		int deaths = Shared.flightLogg.deaths;
		long time = Shared.flightLogg.totalFlightTime;
		p.scene().getPlayerObject().setKilled(true);
		// One frame of 0.12 s, drawn after the player is marked killed, must count a single death
		// even though the frame holds several steps.
		p.frames(1, 0.12f);
		// A death ends the mission in the flight log scene.
		assertEquals("FlightLoggScene", p.host.sceneName());
		assertEquals(deaths + 1, Shared.flightLogg.deaths);
		// The flight time added to the flight log must equal the mission's own stopTime minus
		// startTime, so it is added exactly once.
		assertEquals(Shared.missionLogg.stopTime - Shared.missionLogg.startTime, Shared.flightLogg.totalFlightTime - time);
	}

	@Test
	public void fightPracticeEnemyOfAnotherTypeAppearsAheadAndFights() {
		final Pilot p = new Pilot("MISSION", "FIGHT PRACTICE");
		p.fly(0.5, null, null);
		List<AircraftObject> enemies = p.others();
		assertEquals(1, enemies.size());
		AircraftObject enemy = enemies.get(0);
		assertNotEquals(p.scene().getPlayerObject().getType(), enemy.getType());
		Vector3f toEnemy = Vector3f.sub(enemy.getAircraft().getPosition(), p.aircraft().getPosition(), null);
		// The offset to the enemy, projected onto the player's front vector, must exceed 600, so
		// the enemy starts well ahead.
		assertTrue(Vector3f.dot(toEnemy, p.aircraft().frontVector) > 600);
		AutoPilot ai = enemy.getAircraft().getAutoPilot();
		assertTrue(ai.isEngaged());
		assertEquals(AutoPilot.MODE_FIGHT_AIRCRAFT, ai.getMode());
		// Identity check: the autopilot targets the player's own Aircraft object, not a copy.
		assertTrue(ai.getTarget() == p.aircraft());
		// energy fighting, its default strategy: it climbs for height first
		float y = enemy.getAircraft().getPosition().y;
		p.fly(5, null, null);
		assertTrue(p.others().contains(enemy));
		// After 5 s the enemy must still be in the scene and must have climbed more than 50.
		assertTrue(enemy.getAircraft().getPosition().y > y + 50);
	}

	@Test
	public void combatPracticeOwnAirportHasGunsAndTheEnemyAirportLaunchesFighters() {
		final Pilot p = new Pilot("MISSION", "COMBAT PRACTICE");
		// parked at the own airport (-1061, 0.1, 193)
		assertEquals(-1298, p.aircraft().getPosition().x, 1);
		assertEquals(1.1, p.aircraft().getPosition().y, 0.5);
		// A hostile comes near the enemy airport (1998, 0.1, 168): the player, put above it
		p.aircraft().getPosition().set(1998, 300, 168);
		// With this velocity the player is flying over the enemy airport instead of taking the
		// long way from the own airport.
		p.aircraft().getVelocity().set(0, 0, -150);
		// Some other aircraft must appear within 3 s of game time.
		assertTrue(p.fly(3, null, () -> p.others().size() > 0));
		AircraftObject fighter = p.others().get(0);
		assertEquals(Shared.TEAM_AI, fighter.getTeam());
		// The fighter appears within 100 of x = 1998 - 237 = 1761, on the enemy airport, and
		// starts in takeoff mode.
		assertEquals(1998 - 237, fighter.getAircraft().getPosition().x, 100);
		assertEquals(AutoPilot.MODE_TAKEOFF, fighter.getAircraft().getAutoPilot().getMode());
		int guns = 0;
		// Counts enabled anti-aircraft guns on the player's team; the own airport must have five.
		for (SceneGraphObject o : p.scene().getSceneGraph()) {
			if (o instanceof AaaObject && o.getTeam().equals(Shared.playerOptions.team) && ((AaaObject) o).isEnabled()) {
				guns++;
			}
		}
		assertEquals(5, guns);
	}

	@Test
	public void aTowersFighterFightsAfterItsTakeoffAndALaterAutoTakeoffStillLetsGo() {
		final Pilot p = new Pilot("MISSION", "COMBAT PRACTICE");
		p.aircraft().getPosition().set(1998, 300, 168);
		p.aircraft().getVelocity().set(0, 0, -150);
		assertTrue(p.fly(3, null, () -> p.others().size() > 0));
		Aircraft fighter = p.others().get(0).getAircraft();
		// The fighter is lifted and given speed by hand so its takeoff can end without a real
		// takeoff roll.
		climbed(fighter);
		// Within 1 s the autopilot must leave takeoff mode, and the next mode must be aircraft
		// fighting.
		assertTrue(p.fly(1, null, () -> fighter.getAutoPilot().getMode() != AutoPilot.MODE_TAKEOFF));
		assertEquals(AutoPilot.MODE_FIGHT_AIRCRAFT, fighter.getAutoPilot().getMode());
		// A fresh takeoff practice with AUTO, TAKEOFF engages the player's autopilot; once lifted
		// in the same way, the aircraft must see its autopilot let go within 1 s.
		p.press("MAIN", "BACK", "BACK", "MISSION", "TAKEOFF PRACTICE", "AUTO", "TAKEOFF");
		assertTrue(p.aircraft().getAutoPilot().isEngaged());
		climbed(p.aircraft());
		assertTrue(p.fly(1, null, () -> !p.aircraft().getAutoPilot().isEngaged()));
	}

	/**
	 * Puts the aircraft 200 above where it stands, flying forward at 100.
	 */
	private static void climbed(Aircraft aircraft) {
		aircraft.getPosition().y += 200;
		// The velocity is the front vector scaled by 100, so the aircraft keeps heading where it
		// already points.
		aircraft.getVelocity().set(aircraft.frontVector);
		aircraft.getVelocity().scale(100);
	}

	@Test
	public void aiDuelSetupChoicesReachTheDuelAndTheNumberIsKeptAcrossARestart() {
		Pilot p = new Pilot("MISSION", "AI DUEL");
		// The third aircraft in the list is chosen, so the duel does not simply use a default
		// type.
		String type = Shared.getAircraftList().get(2);
		p.press("AIRCRAFT", type, "NUMBER", "THREE", "STRATEGY", "ANGLES", "LEVEL", "EASY >", "A RND >", "P RND >");
		p.press("FIGHT").fly(1, null, null);
		List<AircraftObject> enemies = p.others();
		assertEquals(3, enemies.size());
		for (AircraftObject enemy : enemies) {
			AutoPilot ai = enemy.getAircraft().getAutoPilot();
			assertEquals(type, enemy.getType());
			assertEquals(AutoPilot.MODE_ANGLES_FIGHT, ai.getFighterAiMode());
			// Every enemy must read back the same aim factor of 2 after the EASY level choice.
			assertEquals(2, ai.getAimFactor(), 0);
		}
		// A ADV: the enemy starts 500 above; P ADV: 700 behind
		Aircraft me = p.aircraft();
		// The last of the three enemies is the one checked against the start offsets.
		Aircraft last = enemies.get(2).getAircraft();
		// It starts 500 above the player, within a tolerance of 50.
		assertEquals(500, last.getPosition().y - me.getPosition().y, 50);
		// Projected onto the player's front vector, its offset is below -600, so it starts behind.
		assertTrue(Vector3f.dot(Vector3f.sub(last.getPosition(), me.getPosition(), null), me.frontVector) < -600);

		p.press("MAIN", "BACK", "BACK");
		// restart clears the options, the flight log and the cached preferences, so the three
		// enemies can only come from the preferences file.
		p = p.restart().press("MISSION", "AI DUEL", "FIGHT");
		p.fly(1, null, null);
		assertEquals("the number read back from preferences", 3, p.others().size());
	}

	@Test
	public void aiDuelEnemyCountHoldsAtFramesFasterThanAStepAndSlowerThanTwo() {
		Pilot p = new Pilot("MISSION", "AI DUEL", "NUMBER", "FOUR", "FIGHT");
		// Thirty frames of 8 ms each, shorter than one physics step, must still leave exactly four
		// enemies.
		p.frames(30, 0.008f);
		assertEquals(4, p.others().size());
		p.press("MAIN", "BACK", "BACK", "MISSION", "AI DUEL", "FIGHT");
		// Ten frames of 0.11 s each, between one and two steps long, give the same count, so
		// spawning does not depend on how many steps fit in a frame.
		p.frames(10, 0.11f);
		assertEquals(4, p.others().size());
	}

	@Test
	public void physicsBodiesDropAndComeToRestOnTheGround() {
		Pilot p = new Pilot("MISSION", "PHYSICS");
		p.fly(0.5, null, null);
		// The PHYSICS mission runs a PhysicsTestScene, which exposes its bodies for checking.
		PhysicsTestScene scene = (PhysicsTestScene) p.scene();
		// S MASS and then CLEAR from the PHYSICS menu must leave no bodies.
		p.press("PHYSICS", "S MASS", "PHYSICS", "CLEAR");
		assertTrue(scene.rigidBodys.isEmpty());
		p.press("PHYSICS", "S MASS", "PHYSICS", "S BOX");
		// After the clear, S MASS and S BOX together give exactly two bodies.
		assertEquals(2, scene.rigidBodys.size());
		// the suspension point mass swings on its lightly damped spring for some seconds
		p.fly(10, null, null);
		// After 10 s, each body must be below y = 3 and moving slower than 0.5.
		for (RigidBody body : scene.rigidBodys) {
			assertTrue(body.getPosition().y < 3);
			assertTrue(body.getVelocity().length() < 0.5);
		}
	}
}
