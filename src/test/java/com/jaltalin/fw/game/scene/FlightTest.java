/*
 * Flies missions started from the menu through a Pilot, which presses menu buttons, holds touches
 * and advances frames, and checks what each in-flight control changes: camera views, autopilot
 * modes, trim, stick and flap bars, commands typed on the on-screen keyboard, the map menu, and
 * the way out to the flight log. cameraDistance, slide and type are the shared steps the tests
 * build on. fly takes the seconds, an optional action each frame and an optional stop condition,
 * and returns whether that condition was met.
 */
package com.jaltalin.fw.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.SeekBar;

import com.jaltalin.fw.R;
import com.jaltalin.fw.TextViewActivity;
import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;
import com.jaltalin.fw.widget.FlightMessagesTextViewController;
import com.jaltalin.fw.widget.GameTextInputController;
import com.jaltalin.fw.widget.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.util.vector.Vector3f;
import org.robolectric.RobolectricTestRunner;

/**
 * In flight (TARGET DRONES starts airborne): the menus, the typed commands, and the way out
 * through the flight log.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

	/**
	 * Camera to aircraft distance, which tells the views apart: under 3 in the cockpit, over 50
	 * from the tower, about 7 in track view.
	 */
	private static float cameraDistance(Pilot p) {
		return Vector3f.sub(p.scene().getCamera().getPosition(), p.aircraft().getPosition(), null).length();
	}

	/**
	 * Drags a finger over an overlay bar from its start to the given fraction of its length.
	 */
	private static void slide(Pilot p, int id, float fraction) {
		SeekBar bar = (SeekBar) p.host.activity.findViewById(id);
		// A VerticalSeekBar runs bottom to top, so the fraction is measured up from the bottom
		// edge: 0.7 on a 100-pixel bar touches y = 30.
		boolean vertical = bar instanceof VerticalSeekBar;
		float x = vertical ? bar.getWidth() / 2f : bar.getWidth() * fraction;
		float y = vertical ? bar.getHeight() * (1 - fraction) : bar.getHeight() / 2f;
		// A down and an up at the same point move the bar to that spot without a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void viewAutoAndCtrlMenusDoWhatTheyName() {
		Pilot p = new Pilot("MISSION", "TARGET DRONES");
		// null, null: no action each frame and no stop condition, just half a second of flight.
		p.fly(0.5, null, null);
		Camera camera = p.scene().getCamera();
		p.press("VIEW", "COCKPIT").fly(0.2, null, null);
		assertEquals(Camera.VIEW_COCKPIT, camera.getCurrentView());
		assertTrue(cameraDistance(p) < 3);
		p.press("VIEW", "TOWER").fly(0.2, null, null);
		assertTrue(cameraDistance(p) > 50);
		p.press("VIEW", "TRACK").fly(0.2, null, null);
		// Track view sits about 7 units from the aircraft, within 2.
		assertEquals(7, cameraDistance(p), 2);
		p.press("VIEW", "PADLOCK").fly(0.2, null, null);
		assertEquals(Camera.VIEW_PADLOCK, camera.getCurrentView());
		assertNotNull(p.scene().getCameraTargetObject());
		// FOV_3 only sets the option, so no frame is needed before checking it.
		p.press("VIEW", "FOV_3");
		assertEquals(PlayerOptions.FOV_3, Shared.playerOptions.fov, 0);
		boolean cvc = PlayerOptions.combatViewControl;
		p.press("VIEW", "CVC");
		assertEquals(!cvc, PlayerOptions.combatViewControl);

		Aircraft ac = p.aircraft();
		String[] modes = { "TRIM ALT", "TRIM LEVEL", "DRONE", "ANGLES", "ENERGY" };
		// ANGLES and ENERGY both engage the fighter mode; they differ in the fighter AI mode,
		// checked after the loop for ENERGY, the last pressed.
		int[] mode = { AutoPilot.MODE_TRIM_ALT, AutoPilot.MODE_TRIM_LEVEL, AutoPilot.MODE_DRONE,
				AutoPilot.MODE_FIGHT_AIRCRAFT, AutoPilot.MODE_FIGHT_AIRCRAFT };
		for (int i = 0; i < modes.length; i++) {
			p.press("AUTO", modes[i]);
			assertTrue(ac.getAutoPilot().isEngaged());
			assertEquals(mode[i], ac.getAutoPilot().getMode());
		}
		assertEquals(AutoPilot.MODE_ENERGY_FIGHT, ac.getAutoPilot().getFighterAiMode());
		// Moving the stick while the autopilot is on takes control back, seen one frame later.
		p.hold(667, 120);
		p.host.frames(1);
		assertFalse("the stick takes control back", ac.getAutoPilot().isEngaged());

		p.press("CTRL", "TRIM");
		slide(p, R.id.pitchTrimSeekBar, 0.7f);
		slide(p, R.id.rollTrimSeekBar, 0.3f);
		// Pitch at 0.7 and roll at 0.3 both expect about -0.2, so the two bars run opposite ways
		// around their middle.
		assertEquals(-0.2f, ac.getPitchInputTrim(), 0.03f);
		assertEquals(-0.2f, ac.getRollInputTrim(), 0.03f);
		p.press("CTRL", "STICK");
		slide(p, R.id.stickSensPitchSeekBar, 0);
		assertEquals(PlayerOptions.STICK_SENS_EASY, Shared.playerOptions.stickSensitivityPitch, 0.01f);
		p.press("CTRL", "FLAP");
		slide(p, R.id.FlapTrimSeekBar, 0);
		// The flap bar at its start gives 55 degrees of flap, in radians and negative.
		assertEquals(-Math.toRadians(55), ac.getFlapInput(), 0.05);
		int gear = ac.getGearInput();
		// Presses whichever gear button changes the current state, so the check works whatever the
		// mission starts with.
		p.press("CTRL", gear > 0 ? "UC UP" : "UC DOWN");
		assertEquals(gear > 0 ? 0 : 1, ac.getGearInput());
	}

	@Test
	public void autoTakeoffTakesTheAircraftOffTheRunway() {
		final Pilot p = new Pilot("MISSION", "TAKEOFF PRACTICE", "AUTO", "TAKEOFF");
		assertTrue(p.fly(40, null, () -> p.aircraft().getPosition().y > 20));
	}

	/**
	 * Opens the keyboard with this MAIN menu button (if any), types the text and returns it.
	 */
	private static void type(Pilot p, String button, String text) throws Exception {
		if (button != null) {
			p.press("MAIN", button);
		}
		// The appended newline is typed as the Ret key, which submits the text.
		for (char c : (text + "\n").toCharArray()) {
			String key = c == '\n' ? "Ret" : String.valueOf(c);
			// Each key's button id is looked up in R.id as GameTextInputButton plus the character,
			// so only characters with such a button can be typed.
			p.host.activity.findViewById(R.id.class.getField("GameTextInputButton" + key).getInt(null)).performClick();
		}
		// the UI thread hides the keyboard before the GL thread's next frame
		p.host.idle();
		p.host.frames(1);
	}

	@Test
	public void mainMenuAndTheCommandsAistateAltAutopilotAndBack() throws Exception {
		Pilot p = new Pilot("MISSION", "TARGET DRONES");
		p.fly(0.5, null, null);
		p.press("MAIN");
		assertNull(p.host.button("RADIO"));
		p.press("MESS");
		assertFalse(FlightMessagesTextViewController.isInit());
		boolean verbose = Shared.verboseAutopilot;
		type(p, "COMMAND", "AISTATE");
		assertEquals(!verbose, Shared.verboseAutopilot);
		type(p, "COMMAND", "ALT");
		// ALT moves the aircraft to about 15000 height at once, within 100.
		assertEquals(15000, p.aircraft().getPosition().y, 100);
		type(p, "COMMAND", "AUTOPILOT");
		// AUTOPILOT turns off whether the scene allows the autopilot at all.
		assertFalse(p.scene().isAutoPilotAllowed());
		type(p, "COMMAND", "BACK");
		assertEquals("FlightLoggScene", p.host.sceneName());
		// Leaving with the BACK command is logged as bailing out.
		assertEquals(Shared.EXITSTATUS_BAILED, Shared.missionLogg.exitStatus);
	}

	@Test
	public void keyboardAndFlightMessagesShownTwiceLeaveWithOneHide() throws Exception {
		Pilot p = new Pilot("MISSION", "TARGET DRONES");
		p.fly(0.5, null, null);
		// The keyboard opened twice must still close with a single Ret.
		p.press("MAIN", "COMMAND", "MAIN", "COMMAND");
		type(p, null, "");
		assertNull(p.host.activity.findViewById(R.id.GameTextInputRelativeLayout));
		// Messages shown from outside the menu must also go away with one MESS.
		FlightMessagesTextViewController.show("");
		p.host.idle();
		p.press("MAIN", "MESS");
		assertNull(p.host.activity.findViewById(R.id.FlightTextMessagesLayout));
	}

	@Test
	public void mainMapLeadsToTheMapMenuWhoseViewHidesTheMinimapAndChangesItsMode() {
		Pilot p = new Pilot("MISSION", "TARGET DRONES");
		p.fly(0.5, null, null);
		p.press("MAIN", "MAP");
		assertTrue(p.scene().mapMenu.isActive());
		assertFalse(p.scene().flightMenu.isActive());
		p.press("VIEW", "HIDE");
		assertFalse(p.scene().drawMap);
		p.press("VIEW", "SHOW");
		assertTrue(p.scene().drawMap);
		p.press("VIEW", "MODE 0");
		// MODE 0 gives mapMode 1 and MODE 1 gives 0, so the button's number is not the mode it
		// sets.
		assertEquals(1, p.scene().mapMode);
		p.press("VIEW", "MODE 1");
		assertEquals(0, p.scene().mapMode);
		p.press("MAP", "MAIN");
		assertTrue(p.scene().flightMenu.isActive());
		assertFalse(p.scene().mapMenu.isActive());
		p.press("MAIN", "MESS");
		assertFalse(FlightMessagesTextViewController.isInit());
	}

	@Test
	public void backOrDeathLeadToTheFlightLogKeptAcrossARestart() {
		final Pilot p = new Pilot("MISSION", "TARGET DRONES");
		// full forward stick until the ground
		assertTrue(p.fly(40, () -> p.hold(667, 240), () -> p.host.sceneName().equals("FlightLoggScene")));
		assertEquals(Shared.EXITSTATUS_KILLED, Shared.missionLogg.exitStatus);
		p.host.frames(1);
		p.press("BACK");
		assertEquals("MenuScene", p.host.sceneName());
		p.press("LOG", "LAST MISSION");
		// LAST MISSION opens TextViewActivity with the last mission's log as its text.
		assertEquals(TextViewActivity.class.getName(), shadowOf(p.host.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TextViewActivity.getText().contains("Mission: TARGET DRONES"));
		assertTrue(TextViewActivity.getText().contains("Exit: KILLED"));

		p.press("MISSION", "TARGET DRONES").fly(0.5, null, null);
		p.press("MAIN", "BACK");
		assertEquals("FlightLoggScene", p.host.sceneName());
		p.press("BACK");
		assertEquals("MenuScene", p.host.sceneName());
		// The first mission ended in a crash and the second with BACK from MAIN, so after the
		// restart the totals show two missions, one death and one bail.
		Pilot q = p.restart();
		q.press("LOG", "FLIGHT LOG");
		String log = TextViewActivity.getText();
		assertTrue(log, log.contains("Missions: 2") && log.contains("Deaths: 1") && log.contains("Bails: 1"));
	}

	@Test
	public void playerAircraftCarriesTheCanopyGlassItsIniNames() {
		Pilot p = new Pilot("MISSION", "TARGET DRONES");
		AircraftObject me = p.scene().getPlayerObject();
		assertEquals(Shared.AIRCRAFT_HURRI, me.getType());
		// The default player aircraft is AIRCRAFT_HURRI; its canopy glass model key is the one its
		// ini names, and it has no separate gear graphic.
		assertEquals("hurri01_ext_glass_obj", ((Model) me.getGraphicCanopyGlass()).getModelKeyLod1());
		assertNull(me.getGraphicGear());
	}
}
