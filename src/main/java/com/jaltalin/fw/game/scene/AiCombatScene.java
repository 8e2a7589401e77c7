/*
 * Sets up an air combat mission on the combat height map with two airports, one for the player's
 * team and one for the AI team, and runs its per-frame loop. init builds the player's aircraft,
 * the terrain and the airports, then parks the player on the ground at the first airport. draw
 * shows a loading view until loading clears. After that it handles input, rearming, simulation,
 * sound and rendering, and leaves through the flight log scene.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.Airport;
import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.physic.aircraft.Aircraft;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class AiCombatScene extends FlightScene
{
	@Override
	public void init(GL10 gl){
		super.init(gl);

		// Settings the player's aircraft
		playerObject  = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team, Shared.playerOptions.aircraftSelection.getAircraft(),true);
		// Temporary placement; it is replaced below once the first airport exists.
		playerObject.getAircraft().getPosition().set(new Vector3f(0f, 1000f, 0f));
		
		// Putting the player into the scene graph
		sceneGraph.add(playerObject);
		
		// Camera is tracking the player
		cameraTrackObject = playerObject;
		
		// Settings the scene's terrain
		String heightMapKey = "hm_combat";
		String texBasisKey = "combat";
		String texDetailKey = "detail";
		terrainSystem = new TerrainSystem(heightMapKey, texBasisKey, texDetailKey);
		terrainSystem.setHeightScale(2.0f);
		terrainSystem.setTextureTileFactor(1.0f);
		
		// Setting the mission info
		Shared.missionLogg.missionName = "AI COMBAT";
		
		// Load graphics
		lazyLoadGraphics(gl);
		
		// The player starts at this airport position plus the offset, (-1061-237, 0.1+1, 193+0) =
		// (-1298, 1.1, 193), standing still with gear down and turned -90 degrees about the y
		// axis.
		Vector3f airport01Pos = new Vector3f(-1061f,0.1f,193f);
		Vector3f airport01PlayerPos = new Vector3f(-237f,1f,0.0f);
		
		// Putting an airport to the terrain
		Airport.createType01(this, airport01Pos, Shared.playerOptions.team, true, true, false, false);
		
		// Positioning the player to the airport
		playerObject.getAircraft().getPosition().set(Vector3f.add(airport01Pos, airport01PlayerPos, null));
		playerObject.getAircraft().rotation.setIdentity();
		playerObject.getAircraft().rotation.rotate((float)Math.toRadians(-90.0), new Vector3f(0f,1f,0f));
		playerObject.getAircraft().velocity = new Vector3f(0f,0f,0f);
		playerObject.getAircraft().setGearDown(true);
		
		camera.setPosition(new Vector3f(550f,20f,-425f));
		
		Airport.createType01(this, new Vector3f(1998f,0.1f,168f), Shared.TEAM_AI, true, true, false, false);
		
		initDone = true;
	}
	
	@Override
	public void onResume(){
		
	}
	
	@Override
	public void draw(GL10 gl)
	{
		try{
			if(loading){
				drawLoading(gl);
			}else{
				userInput((Aircraft)playerObject.getRigidBody());
				
				// Ammo is refilled whenever it drops under 10 rounds, and each refill posts a
				// REARMED message.
				if(playerObject.getAircraft().getCurrentAmmo() < 10){
					playerObject.getAircraft().reload();
					Shared.getMessageList().add(new MessageListItem("REARMED"));
				}

				advance(Shared.getDt());
				
				sound();
				
				drawPerspective(gl);
				drawOrtho(gl);
				
				if(exitScene){
					// The flight log scene is told to continue to the menu before it becomes the
					// current scene.
					Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
					Shared.game.setCurrentScene(FwGame.SCENE_FLIGHT_LOGG);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();

			// Any exception during a frame abandons the mission and returns to the menu.
			Shared.game.setCurrentScene(FwGame.SCENE_MENU);
		}
	}
}
