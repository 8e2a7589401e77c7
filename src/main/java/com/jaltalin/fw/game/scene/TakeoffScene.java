/*
 * Sets up a takeoff practice flight: the player's aircraft starts at rest with gear down on the
 * airport placed at (550, 0.1, -425). Each frame reads input, rearms the aircraft when ammo runs
 * low, advances and draws the scene, and leaves through the flight log scene. draw does not call
 * init, so init must have run before the first frame.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.Airport;
import com.jaltalin.fw.physic.aircraft.Aircraft;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class TakeoffScene extends FlightScene {
	
	@Override
	public void init(GL10 gl) {
		super.init(gl);
		Shared.missionLogg.missionName = "TAKEOFF";
		
		lazyLoadGraphics(gl);
		
		// Same start as the physics test scene: the aircraft sits at ap + sp = (313, 1.1, -425),
		// turned -90 degrees about Y.
		Vector3f ap = new Vector3f(550, 0.1f, -425);
		Vector3f sp = new Vector3f(-237, 1f, 0);
		Airport.createType01(this, ap, Shared.playerOptions.team, false, false, false, false);
		
		playerObject = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team,
				Shared.playerOptions.aircraftSelection.getAircraft(), true);
		playerObject.getAircraft().setGearDown(true);
		sceneGraph.add(playerObject);
		cameraTrackObject = playerObject;
		
					playerObject.getAircraft().getPosition().set(Vector3f.add(ap, sp, null));
					playerObject.getAircraft().rotation.setIdentity();
					playerObject.getAircraft().rotation.rotate((float)Math.toRadians(-90),
					new Vector3f(0.0f, 1.0f, 0.0f));
					playerObject.getAircraft().velocity = new Vector3f(0.0f, 0.0f, 0.0f);
					throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y - throttleAreaQuad.getScale().y;
		
		camera.setPosition(new Vector3f(550, 20, -425));
		
		initDone = true;
	}
	
	@Override
	public void draw(GL10 gl) {
		try {
			if (!loading) {
				
				userInput((Aircraft)playerObject.getRigidBody());
				
				//rearm when ammo runs low
				if(playerObject.getAircraft().getCurrentAmmo()<10) {
					// Reload and message go together, so a REARMED message is posted each time
					// ammo drops below 10.
					playerObject.getAircraft().reload();
					Shared.getMessageList().add(new MessageListItem("REARMED"));
				}
				
				advance(Shared.getDt());
				sound();
				drawPerspective(gl);

				drawOrtho(gl);
	
				//SCENE CHANGE
				if(exitScene) {
					Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
					Shared.game.setCurrentScene(FwGame.SCENE_FLIGHT_LOGG);
				}
				
			} else {
				drawLoading(gl);
			}
		} catch(Exception ex) {
			// Any exception ends the flight and returns to the menu.
			ex.printStackTrace();
			Shared.game.setCurrentScene(FwGame.SCENE_MENU);
		}
	}
	/**
	 * Empty override: super.onResume is not called and initDone stays set, so nothing is reset on
	 * resume.
	 */
	@Override
	public void onResume() {
	}
}
