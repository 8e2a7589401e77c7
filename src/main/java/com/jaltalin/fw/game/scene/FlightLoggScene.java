/*
 * Shows a scene with one BACK menu over a background image and prints the mission log as text.
 * init builds the menu and then sets initDone, which onTouchEvent checks before passing touches to
 * the menu. draw creates the background quad on its first call, then draws the camera, background,
 * menu and log text on every frame.
 */
package com.jaltalin.fw.game.scene;

import android.view.MotionEvent;

import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;

import javax.microedition.khronos.opengles.GL10;

public class FlightLoggScene extends Scene {

	MainMenu mainMenu;
	private Quad backGround;

	@Override
	public void init(GL10 gl) {
		super.init(gl);
		mainMenu = new MainMenu(gl);

		DropdownMenu optionsMenu = new DropdownMenu();
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				// Switches to whatever scene the inherited nextScene field names when BACK is
				// released.
				Shared.game.setCurrentScene(nextScene);
			}

			public void onDraw(Button me) {
			}
		});

		mainMenu.add(optionsMenu);
		mainMenu.pack(this);

		backGround = null;
		this.initDone = true;
	}

	@Override
	public void draw(GL10 gl) {
		// init leaves the background null, so it is built here on the first frame. Scale is half
		// the screen size and position is the screen midpoint; for example, 800x480 gives a scale
		// of 400x240 centred at (400,240).
		if (backGround == null) {
			backGround = new Quad();
			backGround.setLight(false);
			backGround.setFog(false);
			backGround.setTextureKey("background02");
			backGround.getScale().x = Shared.width / 2;
			backGround.getScale().y = Shared.height / 2;
			backGround.getPosition().x = Shared.width / 2;
			backGround.getPosition().y = Shared.height / 2;
		}

		// The camera is drawn in perspective, then ortho switches to screen coordinates for the
		// background, menu and text.
		this.perspective(gl);
		camera.draw(gl);
		this.ortho(gl);

		backGround.draw(gl);

		mainMenu.draw(gl);

		// The log text starts a third of the way across and 32 units below the top edge.
		Shared.getQuadFontSystem(gl).printAtSplit(gl, Shared.missionLogg.toString(false),
				Shared.width / 3, Shared.height - 32,
				Shared.getQuadFontSystem(gl).getDFS());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!initDone)
			return false;

		return mainMenu.onTouchEvent(event);
	}

}
