/*
 * Exercises the FWLAB options: a one-triangle OBJ model with its MTL is written to external
 * storage, picked through the file picker, shown in the lab and model views, changed through the
 * lab's model modifier form, and flown as the FWLAB aircraft. chooseAircraft walks the settings
 * activities to select a type, started builds an activity the game launched, and click picks an
 * entry in the picker's latest dialog. The tests commit the player's name through prefs before
 * GameHost.start, so the menu does not wait for it.
 */
package com.jaltalin.fw.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.jaltalin.fw.FileExplore;
import com.jaltalin.fw.ModelModifierActivity;
import com.jaltalin.fw.R;
import com.jaltalin.fw.activity.CompoundListEntry;
import com.jaltalin.fw.activity.settings.PlayerAircraftSettingActivity;
import com.jaltalin.fw.activity.settings.PlayerSettingsActivity;
import com.jaltalin.fw.activity.settings.SettingsActivity;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.stub.GameHost;
import com.jaltalin.fw.stub.StubGL10;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * OPTIONS -> FWLAB: the lab view, MODEL... (FileExplore), INI... (ModelModifierActivity), and
 * flying the lab aircraft, with a model file written to the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FwLabTest {

	@Test
	public void labShowsTheAircraftSelectedNowAndTouchRotatesIt() throws Exception {
		GameHost host = lab();
		AircraftSelectionScene scene = (AircraftSelectionScene) host.game.getScenes().get(FwGame.SCENE_AC_SELECT);
		// Kept while the default aircraft is selected, to compare after switching back to it.
		String hurri = scene.currentModel.getModelKeyLod1();
		host.press("BACK");
		File obj = labAircraftSelected(host);
		host.press("OPTIONS").press("FWLAB").frames(1);
		// With FWLAB selected, the lab shows the model file itself, its path being the model key.
		assertEquals(obj.getPath(), scene.currentModel.getModelKeyLod1());
		host.press("BACK");
		chooseAircraft(host, "HURRI");
		host.press("OPTIONS").press("FWLAB").frames(1);
		assertEquals(hurri, scene.currentModel.getModelKeyLod1());
		// The model loads in the background; waiting first lets the next frame draw it.
		awaitLoaded(obj.getPath());
		final int[] triangles = { 0 };
		host.game.onDrawFrame(new StubGL10() {
			@Override
			public void glDrawArrays(int mode, int first, int count) {
				// Three vertices make a triangle, so the one-triangle model adds at least 1.
				triangles[0] += count / 3;
			}
		});
		assertTrue(triangles[0] >= 1);
		host.touch(MotionEvent.ACTION_DOWN, 400, 300);
		host.touch(MotionEvent.ACTION_MOVE, 450, 280);
		// The finger moved 50 right and 20 up: yrot = 50 / 5 = 10 and xrot = 20 / 5 = 4, a fifth
		// of the pixels on each axis with y taken upward.
		assertEquals(10f, scene.yrot, 0.001f);
		assertEquals(4f, scene.xrot, 0.001f);
	}

	@Test
	public void labModelTextureThatCannotBeDecodedIsTriedOnce() throws Exception {
		File obj = labModel();
		File tex = new File(obj.getParent(), "tex.obj");
		write(tex, "mtllib tex.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\nusemtl red\nf 1/1/1 2/1/1 3/1/1\n");
		write(new File(obj.getParent(), "tex.mtl"), "newmtl red\nKd 1 0 0\nmap_Kd tex.tga\n");
		write(new File(obj.getParent(), "tex.tga"), "TRUEVISION-XFILE");
		// as a device, which decodes no image from this
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The game starts only after the files exist and the decoder is strict.
		prefs().commit();
		GameHost host = GameHost.start().frames(2);
		// Points the lab at the textured model before FWLAB is selected.
		Shared.fwLabModelPath = tex.getParent();
		Shared.fwLabModelFile = tex.getName();
		chooseAircraft(host, Shared.AIRCRAFT_FWLAB);
		host.press("OPTIONS").press("FWLAB");
		awaitLoaded(tex.getPath());
		final int[] generated = { 0 };
		StubGL10 gl = new StubGL10() {
			@Override
			public void glGenTextures(int n, int[] textures, int offset) {
				generated[0] += n;
				super.glGenTextures(n, textures, offset);
			}
		};
		host.game.onDrawFrame(gl);
		// The count after the first frame; later frames must not try the undecodable image again,
		// so it stays the same.
		int first = generated[0];
		host.game.onDrawFrame(gl);
		host.game.onDrawFrame(gl);
		assertEquals(first, generated[0]);
	}

	@Test
	public void modelPickerStoresChoiceKeptAcrossRestartAndCancelKeepsIt() throws Exception {
		File obj = labModel();
		Activity picker = open(lab(), "MODEL...", FileExplore.class);
		// Going into models, Up and back in checks that Up leaves a folder and the file is still
		// listed on return.
		click("models");
		click("Up");
		click("models");
		click("lab.obj");
		assertTrue(picker.isFinishing());
		assertEquals(obj.getParent(), Shared.fwLabModelPath);
		assertEquals("lab.obj", Shared.fwLabModelFile);

		// A second open starts at the stored folder; cancelling the dialog finishes the picker and
		// keeps the earlier choice.
		picker = open(lab(), "MODEL...", FileExplore.class);
		assertEquals(obj.getParent(), Shared.fwLabModelPath);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Runs the cancel work the dialog posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		assertEquals(obj.getParent(), Shared.fwLabModelPath);
		assertEquals("lab.obj", Shared.fwLabModelFile);
	}

	@Test
	public void modelViewLoadsEachModelPicked() throws Exception {
		File obj = labModel();
		// A second model in the same folder, sharing lab.mtl, so each pick shows up as a different
		// path.
		write(new File(obj.getParent(), "other.obj"), "mtllib lab.mtl\nv 0 0 0\nv 0 1 0\nv 0 0 1\nvt 0 0\nvn 1 0 0\nusemtl red\nf 1/1/1 2/1/1 3/1/1\n");
		prefs().commit();
		GameHost host = GameHost.start().frames(2);
		host.game.setCurrentScene(FwGame.SCENE_MODELVIEW);
		ModelViewScene view = (ModelViewScene) host.game.getScenes().get(FwGame.SCENE_MODELVIEW);
		for (String name : new String[] { "lab.obj", "other.obj" }) {
			Button model = host.frames(1).press("OPTIONS").button("MODEL...");
			// Button positions count from the bottom and taps from the top, hence HEIGHT minus y.
			host.tap(model.getPosition().x, GameHost.HEIGHT - model.getPosition().y);
			// the host's bitmaps cannot take the 16-bit screenshot taken before the picker opens
			view.screenShot = false;
			// the game draws on while the picker starts
			started(host.frames(2), FileExplore.class);
			click("models");
			click(name);
			host.frames(1);
			assertEquals(new File(obj.getParent(), name).getPath(), view.currentModel.getModelKeyLod1());
		}
	}

	@Test
	public void touchRightAfterResumeLeavesLabAndModelViewWorking() {
		GameHost host = lab();
		// Pause, resume and a touch before any frame; the scene must still answer the next BACK.
		host.controller.pause().resume();
		host.tap(400, 300);
		host.frames(1).press("BACK");
		assertEquals("MenuScene", host.sceneName());
		host.game.setCurrentScene(FwGame.SCENE_MODELVIEW);
		host.frames(1).controller.pause().resume();
		host.tap(400, 300);
		host.frames(1).press("OPTIONS").press("BACK");
		assertEquals("MenuScene", host.sceneName());
	}

	@Test
	public void modelModifierApplyResetCancel() {
		GameHost host = lab();
		Activity form = open(host, "INI...", ModelModifierActivity.class);
		assertEquals("1.0", text(form, R.id.editTextWingAreaFactor));
		text(form, R.id.editTextWingAreaFactor, "1.2");
		text(form, R.id.editTextPilotPositionZ, "-0.5");
		// A value that is not a number leaves the thrust factor at 1.0 when applied.
		text(form, R.id.editTextThrustFactor, "x");
		form.findViewById(R.id.buttonSettingsApply).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1.2f, Shared.fwLabModelModifier.getWingAreaFactor(), 0);
		assertEquals(-0.5f, Shared.fwLabModelModifier.getPilotPositionZ(), 0);
		assertEquals(1.0f, Shared.fwLabModelModifier.getThrustFactor(), 0);
		// The next test half runs on a fresh lab, and its form reads the applied 1.2 back.
		host.controller.pause().stop();

		form = open(lab(), "INI...", ModelModifierActivity.class);
		assertEquals("1.2", text(form, R.id.editTextWingAreaFactor));
		// Reset only refills the form with defaults; Cancel then keeps the values stored by Apply.
		form.findViewById(R.id.buttonSettingsReset).performClick();
		assertEquals("1.0", text(form, R.id.editTextWingAreaFactor));
		assertEquals("0.0", text(form, R.id.editTextPilotPositionZ));
		form.findViewById(R.id.buttonSettingsCancel).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1.2f, Shared.fwLabModelModifier.getWingAreaFactor(), 0);
		assertEquals(-0.5f, Shared.fwLabModelModifier.getPilotPositionZ(), 0);
	}

	@Test
	public void flyingLabAircraftUsesLabModelAndP51dPhysics() throws Exception {
		prefs().commit();
		GameHost host = GameHost.start().frames(2);
		File obj = labAircraftSelected(host);
		// The AI duel's FWLAB choice gives the enemy the lab aircraft too, so both sides are
		// checked.
		host.press("MISSION").press("AI DUEL").press("FWLAB").press("FIGHT");
		FlightScene duel = (FlightScene) host.game.getScenes().get(FwGame.SCENE_AIDUEL);
		assertLab(obj, duel.getPlayerObject());
		AircraftObject enemy = null;
		// Up to 100 frames for the enemy to join the scene graph; if it never does, enemy stays
		// null and assertLab fails on it.
		for (int i = 0; i < 100 && enemy == null; i++) {
			host.frames(1);
			for (SceneGraphObject o : duel.getSceneGraph()) {
				if (o instanceof AircraftObject && o != duel.getPlayerObject()) {
					enemy = (AircraftObject) o;
				}
			}
		}
		assertLab(obj, enemy);
	}

	private static void assertLab(File obj, AircraftObject ao) {
		// A fresh aircraft from the p51d ini with the same modifier gives the physics the lab
		// aircraft must match; the near model is the lab file and the far one the p51d's.
		Aircraft p51d = new Aircraft();
		p51d.init(Shared.iniFileRepository.getResource("p51d01_ini"), Shared.fwLabModelModifier);
		assertEquals(Shared.AIRCRAFT_FWLAB, ao.getType());
		assertEquals(obj.getPath(), ((Model) ao.getGraphic()).getModelKeyLod1());
		assertEquals("p51d01_ext_lod3_obj", ((Model) ao.getGraphic()).getModelKeyLod3());
		assertEquals(p51d.getWingArea(), ao.getAircraft().getWingArea(), 0);
		assertEquals(p51d.getMaxThrustForce(), ao.getAircraft().getMaxThrustForce(), 0);
	}

	/** A one-triangle model in storage/models, the player's aircraft FWLAB with that model. */
	private static File labAircraftSelected(GameHost host) throws Exception {
		File obj = labModel();
		Shared.fwLabModelPath = obj.getParent();
		Shared.fwLabModelFile = obj.getName();
		chooseAircraft(host, Shared.AIRCRAFT_FWLAB);
		return obj;
	}

	/** SETTINGS, Player, Aircraft: picks the entry of this type. */
	private static void chooseAircraft(GameHost host, String type) {
		host.press("OPTIONS").press("SETTINGS");
		shadowOf(started(host, SettingsActivity.class).getListView()).performItemClick(0);
		// Entry 0 of the settings opens the player settings, and entry 2 of those the aircraft
		// list.
		shadowOf(started(host, PlayerSettingsActivity.class).getListView()).performItemClick(2);
		ListActivity list = started(host, PlayerAircraftSettingActivity.class);
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Entries are matched by tag, the aircraft type, not by position; the check below
			// fails if none matched.
			if (((CompoundListEntry) list.getListAdapter().getItem(i)).getTag().equals(type)) {
				shadowOf(list.getListView()).performItemClick(i);
			}
		}
		assertEquals(type, Shared.playerOptions.aircraftSelection.getAircraft());
	}

	/** The player's name is set, so the menu does not wait for it. */
	private static SharedPreferences.Editor prefs() {
		// Returns the editor uncommitted, so each caller commits it before starting the game.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Fw", 0).edit().putString("playerOptions.name", "Pilot");
	}

	private static File labModel() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "models");
		dir.mkdirs();
		write(new File(dir, "lab.mtl"), "newmtl red\nKd 1 0 0\n");
		File obj = new File(dir, "lab.obj");
		write(obj, "mtllib lab.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\nusemtl red\nf 1/1/1 2/1/1 3/1/1\n");
		return obj;
	}

	private static void write(File f, String s) throws Exception {
		try (FileWriter w = new FileWriter(f)) {
			w.write(s);
		}
	}

	private static void awaitLoaded(String key) throws InterruptedException {
		// Polls every 10 ms and gives up after 500 tries, about five seconds, without failing; the
		// test's later checks then fail instead.
		for (int i = 0; i < 500 && Shared.getModelResource(key).isLoading(); i++) {
			Thread.sleep(10);
		}
	}

	private static GameHost lab() {
		prefs().commit();
		return GameHost.start().frames(2).press("OPTIONS").press("FWLAB").frames(1);
	}

	/** Opens the lab's FWLAB menu, presses the entry and builds the activity it starts. */
	private static Activity open(GameHost host, String entry, Class<? extends Activity> c) {
		host.press("FWLAB").press(entry).frames(1);
		return started(host, c);
	}

	/** Builds the activity of this class that the game started last. */
	private static <T extends Activity> T started(GameHost host, Class<T> c) {
		Intent intent;
		// Pops started intents in order until one for this class; skipped intents are gone, and if
		// none matches the test fails.
		while ((intent = shadowOf(host.activity).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(c.getName())) {
				return Robolectric.buildActivity(c, intent).setup().get();
			}
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	private static void click(String name) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The picker's dialog lists plain names, compared here as strings.
			if (name.equals(adapter.getItem(i))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("no " + name);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}
}
