/*
 * Runs a two-device duel scene in which the local player's aircraft is mirrored to a peer through
 * BtService and the peer's aircraft and shots appear here as proxy objects. Each draw call applies
 * a pending respawn, drains incoming messages, advances and renders the scene, and then every 500
 * ms queues state, removal and score messages before flushing. Incoming messages create or update
 * the opponent proxy, spawn its bullets, apply or mirror damage, and remove objects, with the kill
 * that removes the opponent adding to the player's score. Time-based flags discard all incoming
 * messages, or only damage messages, for a set period, and a stale opponent state removes the
 * opponent after a grace period. Local fire, damage and remove events on listened-to objects are
 * forwarded to the peer as messages.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.RemoveActionListener;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.game.object.Airport;
import com.jaltalin.fw.game.object.BullitObject;
import com.jaltalin.fw.game.object.BullitRigidBody;
import com.jaltalin.fw.game.object.DamageActionListener;
import com.jaltalin.fw.game.object.FireActionListener;
import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.net.BtService;
import com.jaltalin.fw.net.message.AircraftFireMessage;
import com.jaltalin.fw.net.message.AircraftStateMessage;
import com.jaltalin.fw.net.message.DamageObjectMessage;
import com.jaltalin.fw.net.message.DamageReportMessage;
import com.jaltalin.fw.net.message.NetworkHeartbeatMessage;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.net.message.NetworkMessageFactory;
import com.jaltalin.fw.net.message.RemoveObjectMessage;
import com.jaltalin.fw.net.message.ScoreMessage;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;
import com.jaltalin.fw.sound.SoundManagerShort;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.math.Util;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

/**
 * The scene registers itself as the fire listener of the player aircraft and as the damage
 * listener of the opponent proxy, so those objects' events turn into outgoing messages.
 */
public class BtDuelScene extends FlightScene implements FireActionListener, DamageActionListener, RemoveActionListener {
	
	/**
	 * Zero means the session has not started; the first draw after init sets it, and the
	 * disconnect check ignores the first 10000 ms after it.
	 */
	long sessionStartTime = 0;
	
	/**
	 * Maximum age in milliseconds of the last opponent state message before the opponent is
	 * treated as gone.
	 */
	long timeLostConnection = 5000;
	
	/**
	 * Starts true with start time 0, so the first processIncomingMessages call clears the queue
	 * once and then lifts the block, since the current time is far past 0 + 5000.
	 */
	boolean blockIncomingMessages = true;
	long blockIncomingMessagesStartTime = 0;
	long blockIncomingMessagesDelayTime = 5000;
	
	/**
	 * Also starts true with start time 0, so the first check lifts it at once; later it is set for
	 * 5000 ms after the player dies.
	 */
	boolean blockIncomingDamageMessages = true;
	long blockIncomingDamageMessagesStartTime = 0;
	long blockIncomingDamageMessagesDelayTime = 10000;
	
	/**
	 * Time of the last outgoing sync; messages go out only when more than networkSyncTimeDelay
	 * milliseconds have passed since it.
	 */
	long networkSyncTime = 0;
	long networkSyncTimeDelay = 500;
	
	AircraftStateMessage lastAircraftStateMessage = null;
	
	boolean respawnPlayer = false;
	
	int playerScore = 0;
	int opponentScore = 0;
	
	/**
	 * Spawn point is airport position plus spawn offset: for Alpha (-1061, 0.1, 193) + (-237, 1,
	 * 0) = (-1298, 1.1, 193).
	 */
	Vector3f airportPositionAlpha = new Vector3f(-1061, 0.1f, 193);
	Vector3f spawnPositionAlpha = new Vector3f(-237, 1, 0);
	
	/**
	 * For Bravo (1998, 0.1, 168) + (237, 1, 0) = (2235, 1.1, 168), on the opposite side of the map
	 * from Alpha.
	 */
	Vector3f airportPositionBravo = new Vector3f(1998, 0.1f, 168);
	Vector3f spawnPositionBravo = new Vector3f(237, 1, 0);
	
	/**
	 * Proxy for the peer's aircraft; null until its first state message arrives, and set back to
	 * null when it is killed or times out.
	 */
	AircraftObject opponentObject = null;
			
