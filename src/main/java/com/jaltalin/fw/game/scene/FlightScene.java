/*
 * Runs one flight: init resets the mission log, scene lists, menus and map symbols, and advance
 * first drains queued text commands and then steps the simulation in fixed ticks. Each tick
 * advances every object, resolves collisions, logs and removes killed aircraft, adds queued
 * objects and moves the camera. Rendering is split into a perspective pass (sky, fog, terrain,
 * decals, clouds, tracers, scene objects) and an ortho pass (icons, touch controls, map,
 * instruments, g-force overlay, menus, text). Touch events only store up to three pointer
 * positions in the tx/ty fields, and userInput consumes them and turns them into stick, rudder,
 * throttle and trigger input for the player aircraft. Per-frame fire and hit flags set during the
 * steps are read by sound, and exit paths write the shared mission and flight logs.
 */
package com.jaltalin.fw.game.scene;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jaltalin.fw.collision.BoundingSphere;
import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.CloudSystem;
import com.jaltalin.fw.game.CollidableObject;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.KillEntry;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.MissionLogg;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.SceneGraphObjectComparator;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.game.object.DamageActionListener;
import com.jaltalin.fw.game.object.TowerObject;
import com.jaltalin.fw.game.terrain.TerrainInfo;
import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.graphic.Billboard;
import com.jaltalin.fw.graphic.Graphic;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.ModelSubPart;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.graphic.gui.TouchEvent;
import com.jaltalin.fw.graphic.map.MapSymbolQuad;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.Atmosphere;
import com.jaltalin.fw.physic.aircraft.AutoPilot;
import com.jaltalin.fw.physic.aircraft.ModelModifier;
import com.jaltalin.fw.sound.SoundManagerLooping;
import com.jaltalin.fw.sound.SoundManagerShort;
import com.jaltalin.fw.widget.BottomTextViewController;
import com.jaltalin.fw.widget.FlapBarController;
import com.jaltalin.fw.widget.FlightMessagesTextViewController;
import com.jaltalin.fw.widget.GameTextInputController;
import com.jaltalin.fw.widget.GameTextInputControllerListener;
import com.jaltalin.fw.widget.GearBarController;
import com.jaltalin.fw.widget.StickSensitivityBarsController;
import com.jaltalin.fw.widget.TrimBarsController;
import com.jaltalin.fw.widget.VerticalSeekBar;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.file.MiniIni;
import com.jaltalin.util.math.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * Listens for damage events (ignored here), for text typed into the game input box (queued as
 * commands) and for the seek bars that set trim, stick sensitivity, flaps and gear.
 */
