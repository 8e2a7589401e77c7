/*
 * A physics sandbox flight scene: it places the player's aircraft at rest on an airport and lets
 * test bodies be spawned from a dropdown menu. Each frame, draw advances the bodies in
 * physicsBodys and rigidBodys with a time step capped at 0.05 s. It then runs the normal flight
 * input, scene advance, sound and perspective drawing, and overlays marker models at the bodies
 * and at suspension points of the player's aircraft. The three Model fields are shared drawing
 * templates that are moved and rescaled before each draw call. The simulation part of draw needs
 * init to have run, and draw calls init itself while initDone is false.
 */
package com.jaltalin.fw.game.scene;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.Airport;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.graphic.text.QuadFontSystem;
import com.jaltalin.fw.physic.BoxRigidBody;
import com.jaltalin.fw.physic.HullRigidBody;
import com.jaltalin.fw.physic.PhysicsBody;
import com.jaltalin.fw.physic.PointMassBody;
import com.jaltalin.fw.physic.RigidBody;
import com.jaltalin.fw.physic.SphereMassBody;
import com.jaltalin.fw.physic.SuspensionBox;
import com.jaltalin.fw.physic.SuspensionPointMass;
import com.jaltalin.fw.physic.aircraft.Aircraft;
import com.jaltalin.util.VectorUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class PhysicsTestScene extends FlightScene {

/**
 * Bodies advanced and drawn each frame by draw; only entries that are PointMassBody,
 * SphereMassBody, BoxRigidBody or HullRigidBody get a marker.
 */
ArrayList<PhysicsBody> physicsBodys = new ArrayList<PhysicsBody>();
/**
 * Bodies spawned by the S MASS and S BOX buttons, advanced each frame and drawn only when they are
 * SuspensionPointMass or SuspensionBox; CLEAR empties this list and physicsBodys.
 */
ArrayList<RigidBody> rigidBodys = new ArrayList<RigidBody>();

/**
 * Marker templates reused for every draw of their kind, so each use sets position and scale first;
 * init replaces all three with configured instances.
 */
Model pointMassModel = new Model();
Model sphereMassModel = new Model();
Model rigidBoxModel = new Model();

	@Override
	public void init(GL10 gl) {
		// The physics menu is built before flightMenu.pack so that pack includes it.
		super.init(gl);
		createPhysicsMenu(gl);
		
		flightMenu.pack(this);
		
		Shared.missionLogg.missionName = "RK";
		
		lazyLoadGraphics(gl);
		
		// Airport anchor ap and spawn offset sp: the aircraft starts at ap + sp = (313, 1.1,
		// -425).
		Vector3f ap = new Vector3f(550, 0.1f, -425);
		Vector3f sp = new Vector3f(-237, 1f, 0);
		Airport.createType01(this, ap, Shared.playerOptions.team, false, false, false, false);
		
		playerObject = createAircraftObject(Shared.playerOptions.name, Shared.playerOptions.team,
				Shared.playerOptions.aircraftSelection.getAircraft(), true);
		playerObject.getAircraft().setGearDown(true);
		sceneGraph.add(playerObject);
		cameraTrackObject = playerObject;
		
					// Puts the aircraft on the runway: position set, rotation reset and then
					// turned -90 degrees about the Y axis, and velocity zeroed so it starts at
					// rest.
					playerObject.getAircraft().getPosition().set(Vector3f.add(ap, sp, null));
					playerObject.getAircraft().rotation.setIdentity();
					playerObject.getAircraft().rotation.rotate((float)Math.toRadians(-90),
					new Vector3f(0.0f, 1.0f, 0.0f));
					playerObject.getAircraft().velocity = new Vector3f(0.0f, 0.0f, 0.0f);
					// Moves the throttle quad to the throttle area's position less its y scale,
					// set alongside the zero velocity above.
					throttleQuad.getPosition().y = throttleAreaQuad.getPosition().y - throttleAreaQuad.getScale().y;
		
		// The camera starts above the airport anchor ap, 19.9 units higher.
		camera.setPosition(new Vector3f(550, 20, -425));
		
		// init runs again after onResume clears initDone, so this list is emptied and the marker
		// models rebuilt, while rigidBodys keeps its entries.
		physicsBodys.clear();
		pointMassModel = new Model();
		pointMassModel.setLight(true);
		pointMassModel.setRotate(false);
		pointMassModel.setModelKeyLod1("ball_w_obj");
		
		sphereMassModel = new Model();
		sphereMassModel.setLight(true);
		sphereMassModel.setRotate(false);
		sphereMassModel.setModelKeyLod1("ball_w_obj");
		
		rigidBoxModel = new Model();
		rigidBoxModel.setLight(true);
		rigidBoxModel.setRotate(true);
		rigidBoxModel.setModelKeyLod1("cube_obj");
		
		// Set last, so an exception earlier in init leaves the flag false and the next draw tries
		// init again.
		initDone = true;
	}
	
	@Override
	public void draw(GL10 gl) {
		try {
			// Lazy setup: the first draw after construction or after onResume runs init itself.
			if (!initDone) {
				init(gl);
			}
			if (!loading) {
				// The physics step is capped at dtm, so a 0.2 s frame becomes 0.05 s, while
				// advance below still gets the uncapped Shared.getDt().
				float dtt=Shared.getDt();
				final float dtm = 0.05f;
				if(dtt>dtm) dtt=dtm;
				
				// Test bodies step before user input and the scene advance, so the markers drawn
				// below show this frame's state.
				for(int i=0; i<physicsBodys.size(); i++) {
					physicsBodys.get(i).advance(dtt);
				}
	
				for(int i=0; i<rigidBodys.size(); i++) {
					rigidBodys.get(i).advance(dtt);
				}
				
				userInput((Aircraft)playerObject.getRigidBody());
				advance(Shared.getDt());
				sound();
				drawPerspective(gl);
	
				//DEBUG LANDING GEAR SUSPENSION
				if(true) {
					// Each block draws a 0.2-scale marker at one suspension point's world
					// position, only while that suspension reports contact; with always set to
					// true all seven are drawn regardless.
					Aircraft ac = playerObject.getAircraft();
					boolean always = false;
					if(always || ac.portGearSuspension.contact) {
						pointMassModel.getPosition().set(ac.portGearSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
					if(always || ac.starboardGearSuspension.contact) {
						pointMassModel.getPosition().set(ac.starboardGearSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
					if(always || ac.tailGearSuspension.contact) {
						pointMassModel.getPosition().set(ac.tailGearSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
					
					if(always || ac.portWingtipSuspension.contact) {
						pointMassModel.getPosition().set(ac.portWingtipSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
					if(always || ac.starboardWingtipSuspension.contact) {
						pointMassModel.getPosition().set(ac.starboardWingtipSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
					
					if(always || ac.noseSuspension.contact) {
						pointMassModel.getPosition().set(ac.noseSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
	
					if(always || ac.topSuspension.contact) {
						pointMassModel.getPosition().set(ac.topSuspension.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.2f, 0.2f, 0.2f);
						pointMassModel.draw(gl);
					}
				}
				
				// A SuspensionPointMass gets two markers: full size at the body and half size at
				// its actual suspension position.
				for(int i=0; i<rigidBodys.size(); i++) {
					if(rigidBodys.get(i) instanceof SuspensionPointMass) {
						SuspensionPointMass rb = (SuspensionPointMass)rigidBodys.get(i);
						pointMassModel.getPosition().set(rb.getPosition());
						pointMassModel.getScale().set(1.0f, 1.0f, 1.0f);
						pointMassModel.draw(gl);
						
						pointMassModel.getPosition().set(rb.suspensionPositionActual);
						pointMassModel.getScale().set(0.5f, 0.5f, 0.5f);
						pointMassModel.draw(gl);
					}
					
					// A SuspensionBox is drawn as the cube scaled by its dimension, plus half-size
					// markers at its four suspension points A to D.
					if(rigidBodys.get(i) instanceof SuspensionBox) {
						SuspensionBox rb = (SuspensionBox)rigidBodys.get(i);
						rigidBoxModel.getPosition().set(rb.getPosition());
						rigidBoxModel.setRotation(rb.getRotation());
						rigidBoxModel.getScale().set(rb.dimension);
						rigidBoxModel.draw(gl);
						
						pointMassModel.getPosition().set(rb.suspensionA.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.5f, 0.5f, 0.5f);
						pointMassModel.draw(gl);
						pointMassModel.getPosition().set(rb.suspensionB.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.5f, 0.5f, 0.5f);
						pointMassModel.draw(gl);
						pointMassModel.getPosition().set(rb.suspensionC.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.5f, 0.5f, 0.5f);
						pointMassModel.draw(gl);
						pointMassModel.getPosition().set(rb.suspensionD.suspensionPositionActualWorld);
						pointMassModel.getScale().set(0.5f, 0.5f, 0.5f);
						pointMassModel.draw(gl);
					}
				}
				
				for(int i=0; i<physicsBodys.size(); i++) {
					if(physicsBodys.get(i) instanceof PointMassBody) {
						PointMassBody pmb = (PointMassBody)physicsBodys.get(i);
						pointMassModel.getPosition().set(pmb.getState().getPosition());
						pointMassModel.getScale().set(1.0f, 1.0f, 1.0f);
						pointMassModel.draw(gl);
					}
					// The sphere scale is the diameter, twice the radius, so a radius of 1.5 gives
					// a scale of 3.
					if(physicsBodys.get(i) instanceof SphereMassBody) {
						SphereMassBody smb = (SphereMassBody)physicsBodys.get(i);
						sphereMassModel.getPosition().set(smb.getState().getPosition());
						sphereMassModel.getScale().set(smb.getRadius()*2f, smb.getRadius()*2f, smb.getRadius()*2f);
						sphereMassModel.draw(gl);
					}
					if(physicsBodys.get(i) instanceof BoxRigidBody) {
						BoxRigidBody rb = (BoxRigidBody)physicsBodys.get(i);
						rigidBoxModel.getPosition().set(rb.getState().getPosition());
						rigidBoxModel.setRotation(rb.getState().getRotation());
						// The dimension axis is doubled before use, unlike SuspensionBox.dimension
						// above: an axis of (1, 0.5, 2) draws a cube scaled (2, 1, 4).
						rigidBoxModel.getScale().set(rb.getState().getDimensionAxis());
						rigidBoxModel.getScale().scale(2);
						rigidBoxModel.draw(gl);
					}
					if(physicsBodys.get(i) instanceof HullRigidBody) {
						HullRigidBody rb = (HullRigidBody)physicsBodys.get(i);
						// Contact sensors are body-space points: each is copied, rotated by the
						// body rotation and moved by its position to get a world point, so the
						// stored sensor is left unchanged.
						for(int j=0; j<rb.getContactSensors().size(); j++) {
							Vector3f pc = new Vector3f(rb.getContactSensors().get(j));
							VectorUtil.transform(rb.getState().getRotation(), pc);
							Vector3f.add(pc, rb.getState().getPosition(), pc);
							pointMassModel.getPosition().set(pc);
							pointMassModel.getScale().set(1.0f, 1.0f, 1.0f);
							pointMassModel.draw(gl);
						}
					}
				}
				
				
				// Overlay pass: the FPS text is printed after drawOrtho.
				drawOrtho(gl);
	
				QuadFontSystem quadFontSystem = Shared.getQuadFontSystem(gl);
				quadFontSystem.printAt(gl, "FPS " + Shared.getFps(), 12, QuadFontSystem.getDFS(), QuadFontSystem.getDFS());
				
				//SCENE CHANGE
				if(exitScene) {
					// Exit goes through the flight log scene, which is told to continue to the
					// menu afterwards.
					Shared.game.scenes.get(FwGame.SCENE_FLIGHT_LOGG).setNextScene(FwGame.SCENE_MENU);
					Shared.game.setCurrentScene(FwGame.SCENE_FLIGHT_LOGG);
				}
				
			} else {
				drawLoading(gl);
			}
		} catch(Exception ex) {
			// Any exception in a frame is printed and the game falls back to the menu scene.
			ex.printStackTrace();
			Shared.game.setCurrentScene(FwGame.SCENE_MENU);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces init to run again on the next draw.
		initDone = false;		
	}
	
	private void createPhysicsMenu(GL10 gl) {
		DropdownMenu menu = new DropdownMenu();
		// The PHYSICS button's release and draw handlers do nothing; the other buttons turn on
		// autosize when drawn.
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "PHYSICS")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
			}
			@Override
			public void onDraw(Button button) {
			}
		});
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "CLEAR")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				// The emptied lists are no longer advanced or drawn from the next frame on.
				physicsBodys.clear();
				rigidBodys.clear();
			}
			@Override
			public void onDraw(Button button) {
				((TextButton)button).setAutoSize(true);
			}
		});
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "S MASS")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				// Spawned with mass 87, 10 units along x from the aircraft and at absolute height
				// 10: an aircraft at (313, 1.1, -425) gives (323, 10, -425).
				SuspensionPointMass rb = new SuspensionPointMass();
				rb.setMass(87);
				rb.getPosition().set(playerObject.getAircraft().getPosition());
				rb.getPosition().x += 10;
				rb.getPosition().y = 10;
				rigidBodys.add(rb);
			}
			@Override
			public void onDraw(Button button) {
				((TextButton)button).setAutoSize(true);
			}
		});
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "S BOX")).addButtonListener(new ButtonListener() {
			@Override
			public void onReleased(Button button) {
				SuspensionBox rb = new SuspensionBox();
				rb.setMass(87);
				rb.getPosition().set(playerObject.getAircraft().getPosition());
				rb.getPosition().x += 10;
				rb.getPosition().y = 10;
				// Called once mass and position are set, before the box joins rigidBodys and
				// starts being advanced by draw.
				rb.calculateMassProperties();
				rigidBodys.add(rb);
			}
			@Override
			public void onDraw(Button button) {
				((TextButton)button).setAutoSize(true);
			}
		});
		// Added to flightMenu, which init packs right after this method returns.
		flightMenu.add(menu);

	}

}