	@Override
	/**
	 * Create graphics and initialize objects.
	 */
	public void init(GL10 gl) {
		
		super.init(gl);
		
		// Any exception in draw also sends the game back to this setup scene.
		nextScene = FwGame.SCENE_BTDUEL_SETUP;
		
		// Resetting to zero makes the next draw restart the disconnect grace period.
		sessionStartTime = 0;
		playerScore = 0;
		opponentScore = 0;
		
		Shared.missionLogg.missionName = "BT DUEL";

		lastAircraftStateMessage = null;
		
		initTerrain();
		lazyLoadGraphics(gl);
		// The player must exist before initAirbases, which picks airport sides from the player's
		// team.
		initPlayer();
		initAirbases();
		
		lastAircraftStateMessage = null;
		opponentObject = null;
		
		initDone = true;
		
	}
	
	/**
	 * Airbases
	 */
	private void initAirbases() {

		// The own-team airport and the other team's airport get the last two flags in opposite
		// order.
		if (PlayerOptions.bluetoothAirbase) {
			if (playerObject.getTeam().equals(Shared.TEAM_ALPHA)) {
				Airport.createType01(this, airportPositionAlpha, Shared.TEAM_ALPHA, false, PlayerOptions.bluetoothAaa, false, true);
				Airport.createType01(this, airportPositionBravo, Shared.TEAM_BRAVO, false, PlayerOptions.bluetoothAaa, true, false);
			}
			else {
				Airport.createType01(this, airportPositionBravo, Shared.TEAM_BRAVO, false, PlayerOptions.bluetoothAaa, false, true);
				Airport.createType01(this, airportPositionAlpha, Shared.TEAM_ALPHA, false, PlayerOptions.bluetoothAaa, true, false);
				
			}
		}

	}
	
