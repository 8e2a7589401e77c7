/*
 * Runs a dogfight against one to four AI drones configured from the shared enemy options. init
 * places the player at 1000 units altitude, flying toward -z at 200, and reads the enemy count.
 * Each frame, draw runs input, rearming, simulation, sound and rendering. It adds at most one
 * enemy per frame until the count is met, placing each one relative to the player according to the
 * altitude and position advantage options.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.physic.aircraft.Aircraft;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class AiDuelScene extends FlightScene
{
	int desiredNumberOfEnemies = 1;
	
	float pangle = 0f;
	
	@Override
	public void onResume(){
		
	}

	@Override
	public void init(GL10 gl){
		super.init(gl);
		
		// Settings the player's aircraft
		playerObject  = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team, Shared.playerOptions.aircraftSelection.getAircraft(),true);
		playerObject.getAircraft().getPosition().set(new Vector3f(0f, 1000f, 0f));
		playerObject.getAircraft().getVelocity().set(new Vector3f(0f, 0f, -200f));
		
		// Putting the player into the scene graph
		sceneGraph.add(playerObject);
		
		// Camera is tracking the player
		cameraTrackObject = playerObject;

		// Setting the initial throttle and the mission info
		initialThrottleInput = 0.7f;
		initialThrottleSettingDone = false;
		Shared.missionLogg.missionName = "AI DUEL";

		// Any option value other than two, three or four leaves the count at one.
		desiredNumberOfEnemies = 1;
		if(Shared.enemyOptions.number.equals(Shared.NUMBER_TWO)){
			desiredNumberOfEnemies = 2;
		}
		if(Shared.enemyOptions.number.equals(Shared.NUMBER_THREE)){
			desiredNumberOfEnemies = 3;
		}
		if(Shared.enemyOptions.number.equals(Shared.NUMBER_FOUR)){
			desiredNumberOfEnemies = 4;
		}
		
		initDone = true;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		try{
			if(loading){
				drawLoading(gl);
			}else{
				lazyLoadGraphics(gl);
				userInput((Aircraft)playerObject.getRigidBody());
				
				if(playerObject.getAircraft().getCurrentAmmo() < 10){
					playerObject.getAircraft().reload();
					Shared.getMessageList().add(new MessageListItem("REARMED"));
				}

				advance(Shared.getDt());
				
				sound();
				
				drawPerspective(gl);
				drawOrtho(gl);
				
				// Adding enemies
				if(numberOfEnemies < desiredNumberOfEnemies){
					// At most one enemy is created per frame, so with four requested and none
					// present yet, spawning takes four frames.
					AircraftObject enemyObject;
					// Creating the enemy
					enemyObject = createEnemyDrone(Shared.NAME_AI, Shared.TEAM_AI);
					
					// Configuring the enemy's autopilot
					enemyObject.getAircraft().setThrottleInput(1.0f);
					enemyObject.getAircraft().getAutoPilot().setDesiredSpeed(350f);
					// Each drone hunts the player; its mode, fight style and aim factor come
					// straight from the setup menu's choices.
					enemyObject.getAircraft().getAutoPilot().setTarget((Aircraft)playerObject.getRigidBody());
							
					enemyObject.getAircraft().getAutoPilot().setMode(Shared.enemyOptions.autoPilotMode);
					enemyObject.getAircraft().getAutoPilot().setFighterAiMode(Shared.enemyOptions.fighterAiMode);
					enemyObject.getAircraft().getAutoPilot().setAimFactor(Shared.enemyOptions.fighterAiLevel);
					enemyObject.getAircraft().getAutoPilot().setEngaged(true);
					
					//----
					// Set advantage stuff
					//----
					
					// Altitude
					if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_NO)){
						// With ADV_NO the player gets the height and is moved 500 above the new
						// enemy. ADV_YES lifts the enemy 500 above the player, and ADV_NONE levels
						// them. Any other value keeps the altitude the drone was created with.
						playerObject.getAircraft().getPosition().y = enemyObject.getAircraft().getPosition().y+500f;
					}
					if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_YES)){
						enemyObject.getAircraft().getPosition().y = playerObject.getAircraft().getPosition().y+500f;
					}
					if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_NONE)){
						enemyObject.getAircraft().getPosition().y = playerObject.getAircraft().getPosition().y;
					}
					
					// Position
					
					if(Shared.enemyOptions.advantagePosition.equals(Shared.ADV_NO)){
						// Enemy starts ahead of the player
						Vector3f playerDirection = new Vector3f(playerObject.getAircraft().frontVector);
						// Only the horizontal part of the heading is used, so the offset lies on
						// the ground plane. A player at (0,1000,0) facing -z puts the enemy at x
						// 0, z -700.
						playerDirection.y = 0f;
						playerDirection.normalise();
						playerDirection.scale(700f);
						enemyObject.getAircraft().getPosition().x = playerObject.getAircraft().getPosition().x + playerDirection.x;
						enemyObject.getAircraft().getPosition().z = playerObject.getAircraft().getPosition().z + playerDirection.z;
					}
					if(Shared.enemyOptions.advantagePosition.equals(Shared.ADV_YES)){
						// Enemy starts behind the player
						Vector3f playerDirection = new Vector3f(playerObject.getAircraft().frontVector);
						playerDirection.y = 0f;
						playerDirection.normalise();
						// The negative scale puts the enemy 700 units behind instead. With any
						// other position option the drone keeps the x and z it was created with.
						playerDirection.scale(-700f);
						enemyObject.getAircraft().getPosition().x = playerObject.getAircraft().getPosition().x + playerDirection.x;
						enemyObject.getAircraft().getPosition().z = playerObject.getAircraft().getPosition().z + playerDirection.z;
					}
					
					sceneGraph.add(enemyObject);
					// Counted at once: a frame that runs no step does not recount.
					numberOfEnemies++;
				
					// Setting the enemy as the camera target
					if(cameraTargetObject == null){
						cameraTargetObject = enemyObject;
					}else{
						// The camera keeps its current target until that one is damaged or killed,
						// then follows the newest enemy.
						if(cameraTargetObject.isDamaged() || cameraTargetObject.isKilled()){
							cameraTargetObject = enemyObject;
						}
					}
					
					// Setting the enemy as the players targeting object
					playerObject.getAircraft().getAutoPilot().setTarget(enemyObject.getAircraft());
				}
				
				if(exitScene){
					Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
					Shared.game.setCurrentScene(FwGame.SCENE_FLIGHT_LOGG);
				}
				
				setInitialThrottle();
			}
		}catch(Exception ex){
			ex.printStackTrace();

			Shared.game.setCurrentScene(FwGame.SCENE_MENU);
		}
	}
}
