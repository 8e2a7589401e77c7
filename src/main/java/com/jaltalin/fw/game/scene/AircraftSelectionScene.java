/*
 * Shows the aircraft currently selected for the player as a slowly spinning 3D model in front of a
 * turning sky, with BACK and FWLAB menus drawn over it in orthographic mode. The GUI is built on
 * the GL thread: draw() calls init() whenever mainMenu is null, and onResume() clears it to force
 * that rebuild. Touch drags change the xrot, yrot and z fields, and draw() applies them on the
 * next frame. Menu callbacks only set a flag or start an activity. The displayed model is rebuilt
 * from the selection whenever currentModel is null.
 */
package com.jaltalin.fw.game.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.jaltalin.fw.FileExplore;
import com.jaltalin.fw.ModelModifierActivity;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class AircraftSelectionScene extends Scene {
	
	MainMenu mainMenu;
	
	/**
	 * Degrees of rotation per pixel dragged; zooming uses half of it, so a 50 px drag in the zoom
	 * strip moves z by 5 units.
	 */
	float TOUCH_SCALE = 0.2f;
	/**
	 * Rotation around x-axis.
	 */
	float xrot;

	/**
	 * Rotation around y-axis.
	 */
	float yrot;

	/**
	 * Previous position mouse/touch.
	 */
	float oldX, oldY;	
	
	/**
	 * Cam distance.
	 */
	float z = -10;
	
	/**
	 * Null means the model is rebuilt from the current selection on the next draw(); both init()
	 * and the MODEL... request clear it so a changed choice shows up.
	 */
	Model currentModel = null;
	
	/**
	 * Set from the GUI thread, handled on next draw.
	 */
	boolean showDialogFwLabModel = false;
	 
	/**
	 * Every TextButton takes the GL context, so this has to run on the GL thread, which is why
	 * draw() calls it. initDone is set last so touches stay refused until the menu exists.
	 */
	@Override
	public void init(GL10 gl) {
		super.init(gl);
		
		// Each entry shows the aircraft selected now.
		currentModel = null;
		mainMenu = new MainMenu(gl);
		DropdownMenu backMenu = new DropdownMenu();
		// BACK leaves by switching the game's current scene to the menu scene.
		backMenu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK")).addButtonListener(new ButtonListener() {
			
			@Override
			public void onReleased(Button button) {
				Shared.game.setCurrentScene(FwGame.SCENE_MENU);				
			}
			
			@Override
			public void onDraw(Button button) {}
		});
		mainMenu.add(backMenu);
		DropdownMenu fwLabMenu = new DropdownMenu();
		fwLabMenu.addButton(new TextButton(gl, Shared.buttonSkin, "FWLAB")).addButtonListener(new ButtonListener() {
			
			@Override
			public void onReleased(Button button) {}
			
			@Override
			public void onDraw(Button button) {}
		});
		fwLabMenu.addButton(new TextButton(gl, Shared.buttonSkin, "MODEL...")).addButtonListener(new ButtonListener() {
			
			@Override
			public void onReleased(Button button) {
				showDialogFwLabModel = true;				
			}
			
			@Override
			public void onDraw(Button button) {}
		});
		fwLabMenu.addButton(new TextButton(gl, Shared.buttonSkin, "INI...")).addButtonListener(new ButtonListener() {
			
			@Override
			public void onReleased(Button button) {
				// If the ini editor activity fails to start, the error is only printed and this
				// scene stays active.
				try {
					Shared.getContext().startActivity(new Intent(Shared.getContext(), ModelModifierActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDraw(Button button) {}
		});
		mainMenu.add(fwLabMenu);
		mainMenu.pack(this);
		
		initDone = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Dropping the menu makes the next draw() call init() again, so the GUI is rebuilt on the
		// GL thread after a resume; touches are refused until then.
		mainMenu = null;	//redo init
		initDone = false;
	}

	@Override
	public void draw(GL10 gl) {
		if(mainMenu == null) {
			init(gl);
		}
		
		// The sky model is created once and kept across resumes, unlike the menu.
		if(skyModel == null) {
			skyModel = new Model();
			skyModel.setModelKeyLod1("sky_obj");
		}
		
		//better perspective
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl. glClearColor ( 0.0f, 0.0f, 1.0f, 1.0f );
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		//Reset the modelview matrix
		gl.glLoadIdentity();		
		
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		// Camera and sky share the z set by zoom drags, so the sky stays centred on the camera.
		camera.getPosition().z = z;
		perspective(gl);
		camera.draw(gl);
		
		// Fog is off while the sky is drawn; it is set up and enabled afterwards only for the
		// aircraft.
		gl.glDisable(GL10.GL_FOG);
		
		
		//sky
		skyModel.getPosition().z = z;
		
		//rotate sky
		skyModel.getRotation().rotate(0.0001f, new Vector3f(0,1,0));
		
		skyModel.draw(gl);
		
		
		// Clearing depth after the sky makes the aircraft draw over it whatever depth the sky
		// left.
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		
		float fogColor[] = new float[] {0.8f, 0.8f, 0.95f, 1.0f };
		int fogMode[] = { GL10.GL_LINEAR, GL10.GL_EXP2, GL10.GL_EXP2 }; 
		
		// GL reads float arrays through a direct buffer in native byte order; at 4 bytes per
		// float, the RGBA colour needs 16 bytes.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(fogColor.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    FloatBuffer fogColorBuffer = byteBuf.asFloatBuffer();
	    fogColorBuffer.put(fogColor);
	    fogColorBuffer.position(0);
		  
		// fogMode[0] selects linear fog, so density is ignored and only the 500 to 3000 start and end
		// range applies.
		gl.glFogf(GL10.GL_FOG_MODE, fogMode[0]);
		gl.glFogfv(GL10.GL_FOG_COLOR, fogColorBuffer);
		gl.glFogf(GL10.GL_FOG_DENSITY, 1.0f);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
		gl.glFogf(GL10.GL_FOG_START, 500.0f);
		gl.glFogf(GL10.GL_FOG_END, 3000.0f);
		
		gl.glEnable(GL10.GL_FOG);
		
		// The model is the one a flight gives the player: the ini's player graphics, or the lab
		// model file for the lab aircraft.
		if(currentModel == null) {
			// The aircraft is built by the flight scene stored under SCENE_TARGET_DRONES with an
			// empty name and team; the casts assume that entry is a FlightScene and that the
			// graphic is a Model.
			FlightScene flightScene = (FlightScene) Shared.game.getScenes().get(FwGame.SCENE_TARGET_DRONES);
			currentModel = (Model) flightScene.createAircraftObject("", "", Shared.playerOptions.aircraftSelection.getAircraft(), true).getGraphic();
		}
		
		// These rotations come after the sky is drawn, so drags turn only the aircraft.
		gl.glRotatef(xrot, 1.0f, 0, 0);
		gl.glRotatef(yrot, 0.0f, 1.0f, 0);
		
		if(currentModel != null) {		
			// The turn is a fixed step per frame, so the spin speed follows the frame rate.
			currentModel.getRotation().rotate(0.003f, new Vector3f(0f, 1f, 0f));
			currentModel.draw(gl);
		}
		
		//----------------------text gui----------------------

		ortho(gl);
		
		mainMenu.draw(gl);
		
		//std text
		
		String cameraPosStr = " CAM " + (int)camera.getPosition().x + " " + (int)camera.getPosition().y + " " + (int)camera.getPosition().z;
		
		//debug info
		float mdl = 0;
		if(currentModel != null) {
			mdl = Vector3f.sub(camera.getPosition(), currentModel.getPosition(), null).length();
		}
		
		String MODELstr = " MDLD " + (int)mdl;
		
		//text/labels
		Shared.getQuadFontSystem(gl).printAt(gl, "FPS " + Shared.getFps(), 12, Shared.getQuadFontSystem(gl).getDFS(), Shared.getQuadFontSystem(gl).getDFS());
		Shared.getQuadFontSystem(gl).printAt(gl, "SELECTED AIRCRAFT " + Shared.playerOptions.aircraftSelection.getAircraft(), Shared.width/3, Shared.height/6, Shared.getQuadFontSystem(gl).getDFS());
		
		// Only for the lab aircraft, the chosen model file path is shown, or a warning when none
		// is set.
		if(Shared.playerOptions.aircraftSelection.getAircraft().equals(Shared.AIRCRAFT_FWLAB)) {
			if(Shared.fwLabModelFile.length() > 0) {
				Shared.getQuadFontSystem(gl).printAt(gl, Shared.fwLabModelFile, Shared.width/3, Shared.height/8, Shared.getQuadFontSystem(gl).getDFS());		
			}else {
				Shared.getQuadFontSystem(gl).printAt(gl, "Missing FwLab Model", Shared.width/3, Shared.height/8, Shared.getQuadFontSystem(gl).getDFS());
			}
		}
		
		//get file
		if(showDialogFwLabModel) {
			// The flag is cleared first so the browser opens once. Clearing currentModel makes the
			// next draw rebuild the model after the browser returns. storeMode is set before the
			// activity starts so FileExplore can read it.
			showDialogFwLabModel = false;
			currentModel = null;
			FileExplore.storeMode = FileExplore.STORE_MODE_FWLAB_MODEL;
			//start file browser here
			Intent myIntent = new Intent(Shared.getContext(), FileExplore.class);
			Shared.getContext().startActivity(myIntent);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		// After onResume() mainMenu is null until draw() runs init(), so events are refused until
		// then.
		if(!initDone) {
			return false;
		}		
				
		float x = event.getX();
		float y = event.getY();
		
		// Only moves change the view. Every event, including touch-down, updates oldX and oldY
		// below, so the first move is measured from the touch-down point.
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = x - oldX;
			float dy = y - oldY;

			//drag in the upper area zooms, elsewhere rotates
		    int upperArea = Shared.height / 10;
			if (y < upperArea) {
				// A 50 px drag to the right gives z -= 0.2 * 50 / 2 = 5, for example from -10 to
				// -15.
				z -= TOUCH_SCALE * dx / 2f;
				
				
			} else {
				// A 10 px drag down changes xrot by -2 degrees; a 50 px drag right adds 10 degrees
				// to yrot.
				xrot += -dy * TOUCH_SCALE;
				yrot += dx * TOUCH_SCALE;
				
				
			}
		}
		
		oldX = x;
		oldY = y;

		// The menu's answer is ignored: once init is done, every event is reported as handled.
		if(mainMenu.onTouchEvent(event)) {
		}

		return result;
	}
}
