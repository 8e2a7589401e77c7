package com.jaltalin.fw.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.game.scene.FlightScene;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.stub.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The nine aircraft ini files fly: each type, as the player's and as the drones' aircraft in
 * TARGET DRONES, holds its height with the stick neutral, turns the way stick and rudder ask,
 * and fires its guns.
 */
@RunWith(RobolectricTestRunner.class)
public class AircraftFliesTest {
	static final float DT = 0.05f;
	GameHost host;

	@Test
	public void everyTypeFliesTurnsAndFires() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Fw", 0).edit().putString("playerOptions.name", "Pilot").commit();
		host = GameHost.start().frames(2);
		List<String> types = Shared.getAircraftList();
		assertEquals(Shared.aircraftIniList.size(), types.size());
		for (String type : types) {
			Shared.playerOptions.aircraftSelection.setAircraft(type);
			Shared.enemyOptions.aircraftSelection.setAircraft(type);
			FlightScene scene = mission();
			AircraftObject player = scene.getPlayerObject();
			Aircraft ac = player.getAircraft();
			assertEquals(type, player.getType());
			fly(scene, 5, -1, -1);
			List<SceneGraphObject> drones = new ArrayList<SceneGraphObject>();
			for (SceneGraphObject o : scene.getSceneGraph()) {
				if (o instanceof AircraftObject && o != player) drones.add(o);
			}
			fly(scene, 15, -1, -1);
			assertTrue(type + " at " + ac.getPosition(), ac.getPosition().y > 800 && ac.getPosition().y < 2500 && !player.isDamaged());
			for (SceneGraphObject d : drones) {
				assertTrue(type + " drone " + d.getRigidBody().getPosition(), scene.getSceneGraph().contains(d) && !d.isDamaged());
			}
			// stick forward: nose down (with the stick neutral it rises)
			ac = mission().getPlayerObject().getAircraft();
			fly(Shared.getCurrentScene(), 2, 667, 300);
			assertTrue(type + " pitch " + ac.pitch, ac.pitch < -2);
			// stick right: bank right, then the heading turns right
			ac = mission().getPlayerObject().getAircraft();
			fly(Shared.getCurrentScene(), 1.5f, 707, 360);
			assertTrue(type + " roll " + ac.roll, ac.roll < -10);
			fly(Shared.getCurrentScene(), 3, -1, -1);
			assertTrue(type + " yaw " + ac.yaw, ac.yaw < -5);
			// right rudder: the nose turns right; then fire
			ac = mission().getPlayerObject().getAircraft();
			fly(Shared.getCurrentScene(), 3, 173, 440);
			assertTrue(type + " rudder yaw " + ac.yaw, ac.yaw < -2);
			int ammo = ac.getCurrentAmmo();
			fly(Shared.getCurrentScene(), 1, 133, 390);
			assertTrue(type + " ammo " + ammo, ac.getCurrentAmmo() < ammo);
		}
	}

	/** From the menu, MISSION then TARGET DRONES. */
	FlightScene mission() {
		host.game.setCurrentScene(FwGame.SCENE_MENU);
		host.frames(1);
		host.press("MISSION").press("TARGET DRONES");
		return (FlightScene) Shared.getCurrentScene();
	}

	/**
	 * Holds a touch at (x, y) on the screen (none when x < 0) for the given simulated seconds: the
	 * frames FwGame.onDrawFrame draws, with a fixed frame time instead of the wall clock's.
	 */
	void fly(Scene scene, float seconds, float x, float y) {
		for (int i = 0; i < seconds / DT; i++) {
			if (x >= 0) host.touch(MotionEvent.ACTION_MOVE, x, y);
			Shared.setDt(DT);
			scene.draw(host.gl);
			host.idle();
		}
	}
}
