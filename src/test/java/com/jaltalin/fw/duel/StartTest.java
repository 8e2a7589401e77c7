/*
 * Drives the Duel launcher under Robolectric through the start menu as a user would. It checks the
 * name prompt, the menu, the in-game keyboard, the settings screens, quitting, and the log and
 * help texts. GameHost starts the activity and advances frames. Helpers read the next started
 * Intent, build the activity it names, and reach views by their position in the layout.
 * Preferences are seeded before a start and read back after a pause to check what was kept.
 */
package com.jaltalin.fw.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalin.fw.InputBoxActivity;
import com.jaltalin.fw.R;
import com.jaltalin.fw.TextViewActivity;
import com.jaltalin.fw.activity.settings.GraphicSettingsActivity;
import com.jaltalin.fw.activity.settings.PlayerAircraftSettingActivity;
import com.jaltalin.fw.activity.settings.PlayerControlSettingActivity;
import com.jaltalin.fw.activity.settings.PlayerSettingsActivity;
import com.jaltalin.fw.activity.settings.SettingsActivity;
import com.jaltalin.fw.activity.settings.SoundSettingsActivity;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.stub.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start jobs, each run from the launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Stored preferences of the game. */
	static SharedPreferences prefs() {
		// This is the private preferences file that the settings tests read back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Fw", Context.MODE_PRIVATE);
	}

	/** Starts the game for a player who named himself and saw the news on an earlier start. */
	static GameHost startNamed() {
		// Written with commit before the start, so the launcher finds these keys when it loads
		// preferences. All other keys keep their defaults.
		prefs().edit().putString("playerOptions.name", "Pilot").putInt("lastNewStuffNumber", 7).commit();
		return GameHost.start().frames(2);
	}

	static Intent next(GameHost host) {
		// getNextStartedActivity removes the Intent it returns, so a second call gives null unless
		// another activity was started. The "one input box" checks depend on this.
		return shadowOf(host.activity).getNextStartedActivity();
	}

	static <T extends Activity> T open(GameHost host, Class<T> type) {
		Intent intent = next(host);
		// The started Intent must name the expected class before the activity is built from it and
		// taken through setup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity's own view tree, below the window decoration. */
	static ViewGroup content(Activity a) {
		// Child 0 of the content frame is the root of the layout the activity set.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void click(ListActivity list, int row) {
		// The click goes through the list view, so the activity's own item-click handling runs.
		shadowOf(list.getListView()).performItemClick(row);
	}

	static String row(ListActivity list, int row) {
		return list.getListAdapter().getItem(row).toString();
	}

	/** Types into the input box and presses Ok. */
	static void type(InputBoxActivity box, String text) {
		// The box is reached by position: child 1 holds the text field, and child 2 is the button
		// row whose second button is Ok.
		ViewGroup layout = content(box);
		((EditText) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).setText(text);
		((ViewGroup) layout.getChildAt(2)).getChildAt(1).performClick();
		// Idling runs work posted to the main looper, such as handling the box's result, before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartAsksForANameAndKeepsItAcrossARestart() {
		GameHost host = GameHost.start().frames(1);
		assertNull("no low memory warning", ShadowAlertDialog.getLatestAlertDialog());
		InputBoxActivity box = open(host, InputBoxActivity.class);
		// Two letters break the 3-8 rule, so the box shows a toast and stays open.
		type(box, "AB");
		assertEquals("Name must be 3-8 chars", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isFinishing());
		// The padded name is accepted, and the bottom line later shows it as Pilot with no spaces.
		type(box, " Pilot ");
		assertTrue(box.isFinishing());
		host.frames(1);
		// Destroying this host and starting a fresh one checks that the name survived in
		// preferences.
		host.controller.pause().stop().destroy();

		host = GameHost.start().frames(2);
		assertNull("no input box", next(host));
		for (String head : new String[] { "OPTIONS", "MISSION", "LOG", "HELP" }) {
			assertNotNull(head, host.button(head));
		}
		// The bottom line is the version, the frame rate, then name/team/aircraft. ALPHA and HURRI
		// are what this fresh start shows.
		assertTrue(host.bottomLine(), host.bottomLine().matches("Duel FPS \\d+ Player Pilot/ALPHA/HURRI"));
	}

	@Test
	public void touchRightAfterResumeLeavesTheMenuWorking() {
		GameHost host = startNamed();
		// A pause and resume just before a touch must not break the menu. QUIT finishing the
		// activity proves the buttons still act.
		host.controller.pause().resume();
		host.tap(GameHost.WIDTH / 2, GameHost.HEIGHT / 2);
		host.frames(1).press("OPTIONS").press("QUIT");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void nameBoxOpensOnceAndAgainAfterCancel() {
		GameHost host = GameHost.start().frames(3);
		InputBoxActivity box = open(host, InputBoxActivity.class);
		// After three frames, still only one box has been started.
		assertNull("one input box", next(host));
		host.controller.pause();
		((ViewGroup) content(box).getChildAt(2)).getChildAt(0).performClick();
		assertTrue(box.isFinishing());
		host.controller.resume();
		// With still no name, the resumed game starts a new box. A name typed there then shows in
		// the bottom line.
		type(open(host.frames(3), InputBoxActivity.class), "Pilot");
		assertNull("one input box", next(host));
		assertTrue(host.frames(1).bottomLine(), host.bottomLine().contains("Player Pilot/"));
	}

	@Test
	public void commandKeyboardSoundOffMutesTheSound() {
		GameHost host = startNamed();
		// Sound is switched on first, so the muting can be seen.
		Shared.soundSettings.setMuteAllSound(false);
		host.press("OPTIONS").press("COMMAND");
		// These taps spell SOUND OFF on the in-game keyboard, one button per character.
		for (int id : new int[] { R.id.GameTextInputButtonS, R.id.GameTextInputButtonO, R.id.GameTextInputButtonU,
				R.id.GameTextInputButtonN, R.id.GameTextInputButtonD, R.id.GameTextInputButtonSpace,
				R.id.GameTextInputButtonO, R.id.GameTextInputButtonF, R.id.GameTextInputButtonF }) {
			host.activity.findViewById(id).performClick();
		}
		assertEquals("SOUND OFF", ((TextView) host.activity.findViewById(R.id.GameTextInputEditText)).getText().toString());
		// Ret submits the text. One frame later the sound is muted and the keyboard layout is
		// gone.
		host.activity.findViewById(R.id.GameTextInputButtonRet).performClick();
		host.frames(1);
		assertTrue(Shared.soundSettings.isMuteAllSound());
		assertNull("keyboard closed", host.activity.findViewById(R.id.GameTextInputRelativeLayout));
	}

	@Test
	public void settingsChangesAreKeptInPreferences() {
		GameHost host = startNamed();
		host.press("OPTIONS").press("SETTINGS");
		SettingsActivity settings = open(host, SettingsActivity.class);

		// Settings rows 0 to 3 open the player, control, graphic and sound screens, in that order.
		click(settings, 0);
		PlayerSettingsActivity player = open(host, PlayerSettingsActivity.class);
		click(player, 0);
		type(open(host, InputBoxActivity.class), "Ace");
		// The team row toggles when clicked. From this start it shows BRAVO.
		click(player, 1);
		assertEquals("Team / BRAVO", row(player, 1));
		click(player, 2);
		PlayerAircraftSettingActivity aircraft = open(host, PlayerAircraftSettingActivity.class);
		assertEquals("HURRI, BF109E and FWLAB", 3, aircraft.getListAdapter().getCount());
		View entry = aircraft.getListAdapter().getView(1, null, aircraft.getListView());
		String stats = ((TextView) entry.findViewById(R.id.compound_entry_subtitle)).getText().toString();
		assertTrue(stats, stats.startsWith("Engine power: ") && stats.contains("Wing area: "));
		// The title of entry 1 names the aircraft this click picks, and the stored aircraft must
		// match it at the end.
		String type = ((TextView) entry.findViewById(R.id.compound_entry_title)).getText().toString();
		click(aircraft, 1);
		assertTrue(aircraft.isFinishing());

		click(settings, 1);
		PlayerControlSettingActivity control = open(host, PlayerControlSettingActivity.class);
		((Spinner) control.findViewById(R.id.spinnerWeaponEffect)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		click(settings, 2);
		GraphicSettingsActivity graphic = open(host, GraphicSettingsActivity.class);
		// Each of the first five graphic rows must change its text when clicked. The final checks
		// expect woodland terrain and huge enemy scale after one click each.
		for (int i = 0; i < 5; i++) {
			String before = row(graphic, i);
			click(graphic, i);
			assertFalse(before, before.equals(row(graphic, i)));
		}

		click(settings, 3);
		SoundSettingsActivity sound = open(host, SoundSettingsActivity.class);
		String before = row(sound, 0);
		click(sound, 0);
		assertFalse(before.equals(row(sound, 0)));

		// The checks below read the preferences file only after this pause.
		host.controller.pause();
		SharedPreferences p = prefs();
		assertEquals("Ace", p.getString("playerOptions.name", null));
		assertEquals("BRAVO", p.getString("playerOptions.team", null));
		assertEquals(PlayerOptions.WEAPON_REAL, p.getFloat("playerOptions.weapon", 0), 0);
		assertEquals(type, p.getString("playerOptions.aircraft", null));
		assertEquals(Shared.TERRAIN_WOODLAND, p.getInt("playerOptions.terrain", 0));
		assertEquals(Shared.SCALE_HUGE, p.getInt("enemyOptions.enemyModelScale", 0));
		assertTrue(p.getBoolean("soundSettings.muteAllSound", false));
	}

	@Test
	public void openingControlSettingsChangesNothing() {
		// The real weapon is seeded before the start. Opening the control screen and running its
		// callbacks must leave the weapon at REAL, with stick damping on.
		prefs().edit().putFloat("playerOptions.weapon", PlayerOptions.WEAPON_REAL).commit();
		GameHost host = startNamed();
		host.press("OPTIONS").press("SETTINGS");
		click(open(host, SettingsActivity.class), 1);
		open(host, PlayerControlSettingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerOptions.WEAPON_REAL, Shared.playerOptions.weapon, 0);
		assertTrue(Shared.playerOptions.stickDamping);
	}

	@Test
	public void quitEndsTheGame() {
		GameHost host = startNamed();
		host.press("OPTIONS").press("QUIT");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void hiddenMenuRowTakesNoTouchUntilShownAgain() {
		GameHost host = startNamed();
		// The menu row of the current scene is read by reflection to find its hide and show
		// buttons.
		Object row = ReflectionHelpers.getField(host.game.getScenes().get(host.game.getCurrentScene()), "mainMenu");
		Button hide = ReflectionHelpers.getField(row, "buttonHide");
		// Button positions have y growing upward, while touches have y growing downward, so the
		// tap uses HEIGHT minus y. A button at y 40 is tapped 40 units above the bottom edge.
		host.tap(hide.getPosition().x, GameHost.HEIGHT - hide.getPosition().y).frames(1);
		host.press("OPTIONS").press("QUIT");
		// With the row hidden, the menu presses reach no button, so the game keeps running.
		assertFalse(host.activity.isFinishing());
		Button show = ReflectionHelpers.getField(row, "buttonShow");
		host.tap(show.getPosition().x, GameHost.HEIGHT - show.getPosition().y).frames(1);
		host.press("OPTIONS").press("QUIT");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void logAndHelpShowTheirTexts() {
		GameHost host = startNamed();
		// Each row gives the menu, the item, and a text the shown page must contain. The log pages
		// are compared with Shared's own texts.
		String[][] shown = { { "LOG", "LAST MISSION", Shared.getMissionLogTxt() }, { "LOG", "FLIGHT LOG", Shared.getFlightLogTxt() },
				{ "HELP", "EULA", "LICENSE" }, { "HELP", "GENERAL INFO", "GENERAL INFO" },
				{ "HELP", "SETUP INFO", "SETUP INFO" }, { "HELP", "MISSION INFO", "MISSION INFO" } };
		for (String[] s : shown) {
			host.press(s[0]).press(s[1]);
			TextViewActivity text = open(host, TextViewActivity.class);
			String t = ((TextView) ((ViewGroup) content(text).getChildAt(0)).getChildAt(0)).getText().toString();
			assertTrue(s[1] + ": " + t, t.contains(s[2]));
		}
		// NEWS shows a dialog rather than an activity. FORUM starts a view Intent for the forum
		// address.
		host.press("HELP").press("NEWS");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("New stuff"));
		host.press("HELP").press("FORUM");
		Intent forum = next(host);
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://forum.example", forum.getDataString());
	}
}
