/*
 * Runs an online free-for-all dogfight scene: each frame it keeps a KryoNet client alive, drains
 * queued network messages, advances the player's physics, draws, and then sends outgoing traffic
 * on timers. The KryoNet listener thread only parses incoming buffers and queues them, so the draw
 * thread is the one that changes the scene graph. The draw thread and the network threads share
 * `kryoClient`, `connectionStatus` and the message queue. Remote players appear as proxy aircraft
 * created from their state messages. A hit on a proxy is sent out as a damage message, and the
 * owner of the aircraft applies it and answers with a damage report. When the player dies, the
 * next sync pass sends a kill report and a remove message, and the following frame respawns the
 * player.
 */
package com.jaltalin.fw.game.scene;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.RemoveActionListener;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.game.object.BullitObject;
import com.jaltalin.fw.game.object.BullitRigidBody;
import com.jaltalin.fw.game.object.DamageActionListener;
import com.jaltalin.fw.game.object.FireActionListener;
import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.net.kryo.Network;
import com.jaltalin.fw.net.message.AircraftFireMessage;
import com.jaltalin.fw.net.message.AircraftStateMessage;
import com.jaltalin.fw.net.message.DamageObjectMessage;
import com.jaltalin.fw.net.message.DamageReportMessage;
import com.jaltalin.fw.net.message.KillReportMessage;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.net.message.NetworkMessageFactory;
import com.jaltalin.fw.net.message.RemoveObjectMessage;
import com.jaltalin.fw.net.message.ResetScoreMessage;
import com.jaltalin.fw.net.message.ServerScoreMessage;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;
import com.jaltalin.fw.sound.SoundManagerShort;
import com.jaltalin.fw.widget.BottomTextViewController;
import com.jaltalin.fw.widget.ScoreMessagesTextViewController;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.math.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

/**
 * Denna klass hanterar logiken och grafiken för själva flygningen. Det innebär
 * fysik, indata från styrspakar, utmatning till skärm och ljud.
 */