	/**
	 * Since init resets both scores and rebuilds terrain, player and airbases, a resume restarts
	 * the whole duel on the next draw.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		
		//Force init the scene after resuming
		initDone = false;
		
	}
	
	@Override
	public void draw(GL10 gl) {
		
		// Lazy init on the render thread, because init needs the GL context passed to draw.
		if (!initDone) init(gl);
		
		try {
			long thisTime = System.currentTimeMillis();
			
			if (sessionStartTime == 0) sessionStartTime = thisTime;
			
			if (loading) {
				drawLoading(gl);
			}
			else {
				
				//
				//Respawn player
				//
				if (respawnPlayer) {
					// The flag is cleared before initPlayer so the respawn runs once;
					// processOutgoingMessages sets it when the synced player object is found
					// killed.
					respawnPlayer = false;
					toastShort("Respawning player");
					initPlayer();
				}
				
				//
				//Process incoming messages
				//
				processIncomingMessages();
				
				//
				//Update
				//
				userInput((Aircraft) playerObject.getRigidBody());
				
				// Objects added to newSceneGraphObjects by the message handlers are only queued
				// there; they are not in sceneGraph yet.
				advance(Shared.getDt());
				
				sound();
				
				//
				//Draw
				//
				drawPerspective(gl);
				
				drawOrtho(gl);
				
				//
				//Print score
				//
				Shared.getQuadFontSystem(gl).getColor().set(0, 0, 0, 0.2f);
				// Scores sit at one third and two thirds of the screen width; for a width of 900
				// the player's is at x 300 and the opponent's at x 600.
				Shared.getQuadFontSystem(gl).printAt(gl, Integer.toString(playerScore), Shared.width / 3, (int) (Shared.height - dh6), (int) (dh8 / 3f));
				Shared.getQuadFontSystem(gl).printAt(gl, Integer.toString(opponentScore), Shared.width - Shared.width / 3, (int) (Shared.height - dh6), (int) (dh8 / 3f));
				// Restores opaque yellow after the translucent black used for the scores.
				Shared.getQuadFontSystem(gl).getColor().set(1, 1, 0, 1);
				
				
				//
				//Send messages
				//
				processOutgoingMessages(thisTime);
				
				//
				//Flush outgoing messages
				//
				BtService.flush();
				
			}
		}
		catch (Exception ex) {
			
			// Any exception in a frame shows the error and stack trace, stops the service and
			// returns to the setup scene, ending the duel.
			String title = "Unknown error";
			
			if (ex.getMessage() != null) {
				title = ex.getMessage();
			}
			
			alertDialog(title, Util.stackTraceToString(ex));
			
			BtService.stop();
			
			Shared.game.setCurrentScene(FwGame.SCENE_BTDUEL_SETUP);
		}
		
	}
	/**
	 * Process out going messages
	 * @param thisTime
	 */
	private void processOutgoingMessages(long thisTime) {
		
		//
		//Send messages
		//
		if (thisTime > networkSyncTime + networkSyncTimeDelay) {
			
			// The interval is measured from this send time, so with a delay of 500 a send at 10000
			// allows the next one only after 10500.
			networkSyncTime = thisTime;
			
			// Killed objects are gathered first and removed after the loop, because removing while
			// indexing sceneGraph would skip the next element.
			ArrayList<SceneGraphObject> removedSceneGraphObjects = new ArrayList<SceneGraphObject>(); 
			
			for (int i = 0; i < sceneGraph.size(); i++) {
				
				SceneGraphObject sgo = sceneGraph.get(i);
				
				if (sgo.isNetworkSync()) {
					
					//Check for removed / killed objects
					if (sgo.isKilled()) {
						
						// The player object stays in the scene graph; the next draw replaces it
						// through initPlayer, which removes the old object itself.
						if (sgo == playerObject && respawnPlayer == false) {
							
							//Do not remove player object from scene graph, it is replaced on respawn
							respawnPlayer = true;
							
							// Damage messages arriving in the next 5000 ms are dropped, so late
							// hits from the peer cannot land on the respawned aircraft.
							startBlockingIncomingDamageMessages(thisTime, 5000);
							
							RemoveObjectMessage message = new RemoveObjectMessage(sgo, Shared.deviceId, Shared.licenseVersion);
							BtService.write(message);
							
						}
						else {
							
							removedSceneGraphObjects.add(sgo);
							
							RemoveObjectMessage message = new RemoveObjectMessage(sgo, Shared.deviceId, Shared.licenseVersion);
							BtService.write(message);
						}
					}
					else {
						// The factory may return null, in which case the object is simply not
						// synced this round.
						NetworkMessage message = NetworkMessageFactory.createStateMessage(sgo, Shared.deviceId, Shared.licenseVersion);
						if (message != null) {
							BtService.write(message);
						}
					}

				}
				
			}
			
			//
			//Remove killed objects from the scene graph
			//
			for (int i = 0; i < removedSceneGraphObjects.size(); i++) {
				
				sceneGraph.remove(removedSceneGraphObjects.get(i));

			}
			
			//
			//Send player score
			//
			ScoreMessage scoreMessage = new ScoreMessage(playerObject, playerScore, Shared.deviceId, Shared.licenseVersion);
			// The score is resent on every sync, so the peer's opponentScore follows the latest
			// value even if an earlier message was lost.
			BtService.write(scoreMessage);
			
			// Heartbeats with name, team and version go out only while no opponent proxy exists.
			if (opponentObject == null) {
				NetworkHeartbeatMessage message = new NetworkHeartbeatMessage(Shared.playerOptions.name, Shared.playerOptions.team, Shared.VERSION);
				BtService.write(message);
			}
			
		}
	}
	/**
	 * Process incoming messages
	 */
	private void processIncomingMessages() {
		
		// Disconnect check: example with session start 0, last state received at 12000 and now
		// 17001, 17001 - 12000 = 5001 > 5000, so the opponent is removed.
		long thisTime = System.currentTimeMillis();
		
		//Client disconnected
		if (thisTime > sessionStartTime + 10000 && lastAircraftStateMessage != null && opponentObject != null && thisTime - lastAircraftStateMessage.getTimeReceived() > timeLostConnection) {
			
			//Remove from scene graph
			sceneGraph.remove(opponentObject);
			
			//Switch to camera track view
			camera.setCurrentView(Camera.VIEW_TRACK);

			//Reset
			opponentObject = null;
			
			//Player connection lost
			startBlockingIncomingMessages(thisTime, 5000);

			//Show message
			toastShort(lastAircraftStateMessage.getName() + "/" + lastAircraftStateMessage.getTeam() + " left game");
		}
		
		// While blocked, everything queued is discarded on each call, so the while loops below see
		// nothing until the block expires.
		if (blockIncomingMessages) {
			BtService.clearIncomingMessages();
			
			if (thisTime > blockIncomingMessagesStartTime + blockIncomingMessagesDelayTime) {
				blockIncomingMessages = false;
			}
		}
		
		if (blockIncomingDamageMessages) {
			if (thisTime > blockIncomingDamageMessagesStartTime + blockIncomingDamageMessagesDelayTime) {
				blockIncomingDamageMessages = false;
			}
		}
		
		// Messages are handled in queue order until the queue is empty, all within this frame.
		while (BtService.hasIncomingMessage()) {
			while (BtService.hasIncomingMessage()) {
				
				NetworkMessage msg = BtService.nextIncomingMessage();
				
				if (msg instanceof AircraftStateMessage) {
					
					// Also records the message time used by the disconnect check above.
					handleAircraftStateMessage((AircraftStateMessage) msg);
					
				}
				else if (msg instanceof ScoreMessage) {
					// The score is taken as sent by the peer, replacing the previous value.
					opponentScore = ((ScoreMessage) msg).getScore();
				}
				else if (msg instanceof AircraftFireMessage) {
					// Only the message type is used; the bullet is built from the opponent proxy's
					// current position and rotation.
					handleFireMessage();
				}
				else if (msg instanceof DamageObjectMessage) {
					
					// Only the first scene graph object whose name matches the message receives
					// the damage.
					if (!blockIncomingDamageMessages) {
						DamageObjectMessage message = (DamageObjectMessage) msg;
						
						for (int i = 0; i < sceneGraph.size(); i++) {
							
							SceneGraphObject sgo = sceneGraph.get(i);
							
							if (sgo.getName().equals(message.getName())) {
								
								//Damaged
								/*
								 * NOTE: The message team param is the attacker (source) team and not the defender (target) team!
								 */
								
								SoundManagerShort.playSound(SoundManagerShort.EXPLOSION, 0.9f);
								
								// After applying the damage locally, a report of the resulting
								// state goes back to the peer.
								sgo.setDamaged(message.isDamaged(), new DamageItem(message.getDamageType(), message.getDamageTeam(), message.getDamageName(), message.getDamageTime()));
								
								DamageReportMessage damageReportMessage = new DamageReportMessage(sgo, Shared.deviceId, Shared.licenseVersion);
								// This report is what the peer's DamageReportMessage branch uses
								// to update its proxy of this object.
								BtService.write(damageReportMessage);
								
								break;
							}
						}
					}
					
				}
				else if (msg instanceof DamageReportMessage) {
					
					// Copies the damaged flag and amount reported by the peer onto the local
					// object with the matching name.
					DamageReportMessage message = (DamageReportMessage) msg;
					
					if (message != null) {
						for (int i = 0; i < sceneGraph.size(); i++) {
							
							SceneGraphObject sgo = sceneGraph.get(i);
							
							if (sgo.getName().equals(message.getName())) {
								
								sgo.setDamagedProxy(message.isDamaged(), null);
								sgo.setDamageAmount(message.getDamageAmount());
								
								break;
							}
						}
					}
					
				}
				else if (msg instanceof RemoveObjectMessage) {
					
					// Looks up the first object with the message's name; the player's score rises
					// only when that object is the opponent proxy.
					RemoveObjectMessage message = (RemoveObjectMessage) msg;
					SceneGraphObject removeObject = null;
					
					for (int i = 0; i < sceneGraph.size(); i++) {
						
						SceneGraphObject sgo = sceneGraph.get(i);
						
						if (sgo.getName().equals(message.getName())) {
							
							removeObject = sgo;
							
							//If opponent - increase player score
							if (sgo == opponentObject) {
								
								// The opponent proxy is cleared, so the next state message from
								// the peer creates a fresh one at its spawn point.
								playerScore++;
								opponentObject = null;
								
								camera.setCurrentView(Camera.VIEW_TRACK);
								
								//Show message
								toastShort(sgo.getName() + "/" + sgo.getTeam() + " killed");
								
							}
							
							break;
						}
					}
					
					if (removeObject != null) {
						// Removal happens after the search loop, keeping the index walk over
						// sceneGraph intact.
						sceneGraph.remove(removeObject);
					}
					
				}
				
			}
		}
	}
	/**
	 * Discard all incoming messages for the given delay.
	 * 
	 * @param thisTime
	 * 	Current game time
	 */
	private void startBlockingIncomingMessages(long thisTime, long delayTime) {
		
		// While set, processIncomingMessages clears the queue each call until thisTime passes
		// start plus delay.
		blockIncomingMessages = true;
		blockIncomingMessagesStartTime = thisTime;
		blockIncomingMessagesDelayTime = delayTime;
		
	}
	/**
	 * Ignore incoming damage messages for the given delay.
	 * 
	 * @param thisTime
	 * 	Current game time
	 */
	private void startBlockingIncomingDamageMessages(long thisTime, long delayTime) {
		
		// While set, DamageObjectMessage is dropped, but other messages are still handled.
		blockIncomingDamageMessages = true;
		blockIncomingDamageMessagesStartTime = thisTime;
		blockIncomingDamageMessagesDelayTime = delayTime;
		
	}

