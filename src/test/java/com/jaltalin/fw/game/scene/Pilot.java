package com.jaltalin.fw.game.scene;

import android.view.MotionEvent;

import com.jaltalin.fw.game.EnemyOptions;
import com.jaltalin.fw.game.FlightLogg;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.stub.GameHost;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A user of the launcher: taps through the GL menus and flies. FwGame takes each frame's time
 * from System.nanoTime, so the game runs in real time.
 */
class Pilot {
	final GameHost host;

	/**
	 * Starts the game (a first start gets the player name ACE) and presses the given buttons.
	 */
	Pilot(String... presses) {
		host = GameHost.start();
		if (Shared.playerOptions.name.length() == 0) {
			Shared.playerOptions.name = "ACE";
		}
		host.frames(2);
		press(presses);
	}

	Pilot press(String... texts) {
		for (String text : texts) {
			host.press(text);
		}
		return this;
	}

	FlightScene scene() {
		return (FlightScene) Shared.getCurrentScene();
	}

	Aircraft aircraft() {
		return scene().getPlayerObject().getAircraft();
	}

	/**
	 * The aircraft in the scene other than the player's.
	 */
	List<AircraftObject> others() {
		List<AircraftObject> others = new ArrayList<AircraftObject>();
		for (SceneGraphObject o : scene().getSceneGraph()) {
			if (o instanceof AircraftObject && o != scene().getPlayerObject()) {
				others.add((AircraftObject) o);
			}
		}
		return others;
	}

	/**
	 * Holds a finger at a GL position (origin bottom left) for the next frame.
	 */
	void hold(float x, float y) {
		host.touch(MotionEvent.ACTION_DOWN, x, GameHost.HEIGHT - y);
	}

	/**
	 * Flies for up to the given seconds of game time, giving the input before each frame, and
	 * stops early once done says so (done may be null). A frame's game time is its clock time,
	 * but a frame slower than 0.25 s counts as 0.05 s (FlightScene.advance).
	 */
	boolean fly(double seconds, Runnable input, BooleanSupplier done) {
		for (double t = 0; t < seconds; t += Shared.getDt() > 0.25f ? 0.05f : Shared.getDt()) {
			if (done != null && done.getAsBoolean()) {
				return true;
			}
			if (input != null) {
				input.run();
			}
			host.frames(1);
		}
		return done == null || done.getAsBoolean();
	}

	/**
	 * Draws n frames of the given length each, as a display of that pace would: the game's frame
	 * clock is set back by that time before each frame.
	 */
	Pilot frames(int n, float seconds) {
		for (int i = 0; i < n; i++) {
			ReflectionHelpers.setField(host.game, "lastTime", System.nanoTime() - (long) (seconds * 1e9));
			host.game.onDrawFrame(host.gl);
			host.idle();
		}
		return this;
	}

	/**
	 * Leaves the app and starts it again as a new process would: the options and the flight log
	 * come back from the preferences file.
	 */
	Pilot restart() {
		host.controller.pause().stop().destroy();
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ContextImpl"),
				"sSharedPrefsCache", null);
		Shared.playerOptions = new PlayerOptions();
		Shared.enemyOptions = new EnemyOptions();
		Shared.flightLogg = new FlightLogg();
		return new Pilot();
	}
}