public class FlightScene extends Scene implements DamageActionListener, GameTextInputControllerListener,
		SeekBar.OnSeekBarChangeListener {

	static View gameTextInputView;
	/**
	 * Created on the first drawLoading call and reused for every later loading screen.
	 */
	TextButton buttonLoading;
	
	/**
	 * Dereferenced without a null check by drawOrtho, advanceCamera, userInput and the menu
	 * listeners, so it must be set through setPlayerObject before those run.
	 */
	protected AircraftObject playerObject;

	boolean softkeyboard = false;

	/**
	 * stickQuad also serves as the lazy-load flag: init sets it to null, and lazyLoadGraphics
	 * rebuilds every control and instrument quad only while it is null.
	 */
	Quad stickQuad;
	Quad stickAreaQuad;
	/**
	 * The area quads are the touch hit regions; the knob quads (stick, rudder, throttle) are moved
	 * inside them and their offsets from the area centres become the control inputs.
	 */
	Quad fireButtonAreaQuad;
	Quad fireButtonQuad;
	Quad rudderAreaQuad;
	Quad throttleAreaQuad;

	/**
	 * drawMap is toggled by the map menu's SHOW/HIDE button; mapMode cycles between 0 and 1, and
	 * only mode 0 draws the map background quad.
	 */
	boolean drawMap = true;
	int mapMode = 0;
	Quad friendlyAirportSymbolQuad;
	Quad enemyAirportSymbolQuad;
	/**
	 * Threshold on an aircraft's height above its terrain point; other aircraft below it get no
	 * map symbol and are counted instead, and the player's own symbol is hidden at or below it.
	 */
	float noeAltitude = -100f;
	/**
	 * Recounted from zero on each map refresh, so it holds the count from the latest refresh, not
	 * a running total.
	 */
	int numberOfNoeAircraft = 0;

	/**
	 * Full-screen overlay whose alpha follows the g load in drawOrtho, grey for positive and
	 * reddish for negative loads.
	 */
	Quad gForceQuad;
	/**
	 * Tapping it in cockpit view resets cockpitCameraRotation to straight ahead.
	 */
	Quad centerViewAreaQuad;
	Quad leftArrowQuad;
	Quad rightArrowQuad;
	Quad upArrowQuad;
	Quad downArrowQuad;

	/**
	 * Tower view places the camera once and keeps it there; this flag stays true until the
	 * aircraft is more than 550 units away or another view is chosen.
	 */
	boolean hasTowerPosition = false;

	/**
	 * Yaw of the cockpit view about the aircraft's up axis, in radians, changed in steps of PI/8
	 * by the arrow quads.
	 */
	float cockpitCameraRotation = 0f;

	/**
	 * Only one of the two menus is active at a time: the MAP button activates mapMenu and
	 * deactivates flightMenu, and the map menu's MAIN button does the reverse.
	 */
	MainMenu flightMenu;
	MainMenu mapMenu;

	/**
	 * Rebuilt on every userInput call: set when a touch hits the fire area or when the rudder knob
	 * is above dh8.
	 */
	boolean trigger = false;

	public AircraftObject getPlayerObject() {
		return playerObject;
	}

	public void setPlayerObject(AircraftObject playerObject) {
		this.playerObject = playerObject;
	}

	/**
	 * Screen offset applied per degree of pitch to the attitude ladder; with pitch 10 the ladder
	 * moves 12 units.
	 */
	float pitchLadderCal = 1.2f;
	boolean aircraftHit = false;
	float playerFireCaliber = 0f;
	float enemyFireCaliber = 0f;
	int numberOfEnemies = 0;
	/**
	 * Raised once when the player is killed, so the kill is logged only once even though the
	 * player stays killed for later steps.
	 */
	boolean exitScene = false;

	/**
	 * Cached map symbols for other aircraft, rebuilt at most once per mapUpdateTimeDelay
	 * milliseconds and drawn every frame in between.
	 */
	ArrayList<MapSymbolQuad> mapData = new ArrayList<MapSymbolQuad>();
	long mapUpdateTime = 0;
	/**
	 * Replaced in init by the graphic detail setting: 200 ms on high, 500 on medium, 1000
	 * otherwise.
	 */
	long mapUpdateTimeDelay = 1000;

	/**
	 * Shared model set up in the constructor: the same model key on all three levels of detail, no
	 * lighting, and a scale of 0.1 on each axis.
	 */
	public Model bullitModel = new Model();
	
	public FlightScene() {
		super();

		bullitModel.setModelKeyLod1("ball_w_obj");
		bullitModel.setModelKeyLod2("ball_w_obj");
		bullitModel.setModelKeyLod3("ball_w_obj");
		bullitModel.setLight(false);
		bullitModel.getScale().x = 0.1f;
		bullitModel.getScale().y = 0.1f;
		bullitModel.getScale().z = 0.1f;
	}
	
	/**
	 * Resets everything for a new flight; it can run again on the same instance, so each
	 * per-flight field is set here rather than only in the constructor.
	 */
	@Override
	public void init(GL10 gl) {
		super.init(gl);

		// Leaving the flight by any exit path goes to the flight log scene.
		nextScene = FwGame.SCENE_FLIGHT_LOGG;

		pause = false;
		exitScene = false;
		// A touch stored in the last flight is not applied in this one.
		tx0 = tx1 = tx2 = -1;
		// The four dropdowns are added first and the menu is packed last, so pack lays out all of
		// them.
		flightMenu = new MainMenu(gl);
		flightMenu.setActive(true);
		createFlightMainMenu(gl);
		createFlightViewMenu(gl);
		createFlightAutoPilotMenu(gl);
		createFlightCtrlMenu(gl);
		flightMenu.pack(this);

		// The map menu starts inactive and is shown only through the MAP button.
		mapMenu = new MainMenu(gl);
		mapMenu.setActive(false);
		createMapMainMenu(gl);
		createMapViewMenu(gl);
		mapMenu.pack(this);
		
		// Cleared again by drawLoading on its first call.
		loading = true;

		// Forces lazyLoadGraphics to rebuild the quads, so they pick up the dh and dw layout units
		// recomputed below for the current screen size.
		stickQuad = null;

		// Objects of the previous flight are dropped before new ones are added.
		sceneGraph.clear();
		sceneGraphSorted.clear();
		
		Shared.getMessageList().clear();

		// Counts one mission per init and starts a fresh mission log with the player's name, team
		// and start time; updateMissionLogg later fills in the end.
		Shared.flightLogg.missions++;
		Shared.missionLogg = new MissionLogg();
		Shared.missionLogg.playerName = Shared.playerOptions.name;
		Shared.missionLogg.playerTeam = Shared.playerOptions.team;
		Shared.missionLogg.startTime = System.currentTimeMillis();
		
		// Layout units used by setupQuads: fractions of the screen height (dh) and width (dw); a
		// 720 pixel tall screen gives dh2 360, dh4 180, dh6 120 and dh10 72.
		h = Shared.height;
		w = Shared.width;
		dh2 = Shared.height / 2;
		dh3 = Shared.height / 3;
		dh4 = Shared.height / 4;
		dh6 = Shared.height / 6;
		dh8 = Shared.height / 8;
		dh10 = Shared.height / 10;

		dw2 = Shared.width / 2;
		dw3 = Shared.width / 3;
		dw4 = Shared.width / 4;
		dw6 = Shared.width / 6;
		dw8 = Shared.width / 8;
		dw10 = Shared.width / 10;

		// A new cloud and terrain system for each flight, so nothing of the previous flight's
		// terrain remains.
		cloudSystem = new CloudSystem();
		terrainSystem = TerrainSystem.create();
		
		camera.setCurrentView(Camera.VIEW_TRACK);
		
		Shared.getContext().getResources();
		
		// Both airport symbols get placeholder positions here; drawMap overwrites them for every
		// tower before drawing.
		friendlyAirportSymbolQuad = new Quad();
		friendlyAirportSymbolQuad.setMipmap(false);
		friendlyAirportSymbolQuad.setTextureKey("airport_blue");
		friendlyAirportSymbolQuad.getColor().set(1, 1, 1, 0.5f);
		friendlyAirportSymbolQuad.setLight(false);
		friendlyAirportSymbolQuad.setFog(false);
		friendlyAirportSymbolQuad.setBlend(true);
		friendlyAirportSymbolQuad.setRotate(false);
		friendlyAirportSymbolQuad.getScale().x = 7;
		friendlyAirportSymbolQuad.getScale().y = 7;
		friendlyAirportSymbolQuad.getPosition().x = w / 2f + 100.0f;
		friendlyAirportSymbolQuad.getPosition().y = h / 2f;
		
		enemyAirportSymbolQuad = new Quad();
		enemyAirportSymbolQuad.setMipmap(false);
		enemyAirportSymbolQuad.setTextureKey("airport_black");
		enemyAirportSymbolQuad.getColor().set(1, 1, 1, 0.5f);
		enemyAirportSymbolQuad.setLight(false);
		enemyAirportSymbolQuad.setFog(false);
		enemyAirportSymbolQuad.setBlend(true);
		enemyAirportSymbolQuad.setRotate(false);
		enemyAirportSymbolQuad.getScale().x = 7;
		enemyAirportSymbolQuad.getScale().y = 7;
		enemyAirportSymbolQuad.getPosition().x = w / 2f + 100.0f;
		enemyAirportSymbolQuad.getPosition().y = h / 2f;
		
		// Higher detail refreshes the map symbols more often.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {
			mapUpdateTimeDelay = 200;
		} else
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
			mapUpdateTimeDelay = 500;
		} else {
			mapUpdateTimeDelay = 1000;
		}
	
		// The flight message view starts open and empty.
		FlightMessagesTextViewController.show("");
		
		// Clears the leftover step time, so a fraction of a tick from the last flight is not
		// simulated in this one.
		remainingTime = 0f;
	}


	/**
	 * Maps initialThrottleInput from 0..1 to the knob's y over the throttle area's centre plus or
	 * minus its half-height; with area y 500, half-height 100 and input 0.75 the knob goes to 500
	 * + 0.25 * 200 = 550. It needs setupQuads to have run, and it only acts once while
	 * initialThrottleSettingDone is false.
	 */
	protected void setInitialThrottle() {
		if (!initialThrottleSettingDone) {
			throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y + (initialThrottleInput-0.5f) * throttleAreaQuad.getScale().y*2.0f;
			initialThrottleSettingDone = true;
		}
	}

	@Override
	public void setDamageEvent(SceneGraphObject receiver, boolean damaged,
			DamageItem source) {
		
	}
	
	boolean initialThrottleSettingDone = false;
	float initialThrottleInput = 0f;
	float remainingTime = 0f;
	/**
	 * Commands are drained before the pause check, so typed commands still run while the scene is
	 * paused.
	 */
	@Override
	protected void advance(float dt) {
		
		while (!commandQueue.isEmpty()) {
			String cmd = commandQueue.poll();
			processCommand(cmd);
		}
		
		if (pause) return;
		
		// These flags hold the state of the current frame only. They are cleared before stepping
		// and refilled while objects advance, through the public setters, and later read by
		// sound(). numberOfEnemies is recounted in every step, so a frame that runs no step keeps
		// the last count.
		aircraftHit = false;
		playerFireCaliber = 0f;
		enemyFireCaliber = 0f;
		
		// Fixed-step simulation; a leftover below 0.01 s is carried to the next frame
		float tdt = dt+remainingTime;
		remainingTime = 0f;
		float tick = 0.05f;
		// A frame longer than 0.25 s simulates a single 0.05 s tick instead of catching up; a 0.4
		// s frame advances the world by only 0.05 s.
		if (tdt > 0.25f) tdt = tick;
		// With dt 0.12 and nothing carried over, the loop runs steps of 0.05, 0.05 and 0.02; with
		// dt 0.105 it runs 0.05 and 0.05 and carries 0.005.
		while (tdt > 0) {
			float ddt = tick;
			if (tdt >= ddt) {
				tdt = tdt - ddt;
			} else {
				ddt = tdt;
				tdt = 0;
			}
			
			if (ddt < 0.01f) {
				remainingTime = ddt;
				tdt = 0;
				continue;
			}
			
			// Order matters: objects move first, then collide, then kills found in this step are
			// queued and removed at once, and only then do newly queued objects join, so none of
			// the loops above sees its list change while iterating.
			advanceSceneGraphs(ddt);
			
			collideSceneGraph();
			
			handleKilledSceneGraphObjects();
	
			removeOldSceneGraphObjects();
			addNewSceneGraphObjects();
			
			// The camera moves once per step after all objects, so it follows the final position
			// of the tracked aircraft.
			advanceCamera();
			
		}
	}

	/**
	 * Scans for killed AI aircraft, logs who killed them and queues them for removal. When the
	 * player is killed, it records the exit and raises exitScene, once per flight.
	 */
	private void handleKilledSceneGraphObjects() {
		// Counts every aircraft other than the player, including network proxies and killed ones
		// still in the list during this scan.
		numberOfEnemies = 0;
		for (int i = 0; i < sceneGraph.size(); i++) {
			if (sceneGraph.get(i) instanceof AircraftObject) {
				AircraftObject aircraftObject = (AircraftObject) sceneGraph.get(i);
				if (aircraftObject != playerObject) {
					numberOfEnemies++;
					// Network proxies are counted but never logged or removed here.
					if (aircraftObject.isNetworkProxy()) continue;
					if (aircraftObject.isKilled()) {
						KillEntry ke = sceneGraph.get(i).getKillEntry();
						// Kills credited to the system name are not logged or announced, but the
						// victim is still queued for removal below.
						if (ke != null && !ke.killerName.equals(Shared.SYSTEM)) {
							if (!Shared.missionLogg.killsMap.containsKey(ke.killerName)) {
								Shared.missionLogg.killsMap.put(ke.killerName, new ArrayList<KillEntry>());
							}
							Shared.missionLogg.killsMap.get(ke.killerName).add(ke);
							
							// The trailing number is the killer's kill count so far in this
							// mission, taken after the new entry was added.
							Shared.getMessageList().add(new MessageListItem(
									ke.victimType+" killed by "+ke.killerName+" "+Shared.missionLogg.killsMap.get(ke.killerName).size()));
						}
						// Queued here and removed by removeOldSceneGraphObjects in the same step,
						// so a killed aircraft is logged once.
						deletedSceneGraphObjects.add(sceneGraph.get(i));
					}
				} else {
					// The player object is never removed here; it only ends the mission, and
					// exitScene keeps the log from being written again in later steps.
					if (playerObject.isKilled() && !exitScene) {
						updateMissionLogg(Shared.EXITSTATUS_KILLED);
						exitScene = true;
					}
				}
			}
		}
	}
	
	/**
	 * Places the camera for the current view around cameraTrackObject, whose rigid body must be an
	 * Aircraft; with no track object or no rigid body the camera is left unchanged. It ends by
	 * deriving cameraYaw and cameraPitch from the camera offset seen in the aircraft's frame.
	 */
	private void advanceCamera() {
		if (cameraTrackObject != null) {
			if (cameraTrackObject.getRigidBody() == null) return;
			Aircraft trackAircraft = (Aircraft)cameraTrackObject.getRigidBody();
			Matrix4f am = trackAircraft.getRotation();
			Matrix4f rm = new Matrix4f();
			rm.setIdentity();
			
			
			// Local axes and the pilot head offset are turned into world space by the aircraft
			// rotation, so the views below can be placed relative to the airframe.
			Vector3f front = new Vector3f(0,0,-1);
			VectorUtil.transform(am, front);
			Vector3f back = new Vector3f(0,0,1);
			VectorUtil.transform(am, back);
			Vector3f up = new Vector3f(0,1,0);
			VectorUtil.transform(am, up);
			
			Vector3f headPosition = new Vector3f(trackAircraft.getPilotPosition());
			VectorUtil.transform(am, headPosition);
			
			camera.setUp(up);

			// Padlock view sits at the pilot's head and looks at the target; the up vector leans
			// between the aircraft's up and back axes. The target must have a rigid body.
			if (camera.getCurrentView() == Camera.VIEW_PADLOCK && cameraTargetObject != null) {
				hasTowerPosition = false;
				// Each view other than tower resets the player graphic to normal size, undoing the
				// doubled scale that tower view applies.
				playerObject.getGraphic().getScale().set(1,1,1);
				Vector3f bup = new Vector3f(0,1,1);
				VectorUtil.transform(am, bup);
				camera.setUp(bup);
				camera.setPosition(Vector3f.add(trackAircraft.getPosition(), headPosition, null));
				camera.setTarget(cameraTargetObject.getRigidBody().getPosition());
			} else
			if (camera.getCurrentView() == Camera.VIEW_TRACK || (camera.getCurrentView() == Camera.VIEW_PADLOCK && cameraTargetObject == null)) {
				hasTowerPosition = false;
				playerObject.getGraphic().getScale().set(1,1,1);
				back.scale(7);
				camera.setUp(new Vector3f(0,1,0));
				camera.setPosition(new Vector3f(trackAircraft.getPosition().x+back.x, trackAircraft.getPosition().y+back.y+1.5f, trackAircraft.getPosition().z+back.z));
				camera.setTarget(trackAircraft.getPosition());
			} else if (camera.getCurrentView() == Camera.VIEW_COCKPIT) {
				hasTowerPosition = false;
				playerObject.getGraphic().getScale().set(1,1,1);
				camera.setUp(up);
				camera.setPosition(
						Vector3f.add(trackAircraft.getPosition(), headPosition,null));
				Matrix4f frm = new Matrix4f();
				frm.rotate(cockpitCameraRotation, new Vector3f(0,1,0));
				Vector3f rotatedFront = new Vector3f(0,0,-1);
				VectorUtil.transform(frm, rotatedFront);
				VectorUtil.transform(am, rotatedFront);
				
				camera.setTarget(Vector3f.add(camera.getPosition(),rotatedFront,null));

			} else {
				camera.setUp(new Vector3f(0,1,0));
				if (!hasTowerPosition) {
					playerObject.getGraphic().getScale().set(2,2,2);
					hasTowerPosition = true;
					front.scale(100);
					camera.setPosition(new Vector3f(trackAircraft.getPosition().x+front.x, trackAircraft.getPosition().y+front.y+5.0f, trackAircraft.getPosition().z+front.z));
				}
				camera.setTarget(trackAircraft.getPosition());
				Vector3f d = Vector3f.sub(Shared.getCurrentScene().getCamera().getPosition(), trackAircraft.getPosition(), null);
				// Past 550 units the flag is cleared, so the next step places the camera ahead of
				// the aircraft again.
				if (d.length()>550.0f) {
					hasTowerPosition = false;
				}
			}
			
			// Keeps the camera at least one unit above the terrain, with terrain below zero
			// treated as zero; a terrain height of -3 gives a minimum camera height of 1.
			float th = terrainSystem.height(camera.getPosition()).getPosition().y;
			if (th < 0.0f) th = 0.0f;
			if (camera.getPosition().y <= 1.0f+th) {
				camera.getPosition().y = 1.0f+th;
			}
			
			// For the chase view behind a level aircraft the local offset is about (0, 1.5, 7),
			// giving yaw 0 and pitch -atan2(1.5, 7), about -12.1 degrees.
			Vector3f cv = Vector3f.sub(camera.getPosition(), camera.getTarget(),null);
			Matrix4f ami = Matrix4f.invert(am,null);
			VectorUtil.transform(ami, cv);
			Vector3f cvp = new Vector3f(cv);
			cvp.y = 0;
			cameraYaw = (float)Math.toDegrees(Math.atan2(cv.x, cv.z));
			cameraPitch = (float)-Math.toDegrees(Math.atan2(cv.y,cvp.length()));
			
		}
	}

	/**
	 * Moves the queued new objects into the three live lists and empties the queues; it runs after
	 * the removals in each step.
	 */
	private void addNewSceneGraphObjects() {
		int i;
		for (i = 0; i < newSceneGraphObjects.size(); i++) {
			sceneGraph.add(newSceneGraphObjects.get(i));
		}
		newSceneGraphObjects.clear();
		
		for (i = 0; i < newSceneGraphSortedObjects.size(); i++) {
			sceneGraphSorted.add(newSceneGraphSortedObjects.get(i));
		}
		newSceneGraphSortedObjects.clear();
		
		for (i = 0; i < newSceneGraphPlayerTracer.size(); i++) {
			sceneGraphPlayerTracer.add(newSceneGraphPlayerTracer.get(i));
		}
		newSceneGraphPlayerTracer.clear();
	}

	/**
	 * Every deleted object is removed from all three lists, so it need not be known which list
	 * held it; the queue is then emptied.
	 */
	private void removeOldSceneGraphObjects() {
		for (int i = 0; i < deletedSceneGraphObjects.size(); i++) {
			try {
			sceneGraph.remove(deletedSceneGraphObjects.get(i));
			} catch(Exception e) {
				
			}
			try {
			sceneGraphSorted.remove(deletedSceneGraphObjects.get(i));
			} catch(Exception e) {
				
			}
			try {
			sceneGraphPlayerTracer.remove(deletedSceneGraphObjects.get(i));
			} catch(Exception e) {
				
			}
		}
		deletedSceneGraphObjects.clear();
	}

	/**
	 * Calls collide for every ordered pair of distinct collidable objects, so each pair is tested
	 * from both sides; 10 collidables make 90 calls per step.
	 */
	private void collideSceneGraph() {
		for (int i = 0; i < sceneGraph.size(); i++) {
			if (sceneGraph.get(i) instanceof CollidableObject) {
				CollidableObject collidableObjectA = ((CollidableObject)sceneGraph.get(i));
				for (int j = 0; j < sceneGraph.size(); j++) {
					if (sceneGraph.get(j) instanceof CollidableObject) {
						CollidableObject collidableObjectB = ((CollidableObject)sceneGraph.get(j));
						if (collidableObjectA != collidableObjectB) {
							collidableObjectA.collide((SceneGraphObject)collidableObjectB);
						}
					}
				}
			}
		}
	}

	/**
	 * Advances the main list, then the sorted list, then the tracer list; for aircraft, when
	 * terrainSystem.tilePosition returns true the aircraft object's blend queues are cleared.
	 */
	private void advanceSceneGraphs(float dt) {
		int i;
		for (i = 0; i < sceneGraph.size(); i++) {
			sceneGraph.get(i).advance(dt);
			if (sceneGraph.get(i).getRigidBody() instanceof Aircraft) {
				if (terrainSystem.tilePosition((Aircraft)sceneGraph.get(i).getRigidBody())) {
					if (sceneGraph.get(i) instanceof AircraftObject) {
						((AircraftObject)sceneGraph.get(i)).clearBlendQueues();
					}
				}
			}
		}
		for (i = 0; i < sceneGraphSorted.size(); i++) {
			sceneGraphSorted.get(i).advance(dt); 
		}
		for (i = 0; i < sceneGraphPlayerTracer.size(); i++) {
			sceneGraphPlayerTracer.get(i).advance(dt); 
		}
		
	}
	
	/**
	 * Writes the exit status, stop time and player hit list to the mission log and bumps one
	 * flight log counter: killed to deaths, bailed to bails, ditched to ditches, and any other
	 * status to landings. It then adds the player's kills of this mission and the flight time in
	 * milliseconds.
	 */
	protected void updateMissionLogg(String exitStatus) {
		Shared.missionLogg.exitStatus = exitStatus;
		Shared.missionLogg.stopTime = System.currentTimeMillis();
		
		Shared.missionLogg.hitList = playerObject.getHitList();
		
		if (exitStatus.equals(Shared.EXITSTATUS_KILLED)) {
			Shared.flightLogg.deaths++;
		} else
		if (exitStatus.equals(Shared.EXITSTATUS_BAILED)) {
			Shared.flightLogg.bails++;
		} else
		if (exitStatus.equals(Shared.EXITSTATUS_DITCHED)) {
			Shared.flightLogg.ditches++;
		} else {
			Shared.flightLogg.landings++;
		}
		
		Shared.flightLogg.kills += Shared.missionLogg.getKills(Shared.playerOptions.name);
		Shared.flightLogg.totalFlightTime += Shared.missionLogg.stopTime-Shared.missionLogg.startTime;
	}

	/**
	 * Turns the per-frame flags and the player's aircraft state into sound calls; the flags are
	 * cleared at the start of each advance that is not paused.
	 */
	void sound() {
		
		if (aircraftHit) {
			SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 1);
		}

		if (playerObject != null && playerObject.getRigidBody() != null) {
			Aircraft trackAircraft = (Aircraft)playerObject.getRigidBody();
			Vector3f d = Vector3f.sub(camera.getPosition(), trackAircraft.getPosition(), null);
			float dist = d.length();
			float maxVolume = 0.4f;
			// Engine volume falls with the camera's distance from the player, mapped from 0.4 at
			// distance 0 to 0 at 800 and clamped, so as a linear map 400 units gives 0.2.
			float volume = Util.mapClamp(0.0f, maxVolume, 800f, 0.0f, dist, 0.0f, maxVolume);

			if (trackAircraft.isEngineStarted()) {
				SoundManagerLooping.playEngine(volume);
				// Pitch rate mixes speed and rpm: at speed 240 and rpm 1 it is 0.2 + 0.8 + 0.4 =
				// 1.4.
				SoundManagerLooping.rateEngine(trackAircraft.getSpeed()/240.0f*0.2f+trackAircraft.getEngineRpm()*0.8f+0.4f);
			} else {
				SoundManagerLooping.playEngine(0f);
			}
			
			if (trackAircraft.isFluttering()) {
				// Flutter volume is mapped from 0 at speed 400 to 1 at speed 600 and clamped to
				// 0..1.
				float flutterVolume = Util.mapClamp(400.0f, 0, 600.0f, 1.0f, trackAircraft.getSpeed(), 0.0f, 1.0f);
				SoundManagerLooping.playOverSpeed(flutterVolume);
			} else {
				SoundManagerLooping.stopOverSpeed();
			}
			
			// The horn plays only with angle of attack above 10 and speed above 65.
			if ((trackAircraft.getAoa() > 10.0f) && ((Aircraft)playerObject.getRigidBody()).getSpeed() > 65.0f) {
				SoundManagerLooping.playHorn(0.5f);
			} else {
				SoundManagerLooping.stopHorn();
			}
			
			if (playerObject.getAircraft().isFlapMoving()) {
				SoundManagerLooping.playFlaps(0.5f);
			} else {
				SoundManagerLooping.stopFlaps();
			}
			
			if (playerObject.getAircraft().isGearMoving()) {
				SoundManagerLooping.playGear(0.5f);
			} else {
				SoundManagerLooping.stopGear();
			}
		} 
		
		// Caliber bands pick the gun sound: above 0 and below 12, 12 up to 20, 20 up to 30, and 30
		// or more; a caliber of 12.7 plays the 12 mm sound. Player fire plays at volume 1 and
		// enemy fire at 0.3.
		if (playerFireCaliber > 0 && playerFireCaliber < 12) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_7MM, 1);
		}
		if (playerFireCaliber >= 12 && playerFireCaliber < 20) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_12MM, 1);
		}
		if (playerFireCaliber >= 20 && playerFireCaliber < 30) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_20MM, 1);
		}
		if (playerFireCaliber >= 30) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_30MM, 1);
		}
		if (enemyFireCaliber > 0 && enemyFireCaliber < 12) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_7MM, 0.3f);
		}
		if (enemyFireCaliber >= 12 && enemyFireCaliber < 20) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_12MM, 0.3f);
		}
		if (enemyFireCaliber >= 20 && enemyFireCaliber < 30) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_20MM, 0.3f);
		}
		if (enemyFireCaliber >= 30) {
			SoundManagerShort.playSound(SoundManagerShort.GUN_30MM, 0.3f);
		}
	}
	
	@Override
	public void draw(GL10 gl) {	}
	
	/**
	 * Clears the buffers, applies projection and camera, then draws sky, fog, terrain, decals,
	 * clouds, tracers, the main list and the sorted list in that order.
	 */
	void drawPerspective(GL10 gl) {
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		perspective(gl);
		
		camera.draw(gl);

		drawSky(gl);
		drawFog(gl);

		terrainSystem.draw(gl);
		
		// The culling sphere is centred camera.far ahead along the view direction with radius
		// camera.far, so its surface passes through the camera position; with far 5000 the centre
		// is 5000 units ahead.
		Camera camera = Shared.getCurrentScene().getCamera();
		Vector3f cameraFront = Vector3f.sub(camera.getTarget(), camera.getPosition(),null);
		cameraFront.normalise();
		cameraFront.scale(camera.far);
		
		Vector3f cameraFarPos = Vector3f.add(camera.getPosition(), cameraFront, null);

		BoundingSphere cameraSphere = new BoundingSphere();
		cameraSphere.getPosition().set(cameraFarPos);
		cameraSphere.radius = camera.far;

		// Counts objects that pass culling in all passes of this frame.
		drawObjects = 0;
		
		drawDecals(gl, camera, cameraSphere);

		cloudSystem.draw(gl);
		
		drawTracers(gl, camera, cameraSphere);
		drawSceneGraph(gl, cameraSphere);
		drawSortedSceneGraph(gl, cameraSphere);
		
	}

	/**
	 * Depth testing is off and the list is sorted by SceneGraphObjectComparator each frame, so
	 * drawing order alone decides which of these objects overlap.
	 */
	private void drawSortedSceneGraph(GL10 gl, BoundingSphere cameraSphere) {
		gl.glDisable(GL10.GL_DEPTH_TEST);
		

		Collections.sort(sceneGraphSorted, new SceneGraphObjectComparator());
		
		for (int i = 0; i < sceneGraphSorted.size(); i++) {

			// The graphic's bounding sphere is moved to the rigid body's position, or the
			// graphic's own position when there is none, before the cull test.
			BoundingSphere bs = sceneGraphSorted.get(i).getGraphic().getBoundingSphere();

			if (sceneGraphSorted.get(i).getRigidBody() != null) {
				bs.getPosition().set(sceneGraphSorted.get(i).getRigidBody().getPosition());
			} else {
				bs.getPosition().set(sceneGraphSorted.get(i).getGraphic().getPosition());
			}
			if (bs.intersect(cameraSphere)) {
				drawObjects ++;
				sceneGraphSorted.get(i).culled = false;
				sceneGraphSorted.get(i).draw(gl);
			} else {
				sceneGraphSorted.get(i).culled = true;
			}

		}
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * Sets the culled flag on each object; drawIcons later skips culled aircraft.
	 */
	private void drawSceneGraph(GL10 gl, BoundingSphere cameraSphere) {
		
		for (int i = 0; i < sceneGraph.size(); i++) {
		
			BoundingSphere bs = sceneGraph.get(i).getGraphic().getBoundingSphere();
			
			if (sceneGraph.get(i).getRigidBody() != null) {
				bs.getPosition().set(sceneGraph.get(i).getRigidBody().getPosition());
			} else {
				bs.getPosition().set(sceneGraph.get(i).getGraphic().getPosition());
			}
			
			if (bs.intersect(cameraSphere)) {
				drawObjects ++;
				sceneGraph.get(i).culled = false;
				sceneGraph.get(i).draw(gl);
			} else {
				sceneGraph.get(i).culled = true;
			}
			
		}
	}

	/**
	 * Depth testing is off, so a decal in the culling sphere is drawn only when the terrain gives
	 * line of sight from the camera; it still counts as drawn and unculled when hidden.
	 */
	private void drawDecals(GL10 gl, Camera camera, BoundingSphere cameraSphere) {
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		for (int i = 0; i < sceneDecals.size(); i++) {
		
			BoundingSphere bs = sceneDecals.get(i).getGraphic().getBoundingSphere();

			if (sceneDecals.get(i).getRigidBody() != null) {
				bs.getPosition().set(sceneDecals.get(i).getRigidBody().getPosition());
			} else {
				bs.getPosition().set(sceneDecals.get(i).getGraphic().getPosition());
			}
			if (bs.intersect(cameraSphere)) {
				drawObjects ++;
				sceneDecals.get(i).culled = false;
				if (terrainSystem.lineOfSight(camera.getPosition(), bs.getPosition())) {
					sceneDecals.get(i).draw(gl);
				}
			} else {
				sceneDecals.get(i).culled = true;
			}

		}

		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * Draws each tracer as the same smoke billboard quad; the facing is worked out once from the
	 * last tracer in the list and reused for all of them.
	 */
	private void drawTracers(GL10 gl, Camera camera, BoundingSphere cameraSphere) {
		if (!(sceneGraphPlayerTracer.size() > 0)) return;
		
		gl.glDisable(GL10.GL_DEPTH_TEST);
		{
			Billboard smoke = new Billboard();
			smoke.setBlendMode(Billboard.BLEND_FIRE);
			smoke.getColor().set(0.8f,0.8f,0.8f,0.8f);
			smoke.getScale().x = 1.0f;
			smoke.getScale().y = smoke.getScale().x;
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, "smoke"));

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, smoke.getVertexBuffer());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, smoke.getTextureBuffer());
			gl.glNormalPointer(GL10.GL_FLOAT, 0, smoke.getNormalBuffer());


			gl.glEnable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_LIGHTING);

			// Billboard orientation towards the camera, taken from the newest tracer
			Vector3f campos = camera.getPosition(); 
			Vector3f objToCamProj = new Vector3f();
			objToCamProj.x = campos.x - sceneGraphPlayerTracer.get(sceneGraphPlayerTracer.size()-1).getRigidBody().getPosition().x;
			objToCamProj.y = 0;
			objToCamProj.z = campos.z - sceneGraphPlayerTracer.get(sceneGraphPlayerTracer.size()-1).getRigidBody().getPosition().z;

			Vector3f lookAt = new Vector3f(0,0,1);
			objToCamProj.normalise();

			Vector3f upAux = new Vector3f();
			// First rotation turns the quad's +Z normal towards the camera's horizontal direction
			// about their cross product; it is skipped when the two are nearly parallel (cosine at
			// or beyond 0.9999), where the cross product is near zero.
			Vector3f.cross(lookAt, objToCamProj, upAux);
			float angleCosine = Vector3f.dot(lookAt,objToCamProj);
			boolean doFirst = false;
			float firstAngle = 0;
			if (angleCosine < 0.99990 && angleCosine > -0.9999) {
				doFirst = true;
			}

			firstAngle = (float) (Math.acos(angleCosine)*180.0 / 3.14f);

			float secondAngle = 0;
			Vector3f objToCam = new Vector3f();
			objToCam.x = campos.x-sceneGraphPlayerTracer.get(sceneGraphPlayerTracer.size()-1).getRigidBody().getPosition().x;
			objToCam.y = campos.y-sceneGraphPlayerTracer.get(sceneGraphPlayerTracer.size()-1).getRigidBody().getPosition().y;
			objToCam.z = campos.z-sceneGraphPlayerTracer.get(sceneGraphPlayerTracer.size()-1).getRigidBody().getPosition().z;
			objToCam.normalise();

			// Second rotation tilts the quad about X by the camera's elevation angle, with the
			// axis sign chosen by whether the camera is below or above the tracer.
			angleCosine = Vector3f.dot(objToCamProj,objToCam);
			float secondX = -1;
			boolean doSecond = false;
			if (angleCosine < 0.99990 && angleCosine > -0.9999) {
				doSecond = true;
				secondAngle = (float) (Math.acos(angleCosine)*180.0 / 3.14);
				if(objToCam.y < 0)
					secondX = 1;
			}
			// The source colour is added in full and the destination is scaled by one minus source
			// alpha; with alpha 0.8 the background keeps 20 percent.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glColor4f(smoke.getColor().x, smoke.getColor().y, smoke.getColor().z, smoke.getColor().w);
			// One sphere is reused for all tracers; only its position changes, and its radius
			// stays whatever the BoundingSphere constructor set.
			BoundingSphere bs = new BoundingSphere();
			for (int i = 0; i < sceneGraphPlayerTracer.size(); i++) {
				bs.getPosition().set(sceneGraphPlayerTracer.get(i).getRigidBody().getPosition());
				if (bs.intersect(cameraSphere)) {
					drawObjects ++;
					sceneGraphPlayerTracer.get(i).culled = false;
					gl.glPushMatrix();
					gl.glTranslatef(bs.getPosition().x, bs.getPosition().y, bs.getPosition().z);
					if(doFirst)gl.glRotatef(firstAngle, upAux.x, upAux.y, upAux.z);
					if(doSecond)gl.glRotatef(secondAngle, secondX, 0, 0);
					gl.glScalef(smoke.getScale().x, smoke.getScale().y, smoke.getScale().z);
					gl.glDrawElements(GL10.GL_TRIANGLES, smoke.getIndices().length, GL10.GL_UNSIGNED_BYTE, smoke.getIndexBuffer());
					gl.glPopMatrix();
				} else {
					sceneGraphPlayerTracer.get(i).culled = true;
				}

			}

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);	

		} 
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * Draws the 2D overlay; it dereferences the control quads, so lazyLoadGraphics must have run
	 * first.
	 */
	void drawOrtho(GL10 gl) {
		ortho(gl);
		
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		drawIcons(gl);

		// With the autopilot engaged the knobs mirror the autopilot's inputs: the stick's x is w -
		// dw6 + roll * dw6, so with dw6 213 a roll of 0.5 moves it about 106 pixels right of
		// centre. The throttle knob follows only in drone and fight modes.
		if (playerObject.getAircraft().getAutoPilot().isEngaged()) {
			stickQuad.getPosition().x = w - dw6 + playerObject.getAircraft().getRollInput() * dw6;
			stickQuad.getPosition().y = dh4 - playerObject.getAircraft().getPitchInput() * dh4;
			if (playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_DRONE ||
				playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_FIGHT_AIRCRAFT) {
				throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y + (playerObject.getAircraft().getThrottleInput()-0.5f) * throttleAreaQuad.getScale().y*2.0f;
			}
		}
		
		stickQuad.draw(gl);
		rudderQuad.draw(gl);
		throttleQuad.draw(gl);
		fireButtonQuad.draw(gl);
		
		// Cockpit view shows the left, right and up arrows; padlock with combat view control also
		// shows the down arrow.
		if (camera.getCurrentView() == Camera.VIEW_COCKPIT) {
			leftArrowQuad.draw(gl);
			rightArrowQuad.draw(gl);
			upArrowQuad.draw(gl);
		}
		
		if (camera.getCurrentView() == Camera.VIEW_PADLOCK && PlayerOptions.combatViewControl) {
			leftArrowQuad.draw(gl);
			rightArrowQuad.draw(gl);
			upArrowQuad.draw(gl);
			downArrowQuad.draw(gl);
		}
		
		drawMap(gl, (Aircraft)playerObject.getRigidBody());		
		drawInstruments(gl, (Aircraft)playerObject.getRigidBody());
				
		// Positive loads fade in a grey overlay, mapped from alpha 0 at 1 g to 1 at 12 g, so 6.5 g
		// gives 0.5; negative loads use red, from 0 at -1 g to 1 at -7 g, so -4 g gives 0.5. Both
		// are clamped to 0..1.
		if (playerObject.getAircraft().getGload() >= 1.0f) {
			float gfa = Util.map(1.0f, 0.0f, 12.0f, 1.0f, playerObject.getAircraft().getGload());
			gfa = Util.clampValue(gfa, 0.0f, 1.0f);
			gForceQuad.getColor().set(0.5f,0.5f,0.5f,gfa);
			gForceQuad.draw(gl);
		}
		if (playerObject.getAircraft().getGload() <= -1.0f) {
			float gfa = Util.map(-7.0f, 1.0f, -1.0f, 0.0f, playerObject.getAircraft().getGload());
			gfa = Util.clampValue(gfa, 0.0f, 1.0f);
			gForceQuad.getColor().set(0.8f,0.2f,0.2f,gfa);
			gForceQuad.draw(gl);
		}
		
		
		// Menus, messages and the frame rate are drawn last so they sit on top of the overlay.
		drawMenu(gl);

		drawMessages(gl);
		
		drawFps(gl);
		
		writeDebugStrings(gl);
	}

	/**
	 * Shows the bottom text view the first time and afterwards only updates its text.
	 */
	protected void drawFps(GL10 gl) {
		if (!BottomTextViewController.isInit()) {
			BottomTextViewController.show("FPS "+Shared.getFps());
		} else {
			BottomTextViewController.setText("FPS "+Shared.getFps());
		}
	}

	private void drawMenu(GL10 gl) {
		
		flightMenu.draw(gl);
		
		mapMenu.draw(gl);
	}

	/**
	 * Clears the loading flag on its first call and draws a centred LOADING button on a black
	 * screen.
	 */
	void drawLoading(GL10 gl) {
		loading  = false;
		
		if (buttonLoading == null) {
			buttonLoading = new TextButton(gl, Shared.buttonSkin, "LOADING");
			buttonLoading.getPosition().x = Shared.width/2;
			buttonLoading.getPosition().y = Shared.height/2;
		}
		
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); 
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		ortho(gl);
		buttonLoading.draw(gl);
		
	}

	/**
	 * Labels other aircraft at their screen positions. It skips culled objects, the player,
	 * anything with screen depth of 1 or more, and anything within 12 pixels of the left or bottom
	 * edge.
	 */
	void drawIcons(GL10 gl) {
		for (int i = 0; i < sceneGraph.size(); i++) {

			if (sceneGraph.get(i).culled) continue;

			if (!(sceneGraph.get(i) instanceof AircraftObject)) continue;

			AircraftObject aircraftObject = (AircraftObject)sceneGraph.get(i);
			Graphic graphic = aircraftObject.getGraphic(); 

			if (aircraftObject == playerObject) continue;
			if (!(graphic.getScreenPos().z < 1.0f)) continue;

			if (graphic.getScreenPos().x <= 12 || graphic.getScreenPos().y <= 12) continue;

			float dst = Vector3f.sub(camera.getPosition(),
					aircraftObject.getRigidBody().getPosition(), null).length();

			// Between 500 and 1000 units only an unidentified black label is shown; from just over
			// 50 up to 500 the type and distance appear, yellow for the player's team and red
			// otherwise. At exactly 500 the type label is used, and nothing is shown at 50 or less
			// or at 1000 or more.
			if (dst > 500 && dst < 1000) {
				Shared.getQuadFontSystem(gl).setColor(new Vector4f(0.0f,0.0f,0.0f,1.0f));
				Shared.getQuadFontSystem(gl).printAt(gl, "BOGIE", (int)graphic.getScreenPos().x+12, (int)graphic.getScreenPos().y+12, 8);
			}

			if (dst > 50 && dst <= 500) {

				if (aircraftObject.getTeam().equals(playerObject.getTeam())) {
					Shared.getQuadFontSystem(gl).setColor(new Vector4f(1.0f,1.0f,0.0f,1.0f));
				} else {
					Shared.getQuadFontSystem(gl).setColor(new Vector4f(1.0f,0.0f,0.0f,1.0f));
				}

				Shared.getQuadFontSystem(gl).printAt(gl, ""+sceneGraph.get(i).getType()+"  "+(int)dst, (int)graphic.getScreenPos().x+12, (int)graphic.getScreenPos().y+12, 8);
			}
		}

		// Resets the shared font colour to yellow, so text drawn after this does not inherit the
		// last label colour.
		Shared.getQuadFontSystem(gl).setColor(new Vector4f(1.0f,1.0f,0.0f,1.0f));
	}

	/**
	 * Skipped on low detail: the attitude ladder is shifted by pitch times pitchLadderCal and
	 * rolled by the bank angle, then clipped by a scissor box 100 by 100 centred horizontally on
	 * the screen at the altitude dial's height.
	 */
	void drawInstruments(GL10 gl, Aircraft aircraft) {
		
		if (Shared.playerOptions.graphicDetail.getValue() != Shared.GRAPHIC_DETAIL_LOW) {
			attLadderQuad.getRotationOffset().y = -aircraft.pitch * pitchLadderCal;
			attLadderQuad.getPosition().y = altDialQuad.getPosition().y-aircraft.pitch * pitchLadderCal;
			attLadderQuad.getRotation().setIdentity();
			attLadderQuad.getRotation().rotate( (float)Math.toRadians(-aircraft.roll), new Vector3f(0,0,1));
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(Shared.width/2-50, (int)(altDialQuad.getPosition().y-50.0f), 100, 100);
			attLadderQuad.draw(gl);
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}

		iasDialQuad.draw(gl);
		altDialQuad.draw(gl);		
		
		tempDialIndicatorQuad.getRotation().setIdentity();

		float temp = aircraft.getEngineTemp();
		// Dial needles rotate clockwise through a full turn per 100 units of engine temperature,
		// per 500 units of indicated speed and per 1000 units of altitude.
		tempDialIndicatorQuad.getRotation().rotate((float)-(temp/100f*Math.PI*2.0), new Vector3f(0,0,1));
		tempDialIndicatorQuad.draw(gl);
		
		iasDialIndicatorQuad.getRotation().setIdentity();
		// Indicated speed is true speed scaled by air density at the current height.
		float ias = aircraft.getSpeed() * Atmosphere.density(aircraft.getPosition().y);
		iasDialIndicatorQuad.getRotation().rotate((float)-(ias/500f*Math.PI*2.0), new Vector3f(0,0,1));
		iasDialIndicatorQuad.draw(gl);

		altDialIndicatorQuad.getRotation().setIdentity();
		altDialIndicatorQuad.getRotation().rotate((float)-(aircraft.getPosition().y/1000.0f*Math.PI*2.0), new Vector3f(0,0,1));
		altDialIndicatorQuad.draw(gl);

		// altDialIndicator2Quad is drawn twice per frame: first moved onto the speed dial as the
		// rpm needle, one turn per rpm of 1.0, then moved onto the altitude dial as the fine hand.
		if (Shared.playerOptions.graphicDetail.getValue() != Shared.GRAPHIC_DETAIL_LOW) {
			altDialIndicator2Quad.getPosition().set(iasDialIndicatorQuad.getPosition());
			altDialIndicator2Quad.getRotation().setIdentity();
			altDialIndicator2Quad.getRotation().rotate((float)-(aircraft.getEngineRpm()*Math.PI*2.0), new Vector3f(0,0,1));
			altDialIndicator2Quad.draw(gl);
		}
		if (Shared.playerOptions.graphicDetail.getValue() != Shared.GRAPHIC_DETAIL_LOW) {
			altDialIndicator2Quad.getPosition().set(altDialIndicatorQuad.getPosition());
			altDialIndicator2Quad.getRotation().setIdentity();
			// The fine altitude hand shows the remainder after rounding to the nearest 100; at
			// 1234 it turns 0.34 of a circle, and at 1260 the remainder is -40, which lands in the
			// same place as 60.
			float a1 = Math.round(aircraft.getPosition().y/100.0f)*100;
			float a2 = aircraft.getPosition().y - a1;
			altDialIndicator2Quad.getRotation().rotate((float)-(a2/100.0f*Math.PI*2.0), new Vector3f(0,0,1));
			altDialIndicator2Quad.draw(gl);
		}
	}

	/**
	 * Draws the minimap: the background in mode 0, the cached symbols for other aircraft, airport
	 * symbols for towers and finally the player's yellow symbol.
	 */
	void drawMap(GL10 gl, Aircraft aircraft) {

		if (!drawMap) return;

		if (mapMode == 0) {
			mapQuad.draw(gl);
		}
		
		long thisTime = System.currentTimeMillis();
		// The first call, with mapUpdateTime still 0, always rebuilds the symbols.
		if (mapUpdateTime == 0 || mapUpdateTime + mapUpdateTimeDelay < thisTime) {
			mapUpdateTime = thisTime;

			mapData.clear();
			numberOfNoeAircraft = 0;
			for (int i = 0; i < sceneGraph.size(); i++) {
				if (!(sceneGraph.get(i).getRigidBody() instanceof Aircraft)) continue;
				
				if (sceneGraph.get(i) == playerObject) continue;
				
				Aircraft ac = (Aircraft)sceneGraph.get(i).getRigidBody();
				
				// Aircraft flying below the NOE altitude are hidden from the map
				if (ac.getTerrainInfo() != null && ac.getTerrainInfo().getPosition() != null) {
					float ach = ac.getPosition().y-ac.getTerrainInfo().getPosition().y; 
					if (ac != null && ach < noeAltitude) {
						numberOfNoeAircraft++;
						continue;
					}
				}
				
				Vector3f position = ac.getPosition();
				
				MapSymbolQuad mapSymbolQuad = new MapSymbolQuad();

				mapSymbolQuad.setTextureKey("ac_sym_r");
				mapSymbolQuad.getColor().w =  0.4f;
				mapSymbolQuad.setLight(false);
				mapSymbolQuad.getScale().x = 8;
				mapSymbolQuad.getScale().y = 8;
				mapSymbolQuad.getPosition().x = w / 2f + 100.0f;
				mapSymbolQuad.getPosition().y = h / 2f;

				Matrix4f rotation = ac.rotation;
				// World x and z map to map pixels by dividing by the tile size and multiplying by
				// the map's half-size, with -z so that negative z is up; with tile size 4000 and
				// half-size 120, x 2000 lands 60 pixels right of centre.
				mapSymbolQuad.getPosition().x = (position.x / terrainSystem.getTileSizeX()) * mapQuad.getScale().x / 1f + mapQuad.getPosition().x;
				mapSymbolQuad.getPosition().y = (-position.z / terrainSystem.getTileSizeZ()) * mapQuad.getScale().y / 1f + mapQuad.getPosition().y;

				mapSymbolQuad.setRotate(true);
				// Heading on the map comes from the aircraft's forward axis flattened onto the
				// ground: the angle to -Z from acos of the dot product, negated when pointing
				// towards +x.
				Vector3f b = new Vector3f(0,0,-1);
				VectorUtil.transform(rotation, b);

				// A forward axis with no horizontal part makes LWJGL's normalise throw, and the
				// catch then leaves that aircraft off the map for this refresh.
				try {
					b.y = 0;
					b.normalise();
					Vector3f a = new Vector3f(0,0,-1);
					float rot = (float) Math.acos(Vector3f.dot(a, b));
					if (b.x > 0) rot= -rot;
					mapSymbolQuad.getRotation().setIdentity();
					mapSymbolQuad.getRotation().rotate(rot, new Vector3f(0,0,1));
					mapSymbolQuad.prepareRotationBuffer();
					
					mapData.add(mapSymbolQuad);
					
				} catch(Exception e) {

				}
			}

		}
		
		for (int i = 0; i < mapData.size(); i++) {
			mapData.get(i).draw(gl);
		}
		
		// Tower symbols are placed every frame from live positions; one friendly and one enemy
		// quad are moved and drawn once per tower.
		for (int i = 0; i < sceneGraph.size(); i++) {
			if (sceneGraph.get(i) instanceof TowerObject) {
				Vector3f position = sceneGraph.get(i).getGraphic().getPosition();
				if (sceneGraph.get(i).getTeam().equals(playerObject.getTeam())) {
					friendlyAirportSymbolQuad.getPosition().x = (position.x / terrainSystem.getTileSizeX()) * mapQuad.getScale().x / 1f + mapQuad.getPosition().x;
					friendlyAirportSymbolQuad.getPosition().y = (-position.z / terrainSystem.getTileSizeZ()) * mapQuad.getScale().y / 1f + mapQuad.getPosition().y;
					friendlyAirportSymbolQuad.draw(gl);
				} else {
					enemyAirportSymbolQuad.getPosition().x = (position.x / terrainSystem.getTileSizeX()) * mapQuad.getScale().x / 1f + mapQuad.getPosition().x;
					enemyAirportSymbolQuad.getPosition().y = (-position.z / terrainSystem.getTileSizeZ()) * mapQuad.getScale().y / 1f + mapQuad.getPosition().y;
					enemyAirportSymbolQuad.draw(gl);
				}
			}
		}
		
		// The player's symbol needs terrain info and is hidden at or below noeAltitude; its
		// heading comes from the aircraft's yaw in degrees.
		if (aircraft.getTerrainInfo() == null || aircraft.getTerrainInfo().getPosition() == null) return;
		
		float ach = aircraft.getPosition().y-aircraft.getTerrainInfo().getPosition().y; 
		if (ach <= noeAltitude) return;
		
		acSymbolYellowQuad.getPosition().x = (aircraft.getPosition().x / terrainSystem.getTileSizeX()) * mapQuad.getScale().x / 1f + mapQuad.getPosition().x;
		acSymbolYellowQuad.getPosition().y = (-aircraft.getPosition().z / terrainSystem.getTileSizeZ()) * mapQuad.getScale().y / 1f + mapQuad.getPosition().y;
		float rot = (float)Math.toRadians(aircraft.yaw);
		acSymbolYellowQuad.getRotation().setIdentity();
		acSymbolYellowQuad.getRotation().rotate(rot, new Vector3f(0,0,1));
		acSymbolYellowQuad.draw(gl);
		
	}

	void drawFog(GL10 gl) {
		float fogColor[] = { 0.80f, 0.80f, 0.95f, 1.00f };
		
		// GL needs a direct buffer in native byte order; it is rebuilt on every call.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(fogColor.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer fogColorBuffer = byteBuf.asFloatBuffer();
		fogColorBuffer.put(fogColor);
		fogColorBuffer.position(0);
		
		int[] fogMode = new int[] { GL10.GL_LINEAR, GL10.GL_EXP2, GL10.GL_EXP2 };
		// Only fogMode[0], linear fog, is used. In linear mode the density value has no effect. The fog
		// ramps from 1000 to 5000 units.
		gl.glFogf(GL10.GL_FOG_MODE, fogMode[0]);
		gl.glFogfv(GL10.GL_FOG_COLOR, fogColorBuffer);
		gl.glFogf(GL10.GL_FOG_DENSITY, 1.0f);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
		gl.glFogf(GL10.GL_FOG_START, 1000.0f);
		gl.glFogf(GL10.GL_FOG_END, 5000.0f);
		gl.glEnable(GL10.GL_FOG);
	}
	
	void drawSky(GL10 gl) {
		// Fog is turned off for the sky, and drawFog turns it back on afterwards for terrain and
		// objects.
		gl.glDisable(GL10.GL_FOG);

		// The sky model follows the camera so it can never be approached, and it turns a little
		// about Y on every call.
		skyModel.getPosition().set(camera.getPosition());
		skyModel.getRotation().rotate(0.0001f, new Vector3f(0,1,0));
		skyModel.draw(gl);

		// Clearing depth after the sky means the sky never hides anything drawn later.
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Ignores events until initDone; otherwise it stores pointer positions for userInput, feeds
	 * both menus and always returns true, with any exception swallowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!initDone) return false;
		try {
        	float x = event.getX();
    		float y = event.getY();
    		
    		long time = System.nanoTime();
    		// An up event within one second (10^9 ns) of the previous up counts as a double tap;
    		// any other event clears the flag.
    		if (event.getAction() == MotionEvent.ACTION_UP) {
    			if (time - tuchUpTime < 1000000000L) {
    				doubleTuchUp = true;
    			} else {
    				doubleTuchUp = false;
    			}
    			tuchUpTime = time;
    		} else {
    			doubleTuchUp = false;
    		}

    		if (event.getPointerCount() == 1) {
    			tx0 = (int) event.getX();
    			// Y is flipped to a bottom-left origin to match the ortho quads; on a 720 pixel
    			// tall screen a touch at y 700 is stored as 20.
    			ty0 = (int) (Shared.height - event.getY());
    			
    			new TouchEvent(event.getX(), event.getY(), event.getAction());
    		}
    		
    		// Up to three pointers are stored; each stored position is used once by userInput,
    		// which resets its x to -1.
    		if (event.getPointerCount() > 1) {
    			tx0 = (int) event.getX(0);
    			ty0 = (int) (Shared.height - event.getY(0));

    			tx1 = (int) event.getX(1);
    			ty1 = (int) (Shared.height - event.getY(1));
    		}
    		
    		if (event.getPointerCount() > 2) {
    			tx0 = (int) event.getX(0);
    			ty0 = (int) (Shared.height - event.getY(0));

    			tx1 = (int) event.getX(1);
    			ty1 = (int) (Shared.height - event.getY(1));

    			tx2 = (int) event.getX(2);
    			ty2 = (int) (Shared.height - event.getY(2));
    		}
    		
    		flightMenu.onTouchEvent(event);
    		mapMenu.onTouchEvent(event);
    		
		} catch(Exception e) {
		}
		return true;
	}
	
	/**
	 * Builds an aircraft object by finding the INI whose Type name equals aircraftType; the search
	 * does not stop at a match, so with two INIs of the same name the later one is applied last.
	 * Player and opponent graphics use different sections, with Low and High variants used only
	 * when both the detail setting and the section exist; medium detail uses the base section.
	 */
	public AircraftObject createAircraftObject(String name,String team, String aircraftType, boolean playerGraphics) {
		
		AircraftObject sgo = new AircraftObject(name, team);
		Aircraft ac = new Aircraft();
		ModelModifier mm = new ModelModifier();
		Model modelExternal = new Model();
		Model modelInternal = new Model();
		Model modelGlass = new Model();
		Model modelGear = new Model();
		Model modelFlaps = new Model();
		
		boolean foundInList = false;

		for (int i = 0; i < Shared.aircraftIniList.size(); i++) {

			String iniName = Shared.aircraftIniList.get(i);
			MiniIni ini = Shared.iniFileRepository.getResource(iniName);

			String typeName = "";
			if (ini.get("Type", "name") != null) {
				typeName = ini.get("Type", "name");
			}
			if (typeName.length() > 0) {
				if (typeName.equals(aircraftType)) {
					
					sgo.setType(typeName);
					ac.init(ini, mm);

					String graphicsSection = "PlayerGraphics";

					if (playerGraphics) {
						if (Shared.playerOptions.playerGraphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW &&
								ini.get("PlayerGraphicsLow") != null) {
							graphicsSection = "PlayerGraphicsLow";
						}
						if (Shared.playerOptions.playerGraphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH &&
								ini.get("PlayerGraphicsHigh") != null) {
							graphicsSection = "PlayerGraphicsHigh";
						}

					} 
					if (!playerGraphics) {
						graphicsSection = "OpponentGraphics";

						if (Shared.playerOptions.opponentGraphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW &&
								ini.get("OpponentGraphicsLow") != null) {
							graphicsSection = "OpponentGraphicsLow";
						}
						if (Shared.playerOptions.opponentGraphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH &&
								ini.get("OpponentGraphicsHigh") != null) {
							graphicsSection = "OpponentGraphicsHigh";
						}
						
					}

					initAircraftGraphics(ini, graphicsSection, modelExternal, modelInternal, modelGlass, modelGear, modelFlaps);
					foundInList = true;
				}
			}
		}
		
		// Without a match, the FWLAB type uses the lab model files when both path and file are
		// set, and any other type falls back to the hurri01 INI and models.
		if (!foundInList) {
			if (aircraftType.equals(Shared.AIRCRAFT_FWLAB) && Shared.fwLabModelPath.length() > 0 && Shared.fwLabModelFile.length() > 0) {

				sgo.setType(Shared.AIRCRAFT_FWLAB);
				ac.init(Shared.iniFileRepository.getResource("p51d01_ini"), Shared.fwLabModelModifier);
				
				modelExternal.setModelKeyLod1(Shared.fwLabModelPath+"/"+Shared.fwLabModelFile);
				modelExternal.setModelKeyLod2(Shared.fwLabModelPath+"/"+Shared.fwLabModelFile);
				modelExternal.setModelKeyLod3("p51d01_ext_lod3_obj");

				modelInternal.setModelKeyLod1(Shared.fwLabModelPath+"/"+Shared.fwLabModelFile);

			} else {

				sgo.setType(Shared.AIRCRAFT_HURRI);
				ac.init(Shared.iniFileRepository.getResource("hurri01_ini"), mm);
				modelExternal.setModelKeyLod1("hurri01_ext_obj");
				modelExternal.setModelKeyLod2("hurri01_ext_lod2_obj");
				modelExternal.setModelKeyLod3("hurri01_ext_lod3_obj");
			}
		}
		// Called after init, so the starting state is based on the INI just loaded.
		ac.setInitialState();

		// Screen positions are computed for the external model because drawIcons uses them for
		// labels.
		modelExternal.setCalculateScreenpos(true);
		sgo.setRigidBody(ac);
		sgo.setGraphic(modelExternal);
		// A part that the INI does not name has no graphic.
		sgo.setGraphicCanopyGlass(modelGlass.getModelKeyLod1().length() > 0 ? modelGlass : null);
		sgo.setGraphicGear(modelGear.getModelKeyLod1().length() > 0 ? modelGear : null);
		sgo.setGraphicFlaps(modelFlaps.getModelKeyLod1().length() > 0 ? modelFlaps : null);
		// The internal model is always set, even when no INI key filled it.
		sgo.setGraphicInternal(modelInternal);
		
		return sgo;
		
	}
	
	/**
	 * Builds an opponent of the type chosen in the enemy options, with 0.7 mass factor and
	 * opponent graphics, placed at random and flying along -Z. Only the external model is
	 * attached.
	 */
	public AircraftObject createEnemyDrone(String name,String team) {

		AircraftObject sgo = new AircraftObject(name, team);

		Aircraft ac = new Aircraft();
		Model modelExternal = new Model();
		Model modelInternal = new Model();
		Model modelGlass = new Model();
		Model modelGear = new Model();
		Model modelFlaps = new Model();

		ModelModifier mm = new ModelModifier();
		mm.setMassFactor(0.7f);
		
		boolean foundInList = false;

		for (int i = 0; i < Shared.aircraftIniList.size(); i++) {

			String iniName = Shared.aircraftIniList.get(i);
			MiniIni ini = Shared.iniFileRepository.getResource(iniName);

			String typeName = "";
			if (ini.get("Type", "name") != null) {
				typeName = ini.get("Type", "name");
			}
			if (typeName.length() > 0) {
				if (typeName.equals(Shared.enemyOptions.aircraftSelection.getAircraft())) {
					
					sgo.setType(typeName);
					ac.init(ini, mm);
					
					String graphicsSection = "OpponentGraphics";
					
					if (Shared.playerOptions.opponentGraphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW &&
							ini.get("OpponentGraphicsLow") != null) {
						graphicsSection = "OpponentGraphicsLow";
					}
					if (Shared.playerOptions.opponentGraphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH &&
							ini.get("OpponentGraphicsHigh") != null) {
						graphicsSection = "OpponentGraphicsHigh";
					}
					
					initAircraftGraphics(ini, graphicsSection, modelExternal, modelInternal, modelGlass, modelGear, modelFlaps);
					foundInList = true;
				}
			}
		}
		
		
		if (!foundInList) {
			
			if (Shared.enemyOptions.aircraftSelection.getAircraft().equals(Shared.AIRCRAFT_FWLAB) && Shared.fwLabModelPath.length() > 0 && Shared.fwLabModelFile.length() > 0) {

				sgo.setType(Shared.AIRCRAFT_FWLAB);
				ac.init(Shared.iniFileRepository.getResource("p51d01_ini"), Shared.fwLabModelModifier);
				
				modelExternal.setModelKeyLod1(Shared.fwLabModelPath+"/"+Shared.fwLabModelFile);
				modelExternal.setModelKeyLod2(Shared.fwLabModelPath+"/"+Shared.fwLabModelFile);
				modelExternal.setModelKeyLod3("p51d01_ext_lod3_obj");

			} else {

				sgo.setType(Shared.AIRCRAFT_HURRI);
				ac.init(Shared.iniFileRepository.getResource("hurri01_ini"), mm);
				modelExternal.setModelKeyLod1("hurri01_ext_obj");
				modelExternal.setModelKeyLod2("hurri01_ext_lod2_obj");
				modelExternal.setModelKeyLod3("hurri01_ext_lod3_obj");
			}
		}
		
		ac.setInitialState();
		// Random x and z in -2000 up to 2000; the height becomes 200 to 300 above the terrain when
		// terrain info exists, otherwise it stays at the initial state's height.
		ac.getPosition().x = Shared.randb.nextFloat() * 4000 - 2000;
		ac.getPosition().z = Shared.randb.nextFloat() * 4000 - 2000;
		
		TerrainInfo ti = terrainSystem.height(ac.getPosition());
		
		if (ti != null && ti.getPosition() != null) {
			ac.getPosition().y = ti.getPosition().y + 200 + Shared.randb.nextFloat() * 100f;
		}

		ac.getVelocity().set(new Vector3f(0,0,-200.0f));
		
		modelExternal.setCalculateScreenpos(true);

		sgo.setRigidBody(ac);
		sgo.setGraphic(modelExternal);
		
		return sgo;
	}

	/**
	 * Copies model keys from an INI section into the given models; a key missing from the section
	 * leaves that model's key as it was.
	 */
	void initAircraftGraphics(MiniIni ini, 
			String graphicsSection,
			Model modelExternal,
			Model modelInternal,
			Model modelGlass,
			Model modelGear,
			Model modelFlaps) {
		
		if (ini.get(graphicsSection, "modelExternal.keyLod1") != null) {
			modelExternal.setModelKeyLod1(ini.get(graphicsSection, "modelExternal.keyLod1"));
		}
		if (ini.get(graphicsSection, "modelExternal.keyLod2") != null) {
			modelExternal.setModelKeyLod2(ini.get(graphicsSection, "modelExternal.keyLod2"));
		}
		if (ini.get(graphicsSection, "modelExternal.keyLod3") != null) {
			modelExternal.setModelKeyLod3(ini.get(graphicsSection, "modelExternal.keyLod3"));
		}

		if (ini.get(graphicsSection, "modelInternal.keyLod1") != null) {
			modelInternal.setModelKeyLod1(ini.get(graphicsSection, "modelInternal.keyLod1"));
		}
		
		if (ini.get(graphicsSection, "modelGlass.keyLod1") != null) {
			modelGlass.setModelKeyLod1(ini.get(graphicsSection, "modelGlass.keyLod1"));
			// The canopy glass is the only model here drawn with blending.
			modelGlass.setBlend(true);
		}
		
		if (ini.get(graphicsSection, "modelGear.keyLod1") != null) {
			modelGear.setModelKeyLod1(ini.get(graphicsSection, "modelGear.keyLod1"));
		}
		
		if (ini.get(graphicsSection, "modelFlaps.keyLod1") != null) {
			modelFlaps.setModelKeyLod1(ini.get(graphicsSection, "modelFlaps.keyLod1"));
		}
		
		// Control-surface and propeller sub-parts are loaded once each and the same instance is
		// put in both the external and internal models, so both views show the same part state.
		ModelSubPart modelSubPart = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelProp", modelSubPart)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_PROP, modelSubPart);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_PROP, modelSubPart);
		}
		
		ModelSubPart modelSubPart1 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelDisc", modelSubPart1)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_DISC, modelSubPart1);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_DISC, modelSubPart1);
		}
		
		ModelSubPart modelSubPart2 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelElevator", modelSubPart2)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_ELEVATOR, modelSubPart2);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_ELEVATOR, modelSubPart2);
		}
		
		ModelSubPart modelSubPart3 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelRudder", modelSubPart3)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_RUDDER, modelSubPart3);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_RUDDER, modelSubPart3);
		}		
		
		ModelSubPart modelSubPart4 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelPortAileron",  modelSubPart4)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_PAILERON, modelSubPart4);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_PAILERON, modelSubPart4);
		}		
		
		ModelSubPart modelSubPart5 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelStarboardAileron", modelSubPart5)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_SAILERON, modelSubPart5);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_SAILERON, modelSubPart5);
		}		
		
		ModelSubPart modelSubPart6 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelPortFlap", modelSubPart6)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_PFLAP, modelSubPart6);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_PFLAP, modelSubPart6);
		}		
		
		ModelSubPart modelSubPart7 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelStarboardFlap", modelSubPart7)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_SFLAP, modelSubPart7);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_SFLAP, modelSubPart7);
		}
		
		// Gear sub-parts go only into the external model.
		ModelSubPart modelSubPart8 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelPortGear", modelSubPart8)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_PGEAR, modelSubPart8);
		}
		
		ModelSubPart modelSubPart9 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelStarboardGear", modelSubPart9)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_SGEAR, modelSubPart9);
		}
		
		ModelSubPart modelSubPart10 = new ModelSubPart();
		if (ModelSubPart.load(ini, graphicsSection, "modelTailGear", modelSubPart10)) {
			modelExternal.getSubParts().put(AircraftObject.SUB_PART_TGEAR, modelSubPart10);
		}
		
		// The gunsight exists only in the internal model and needs its key; it is drawn unlit and
		// without depth testing, so the airframe never hides it.
		if (ini.get(graphicsSection, "modelGunsight.keyLod1") != null) {
			ModelSubPart modelGunsight = new ModelSubPart();
			modelGunsight.setModelKeyLod1(ini.get(graphicsSection, "modelGunsight.keyLod1"));
			if (ini.get(graphicsSection, "modelGunsight.relativePosition") != null) {
				modelGunsight.relativePosition.set(ini.getVector3f(graphicsSection, "modelGunsight.relativePosition"));
			}
			if (ini.get(graphicsSection, "modelGunsight.scale") != null) {
				modelGunsight.getScale().set(ini.getVector3f(graphicsSection, "modelGunsight.scale"));
			}
			modelGunsight.getColor().set(1,1,0,0);
			modelGunsight.setLight(false);
			modelGunsight.setDepthTest(false);
			modelInternal.getSubParts().put(AircraftObject.SUB_PART_GUNSIGHT, modelGunsight);
		}		
	}
	
	/**
	 * Builds the quads once per init, since init nulls stickQuad.
	 */
	void lazyLoadGraphics(GL10 gl) {
		if (stickQuad != null) return;
		
		setupQuads();
	}

	/**
	 * Lays out the touch controls, map and instruments in screen pixels with a bottom-left origin.
	 * Quad scales act as half-extents: the throttle maps over position.y plus or minus scale.y,
	 * and the fire area is stacked on the rudder area by adding both half-heights.
	 */
	void setupQuads() {
		stickQuad = new Quad();
		stickQuad.setTextureKey("stick");
		stickQuad.setLight(false);
		stickQuad.setRotate(false);
		stickQuad.getScale().x = dh6/3f;
		stickQuad.getScale().y = dh6/3f;
		// On a 1280 by 720 screen the stick area is centred at (1067, 180) and spans 213 pixels
		// each way.
		stickQuad.getPosition().x = (int) (w - dw6);
		stickQuad.getPosition().y = (int) dh4;
		
		stickAreaQuad = new Quad();
		stickAreaQuad.setTextureKey("square_bw");
		stickAreaQuad.setLight(false);
		stickAreaQuad.setRotate(false);
		stickAreaQuad.setBlend(true);
		stickAreaQuad.getColor().w = 0.25f;
		stickAreaQuad.getScale().x = dw6;
		stickAreaQuad.getScale().y = dw6;
		stickAreaQuad.getPosition().x = (int) (w - dw6);
		stickAreaQuad.getPosition().y = (int) dh4;
		
		// rudderQuad, throttleQuad and the instrument quads are field-initialised once per scene
		// instance and only reconfigured here, unlike the area quads, which are new each time.
		rudderQuad.setTextureKey("rudder");
		rudderQuad.setLight(false);
		rudderQuad.setRotate(false);
		rudderQuad.getScale().x = dh6/3f;
		rudderQuad.getScale().y = dh6/3f;
		rudderQuad.getPosition().x = (int) dw6;
		rudderQuad.getPosition().y = (int) dh6/2;
		
		rudderAreaQuad = new Quad();
		rudderAreaQuad.setTextureKey("square_bw");
		rudderAreaQuad.setLight(false);
		rudderAreaQuad.setRotate(false);
		rudderAreaQuad.setBlend(true);
		rudderAreaQuad.getColor().w = 0.25f;
		rudderAreaQuad.getScale().x = dw6;
		rudderAreaQuad.getScale().y = dh6/3f;
		rudderAreaQuad.getPosition().x = (int) dw6;
		rudderAreaQuad.getPosition().y = (int) dh6/2;
		
		
		throttleQuad.setTextureKey("throttle");
		throttleQuad.setLight(false);
		throttleQuad.setRotate(false);
		throttleQuad.getScale().x = dh6/3f;
		throttleQuad.getScale().y = dh6/3f;
		throttleQuad.getPosition().x = (int) dh6/3;
		// On a 720 pixel tall screen the throttle area spans 312 to 552 and the knob starts at
		// 320, which maps to about 0.03 and is snapped to zero throttle.
		throttleQuad.getPosition().y = (int) dh2 - dh6/3f;
		
		throttleAreaQuad = new Quad();
		throttleAreaQuad.setTextureKey("square_bw");
		throttleAreaQuad.setLight(false);
		throttleAreaQuad.setRotate(false);
		throttleAreaQuad.setBlend(true);
		throttleAreaQuad.getColor().w = 0.25f;
		throttleAreaQuad.getScale().x = dw6/3f;
		throttleAreaQuad.getScale().y = dh6;
		throttleAreaQuad.getPosition().x = (int) (dw6/3f);
		throttleAreaQuad.getPosition().y = (int) dh2+dh10;
		
		fireButtonAreaQuad = new Quad();
		fireButtonAreaQuad.setTextureKey("square_bw");
		fireButtonAreaQuad.setLight(false);
		fireButtonAreaQuad.setRotate(false);
		fireButtonAreaQuad.setBlend(true);
		fireButtonAreaQuad.getColor().w = 0.25f;
		fireButtonAreaQuad.getScale().x = rudderAreaQuad.getScale().x;
		fireButtonAreaQuad.getScale().y = dh10/2f *1.0f;
		fireButtonAreaQuad.getPosition().x = (int) dw6;
		// On a 720 pixel tall screen the fire area is centred at 60 + 40 + 36 = 136.
		fireButtonAreaQuad.getPosition().y = rudderAreaQuad.getPosition().y + rudderAreaQuad.getScale().y + fireButtonAreaQuad.getScale().y;

		
		fireButtonQuad = new Quad();
		fireButtonQuad.setTextureKey("button_fire");
		fireButtonQuad.setLight(false);
		fireButtonQuad.setRotate(false);
		fireButtonQuad.setBlend(true);
		fireButtonQuad.getColor().set(1,1,1,0.3f);
		fireButtonQuad.getScale().x = dh10/2f;
		fireButtonQuad.getScale().y = dh10/2f;
		fireButtonQuad.getPosition().x = fireButtonAreaQuad.getPosition().x;
		fireButtonQuad.getPosition().y = fireButtonAreaQuad.getPosition().y;
			
		
		gForceQuad = new Quad();
		gForceQuad.setTextureKey("blackout");
		gForceQuad.setLight(false);
		gForceQuad.setRotate(false);
		gForceQuad.getScale().x = Shared.width/2;
		gForceQuad.getScale().y = Shared.height/2;
		gForceQuad.getPosition().x = Shared.width/2;
		gForceQuad.getPosition().y = Shared.height/2;
				
		mapQuad.setTextureKey("map_skin");
		mapQuad.setLight(false);
		mapQuad.getColor().w = 0.4f;
		mapQuad.setRotate(false);
		
		// The map sits in the top-right corner with a half-size of dh6.
		float mapScale = dh6;	
		
		mapQuad.getScale().x = mapScale;
		mapQuad.getScale().y = mapScale;
		mapQuad.getPosition().x = w - mapScale;
		mapQuad.getPosition().y = h - mapScale;
		
		acSymbolYellowQuad.setTextureKey("ac_sym_y");
		acSymbolYellowQuad.getColor().w =  0.8f;
		acSymbolYellowQuad.setLight(false);
		acSymbolYellowQuad.getScale().x = 8;
		acSymbolYellowQuad.getScale().y = 8;
		acSymbolYellowQuad.getPosition().x = w / 2f;
		acSymbolYellowQuad.getPosition().y = h / 2f;
		
		// Speed and altitude dials sit at a third and two thirds of the width, dh10 above the
		// bottom edge, with their needles on the same centres.
		float instrumentSize = dh10;	
		iasDialQuad.setTextureKey("ias_dial");
		iasDialQuad.getColor().w =  0.6f;
		iasDialQuad.setLight(false);
		iasDialQuad.setRotate(false);
		iasDialQuad.getScale().x = instrumentSize;
		iasDialQuad.getScale().y = instrumentSize;
		iasDialQuad.getPosition().x = w/3.0f;
		iasDialQuad.getPosition().y = iasDialQuad.getScale().y;
		
		iasDialIndicatorQuad.setTextureKey("dial_indicator_grey");
		iasDialIndicatorQuad.getColor().w =  0.6f;
		iasDialIndicatorQuad.setLight(false);
		iasDialIndicatorQuad.getScale().x = instrumentSize;
		iasDialIndicatorQuad.getScale().y = instrumentSize;
		iasDialIndicatorQuad.getPosition().x = w/3.0f;
		iasDialIndicatorQuad.getPosition().y = iasDialQuad.getScale().y;
		
		tempDialIndicatorQuad.setTextureKey("dial_indicator");
		tempDialIndicatorQuad.getColor().x =  0.99f;
		tempDialIndicatorQuad.getColor().y =  0.99f;
		tempDialIndicatorQuad.getColor().z =  0.0f;
		tempDialIndicatorQuad.getColor().w =  0.7f;
		tempDialIndicatorQuad.setLight(false);
		tempDialIndicatorQuad.getScale().x = instrumentSize;
		tempDialIndicatorQuad.getScale().y = instrumentSize;
		tempDialIndicatorQuad.getPosition().x = w/3.0f;
		tempDialIndicatorQuad.getPosition().y = iasDialQuad.getScale().y;
		
		altDialQuad.setTextureKey("alt_dial");
		altDialQuad.getColor().w =  0.8f;
		altDialQuad.setLight(false);
		altDialQuad.setRotate(false);
		altDialQuad.getScale().x = instrumentSize;
		altDialQuad.getScale().y = instrumentSize;
		altDialQuad.getPosition().x = w - w/3.0f;
		altDialQuad.getPosition().y = iasDialQuad.getScale().y;
		
		attDialQuad.setTextureKey("att_dial");
		attDialQuad.getColor().w =  0.8f;
		attDialQuad.setLight(false);
		attDialQuad.getScale().x = instrumentSize;
		attDialQuad.getScale().y = instrumentSize;
		attDialQuad.getPosition().x = w/2f;
		attDialQuad.getPosition().y = h/3f;
		
		attLadderQuad.setTextureKey("ladder");
		attLadderQuad.getColor().w =  0.5f;
		attLadderQuad.setLight(false);
		attLadderQuad.getScale().x = 200;
		attLadderQuad.getScale().y = 200;
		attLadderQuad.getPosition().x = w/2f;
		attLadderQuad.getPosition().y = h/3f;

		altDialIndicatorQuad.setTextureKey("dial_indicator_grey");
		altDialIndicatorQuad.getColor().w =  0.8f;
		altDialIndicatorQuad.setLight(false);
		altDialIndicatorQuad.getScale().x = instrumentSize;
		altDialIndicatorQuad.getScale().y = instrumentSize;
		altDialIndicatorQuad.getPosition().x = w - w/3.0f;
		altDialIndicatorQuad.getPosition().y = iasDialQuad.getScale().y;
		
		altDialIndicator2Quad.setTextureKey("dial_indicator_red");
		altDialIndicator2Quad.getColor().w =  0.8f;
		altDialIndicator2Quad.setLight(false);
		altDialIndicator2Quad.getScale().x = instrumentSize;
		altDialIndicator2Quad.getScale().y = instrumentSize;
		altDialIndicator2Quad.getPosition().x = w - w/3.0f;
		altDialIndicator2Quad.getPosition().y = iasDialQuad.getScale().y;
		
		centerViewAreaQuad = new Quad();
		centerViewAreaQuad.setTextureKey("ring_bw");
		centerViewAreaQuad.setLight(false);
		centerViewAreaQuad.setRotate(false);
		centerViewAreaQuad.setBlend(true);
		centerViewAreaQuad.getColor().set(1,1,0,0.2f);
		centerViewAreaQuad.getScale().x = dh10/2f;
		centerViewAreaQuad.getScale().y = dh10/2f;
		centerViewAreaQuad.getPosition().x = (int) (w/2f);
		// The view arrows sit around the top centre: left and right dw6 either side at h - 4 *
		// dh10, up at h - 2 * dh10 and down at h - 6 * dh10.
		centerViewAreaQuad.getPosition().y = (int) h - dh10*4f;
		
		leftArrowQuad = new Quad();
		leftArrowQuad.setTextureKey("arrow_up_bw");
		leftArrowQuad.setLight(false);
		leftArrowQuad.setRotate(false);
		leftArrowQuad.setBlend(true);
		leftArrowQuad.getColor().set(1,1,0,0.2f);
		leftArrowQuad.getScale().x = dh10/2f;
		leftArrowQuad.getScale().y = dh10/2f;
		leftArrowQuad.getPosition().x = (int) (w/2f - dw6);
		leftArrowQuad.getPosition().y = (int) h - dh10*4f;
		
		rightArrowQuad = new Quad();
		rightArrowQuad.setTextureKey("arrow_down_bw");
		rightArrowQuad.setLight(false);
		rightArrowQuad.setRotate(false);
		rightArrowQuad.setBlend(true);
		rightArrowQuad.getColor().set(1,1,0,0.2f);
		rightArrowQuad.getScale().x = dh10/2f;
		rightArrowQuad.getScale().y = dh10/2f;
		rightArrowQuad.getPosition().x = (int) (w/2f + dw6);
		rightArrowQuad.getPosition().y = (int) h - dh10*4f;
		
		upArrowQuad = new Quad();
		upArrowQuad.setTextureKey("arrow_right_bw");
		upArrowQuad.setLight(false);
		upArrowQuad.setRotate(false);
		upArrowQuad.setBlend(true);
		upArrowQuad.getColor().set(1,1,0,0.2f);
		upArrowQuad.getScale().x = dh10/2f;
		upArrowQuad.getScale().y = dh10/2f;
		upArrowQuad.getPosition().x = (int) (w/2f);
		upArrowQuad.getPosition().y = (int) h - dh10*2f;
		
		downArrowQuad = new Quad();
		downArrowQuad.setTextureKey("arrow_left_bw");
		downArrowQuad.setLight(false);
		downArrowQuad.setRotate(false);
		downArrowQuad.setBlend(true);
		downArrowQuad.getColor().set(1,1,0,0.2f);
		downArrowQuad.getScale().x = dh10/2f;
		downArrowQuad.getScale().y = dh10/2f;
		downArrowQuad.getPosition().x = (int) (w/2f);
		downArrowQuad.getPosition().y = (int) h - dh10*6f;
		
	}

	/**
	 * Turns the stored touches and knob positions into aircraft inputs; it needs setupQuads to
	 * have run.
	 */
	void userInput(Aircraft aircraft) {
		
		trigger = false;
		
		// Each stored touch is taken and reset to -1 before use, so a single touch event is
		// applied once.
		if (tx0 >= 0) {
			int tx = tx0;
			int ty = ty0;
			tx0 = -1;
			userInput(aircraft, tx, ty);
		}
		if (tx1 >= 0) {
			int tx = tx1;
			int ty = ty1;
			tx1 = -1;
			userInput(aircraft, tx, ty);
		}
		if (tx2 >= 0) {
			int tx = tx2;
			int ty = ty2;
			tx2 = -1;
			userInput(aircraft, tx, ty);
		}
		
		// Stick and rudder knobs are pulled back towards their area centres with a step of
		// Shared.getDt() * 60 on each call.
		stickQuad.moveTowards(stickAreaQuad.getPosition(), Shared.getDt()*60f);
		// A rudder knob above dh8 fires the guns and is put back just below that line.
		if (rudderQuad.getPosition().y > dh8) {
			trigger = true;
			rudderQuad.getPosition().y = dh8-1.0f;
		}
		rudderQuad.moveTowards(rudderAreaQuad.getPosition(), Shared.getDt()*60f);

		
		// Inputs are knob offsets from centre divided by the area half-size; a stick 100 pixels
		// right of centre with half-width 213 gives -0.47, which setRollInput receives as +0.47
		// times sensitivity.
		float roll = (stickAreaQuad.getPosition().x - stickQuad.getPosition().x) / stickAreaQuad.getScale().x;
		float pitch = (stickAreaQuad.getPosition().y - stickQuad.getPosition().y) / stickAreaQuad.getScale().y;
		float rudder = (rudderAreaQuad.getPosition().x - rudderQuad.getPosition().x) / rudderAreaQuad.getScale().x;
		
		float throttle = Util.mapClamp(throttleAreaQuad.getPosition().y-throttleAreaQuad.getScale().y, 0f,
				throttleAreaQuad.getPosition().y+throttleAreaQuad.getScale().y, 1f,
				throttleQuad.getPosition().y, 0.0f, 1.0f);
		// Throttle snaps to 0 below 0.1 and to 1 above 0.9.
		if (throttle < 0.1f) throttle = 0;
		if (throttle > 0.9f) throttle = 1;
		
		roll *= Shared.playerOptions.stickSensitivityRoll; 
		pitch *= Shared.playerOptions.stickSensitivityPitch; 
		rudder *= Shared.playerOptions.stickSensitivityRoll;
		
		aircraft.setStickDamping(Shared.playerOptions.stickDamping);
		
		// Manual inputs apply only with the autopilot off; in trim-level mode only the throttle
		// passes through, and in other modes all of them are ignored.
		if (!aircraft.getAutoPilot().isEngaged()) {
			aircraft.setRollInput(-roll);
			aircraft.setPitchInput(pitch);
			aircraft.setYawInput(rudder);
			aircraft.setTrigger(trigger);
			aircraft.setThrottleInput(throttle);
		} else 
		if (aircraft.getAutoPilot().getMode() == AutoPilot.MODE_TRIM_LEVEL) {
			aircraft.setThrottleInput(throttle);
		}
	}

	void userInput(Aircraft aircraft, int tx, int ty) {
		// Touching the stick area disengages the autopilot, so grabbing the stick always takes
		// control back.
		if (stickAreaQuad.intersect(tx, ty)) {
			aircraft.getAutoPilot().setEngaged(false);
			stickQuad.getPosition().x = tx;
			stickQuad.getPosition().y = ty;
		}
		if (rudderAreaQuad.intersect(tx, ty)) {
			rudderQuad.getPosition().x = tx;
		}
		// The throttle ignores touches while a menu is open, and so do the view arrows below.
		if (!flightMenu.isOpen() && !mapMenu.isOpen()) {
			if (throttleAreaQuad.intersect(tx, ty)) {
				throttleQuad.getPosition().y = ty;
			}
		}
		
		if (fireButtonAreaQuad.intersect(tx, ty)) {
			trigger = true;
		}

		if (flightMenu.isOpen() || mapMenu.isOpen()) return;
		
		long now = System.currentTimeMillis();
		if (camera.getCurrentView() == Camera.VIEW_COCKPIT) {
			
			// Each arrow action needs more than 500 ms since the quad's getIntersectionTime.
			if (now - upArrowQuad.getIntersectionTime() > 500) {
				if (upArrowQuad.intersect(tx, ty)) {
					// Switching to padlock picks a new target when there is none or the current
					// one is damaged or killed; with combat view control on, the padlock branch
					// below is then reached in the same call.
					camera.setCurrentView(Camera.VIEW_PADLOCK);
					
					if (cameraTargetObject == null) {
						cameraTargetObject = findCloseEnemyAircraft(playerObject);
					} else if (cameraTargetObject.isDamaged() || cameraTargetObject.isKilled()) {
						cameraTargetObject = findCloseEnemyAircraft(playerObject);
					}
				}
			}

			if (now - centerViewAreaQuad.getIntersectionTime() > 500) {
				if (centerViewAreaQuad.intersect(tx, ty)) {
					cockpitCameraRotation = 0f;
				}
			}

			if (now - leftArrowQuad.getIntersectionTime() > 500) {
				if (leftArrowQuad.intersect(tx, ty)) {
					// Each tap turns the cockpit view by PI/8, 22.5 degrees.
					cockpitCameraRotation += Math.PI/8.0f;
				}
			}
			
			if (now - rightArrowQuad.getIntersectionTime() > 500) {
				if (rightArrowQuad.intersect(tx, ty)) {
					cockpitCameraRotation -= Math.PI/8.0f;
				}
			}
		}
		
		if (camera.getCurrentView() == Camera.VIEW_PADLOCK && PlayerOptions.combatViewControl) {
			
			if (now - upArrowQuad.getIntersectionTime() > 500) {
				if (upArrowQuad.intersect(tx, ty)) {
					cameraTargetObject = findCloseEnemyAircraft(playerObject);
				}
			}
		
			if (now - leftArrowQuad.getIntersectionTime() > 500) {
				if (leftArrowQuad.intersect(tx, ty)) {
					padlockPrevEnemy(this);
				}
			}

			if (now - rightArrowQuad.getIntersectionTime() > 500) {
				if (rightArrowQuad.intersect(tx, ty)) {
					padlockNextEnemy(this);
				}
			}
			
			if (now - downArrowQuad.getIntersectionTime() > 500) {
				if (downArrowQuad.intersect(tx, ty)) {
					camera.setCurrentView(Camera.VIEW_COCKPIT);
					// Going back to cockpit turns the view 7/8 of PI, 157.5 degrees from straight
					// ahead.
					cockpitCameraRotation = 7f/8f*(float)Math.PI;
				}
			}
		}
	}

	/**
	 * The first button of each dropdown is its header and has empty listeners.
	 */
	private void createFlightMainMenu(GL10 gl) {
		final FlightScene scene = this;
		
		DropdownMenu menu = new DropdownMenu();

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "MAIN")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {}
			@Override
			public void onDraw(Button button) {}
		});

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "COMMAND")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				// The scene becomes the input listener, so typed text comes back through
				// GameTextInputReturn and is queued as a command.
				GameTextInputController.show();
				GameTextInputController.setGameTextInputListener(scene);
			}
			@Override
			public void onDraw(Button button) {}
		});
		// The RADIO button exists only when radio is allowed at the moment the menu is built.
		if (isRadioAllowed())
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "RADIO")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				GameTextInputController.setText("RADIO ");
				GameTextInputController.show();
				GameTextInputController.setGameTextInputListener(scene);
			}
			@Override
			public void onDraw(Button button) {}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "MESS")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				if (FlightMessagesTextViewController.isInit()) {
					FlightMessagesTextViewController.hide();
				} else {
					FlightMessagesTextViewController.show("");
				}
			}
			@Override
			public void onDraw(Button button) {}
		});

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "MAP")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				scene.mapMenu.setActive(true);
				scene.flightMenu.setActive(false);
			}
			@Override
			public void onDraw(Button button) {}
		});

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				

					// Exit status: airborne counts as bailed, on the ground and undamaged as
					// landed, and anything else as ditched.
					if (!playerObject.isTouchingGround()) {
						Shared.missionLogg.exitStatus = "Bailed";
						updateMissionLogg(Shared.EXITSTATUS_BAILED);
					} else if (playerObject.isTouchingGround() && !playerObject.isDamaged()) {
						updateMissionLogg(Shared.EXITSTATUS_LANDED);
					} else {
						updateMissionLogg(Shared.EXITSTATUS_DITCHED);
					}
					
					// The flight log scene is told to go on to the main menu, then this scene
					// switches to its nextScene, the flight log.
					Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
					Shared.game.setCurrentScene(nextScene);
				
			}
			@Override
			public void onDraw(Button button) {}
		});

		flightMenu.add(menu);
	}
	
	private void createFlightViewMenu(GL10 gl) {
		DropdownMenu menu = new DropdownMenu();
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "VIEW")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {}
			@Override
			public void onDraw(Button button) {}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "PADLOCK")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				camera.setCurrentView(Camera.VIEW_PADLOCK);
				// Each press picks the first target again rather than keeping the current one.
				cameraTargetObject = findCloseEnemyAircraft(playerObject);
				
			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(camera.getCurrentView() == Camera.VIEW_PADLOCK);
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "CVC")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				PlayerOptions.combatViewControl = !PlayerOptions.combatViewControl;
			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(PlayerOptions.combatViewControl);
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "COCKPIT")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				camera.setCurrentView(Camera.VIEW_COCKPIT);

			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(camera.getCurrentView() == Camera.VIEW_COCKPIT);
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "TRACK")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				camera.setCurrentView(Camera.VIEW_TRACK);

			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(camera.getCurrentView() == Camera.VIEW_TRACK);
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "TOWER")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				camera.setCurrentView(Camera.VIEW_TOWER);

			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(camera.getCurrentView() == Camera.VIEW_TOWER);
			}
		});
		
		// Cycles FOV_1, FOV_2, FOV_3 and back; the label shows the value the next press will
		// select.
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "FOV")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				if (Shared.playerOptions.fov == PlayerOptions.FOV_1) {
					Shared.playerOptions.fov = PlayerOptions.FOV_2;
				} else
				if (Shared.playerOptions.fov == PlayerOptions.FOV_2) {
					Shared.playerOptions.fov = PlayerOptions.FOV_3;
				} else {
					Shared.playerOptions.fov = PlayerOptions.FOV_1;
				}
			}
			@Override
			public void onDraw(Button button) {
				TextButton tb = (TextButton)button;
				if (Shared.playerOptions.fov == PlayerOptions.FOV_1) {
					tb.setText("FOV_2");
				} else
				if (Shared.playerOptions.fov == PlayerOptions.FOV_2) {
					tb.setText("FOV_3");
				} else {
					tb.setText("FOV_1");
				}
			}
		});
		
		flightMenu.add(menu);
	}
	
	/**
	 * Rejects null, non-aircraft, the player, damaged or killed aircraft, and teammates of from
	 * when teamBasedPlaying is on; from is dereferenced only in that team check.
	 */
	public boolean isValidAircraftTarget(SceneGraphObject from, SceneGraphObject sgo) {
		if (sgo == null) return false;

		if (!(sgo instanceof AircraftObject)) return false;
		
		if (teamBasedPlaying && sgo.getTeam().equals(from.getTeam())) return false;

		if (sgo == playerObject) return false;
		
		if (sgo.isDamaged() || sgo.isKilled()) return false;

		return true;
	}
	
	/**
	 * Collects valid targets and leaves out fromAircraft itself; a null fromAircraft excludes
	 * nothing extra.
	 */
	ArrayList<AircraftObject> findValidAircraftTargets(AircraftObject fromAircraft) {
		
		ArrayList<AircraftObject> targets = new ArrayList<AircraftObject>();
		for (int i = 0; i < sceneGraph.size(); i++) {

			SceneGraphObject sgo = sceneGraph.get(i);

			if (sgo instanceof AircraftObject && isValidAircraftTarget(fromAircraft,sgo)) {
				if (fromAircraft != null) {
					if (sgo != fromAircraft) {
						targets.add((AircraftObject)sgo);
					}
				} else {
					targets.add((AircraftObject)sgo);
				}
			}
		}
		
		return targets;

	}
	
	/**
	 * Returns the first valid target in SceneGraphObjectComparator order, or null when there is
	 * none.
	 */
	public AircraftObject findCloseEnemyAircraft(AircraftObject fromAircraft) {

		ArrayList<AircraftObject> targets = findValidAircraftTargets(fromAircraft);
		
		Collections.sort(targets, new SceneGraphObjectComparator());
		return targets.size() > 0 ? targets.get(0) : null;
	}

	/**
	 * Moves the padlock one place forward in comparator order and stays put at the last one; a
	 * target no longer valid jumps to the first, and no target picks the first one.
	 */
	private void padlockNextEnemy(Scene scene) {
		if (cameraTargetObject != null) {
			ArrayList<AircraftObject> enemyAircrafts = findValidAircraftTargets(playerObject);
			Collections.sort(enemyAircrafts, new SceneGraphObjectComparator());
			for (int j = 0; j < enemyAircrafts.size(); j++) {
				if (enemyAircrafts.get(j) == cameraTargetObject) {
					if (j+1 < enemyAircrafts.size()) {
						cameraTargetObject = enemyAircrafts.get(j+1);
					}
					return;
				}
			}
			if (enemyAircrafts.size() > 0) {
				cameraTargetObject = enemyAircrafts.get(0);
			}
		} else {
			cameraTargetObject = findCloseEnemyAircraft(playerObject);
		}
	}

	/**
	 * Mirror of padlockNextEnemy: steps back, stays at the first, and jumps to the last when the
	 * current target is no longer valid.
	 */
	private void padlockPrevEnemy(Scene scene) {
		if (cameraTargetObject != null) {
			ArrayList<AircraftObject> enemyAircrafts = findValidAircraftTargets(playerObject);
			Collections.sort(enemyAircrafts, new SceneGraphObjectComparator());
			for (int j = 0; j < enemyAircrafts.size(); j++) {
				if (enemyAircrafts.get(j) == cameraTargetObject) {
					if (j-1 >= 0) {
						cameraTargetObject = enemyAircrafts.get(j-1);
					}
					return;
				}
			}
			if (enemyAircrafts.size() > 0) {
				cameraTargetObject = enemyAircrafts.get(enemyAircrafts.size()-1);
			}
		} else {
			cameraTargetObject = findCloseEnemyAircraft(playerObject);
		}
	}

	private void createFlightAutoPilotMenu(GL10 gl) {
		DropdownMenu menu = new DropdownMenu();
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "AUTO")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {}

			@Override
			public void onDraw(Button button) {
				// The header only reflects whether the autopilot is engaged.
				button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged());
			}
		});
		
		// These buttons exist only if autopilot was allowed when the menu was built.
		if (isAutoPilotAllowed()) {
			menu.addButton(new TextButton(gl, Shared.buttonSkin, "TAKEOFF")).addButtonListener(new ButtonListener() {
				@Override
				public void onReleased(Button button) {
					playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_TAKEOFF);
					playerObject.getAircraft().getAutoPilot().setEngaged(true);
				}

				@Override
				public void onDraw(Button button) {
					button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged() && 
							playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_TAKEOFF);
				}
			});
		}
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "TRIM ALT")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				// Each mode button sets its mode and parameters before engaging; both trim modes
				// hold the altitude at the moment of the press.
				playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_TRIM_ALT);
				playerObject.getAircraft().getAutoPilot().setDesiredAlt(playerObject.getAircraft().getPosition().y);
				
				playerObject.getAircraft().getAutoPilot().setEngaged(true);
				
			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged() && 
						playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_TRIM_ALT);
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "TRIM LEVEL")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_TRIM_LEVEL);
				playerObject.getAircraft().getAutoPilot().setDesiredAlt(playerObject.getAircraft().getPosition().y);
				
				playerObject.getAircraft().getAutoPilot().setEngaged(true);
			}

			@Override
			public void onDraw(Button button) {
				button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged() && 
						playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_TRIM_LEVEL);
			}
		});

		if (isAutoPilotAllowed()) {
			menu.addButton(new TextButton(gl, Shared.buttonSkin, "DRONE")).addButtonListener(new ButtonListener() {
				@Override
				public void onReleased(Button button) {
					// Drone mode aims for speed 200, while the angles and energy fight modes aim
					// for 350.
					playerObject.getAircraft().getAutoPilot().setDesiredSpeed(200f);
					playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_DRONE);
					playerObject.getAircraft().getAutoPilot().setEngaged(true);
					Shared.getMessageList().add(new MessageListItem("DRONE"));
				}

				@Override
				public void onDraw(Button button) {
					button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged() && 
							playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_DRONE);
				}
			});
			
			menu.addButton(new TextButton(gl, Shared.buttonSkin, "ANGLES")).addButtonListener(new ButtonListener() {
				@Override
				public void onReleased(Button button) {

					playerObject.getAircraft().getAutoPilot().setPlayerAircraft(true);
					playerObject.getAircraft().getAutoPilot().setDesiredSpeed(350f);
					playerObject.getAircraft().getAutoPilot().setFighterAiMode(AutoPilot.MODE_ANGLES_FIGHT);
					playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_FIGHT_AIRCRAFT);
					playerObject.getAircraft().getAutoPilot().setEngaged(true);
					Shared.getMessageList().add(new MessageListItem("ANGLES"));
				}

				@Override
				public void onDraw(Button button) {
					button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged() && 
							playerObject.getAircraft().getAutoPilot().getFighterAiMode() == AutoPilot.MODE_ANGLES_FIGHT && 
							playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_FIGHT_AIRCRAFT);
				}
			});
			
			menu.addButton(new TextButton(gl, Shared.buttonSkin, "ENERGY")).addButtonListener(new ButtonListener() {
				@Override
				public void onReleased(Button button) {
					
					playerObject.getAircraft().getAutoPilot().setPlayerAircraft(true);
					playerObject.getAircraft().getAutoPilot().setDesiredSpeed(350f);
					playerObject.getAircraft().getAutoPilot().setFighterAiMode(AutoPilot.MODE_ENERGY_FIGHT);
					playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_FIGHT_AIRCRAFT);
					playerObject.getAircraft().getAutoPilot().setEngaged(true);
					
					Shared.getMessageList().add(new MessageListItem("ENERGY"));
				}

				@Override
				public void onDraw(Button button) {
					button.setSelected(playerObject.getAircraft().getAutoPilot().isEngaged() && 
							playerObject.getAircraft().getAutoPilot().getFighterAiMode() == AutoPilot.MODE_ENERGY_FIGHT && 
							playerObject.getAircraft().getAutoPilot().getMode() == AutoPilot.MODE_FIGHT_AIRCRAFT);
				}
			});
		}
		
		flightMenu.add(menu);
	}

	/**
	 * Each bar toggles open and closed and hides its paired bar when opening: trim with stick,
	 * flap with gear.
	 */
	private void createFlightCtrlMenu(GL10 gl) {
		
		final FlightScene scene = this;
		
		DropdownMenu menu = new DropdownMenu();
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "CTRL")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {}

			@Override
			public void onDraw(Button button) {}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "TRIM")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				if (TrimBarsController.isInit()) {
					TrimBarsController.hide();
					
				} else {
					StickSensitivityBarsController.hide();
					
					// Trim maps to 0..100 around 50; a pitch trim of 0.1 shows as 40, which
					// onProgressChanged turns back into 0.1.
					int pitchValue = (int)((-playerObject.getAircraft().getPitchInputTrim() + 0.5f) * 100f);
					int rollValue = (int)((playerObject.getAircraft().getRollInputTrim() + 0.5f) * 100f);
					
					TrimBarsController.show(scene, pitchValue, rollValue);
				}
			}

			@Override
			public void onDraw(Button button) {
				
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "STICK")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				if (StickSensitivityBarsController.isInit()) {
					StickSensitivityBarsController.hide();
					
				} else {
					TrimBarsController.hide();
					
					// Sensitivity above STICK_SENS_EASY maps to hundredths; onProgressChanged adds
					// STICK_SENS_EASY back.
					int stickValuePitch = (int)((Shared.playerOptions.stickSensitivityPitch-PlayerOptions.STICK_SENS_EASY) * 100f);
					int stickValueRoll = (int)((Shared.playerOptions.stickSensitivityRoll-PlayerOptions.STICK_SENS_EASY) * 100f);
					StickSensitivityBarsController.show(scene, stickValuePitch, stickValueRoll);
				}
			}

			@Override
			public void onDraw(Button button) {
				
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "FLAP")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				if (FlapBarController.isInit()) {
					FlapBarController.hide();
					
				} else {
					GearBarController.hide();
					
					// Flap angle in degrees maps from -55 to 0 and from 0 to 100; -27.5 degrees
					// shows as 50.
					float flapInput = (float)Math.toDegrees(playerObject.getAircraft().getFlapInput());
					flapInput = Util.map(-55.0f, 0.0f, 0.0f, 100.0f, flapInput);
					
					FlapBarController.show(scene, (int)flapInput);
				}
			}

			@Override
			public void onDraw(Button button) {
				
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "GEAR")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				
				// The label names the action: with gear input above 0 it reads UC UP, and pressing
				// UC UP sets the gear input to 0.
				if (((TextButton)button).getText().equals("UC UP")) {
					playerObject.getAircraft().setGearInput(0);
				} else {
					playerObject.getAircraft().setGearInput(1);
				}
			}

			@Override
			public void onDraw(Button button) {
				if (scene.getPlayerObject().getAircraft().getGearInput() > 0) {
					((TextButton)button).setText("UC UP");
				} else {
					((TextButton)button).setText("UC DOWN");
				}
			}
		});

		flightMenu.add(menu);
	}

	private void createMapMainMenu(GL10 gl) {
		DropdownMenu optionsMenu = new DropdownMenu();

		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "MAP")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {}

			@Override
			public void onDraw(Button button) {}
		});
		
		final FlightScene scene = this;
		
		// Switches back to the flight menu.
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "MAIN")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				scene.flightMenu.setActive(true);
				scene.mapMenu.setActive(false);
			}

			@Override
			public void onDraw(Button button) {}
		});

		mapMenu.add(optionsMenu);
	}

	private void createMapViewMenu(GL10 gl) {
		DropdownMenu menu = new DropdownMenu();
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "VIEW")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {}
			@Override
			public void onDraw(Button button) {}
		});

		final FlightScene scene = this;

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "SHOW")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				// The label names the action, HIDE while the map is shown.
				scene.drawMap = !scene.drawMap;
			}

			@Override
			public void onDraw(Button button) {
				if (scene.drawMap) {
					((TextButton)button).setText("HIDE");
				} else {
					((TextButton)button).setText("SHOW");
				}
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "MODE")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				// MODE cycles 0 and 1; the label shows the current mode.
				scene.mapMode++;
				if (scene.mapMode > 1) scene.mapMode = 0; 
			}

			@Override
			public void onDraw(Button button) {
				((TextButton)button).setText("MODE "+scene.mapMode);
			}
		});

		mapMenu.add(menu);
	}

	/**
	 * Queues trimmed text only for the command tag, yet returns true for any tag.
	 */
	public boolean InputBoxOnOk(String tag, String text) {
		if (tag.equals(Scene.CMD_TAG)) {
			commandQueue.add(text.trim());
		}
		return true;
	}

	@Override
	public void GameTextInputReturn(String text) {
		commandQueue.add(text.trim());
	}

	/**
	 * The base class gets the command first; here only single-word commands are handled, compared
	 * in upper case, and anything else returns false. Each handled command echoes its word to the
	 * message list.
	 */
	@Override
	public boolean processCommand(String command) {
		if (super.processCommand(command)) return true;

		String[] vtext = command.trim().toUpperCase().split(" ");
		if (vtext.length == 1) {
			String key = vtext[0].trim();
			if (key.equals("AISTATE")) {
				Shared.verboseAutopilot = !Shared.verboseAutopilot;
				Shared.getMessageList().add(new MessageListItem(key));
				return true;
			}
			if (key.equals("ALT")) {
				// ALT moves the player to x 0, height 15000, z 0.
				playerObject.getRigidBody().setPosition(new Vector3f(0, 15000.0f, 0));
				Shared.getMessageList().add(new MessageListItem(key));
				return true;
			}
			if (key.equals("AUTOPILOT")) {
				autoPilotAllowed = !autoPilotAllowed;
				Shared.getMessageList().add(new MessageListItem(key));
				return true;
			}
			if (key.equals("BACK")) {
				if (!playerObject.isTouchingGround()) {
					Shared.missionLogg.exitStatus = "Bailed";
					updateMissionLogg(Shared.EXITSTATUS_BAILED);
				} else if (playerObject.isTouchingGround() && !playerObject.isDamaged()) {
					updateMissionLogg(Shared.EXITSTATUS_LANDED);
				} else {
					updateMissionLogg(Shared.EXITSTATUS_DITCHED);
				}
				
				Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
				Shared.game.setCurrentScene(nextScene);
				// The command runs inside advance: pausing ends this frame's steps, which would
				// otherwise read the flight log scene as the current scene.
				pause = true;
				return true;
			}
		}
		return false;
	}

	public int getNumberOfNoeAircraft() {
		return numberOfNoeAircraft;
	}

	public void setNumberOfNoeAircraft(int numberOfNoeAircraft) {
		this.numberOfNoeAircraft = numberOfNoeAircraft;
	}

	/**
	 * Dispatches by bar: stick sensitivity, flaps, gear, then any VerticalSeekBar sets pitch trim,
	 * and every other bar falls through to roll trim.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (StickSensitivityBarsController.matchPitch(seekBar)) {
			// Progress 30 gives a sensitivity of STICK_SENS_EASY + 0.3.
			Shared.playerOptions.stickSensitivityPitch = progress/100f + PlayerOptions.STICK_SENS_EASY;
		} else if (StickSensitivityBarsController.matchRoll(seekBar)) {
			Shared.playerOptions.stickSensitivityRoll = progress/100f + PlayerOptions.STICK_SENS_EASY;
		} else if (FlapBarController.match(seekBar)) {
			// Progress 50 gives -27.5 degrees, passed on in radians.
			float flapInput = Util.map(0.0f, -55.0f, 100.0f, 0.0f, progress);
			playerObject.getAircraft().setFlapInput((float)Math.toRadians(flapInput));
		} else if (GearBarController.match(seekBar)) {
			// Progress maps from 1 at 0 to 0 at 100 and is truncated to int, so only progress 0
			// lowers the gear input to 1 and any other value gives 0.
			int gearInput = (int)Util.map(0.0f, 1.0f, 100.0f, 0.0f, progress);
			if (gearInput < 0.1) gearInput = 0;
			playerObject.getAircraft().setGearInput(gearInput);
		} else if (seekBar instanceof VerticalSeekBar) {
			// Pitch trim is negated, so progress 70 gives -0.2; roll trim is not, so progress 30
			// gives -0.2.
			float pitchInputTrim = (progress-50)/100f;
			playerObject.getAircraft().setPitchInputTrim(-pitchInputTrim);
		} else {
			float rollInputTrim = (progress-50)/100f;
			playerObject.getAircraft().setRollInputTrim(rollInputTrim);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	public float getPlayerFireCaliber() {
		return playerFireCaliber;
	}

	/**
	 * The fire caliber setters are called while objects advance; sound reads the values, and
	 * advance clears them before each simulated frame.
	 */
	public void setPlayerFireCaliber(float playerFireCaliber) {
		this.playerFireCaliber = playerFireCaliber;
	}

	public float getEnemyFireCaliber() {
		return enemyFireCaliber;
	}

	public void setEnemyFireCaliber(float enemyFireCaliber) {
		this.enemyFireCaliber = enemyFireCaliber;
	}

	/**
	 * These quads are created once per scene instance and reconfigured by setupQuads on each
	 * flight.
	 */
	Quad rudderQuad = new Quad();
	Quad throttleQuad = new Quad();
	Quad mapQuad = new Quad();
	Quad acSymbolYellowQuad = new  Quad();
	Quad iasDialQuad = new  Quad();
	Quad altDialQuad = new  Quad();
	Quad attDialQuad = new  Quad();
	Quad attLadderQuad = new  Quad();
	Quad iasDialIndicatorQuad = new  Quad();
	Quad altDialIndicatorQuad = new  Quad();
	Quad altDialIndicator2Quad = new  Quad();
	Quad tempDialIndicatorQuad = new  Quad();

}