public class FurballScene extends FlightScene implements FireActionListener,
		DamageActionListener, RemoveActionListener {

	/**
	 * Shown in the FPS line by drawFps; nothing in this class assigns it.
	 */
	public static long averageLag = 0;
	/**
	 * Static, so a pending reset survives into the next scene instance. It is set on pause and on
	 * closing without having landed, and cleared only after a ResetScoreMessage has been sent over
	 * a connected client.
	 */
	static boolean resetScore = false; // player needs to reset score
	
	/**
	 * Created lazily in draw and set to null by the disconnect listener and by a failed connect. A
	 * null client makes the next frame build and connect a fresh one.
	 */
	Client kryoClient;
	/**
	 * Stamped with the first frame's time after init.
	 */
	long sessionStartTime = 0L;
	long timeLostConnection = 1000 * 5;
	
	/**
	 * While true, incoming DamageObjectMessages are ignored; processIncomingMessages clears it
	 * once the current time passes start plus delay.
	 */
	boolean blockIncomingDamageMessages = true;
	long blockIncomingDamageMessagesStartTime = 0;
	long blockIncomingDamageMessagesDelayTime = 10000;
	
	/**
	 * Time of the last sync pass; with a 200 ms delay, outgoing state goes out at most 5 times per
	 * second.
	 */
	long networkSyncTime = 0;
	long networkSyncTimeDelay = 200; // all players send out updates at this rate

	/**
	 * A top-scores request is sent when more than 5000 ms have passed since this time.
	 */
	long networkScoreTime = 0; // this time a request for a server score has been sent
	long networkScoreTimeDelay = 1000 * 5;

	/**
	 * Filled by the KryoNet listener thread and drained by the draw thread; the concurrent queue
	 * lets both sides work without locking.
	 */
	ConcurrentLinkedQueue<NetworkMessage> incomingMessages = new ConcurrentLinkedQueue<NetworkMessage>();

	/**
	 * Set by the sync pass when the player is found killed, and consumed at the start of the next
	 * frame. While it is set, the kill branch does not run again.
	 */
	boolean respawnPlayer = false;
	/**
	 * Counts KillReportMessages naming this player as the killer; it is announced and then zeroed
	 * on respawn.
	 */
	int playerScore = 0;
	/**
	 * Edge flag, so that LANDED and REARMED appear once per landing; it is cleared when the
	 * aircraft is more than 100 above the terrain.
	 */
	boolean playerLanded = false;
	/**
	 * Filled by the RADIO command, then sent and emptied on the next sync tick.
	 */
	String radioMessage = "";
	/**
	 * Written from the network threads and shown by drawFps.
	 */
	String connectionStatus = ""; 
	
	public FurballScene() {
		// All here initialized in init()
	}


	/**
	 * Resets per-game state and clears the message queue, so nothing left from an earlier session
	 * is applied. It then builds terrain and the player and sets initDone, so that draw stops
	 * calling init.
	 */
	public void init(GL10 gl) {		
		setTeamBasedPlaying(false);
		setAutoPilotAllowed(false);
		setRadioAllowed(true);
		super.init(gl);
		
		this.nextScene = FwGame.SCENE_ONLINEMENU;

		// init players data for a new game
		playerScore = 0;
		playerLanded = false;
		Shared.missionLogg.missionName = "FURBALL";
		sessionStartTime = 0L;

		incomingMessages.clear();

		initTerrain();
		
		this.noeAltitude = 20.0f;

		lazyLoadGraphics(gl);		
		initPlayer();

		this.stickQuad = null; 
		
		initDone = true;
		
		ScoreMessagesTextViewController.show("Scores");
	}
	
	/**
	 * Discards messages queued before the pause, so they are not applied to a resumed scene.
	 */
	public void onResume() {
		super.onResume();
		incomingMessages.clear();
	}

	/**
	 * Leaving mid-flight counts like closing without landing: a score reset is requested on the
	 * next connected sync.
	 */
	public void onPause() {
		super.onPause();
		resetScore = true;
		if(kryoClient != null) kryoClient.stop();
	}

	public void onClose() {
		super.onClose();
		// Landed means touching ground below speed 15, the same test draw uses for LANDED.
		// Anything else requests a score reset.
		if (!playerObject.isTouchingGround() || !(playerObject.getAircraft().getSpeed() < 15)) {
			resetScore = true; // if not landed (zero score for cheaters) 
		}
		if(kryoClient != null) kryoClient.stop();
	}

	/** This method is executed by drawing thread only so for OpenGL it must be here */
	public void draw(GL10 gl) {
		// init needs the GL context, which is only available on this drawing thread.
		if (!initDone)
			init(gl);
		
		lazyLoadGraphics(gl);
		
		// KRYO START 
		if(kryoClient == null) {
			kryoClient = new Client();
			kryoClient.start();
			Network.register(kryoClient);
			
			kryoClient.addListener(new Listener() {
				// Runs on the KryoNet thread; after a 50 ms pause the first TCP message registers
				// name, device id and license version.
				public void connected(Connection connection) {
					connectionStatus = "CONNECTED";
					
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Network.RegisterName registerName = new Network.RegisterName();
					registerName.name = Shared.playerOptions.name;
					registerName.deviceId = Shared.deviceId;
					registerName.licenseVersion = Shared.licenseVersion;
					kryoClient.sendTCP(registerName);
				}
	
				// Each buffer carries serialized bytes in `data`, which are parsed into the
				// matching message and queued. The aircraft's own state echo (same name) is
				// dropped, and other object types are ignored.
				public void received (Connection connection, Object object) {					
					if (object instanceof Network.ChatMessage) {
						Network.ChatMessage chatMessage = (Network.ChatMessage)object;
						Shared.getMessageList().add(new MessageListItem(chatMessage.text));

					} else if (object instanceof Network.AircraftStateBuffer) {
						Network.AircraftStateBuffer message = (Network.AircraftStateBuffer)object;
						AircraftStateMessage msg = (AircraftStateMessage) AircraftStateMessage.parseFrom(message.data);
						if(!msg.getName().equals(Shared.playerOptions.name))
							incomingMessages.add(msg);
						
					} else if (object instanceof Network.RemoveObjectBuffer) {
						Network.RemoveObjectBuffer message = (Network.RemoveObjectBuffer)object;
						RemoveObjectMessage msg = (RemoveObjectMessage) RemoveObjectMessage.parseFrom(message.data);
						incomingMessages.add(msg);
						
					} else if (object instanceof Network.AircraftFireMessageBuffer) {
						Network.AircraftFireMessageBuffer message = (Network.AircraftFireMessageBuffer)object;
						AircraftFireMessage msg = (AircraftFireMessage) AircraftFireMessage.parseFrom(message.data);
						incomingMessages.add(msg);
						
					} else if (object instanceof Network.DamageObjectMessageBuffer) {
						Network.DamageObjectMessageBuffer message = (Network.DamageObjectMessageBuffer)object;
						DamageObjectMessage msg = (DamageObjectMessage) DamageObjectMessage.parseFrom(message.data);
						incomingMessages.add(msg);
						
					} else if (object instanceof Network.DamageReportMessageBuffer) {
						Network.DamageReportMessageBuffer message = (Network.DamageReportMessageBuffer)object;
						DamageReportMessage msg = (DamageReportMessage) DamageReportMessage.parseFrom(message.data);
						incomingMessages.add(msg);
						
					} else if (object instanceof Network.KillReportMessageBuffer) {
						Network.KillReportMessageBuffer message = (Network.KillReportMessageBuffer)object;
						KillReportMessage msg = (KillReportMessage) KillReportMessage.parseFrom(message.data);
						incomingMessages.add(msg);
						
					} else if (object instanceof Network.ServerScoreMessageBuffer) {
						Network.ServerScoreMessageBuffer message = (Network.ServerScoreMessageBuffer)object;
						ServerScoreMessage msg = (ServerScoreMessage) ServerScoreMessage.parseFrom(message.data);
						incomingMessages.add(msg);
					}
				}
	
				// Nulling the client after stopping it makes the next frame reconnect instead of
				// keeping a dead client.
				public void disconnected(Connection connection) {
					// if we get disconnected then the kryo-netlib client must get 
					// fresher otherwise it will stay stale...
					connectionStatus = "DISCONNECTED";
					kryoClient.stop();
					kryoClient = null;
				}
			});
			
			// connect blocks for up to its 5000 ms timeout, so it runs off the draw thread. After
			// a failure the client is only nulled 10 s later, which spaces out reconnect attempts
			// by at least 10 s.
			new Thread("Connect") {
				public void run () {
					try {
						connectionStatus = "CONNECTING";
						kryoClient.connect(5000, Network.networkUrl, Network.networkPort);
					} catch (IOException ex) {
						connectionStatus = "FAILED CONNECTION";
						try {
							Thread.sleep(1000 * 10);
						} catch (InterruptedException e) {
						}
						kryoClient.stop();
						kryoClient = null;
					}
				}
			}.start();			
		}
		// KRYO END 		

		try {
			// One timestamp per frame, passed to processOutgoingMessages so that every interval
			// check in the frame agrees.
			long thisTime = System.currentTimeMillis();
			if(this.sessionStartTime == 0L)
				this.sessionStartTime = thisTime;

			
			// While loading, no messages are processed, so incoming ones accumulate in the queue.
			if (loading)
				drawLoading(gl);
			else {
				// Re-spawn the player
				if(this.respawnPlayer) {
					
					// Only scores above zero are announced, for example "achieved 3 kills".
					if(this.playerScore > 0) {	
					// NETWORK_MESSAGE
					// This message is sent via TCP so that even if protocol is UDP we may use it as a 
					// verification later on that the player who claims something has succeded or not

					Network.ChatMessage chatMessage = new Network.ChatMessage();
					chatMessage.text = "achieved "+this.playerScore+" kills"; // RADIO
					Client client = kryoClient;
					if(client != null && client.isConnected()) {
						client.sendTCP(chatMessage);
					}
					}
					
					// The score is cleared only after it is announced; initPlayer then replaces
					// playerObject with a fresh aircraft.
					this.playerScore = 0;
					this.playerLanded = false;
					this.respawnPlayer = false;
					setupPlayerInitialState();		
					initPlayer();
					// init sets autopilot to not allowed, so this only runs if that setting is
					// changed elsewhere.
					if (this.isAutoPilotAllowed()) {
						playerObject.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_FIGHT_AIRCRAFT);
						playerObject.getAircraft().getAutoPilot().setFighterAiMode(AutoPilot.MODE_ENERGY_FIGHT);
						playerObject.getAircraft().getAutoPilot().setEngaged(true);
					}		
				}
									
				// Process incoming messages (received during last loop)
				processIncomingMessages();
				
				// Advance physics
				userInput((Aircraft) this.playerObject.getRigidBody());
				advance(Shared.getDt());				
				sound();
				
				// Climbing more than 100 above the terrain re-enables the landing message.
				if ((this.playerObject.getRigidBody().getPosition().y - this.playerObject.getTerrainHeight()) > 100) {
					this.playerLanded = false;
				}
				// Reload needs no damage and some ammo used: for example 120 of 200 rounds left
				// reloads, while 200 of 200 only shows LANDED.
				if (this.playerObject.isTouchingGround()
						&& playerObject.getAircraft().getSpeed() < 15) {
					if (!this.playerLanded) {
						Shared.getMessageList().add(new MessageListItem("LANDED"));
						// Re-arming on landing only when not damaged and ammo has been used
						if (!this.playerObject.isDamaged() 
							&& playerObject.getAircraft().getCurrentAmmo() < playerObject.getAircraft().getTotalAmmo()) {
							playerObject.getAircraft().reload();
							Shared.getMessageList().add(new MessageListItem("REARMED"));			
						}						
					}
					this.playerLanded = true;					
				}

				// Draw results
				drawPerspective(gl);			
				drawOrtho(gl);			
				drawFurballInfo(gl);

				// NETWORK
				processOutgoingMessages(thisTime);					
			}
		} catch(Exception ex) {
			// Any exception in a frame shows its message, or "Unknown error", with the stack
			// trace, then returns to the main menu.
			String title = "Unknown error";
			if(ex.getMessage() != null) title = ex.getMessage();
			alertDialog(title, Util.stackTraceToString(ex));
			Shared.game.setCurrentScene(FwGame.SCENE_MENU);
		}
	}

	/**
	 * Prints kills, ammo and the NOE count in translucent black, then restores opaque yellow for
	 * text drawn afterwards.
	 */
	private void drawFurballInfo(GL10 gl) {
		// Draw FurballInfo
		Shared.getQuadFontSystem(gl).getColor().set(0.0f, 0.0f, 0.0f, 0.2f);
		String kmMsg = "KILLS "+Integer.toString(this.playerScore)+" AMMO " + playerObject.getAircraft().getCurrentAmmo() + " NOE "+this.getNumberOfNoeAircraft();
		Shared.getQuadFontSystem(gl).printAt(gl, kmMsg, 
		(int)(dw8 / 3.0f), (int)(Shared.height - dh6), (int)(dh8 / 6f));
		Shared.getQuadFontSystem(gl).getColor().set(1.0f, 1.0f, 0.0f, 1.0f);	
	}

	/**
	 * Shows FPS, averageLag and connection status, creating the bottom text view on first use.
	 */
	protected void drawFps(GL10 gl) {
		String text = "FPS "+Shared.getFps() + " LAG "+FurballScene.averageLag+" "+connectionStatus;
		if(!BottomTextViewController.isInit()) BottomTextViewController.show(text);
		else BottomTextViewController.setText(text);
	}

	/** Sending network messages */
	private void processOutgoingMessages(long thisTime) throws Exception {
		// The disconnect listener nulls kryoClient on the network thread, so it is read once.
		Client client = kryoClient;
		// Post scores
		if(thisTime > networkScoreTime + networkScoreTimeDelay) {
			// Requests the top 3 scores; the reply comes back as a ServerScoreMessage handled in
			// processIncomingMessages.
			networkScoreTime = thisTime;
			ServerScoreMessage serverScoreMessage = new ServerScoreMessage();
			serverScoreMessage.setTop(3);
			
			Network.ServerScoreMessageBuffer serverScoreMessageBuffer = new Network.ServerScoreMessageBuffer();
		
			serverScoreMessageBuffer.data = serverScoreMessage.toNetworkBytes();
			
			if(client != null && client.isConnected()) {
				client.sendTCP(serverScoreMessageBuffer);
			}
		}
		// Radio, score reset, proxy timeouts and player state all ride this 200 ms tick.
		if(thisTime > this.networkSyncTime + this.networkSyncTimeDelay) {
			this.networkSyncTime = thisTime;

			// RADIO
			if (this.radioMessage.length() > 0) {
				Network.ChatMessage chatMessage = new Network.ChatMessage();
				chatMessage.text = this.radioMessage;
				// Cleared even without a connection, so radio text typed while offline is not sent
				// later.
				radioMessage = "";
				if(client != null && client.isConnected()) {
					client.sendTCP(chatMessage);
				}
			}
			
			// RESET SCORE
			if (resetScore) {
				
				// NETWORK_MESSAGE
				ResetScoreMessage resetScoreMessage = new ResetScoreMessage(this.playerObject, Shared.deviceId, Shared.licenseVersion);
				
				Network.ResetScoreMessageBuffer resetScoreMessageBuffer = new Network.ResetScoreMessageBuffer();
			
				resetScoreMessageBuffer.data = resetScoreMessage.toNetworkBytes();
				
				if(client != null && client.isConnected()) {
					client.sendTCP(resetScoreMessageBuffer);
					// Only cleared after a send, so the reset is retried each tick until a
					// connection exists.
					resetScore = false;
				}				
			}
			
			// Send out updates to network
			ArrayList<SceneGraphObject> removedSceneGraphObjects = new ArrayList<SceneGraphObject>();
			// Timed-out proxies are collected and removed after the loop, so the indices stay
			// valid while iterating.
			for (int i = 0; i < this.sceneGraph.size(); i++) {
				SceneGraphObject sgo = this.sceneGraph.get(i);
				// remove timed out aircraft
				if(sgo.isNetworkProxy()
					&& sgo.getLastNetworkUpdateTime() != 0L
					&& thisTime - sgo.getLastNetworkUpdateTime() > 30000L) {					
					
					// A proxy silent for over 30000 ms is announced as left; proxies with an
					// update time of 0 are kept.
					Shared.getMessageList().add(
						new MessageListItem(sgo.getName() + " left"));		

					removedSceneGraphObjects.add(sgo);
				}
				
				// send out player state to network
				if (sgo.isNetworkSync()
					&& sgo == this.playerObject) {
					
					// A live player's state is stamped with thisTime as its update number.
					// Receivers apply only increasing numbers, and a send error is printed instead
					// of ending the frame.
					if(!sgo.isKilled()) {
						AircraftStateMessage message = (AircraftStateMessage)NetworkMessageFactory.createStateMessage(this.playerObject, Shared.deviceId, Shared.licenseVersion);
						
						if(message != null) {
							message.setUpdateNumber(thisTime);
							Network.AircraftStateBuffer buffer = new Network.AircraftStateBuffer();
							buffer.data = message.toNetworkBytes();
							if(client != null && client.isConnected()) {
								try {
									client.sendTCP(buffer);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}							
						}
					} else if (sgo == this.playerObject
							&& !this.respawnPlayer) {

							// Also blocks incoming damage for 5000 ms, so hits arriving after
							// death are ignored.
							this.respawnPlayer = true;
							
							// stop accepting damage reports for a while after being killed
							startBlockingIncomingDamageMessages(thisTime, 1000 * 5);
							
							// Only the first hit with a non-empty name is reported as the killer:
							// hits from "" then "ACE" credit ACE.
							ArrayList<DamageItem> hitList = this.playerObject.getHitList();
							for(int hli = 0; hli< hitList.size(); hli++) {
								DamageItem di = hitList.get(hli);
								if(di.getName().length() > 0) {
										
									// NETWORK_MESSAGE
									KillReportMessage krm = new KillReportMessage(this.playerObject, di.getName(), Shared.deviceId, Shared.licenseVersion);
									
									Network.KillReportMessageBuffer krmb = new Network.KillReportMessageBuffer();
								
									krmb.data = krm.toNetworkBytes();
									
									if(client != null && client.isConnected()) {
										client.sendTCP(krmb);
									}
									
									break;
								}
							}
																			
							// REMOVE
							RemoveObjectMessage message = new RemoveObjectMessage(sgo, Shared.deviceId, Shared.licenseVersion);
							
							// Tells other clients to drop this aircraft; the respawned player
							// appears again through its next state message.
							Network.RemoveObjectBuffer buffer = new Network.RemoveObjectBuffer();
						
							buffer.data = message.toNetworkBytes();
							
							if(client != null && client.isConnected()) {
								client.sendTCP(buffer);
							}							
					}
				}
			}
			// Removed after the loop, as collected above.
			for (int i = 0; i < removedSceneGraphObjects.size(); i++) {
				this.sceneGraph.remove(removedSceneGraphObjects.get(i));
			}

		}		
	}

	/**
	 * Drains the queue on the draw thread. Each message type is tested in turn, and a message runs
	 * its matching handler.
	 */
	private void processIncomingMessages() {
		long thisTime = System.currentTimeMillis();
		// Ends the damage block once its window has passed, checked once per call.
		if(blockIncomingDamageMessages
				&& thisTime > blockIncomingDamageMessagesStartTime + blockIncomingDamageMessagesDelayTime) {
			blockIncomingDamageMessages = false;
		}	
		while(this.incomingMessages.size() > 0) {
			NetworkMessage msg = this.incomingMessages.poll();
			
			if (msg instanceof AircraftStateMessage) {
				handleAircraftStateMessage((AircraftStateMessage) msg);
			}
			
			if (msg instanceof AircraftFireMessage) {
				handleFireMessage((AircraftFireMessage) msg);
			}
			
			if (msg instanceof KillReportMessage) {
				KillReportMessage killReportMessage = (KillReportMessage)msg;
				// A kill counts when the killer name equals the player's name; it increments the
				// score and shows "Killed" with the victim.
				if (killReportMessage.getKillerName().equals(this.playerObject.getName())) {
					this.playerScore++;
					// DISPLAY
					Shared.getMessageList().add(
								new MessageListItem("Killed "
										+ killReportMessage.getName()));
				}

			}
			
			if (msg instanceof DamageObjectMessage) {
				// Damage messages are dropped while blocked, for example during the 5000 ms after
				// the player's death.
				if (!blockIncomingDamageMessages) {
					DamageObjectMessage message = (DamageObjectMessage) msg;
					// Let the server decide who is dead and who kills those by checking
					// what damage reports that are sent to server

					if (this.playerObject.getName().equals(
							message.getName())) {

						// Explosion sound							
						SoundManagerShort.playSound(
								SoundManagerShort.EXPLOSION, 0.9f);

						// Applies to the player only when the message names it. The damage source
						// is rebuilt from the message, and a DamageReportMessage then shares the
						// resulting state so other clients update their proxy.
						this.playerObject.setDamaged(message.isDamaged(), new DamageItem(message.getDamageType(), message.getDamageTeam(), message.getDamageName(), message.getDamageTime())); 

						// NETWORK_MESSAGE
						DamageReportMessage damageReportMessage = new DamageReportMessage(this.playerObject, Shared.deviceId, Shared.licenseVersion);

						Network.DamageReportMessageBuffer buffer = new Network.DamageReportMessageBuffer();

						buffer.data = damageReportMessage.toNetworkBytes();

						Client client = kryoClient;
						if (client != null && client.isConnected()) {
							client.sendTCP(buffer);
						}						
						// This break leaves the while loop, so messages still queued are handled
						// on the next frame.
						break;
					}
				}
			}
			
			if (msg instanceof DamageReportMessage) {
				// just setting the damage amount for proxy objects
				DamageReportMessage message = (DamageReportMessage) msg;

				if (message != null) {
					// The first object with the reported name gets the proxy damage flag, with no
					// source, and the damage amount.
					for (int i = 0; i < this.sceneGraph.size(); i++) {
						SceneGraphObject sgo = this.sceneGraph.get(i);
						if(sgo.getName().equals(message.getName())) {
							sgo.setDamagedProxy(message.isDamaged(), null);
							sgo.setDamageAmount(message.getDamageAmount());
							break;
						}
					}
				}
			}
			
			if (msg instanceof RemoveObjectMessage) {
				RemoveObjectMessage message = (RemoveObjectMessage)msg;
				
				SceneGraphObject removeObject = null;
	
				// The object is found by name and removal goes through deletedSceneGraphObjects
				// rather than directly.
				for (int i = 0; i < this.sceneGraph.size(); i++) {
					SceneGraphObject sgo = this.sceneGraph.get(i);
					
					if(sgo.getName().equals(message.getName())) {
						removeObject = sgo;
						break;
					}
				}
	
				if (removeObject != null) {
					deletedSceneGraphObjects.add(removeObject);
				}
			}
			
			if (msg instanceof ServerScoreMessage) {
				ServerScoreMessage serverScoreMessage = (ServerScoreMessage)msg;

				String scoreReport = "";
				// Entries separated by ";;" become lines: "A 5;;B 3" becomes "A 5\nB 3", with no
				// trailing newline.
				String vs[] =  serverScoreMessage.getScores().split(";;"); 
				for(int i=0;i < vs.length; i++) {
					scoreReport += vs[i];
					if (i < vs.length-1) scoreReport += "\n";
				}
				if(!ScoreMessagesTextViewController.isInit()) ScoreMessagesTextViewController.show(scoreReport);
				else ScoreMessagesTextViewController.setText(scoreReport);

			}
		}		
	}
	
	/**
	 * Called after death with 5000 ms; this replaces any earlier window.
	 */
	private void startBlockingIncomingDamageMessages(long thisTime, long delayTime) {
		blockIncomingDamageMessages = true;
		blockIncomingDamageMessagesStartTime = thisTime;
		blockIncomingDamageMessagesDelayTime = delayTime;				
	}

	private void handleFireMessage(AircraftFireMessage message) {
		// The gun sound plays for every fire message, even when no matching aircraft is found.
		SoundManagerShort.playSound(SoundManagerShort.GUN_20MM, 0.3f);
		AircraftObject opponentObject = null;
		for (int i = 0; i < this.sceneGraph.size(); i++) {
			SceneGraphObject sgo = this.sceneGraph.get(i);

			if (sgo instanceof AircraftObject
					&& sgo.getName().equals(message.getName())) {
				opponentObject = (AircraftObject) sgo;
				break;
			}
		}
	
		if (opponentObject != null) {
			
			// Gun direction is local -Z rotated by the aircraft's rotation. A shooter at (0,100,0)
			// facing -Z spawns a bullet at (0,100,-1) with velocity (0,0,-600).
			Vector3f acPos = new Vector3f(opponentObject.getRigidBody()
					.getPosition());
			Vector3f gunDir = new Vector3f(0, 0, -1);
			
			VectorUtil.transform(opponentObject.getRigidBody()
					.getRotation(), gunDir);

			// bullit object
			BullitRigidBody bullitr = new BullitRigidBody();
			bullitr.getPosition().x = acPos.x + gunDir.x;
			bullitr.getPosition().y = acPos.y + gunDir.y;
			bullitr.getPosition().z = acPos.z + gunDir.z;
			bullitr.getVelocity().x = gunDir.x * 600;
			bullitr.getVelocity().y = gunDir.y * 600;
			bullitr.getVelocity().z = gunDir.z * 600;

			BullitObject sgo = new BullitObject(opponentObject.getName(), opponentObject.getTeam());
			// A proxy tracer whose lifetime falls with graphic detail: 500, 700 or 900 ms. It is
			// added through newSceneGraphObjects.
			sgo.setNetworkProxy(true);
							
			sgo.setRigidBody(bullitr);

			sgo.setGraphic(((FlightScene)Shared.getCurrentScene()).bullitModel);
			sgo.setTracer(true);
			if(Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW)
				sgo.startTimer(500L);
			else if(Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM)
				sgo.startTimer(700L);
			else
				sgo.startTimer(900L);
				
			this.newSceneGraphObjects.add(sgo);
		}
	}

	/**
	 * Searches the scene graph and then pending new objects, so two state messages for the same
	 * newcomer in one frame create only one proxy. The player's own name never matches.
	 */
	private void handleAircraftStateMessage(AircraftStateMessage message) {
		
		AircraftObject opponentObject = null;

		for (int i = 0; i < this.sceneGraph.size(); i++) {
			SceneGraphObject sgo = this.sceneGraph.get(i);

			if (sgo instanceof AircraftObject
					&& sgo.getName().equals(message.getName())
					&& !this.playerObject.getName().equals(message.getName())) {
				opponentObject = (AircraftObject) sgo;
				break;
			}
		}
		if(opponentObject == null) {
			for (int i = 0; i < this.newSceneGraphObjects.size(); i++) {
				SceneGraphObject sgo = this.newSceneGraphObjects.get(i);

				if (sgo instanceof AircraftObject
						&& sgo.getName().equals(message.getName())
						&& !this.playerObject.getName().equals(message.getName())) {
					opponentObject = (AircraftObject) sgo;
					break;
				}
			}
		}
		if (opponentObject == null) {

			// An unknown name becomes a proxy aircraft, on both the object and its physics. This
			// scene listens for its damage so hits are sent out through setDamageEvent.
			opponentObject = createAircraftObject(message
							.getName(), message.getTeam(), message.getAircraftType(), false);
			opponentObject.setNetworkProxy(true);
			opponentObject.getAircraft().setNetworkProxy(true);
			opponentObject.addDamageActionListener(this);
			this.newSceneGraphObjects.add(opponentObject);

			Shared.getMessageList().add(
					new MessageListItem(message.getName() + " joined"));
		}

		// only accept messages in correct order
		if(message.getUpdateNumber()
			> opponentObject.getLastUpdateNumber()) {
			// Stale or duplicate states, whose number is not above the last one applied, are
			// ignored.
			message.update(opponentObject);
		}
	}

	private void initTerrain() {

		String heightmapResourceKey = "hm_combat";
		String textureResourceKey = "combat";
		String detailTextureResourceKey = "detail";
		// Terrain from the named resources, with height scale 4 and texture tile factor 1.
		terrainSystem = new TerrainSystem(heightmapResourceKey, textureResourceKey, detailTextureResourceKey);
		terrainSystem.setHeightScale(4);
		terrainSystem.setTextureTileFactor(1);
	}

	private void initPlayer() {
		// The old player object is removed first, so a respawn does not leave it in the scene
		// graph.
		this.sceneGraph.remove(this.playerObject);
		this.playerObject = createAircraftObject(Shared.playerOptions.name,
				Shared.playerOptions.team, Shared.playerOptions.aircraftSelection.getAircraft(), true);
		// Network sync marks this as the object whose state the sync pass broadcasts.
		this.playerObject.setNetworkSync(true);
		this.sceneGraph.add(this.playerObject);
		cameraTrackObject = this.playerObject;
		playerObject.getAircraft().getAutoPilot().MODE_TAKEOFF_DONE = AutoPilot.MODE_FIGHT_AIRCRAFT;

		playerObject.getAircraft().getAutoPilot().setFighterAiMode(AutoPilot.MODE_ENERGY_FIGHT);

		setupPlayerInitialState();
		
		// Firing now reaches setFireEvent, which broadcasts it.
		playerObject.addFireActionListener(this);
	}

	private void setupPlayerInitialState() {
		// Spawn at random x and z in [-2000, 2000) at altitude 2000, flying 200 along -Z, reloaded
		// with the engine running and killed and damage cleared.
		playerObject.getAircraft().getPosition().x = Shared.randb.nextFloat() * 4000 - 2000;
		playerObject.getAircraft().getPosition().y = 2000;
		playerObject.getAircraft().getPosition().z = Shared.randb.nextFloat() * 4000 - 2000;
		
		playerObject.getAircraft().velocity.set(0, 0, -200);
		playerObject.getAircraft().angularVelocity = new Vector3f(0, 0, 0);
		playerObject.getAircraft().reload();
		playerObject.getAircraft().setEngineStarted(true);
		playerObject.setKilled(false);
		playerObject.clearDamage();
		// Puts the throttle handle at the top of its area, then sets the camera to the cockpit
		// view.
		this.throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y
				+ throttleAreaQuad.getScale().y;
		cameraTrackObject = this.playerObject;

		camera.setCurrentView(Camera.VIEW_COCKPIT);
		camera.setPosition(new Vector3f(550, 20, -425));
		
	}

	/**
	 * Called for proxies registered in handleAircraftStateMessage; the hit is sent for the owning
	 * client to apply, and dropped when not connected.
	 */
	public void setDamageEvent(SceneGraphObject receiver, boolean damaged, DamageItem source) {
		DamageObjectMessage message = new DamageObjectMessage(receiver, damaged, source, Shared.deviceId, Shared.licenseVersion);
		
		Network.DamageObjectMessageBuffer buffer = new Network.DamageObjectMessageBuffer();
	
		buffer.data = message.toNetworkBytes();
		
		Client client = kryoClient;
		if(client != null && client.isConnected()) {
			client.sendTCP(buffer);
		}
	}

	public void setRemoveEvent(SceneGraphObject sgo) {
		new RemoveObjectMessage(sgo, Shared.deviceId, Shared.licenseVersion);
	}

	public void setFireEvent(AircraftObject source) {		
		// Built from playerObject; this scene registers as a fire listener only on the player, in
		// initPlayer.
		AircraftFireMessage message = new AircraftFireMessage(this.playerObject, Shared.deviceId, Shared.licenseVersion);
		
		Network.AircraftFireMessageBuffer buffer = new Network.AircraftFireMessageBuffer();
	
		buffer.data = message.toNetworkBytes();
		
		Client client = kryoClient;
		if(client != null && client.isConnected()) {
			client.sendTCP(buffer);
		}
	}

	/** Accept game-specific commands and forwards the rest to super() */
	@Override
	public boolean processCommand(String command) {

		boolean processed = false;

		// The base class handles commands first. Otherwise "RADIO" plus text queues upper-cased
		// words, each followed by one space: "radio hello all" becomes "HELLO ALL ". It returns
		// true when either side handled the command.
		if (!super.processCommand(command)) {

			command = command.trim().toUpperCase();
			String[] vtext = command.split(" ");
			if (vtext.length > 1 && vtext[0].trim().equals("RADIO")) {
				processed = true;
				if (vtext.length > 1) {
					String msg = "";
					
					for (int i = 1; i < vtext.length; i++) {
						msg += vtext[i] + " ";
					}
					this.radioMessage = msg;
				}
			}
		} else {
			processed = true;
		}

		return processed;

	}

	/**
	 * Same RADIO parsing for input-box text; the tag is only passed to the base class.
	 */
	@Override
	public boolean InputBoxOnOk(String tag, String text) {
		boolean processed = false;

		if (!super.InputBoxOnOk(tag, text)) {

			text = text.trim().toUpperCase();
			String[] vtext = text.split(" ");
			if (vtext.length > 1 && vtext[0].trim().equals("RADIO")) {
				processed = true;
				if (vtext.length > 1) {
					String msg = "";
					
					for (int i = 1; i < vtext.length; i++) {
						msg += vtext[i] + " ";
					}
					this.radioMessage = msg;
				}
			}
		} else {
			processed = true;
		}

		return processed;
	}

}
