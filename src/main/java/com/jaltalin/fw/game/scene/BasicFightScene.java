/*
 * Runs a fight against AI drones. The player starts 1000 units up, moving along negative z.
 * Whenever numberOfEnemies is below desiredNumberOfEnemies, draw() spawns a drone 700 units ahead
 * of the player and 500 units below it. After loading, each frame runs input, rearming, the
 * simulation step, sound and drawing, then spawning and the exit check. Drones chase the player
 * through their autopilot, and the player's autopilot is aimed at the newest drone. Any exception
 * during a frame sends the game back to the menu.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.physic.aircraft.Aircraft;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class BasicFightScene extends FlightScene {
	
	/**
	 * Number of drones kept in the fight; draw() spawns at most one per frame while the count is
	 * below it.
	 */
	int desiredNumberOfEnemies = 1;
	
	float pangle = 0;

	@Override
	public void init(GL10 gl) {
		super.init(gl);				
		
		//create player
		playerObject = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team, Shared.playerOptions.aircraftSelection.getAircraft(), true);
		playerObject.getAircraft().getPosition().set(new Vector3f(0, 1000f, 0));
		playerObject.getAircraft().getVelocity().set(new Vector3f(0, 0, -200f));
		//add
		sceneGraph.add(playerObject);
		
		//set camera track object
		cameraTrackObject = playerObject;
		
		initialThrottleSettingDone = false;
		initialThrottleInput = 0.7f;
		
		Shared.missionLogg.missionName = "BASIC FIGHT";
		
		Shared.getAircraftList();		
		// When both sides picked the same type, the enemy gets a different one. The loop does not
		// stop at the first match, so the last differing entry wins: with list A, B, C and both
		// sides on A, the enemy ends on C.
		if(Shared.playerOptions.aircraftSelection.getAircraft().equals(Shared.enemyOptions.aircraftSelection.getAircraft())) {
			for(int i = 0; i < Shared.getAircraftList().size(); i++) {
				if(!Shared.getAircraftList().get(i).equals(Shared.playerOptions.aircraftSelection.getAircraft())) {
					Shared.enemyOptions.aircraftSelection.setAircraft(Shared.getAircraftList().get(i));
				}
			}
		}
		
		initDone = true;
	}
	
	@Override
	public void onResume() {}		//override with do nothing to prevent Activity onResume to trigger init
	
	@Override
	public void draw(GL10 gl) {
		try {	
			
			if(loading) {
				drawLoading(gl);
			}else {
				lazyLoadGraphics(gl);				
				
				userInput((Aircraft)playerObject.getRigidBody());
				
				// Ammunition under 10 is refilled in flight, with a REARMED message posted for
				// each reload.
				if(playerObject.getAircraft().getCurrentAmmo() < 10) {
					playerObject.getAircraft().reload();
					Shared.getMessageList().add(new MessageListItem("REARMED"));
				}
				
				advance(Shared.getDt());
				
				sound();
				
				//draw
				drawPerspective(gl);
				drawOrtho(gl);
				
				//if enemy(s) destroyed, spawn new
				if(numberOfEnemies < desiredNumberOfEnemies) {
					//create aircraft enemy here
					AircraftObject enemyObject = createEnemyDrone(Shared.NAME_AI, Shared.TEAM_AI);
					enemyObject.getAircraft().setThrottleInput(1.0f);
					enemyObject.getAircraft().getAutoPilot().setDesiredSpeed(350.0f);
					enemyObject.getAircraft().getAutoPilot().setTarget((Aircraft)playerObject.getRigidBody());
					enemyObject.getAircraft().getAutoPilot().setMode(Shared.enemyOptions.autoPilotMode);
					enemyObject.getAircraft().getAutoPilot().setFighterAiMode(Shared.enemyOptions.fighterAiMode);
					enemyObject.getAircraft().getAutoPilot().setAimFactor(Shared.enemyOptions.fighterAiLevel);
										
					enemyObject.getAircraft().getAutoPilot().setEngaged(true);
					
					// The player is raised to 500 units above the drone's spawn altitude, so the
					// drone starts below it.
					playerObject.getAircraft().getPosition().y = enemyObject.getAircraft().getPosition().y + 500f;
					
					//place enemy 700 units ahead of the player, projected on x,z
					Vector3f vec = new Vector3f(playerObject.getAircraft().frontVector);
					vec.y = 0;
					vec.normalise();
					vec.scale(700f);
					
					enemyObject.getAircraft().getPosition().x = playerObject.getAircraft().getPosition().x + vec.x;
					enemyObject.getAircraft().getPosition().z = playerObject.getAircraft().getPosition().z + vec.z;
					
					//add to scene
					sceneGraph.add(enemyObject);
					// Counted at once: a frame that runs no step does not recount.
					numberOfEnemies++;
					
					//change target
					if(cameraTargetObject == null) {
						cameraTargetObject = enemyObject;
					}else if(cameraTargetObject.isDamaged() || cameraTargetObject.isKilled()) {
						cameraTargetObject = enemyObject;
					}
					
					playerObject.getAircraft().getAutoPilot().setTarget(enemyObject.getAircraft());					
				}
				
				// Exit goes through the flight log scene, which is told to go on to the menu
				// afterwards.
				if(exitScene) {
					Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
					Shared.game.setCurrentScene(FwGame.SCENE_FLIGHT_LOGG);
				}
			
				setInitialThrottle();
			}			
            
        } catch(Exception ex) {
            ex.printStackTrace();
            //if anything fail: reset
            Shared.game.setCurrentScene(FwGame.SCENE_MENU);
        }
	}
}
