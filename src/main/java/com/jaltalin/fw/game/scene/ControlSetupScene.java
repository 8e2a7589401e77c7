/*
 * Provides the control settings screen. It holds a BACK menu, a STICK menu that toggles stick
 * damping, and a WEAPON menu with three mutually exclusive modes. All of these write straight into
 * Shared.playerOptions. draw does not call init, so init must have run before the first draw, or
 * mainMenu is still null. The background quad is built lazily on the first draw.
 */
package com.jaltalin.fw.game.scene;

import android.view.MotionEvent;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;

import javax.microedition.khronos.opengles.GL10;

public class ControlSetupScene extends Scene {

	MainMenu mainMenu;

	private Quad backGround;

	@Override
	public void init(GL10 gl) {
		super.init(gl);

		mainMenu = new MainMenu(gl);
		// The menus are added in this order before pack lays them out.
		createSceneMenu(gl);
		createStickSetupMenu(gl);
		createWeaponSetupMenu(gl);
		
		mainMenu.pack(this);

		// Clearing the background makes draw rebuild it with the current screen size.
		backGround = null;

		initDone = true;
	}
	
	/**
	 * The three weapon buttons behave like radio buttons. Each release stores one constant, and
	 * each onDraw marks as selected only the button whose constant equals the current weapon.
	 */
	private void createWeaponSetupMenu(GL10 gl) {

		DropdownMenu menu = new DropdownMenu();
		menu.setStayOpen(true);

		// menu name
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "WEAPON")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
			}

			@Override
			public void onReleased(Button b) {
			}
		});
				
		// easy
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "EASY")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				// Because this is evaluated every frame, exactly one of EASY, NORMAL and REAL
				// appears selected whenever weapon holds one of those three constants.
				b.setSelected(Shared.playerOptions.weapon == PlayerOptions.WEAPON_EASY);
			}

			@Override
			public void onReleased(Button b) {
				Shared.playerOptions.weapon = PlayerOptions.WEAPON_EASY;
			}
		});

		// normal
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "NORMAL")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				b.setSelected(Shared.playerOptions.weapon == PlayerOptions.WEAPON_NORMAL);
			}

			@Override
			public void onReleased(Button b) {
				Shared.playerOptions.weapon = PlayerOptions.WEAPON_NORMAL;
			}
		});
		
		// real
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "REAL")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				b.setSelected(Shared.playerOptions.weapon == PlayerOptions.WEAPON_REAL);
			}

			@Override
			public void onReleased(Button b) {
				Shared.playerOptions.weapon = PlayerOptions.WEAPON_REAL;
			}
		});
		
		mainMenu.add(menu);
	}	

	private void createStickSetupMenu(GL10 gl) {

		DropdownMenu menu = new DropdownMenu();
		menu.setStayOpen(true);

		// menu name
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "STICK")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
			}

			@Override
			public void onReleased(Button b) {
			}
		});

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "FILTER")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				b.setSelected(Shared.playerOptions.stickDamping);
			}

			@Override
			public void onReleased(Button b) {
				// Each release flips stickDamping, and onDraw shows the current value as the
				// selected state.
				Shared.playerOptions.stickDamping = !Shared.playerOptions.stickDamping;
			}
		});

		mainMenu.add(menu);
	}	
	
	private void createSceneMenu(GL10 gl) {

		DropdownMenu fightMenu = new DropdownMenu();
		fightMenu.setOpen(true);
		fightMenu.setCloseOnRelease(false);

		fightMenu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK")).addButtonListener(new ButtonListener() {

			@Override
			public void onReleased(Button b) {
				// Leaving the screen needs no extra step, because the options were written when
				// each button was released.
				Shared.game.setCurrentScene(FwGame.SCENE_MENU);
			}

			@Override
			public void onDraw(Button b) {
			}
		});

		mainMenu.add(fightMenu);
	}

	@Override
	public void draw(GL10 gl) {

		//----------------------------------------------------------------
		// background
		//----------------------------------------------------------------

		if (backGround == null) {
			backGround = new Quad();
			backGround.setLight(false);
			backGround.setFog(false);
			backGround.setTextureKey("background02");
			// Scale is half the screen and position is the screen centre. For example, 800x480
			// gives a scale of 400x240 at (400,240).
			backGround.getScale().x = Shared.width / 2;
			backGround.getScale().y = Shared.height / 2;
			backGround.getPosition().x = Shared.width / 2;
			backGround.getPosition().y = Shared.height / 2;
		}

		//----------------------------------------------------------------
		// 3D space
		//----------------------------------------------------------------

		perspective(gl);
		camera.draw(gl);

		//----------------------------------------------------------------
		// 2D space
		//----------------------------------------------------------------

		ortho(gl);

		// background
		backGround.draw(gl);

		// menu
		mainMenu.draw(gl);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until init has set initDone, before which mainMenu may not exist.
		if (!initDone) {
			return false;
		}

		return mainMenu.onTouchEvent(event);
	}
}
