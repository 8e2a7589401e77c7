/*
 * Runs an open-ended target drone mission: the player starts airborne at height 1000, moving at
 * 200 along -z with gear up. Each frame, draw adds at most one autopilot drone until a cap set by
 * the graphic detail option is reached. Each frame also rearms the player when ammo falls below
 * 10, advances and draws the scene, exits through the flight log scene, and then calls
 * setInitialThrottle.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.fw.physic.aircraft.AutoPilot;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class TargetDronesScene extends FlightScene {

	@Override
	public void init(GL10 gl) {
		super.init(gl);
		Shared.missionLogg.missionName = "TARGET DRONES";

		playerObject = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team,
				Shared.playerOptions.aircraftSelection.getAircraft(), true);
		playerObject.getAircraft().getPosition().set(new Vector3f(0,1000,0));
		playerObject.getAircraft().getVelocity().set(new Vector3f(0,0,-200));
		playerObject.getAircraft().setGearDown(false);
		// These two fields feed setInitialThrottle, which draw calls at the end of every frame.
		initialThrottleSettingDone = false;
		initialThrottleInput = 0.5f;
		sceneGraph.add(playerObject);
		cameraTrackObject = playerObject;
		
		stickQuad = null;
		
		initDone = true;
	}
	
	@Override
	public void draw(GL10 gl) {
		if (loading) {
			drawLoading(gl);
		} else {
			// lazyLoadGraphics runs on every frame here, not once in init as in the takeoff scene.
			lazyLoadGraphics(gl);
			
			userInput((Aircraft)playerObject.getRigidBody());
			
			//rearm when ammo runs low
			if(playerObject.getAircraft().getCurrentAmmo()<10) {
				playerObject.getAircraft().reload();
				Shared.getMessageList().add(new MessageListItem("REARMED"));
			}
			
			advance(Shared.getDt());
			sound();
			drawPerspective(gl);

			drawOrtho(gl);
			
			// At most one drone is added per frame, so on low detail an empty sky fills in three
			// frames.
			generateEnemys();
			
			if(exitScene) {
				Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
				Shared.game.setCurrentScene(FwGame.SCENE_FLIGHT_LOGG);
			}
			
			setInitialThrottle();
			
		}
	}
	@Override
	public void onResume() {
	}
	
	//Generate new enemys
	private void generateEnemys() {
		
		// The cap depends on graphic detail: 12 by default, 6 on medium and 3 on low, and any
		// other value keeps 12.
		int maxEnemies = 12;
		
		if(Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) {
			maxEnemies = 6;
		}
		if(Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW) {
			maxEnemies = 3;
		}
		
		if(numberOfEnemies < maxEnemies) {
			// Each drone flies on autopilot in drone mode with a desired speed of 200, engaged
			// before it joins the scene graph.
			AircraftObject sgo = createEnemyDrone(Shared.NAME_AI, Shared.TEAM_AI);
			sgo.getAircraft().getAutoPilot().setDesiredSpeed(200.0f);
			sgo.getAircraft().getAutoPilot().setMode(AutoPilot.MODE_DRONE);
			sgo.getAircraft().getAutoPilot().setEngaged(true);
			sceneGraph.add(sgo);
			// Counted at once: a frame that runs no step does not recount.
			numberOfEnemies++;
		}
	}

}