	/**
	 * Builds a local tracer bullet for the opponent's shot; it is a proxy, so it is never sent
	 * back to the peer.
	 */
	private void handleFireMessage() {
		
		//No opponent aircraft to fire from
		if (opponentObject == null) {
			return;
		}
		
		//Play firing sound
		SoundManagerShort.playSound(SoundManagerShort.GUN_7MM, 0.7f);
		
		// Copied so the opponent's own position vector is not changed.
		Vector3f acPos = new Vector3f(opponentObject.getRigidBody().getPosition());
		
		//Transform fire direction to aircraft direction
		Vector3f gunDir = new Vector3f(0, 0, -1);
		
		// The unit forward vector (0, 0, -1) is rotated into the aircraft's heading; with an
		// identity rotation it stays (0, 0, -1).
		VectorUtil.transform(opponentObject.getRigidBody().getRotation(), gunDir);
		
		//Create bullit rigid body
		BullitRigidBody bullitr = new BullitRigidBody();
		
		// The bullet starts one unit ahead of the aircraft along the gun direction.
		bullitr.getPosition().x = acPos.x + gunDir.x;
		bullitr.getPosition().y = acPos.y + gunDir.y;
		bullitr.getPosition().z = acPos.z + gunDir.z;
		
		// Speed is 600 along the gun direction; with an identity rotation the velocity is (0, 0,
		// -600).
		bullitr.getVelocity().x = gunDir.x * 600;
		bullitr.getVelocity().y = gunDir.y * 600;
		bullitr.getVelocity().z = gunDir.z * 600;
		
		//Create bullit scene graph object
		BullitObject sgo = new BullitObject(opponentObject.getName(), opponentObject.getTeam());
		
		sgo.setNetworkProxy(true);
		
		sgo.setRigidBody(bullitr);
		sgo.setGraphic(((FlightScene) Shared.getCurrentScene()).bullitModel);
		sgo.setTracer(true);
		
		// Bullet lifetime grows with graphic detail: 500, 700 or 900 for low, medium and other
		// settings.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW) {
			sgo.startTimer(500);
		}
		else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
			sgo.startTimer(700);
		}
		else {
			sgo.startTimer(900);
		}
		
		// Queued in newSceneGraphObjects rather than sceneGraph, which may be iterated elsewhere
		// during this frame.
		newSceneGraphObjects.add(sgo);
		
	}
	
	/**
	 * The first state message creates the opponent proxy at its team's spawn point; each later one
	 * updates the existing proxy.
	 */
	private void handleAircraftStateMessage(AircraftStateMessage message) {
		
		if (opponentObject == null) {
			// The proxy flags on the object and its aircraft mark it as driven by network state.
			opponentObject = createAircraftObject(message.getName(), message.getTeam(), message.getAircraftType(), false);
			opponentObject.setNetworkProxy(true);
			opponentObject.getAircraft().setNetworkProxy(true);
			
			if (opponentObject.getTeam().equals(Shared.TEAM_ALPHA)) {
				opponentObject.getAircraft().getPosition().set(Vector3f.add(airportPositionAlpha, spawnPositionAlpha, null));
				opponentObject.getAircraft().rotation.setIdentity();
				opponentObject.getAircraft().rotation.rotate((float) Math.toRadians(-90), new Vector3f(0, 1, 0));
			}
			else {
				opponentObject.getAircraft().getPosition().set(Vector3f.add(airportPositionBravo, spawnPositionBravo, null));
				opponentObject.getAircraft().rotation.setIdentity();
				opponentObject.getAircraft().rotation.rotate((float) Math.toRadians(90), new Vector3f(0, 1, 0));
			}
			
			if (PlayerOptions.bluetoothAirstart == true) {
				opponentObject.getAircraft().getPosition().y = 1000;
				
				if (opponentObject.getTeam().equals(Shared.TEAM_ALPHA)) {
					opponentObject.getAircraft().velocity = new Vector3f(200, 0, 0);
				}
				else {
					opponentObject.getAircraft().velocity = new Vector3f(-200, 0, 0);
				}
			}
			else {
				opponentObject.getAircraft().velocity = new Vector3f(0, 0, 0);
			}
			
			opponentObject.getAircraft().angularVelocity = new Vector3f(0, 0, 0);
			
			// The scene becomes the damage listener, so local hits on the opponent are sent to the
			// peer through setDamageEvent.
			opponentObject.addDamageActionListener(this);
			
			opponentObject.getAircraft().velocity.set(new Vector3f(0, 0, 0));
			
			newSceneGraphObjects.add(opponentObject);
			
			//Show message
			Shared.getMessageList().add(new MessageListItem(message.getName() + "/" + message.getTeam() + " joined game"));
			
		}
		else {
			// Updates the existing proxy from the received state.
			message.update(opponentObject);
		}
		
		// Stored for every state message; its receive time and name/team drive the disconnect
		// check and its notice.
		lastAircraftStateMessage = message;
		
	}
	/**
	 * Create and setup terrain
	 */
	private void initTerrain() {
		
		String heightmapResourceKey = "hm_combat";
		String textureResourceKey = "combat";
		String detailTextureResourceKey = "detail";
		
		// Uses the hm_combat height map with the combat and detail textures, height scale 2 and
		// texture tile factor 1.
		terrainSystem = new TerrainSystem(heightmapResourceKey, textureResourceKey, detailTextureResourceKey);
		terrainSystem.setHeightScale(2);
		terrainSystem.setTextureTileFactor(1);
	}
	/**
	 * Create and setup aircraft and remove existing object
	 */
	private void initPlayer() {
		
		//Remove old player object
		sceneGraph.remove(playerObject);
		
		//Setup aircraft and engine
		playerObject = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team, Shared.playerOptions.aircraftSelection.getAircraft(), true);
		// Network sync makes processOutgoingMessages send this aircraft's state and detect its
		// death.
		playerObject.setNetworkSync(true);
		
		//Add player object
		sceneGraph.add(playerObject);
		
		//Setup camera track object
		cameraTrackObject = playerObject;
		
		//Set fighter ai mode for bluetooth duel
		playerObject.getAircraft().getAutoPilot().MODE_TAKEOFF_DONE = AutoPilot.MODE_FIGHT_AIRCRAFT;
		// After takeoff the autopilot switches to fighting an aircraft in energy fight mode.
		playerObject.getAircraft().getAutoPilot().setFighterAiMode(AutoPilot.MODE_ENERGY_FIGHT);
		
		setupPlayerInitialState();
		
		// Player fire then reaches setFireEvent, which sends a fire message to the peer.
		playerObject.addFireActionListener(this);
		
	}
	/**
	 * Setup initial state for player object
	 */
	private void setupPlayerInitialState() {
		
		//Initial position
		if (playerObject.getTeam().equals(Shared.TEAM_ALPHA)) {
			// Alpha starts at the Alpha spawn facing -90 degrees about the vertical axis, Bravo at
			// the Bravo spawn facing +90 degrees.
			playerObject.getAircraft().getPosition().set(Vector3f.add(airportPositionAlpha, spawnPositionAlpha, null));
			playerObject.getAircraft().rotation.setIdentity();
			playerObject.getAircraft().rotation.rotate((float) Math.toRadians(-90), new Vector3f(0, 1, 0));
		}
		else {
			playerObject.getAircraft().getPosition().set(Vector3f.add(airportPositionBravo, spawnPositionBravo, null));
			playerObject.getAircraft().rotation.setIdentity();
			playerObject.getAircraft().rotation.rotate((float) Math.toRadians(90), new Vector3f(0, 1, 0));
		}
		
		//Initial velocity and gear
		if (PlayerOptions.bluetoothAirstart == true) {
			// Air start: gear up, height 1000 and 200 along x, positive for Alpha and negative for
			// Bravo, pointing the two spawns toward each other.
			playerObject.getAircraft().setGearDown(false);
			
			playerObject.getAircraft().getPosition().y = 1000;
			
			if (playerObject.getTeam().equals(Shared.TEAM_ALPHA)) {
				playerObject.getAircraft().velocity = new Vector3f(200, 0, 0);
			}
			else {
				playerObject.getAircraft().velocity = new Vector3f(-200, 0, 0);
			}
			
		}
		else {
			// Ground start: standing still with the gear down.
			playerObject.getAircraft().velocity = new Vector3f(0, 0, 0);
			playerObject.getAircraft().setGearDown(true);
		}
		playerObject.getAircraft().angularVelocity = new Vector3f(0, 0, 0);
		
		//Start the engine for duel
		playerObject.getAircraft().setEngineStarted(true);
		
		//Alive
		playerObject.setKilled(false);
		
		//Repair aircraft
		playerObject.clearDamage();
		
		//Setup ui
		if (PlayerOptions.bluetoothAirstart == true) {
			// With an air start the throttle control goes to the upper end of its area.
			throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y + throttleAreaQuad.getScale().y;
		}
		else {
			// With a ground start it goes to the lower end, unless the autopilot is engaged.
			throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y - throttleAreaQuad.getScale().y;
			
			// With the autopilot engaged, the throttle goes to the upper end and the autopilot
			// restarts in takeoff mode, switching to fighting after takeoff.
			if (playerObject.getAircraft().getAutoPilot().isEngaged()) {
				throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y + throttleAreaQuad.getScale().y;
				playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_TAKEOFF);
				playerObject.getAircraft().getAutoPilot().MODE_TAKEOFF_DONE = AutoPilot.MODE_FIGHT_AIRCRAFT;
				playerObject.getAircraft().getAutoPilot().setFighterAiMode(AutoPilot.MODE_ENERGY_FIGHT);
			}
		}
		
		cameraTrackObject = playerObject;
		
		//Reset camera
		camera.setCurrentView(Camera.VIEW_TRACK);
		// Fixed track view and camera position, reset on every spawn and respawn.
		camera.setPosition(new Vector3f(550, 20, -425));

	}
	
	/**
	 * damaged true if source is damaging a target / Damage target
	 * damaged false if source is repairing a target / Repair target
	 */
	@Override
	public void setDamageEvent(SceneGraphObject receiver, boolean damaged, DamageItem source) {
		
		/*
		 * NOTE: The source team is the attacker (source) team and not the defender (target) team!
		 */
		
		DamageObjectMessage message = new DamageObjectMessage(receiver, damaged, source, Shared.deviceId, Shared.licenseVersion);
		// Called for the opponent proxy, the only object this scene registers with, so local
		// damage to it is sent to the peer, which applies it and reports back.
		BtService.write(message);
		
	}
	
	/**
	 * Sends a removal message for the given object to the peer.
	 */
	@Override
	public void setRemoveEvent(SceneGraphObject sgo) {
		RemoveObjectMessage message = new RemoveObjectMessage(sgo, Shared.deviceId, Shared.licenseVersion);
		BtService.write(message);
	}

	/**
	 * Registered on the player aircraft; the message is built from playerObject, not from source.
	 */
	@Override
	public void setFireEvent(AircraftObject source) {
		AircraftFireMessage message = new AircraftFireMessage(playerObject, Shared.deviceId, Shared.licenseVersion);
		BtService.write(message);
	}
	
}
