/*
 * Builds the AI duel setup screen: a row of dropdown menus whose option buttons write the enemy
 * choices into Shared.enemyOptions, which the duel scene reads. Each option's onReleased changes
 * the shared value, and its onDraw reads it back to mark the selected button or rewrite a cycling
 * label. The screen therefore shows the current options on every frame. Touches are only forwarded
 * once init has finished, and draw builds the textured background on first use and renders it
 * behind the menus.
 */
package com.jaltalin.fw.game.scene;

import android.view.MotionEvent;

import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.StandardDropdownMenus;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.physic.aircraft.AutoPilot;

import javax.microedition.khronos.opengles.GL10;

public class AiDuelSetupScene extends Scene{

	/**
	 * The main menu (the root menu that keeps all the drop down menus)
	 */
	MainMenu mainMenu;
	
	private Quad backGround;
	
	/**
	 *  Builds the setup menus
	 */
	@Override
	public void init(GL10 gl){
		super.init(gl);
		
		mainMenu = new MainMenu(gl);
		
		createFightMenu(gl);
		
		StandardDropdownMenus.createAircraftMenu(gl, mainMenu, Shared.enemyOptions.aircraftSelection);
		
		createEnemyNumberMenu(gl);
		
		createEnemyStrategyMenu(gl);
		
		createEnemyLevelMenu(gl);
		
		// Packing runs after every dropdown has been added. They are added in this order: fight,
		// aircraft, number, strategy, level.
		mainMenu.pack(this);
		
		// Left null so that draw creates the background quad on its first call.
		backGround = null;
		
		this.initDone = true;
	}
	
	/**
	 * Holds three cycling buttons under a LEVEL title: aim level, altitude advantage and position
	 * advantage. Each release steps the shared value to its next state, and each draw relabels the
	 * button with a trailing >.
	 */
	private void createEnemyLevelMenu(GL10 gl){
		DropdownMenu m = new DropdownMenu();
		
		m.setAutoSize(false);
		m.setStayOpen(true);
		// Title button only; both of its callbacks do nothing.
		Button b = m.addButton(new TextButton(gl,Shared.buttonSkin,"LEVEL"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				
			}
			@Override
			public void onDraw(Button button) {
				
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"EASY"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				// Aim level cycles 1, 2, 4, then back to 1. Any other stored value is shown as
				// HARD and returns to 1 on the next press.
				if(Shared.enemyOptions.fighterAiLevel == 1){
					Shared.enemyOptions.fighterAiLevel = 2;
				}else if(Shared.enemyOptions.fighterAiLevel == 2){
					Shared.enemyOptions.fighterAiLevel = 4;
				}else{
					Shared.enemyOptions.fighterAiLevel = 1;
				}
			}
			@Override
			public void onDraw(Button button) {
				TextButton tb = (TextButton)button;
				
				if(Shared.enemyOptions.fighterAiLevel == 1){
					tb.setText("EASY >");
				}else if(Shared.enemyOptions.fighterAiLevel == 2){
					tb.setText("NORM >");
				}else{
					tb.setText("HARD >");
				}
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"A ADV"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				// Altitude advantage cycles RND, YES, NO, NONE and back to RND, and an
				// unrecognised value restarts at RND. The labels read ADV for YES, DIS for NO and
				// EQL for NONE, matching the duel scene, which gives the height to the enemy, the
				// player or neither.
				if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_RND)){
					Shared.enemyOptions.advantageAltitude =  Shared.ADV_YES;
				}else if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_YES)){
					Shared.enemyOptions.advantageAltitude =  Shared.ADV_NO;
				}else if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_NO)){
					Shared.enemyOptions.advantageAltitude =  Shared.ADV_NONE;
				}else{
					Shared.enemyOptions.advantageAltitude =  Shared.ADV_RND;
				}
			}
			@Override
			public void onDraw(Button button) {
				TextButton tb = (TextButton)button;
				if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_RND)){
					tb.setText("A RND >");
				}else if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_YES)){
					tb.setText("A ADV >");
				}else if(Shared.enemyOptions.advantageAltitude.equals(Shared.ADV_NO)){
					tb.setText("A DIS >");
				}else{
					tb.setText("A EQL >");
				}
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"P ADV"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				// Position advantage has only three states: RND, YES and NO. NONE or any other
				// value is labelled DIS and maps to RND on the next press.
				if(Shared.enemyOptions.advantagePosition.equals(Shared.ADV_RND)){
					Shared.enemyOptions.advantagePosition =  Shared.ADV_YES;
				}else if(Shared.enemyOptions.advantagePosition.equals(Shared.ADV_YES)){
					Shared.enemyOptions.advantagePosition =  Shared.ADV_NO;
				}else{
					Shared.enemyOptions.advantagePosition =  Shared.ADV_RND;
				}
			}
			@Override
			public void onDraw(Button button) {
				TextButton tb = (TextButton)button;
				if(Shared.enemyOptions.advantagePosition.equals(Shared.ADV_RND)){
					tb.setText("P RND >");
				}else if(Shared.enemyOptions.advantagePosition.equals(Shared.ADV_YES)){
					tb.setText("P ADV >");
				}else{
					tb.setText("P DIS >");
				}
			}
		});
		
		mainMenu.add(m);
	}

	/**
	 * Builds the enemy strategy choices; the returned menu is the same one already added to
	 * mainMenu.
	 */
	private DropdownMenu createEnemyStrategyMenu(GL10 gl){
		// Create the top menu
		DropdownMenu m = new DropdownMenu();
		
		m.setAutoSize(false);
		m.setStayOpen(true);
		Button b = m.addButton(new TextButton(gl,Shared.buttonSkin,"STRATEGY"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				
			}
			@Override
			public void onDraw(Button button) {
				
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"DRONE"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				// Only the autopilot mode changes, so the last fighter style stays stored, but
				// neither fight button shows as selected while DRONE is chosen.
				Shared.enemyOptions.autoPilotMode = AutoPilot.MODE_DRONE;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.autoPilotMode == AutoPilot.MODE_DRONE);
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"ANGLES"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				// ANGLES and ENERGY both select fighting the aircraft and differ only in the
				// fighter AI mode. Their selection tests need both fields to match.
				Shared.enemyOptions.autoPilotMode = AutoPilot.MODE_FIGHT_AIRCRAFT;
				Shared.enemyOptions.fighterAiMode = AutoPilot.MODE_ANGLES_FIGHT;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.autoPilotMode == AutoPilot.MODE_FIGHT_AIRCRAFT && Shared.enemyOptions.fighterAiMode == AutoPilot.MODE_ANGLES_FIGHT);
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"ENERGY"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				Shared.enemyOptions.autoPilotMode = AutoPilot.MODE_FIGHT_AIRCRAFT;
				Shared.enemyOptions.fighterAiMode = AutoPilot.MODE_ENERGY_FIGHT;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.autoPilotMode == AutoPilot.MODE_FIGHT_AIRCRAFT && Shared.enemyOptions.fighterAiMode == AutoPilot.MODE_ENERGY_FIGHT);
			}
		});
		mainMenu.add(m);
		return m;
	}

	/**
	 * The count button whose constant equals the stored value shows as selected. AiDuelScene turns
	 * that value into one to four drones, and any unmatched value means one.
	 */
	private void createEnemyNumberMenu(GL10 gl){
		// Create the top menu
		DropdownMenu m = new DropdownMenu();
		
		m.setAutoSize(false);
		m.setStayOpen(true);
		Button b = m.addButton(new TextButton(gl,Shared.buttonSkin,"NUMBER"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){}
			@Override
			public void onDraw(Button button) {}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"ONE"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				Shared.enemyOptions.number = Shared.NUMBER_ONE;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.number.equals(Shared.NUMBER_ONE));
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"TWO"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				Shared.enemyOptions.number = Shared.NUMBER_TWO;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.number.equals(Shared.NUMBER_TWO));
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"THREE"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				Shared.enemyOptions.number = Shared.NUMBER_THREE;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.number.equals(Shared.NUMBER_THREE));
			}
		});
		b = m.addButton(new TextButton(gl,Shared.buttonSkin,"FOUR"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				Shared.enemyOptions.number = Shared.NUMBER_FOUR;
			}
			@Override
			public void onDraw(Button button) {
				button.setSelected(Shared.enemyOptions.number.equals(Shared.NUMBER_FOUR));
			}
		});
		mainMenu.add(m);
	}



	/**
	 * FIGHT switches to the duel scene with the options as currently set, the dashes button is an
	 * inert separator, and BACK returns to the menu scene.
	 */
	private void createFightMenu(GL10 gl){
		// Create the top menu
		DropdownMenu m = new DropdownMenu();
		
		m.setAutoSize(false);
		m.setStayOpen(true);
		Button b = m.addButton(new TextButton(gl,Shared.buttonSkin,"FIGHT"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){
				Shared.game.setCurrentScene(FwGame.SCENE_AIDUEL);
			}
			@Override
			public void onDraw(Button button) {

			}
		});
        // Separator entry; both of its callbacks are empty.
        b = m.addButton(new TextButton(gl,Shared.buttonSkin,"-----"));
		b.addButtonListener(new ButtonListener(){
			@Override
			public void onReleased(Button button){}
			@Override
			public void onDraw(Button button) { }
		});
        b = m.addButton(new TextButton(gl,Shared.buttonSkin,"BACK"));
		b.addButtonListener(new ButtonListener(){

			@Override
			public void onReleased(Button button){
				Shared.game.setCurrentScene(FwGame.SCENE_MENU);
			}
			@Override
			public void onDraw(Button button) {

			}
		});
		mainMenu.add(m);
	}
	
	/**
	 * Draws the background and the menus
	 */
	@Override
	public void draw(GL10 gl)
	{
		// Built on the first frame, after init has set backGround to null. Its scale is half the
		// screen size, its position is the screen centre, and lighting and fog are off.
		if(this.backGround == null){
			backGround = new Quad();
			backGround.setLight(false);
			backGround.setFog(false);
			backGround.setTextureKey("background02");
			backGround.getScale().x = Shared.width/2;
			backGround.getScale().y = Shared.height/2;
			backGround.getPosition().x = Shared.width/2;
			backGround.getPosition().y = Shared.height/2;
		}
		
		// Do the  perspective
		perspective(gl);
		// Move the camera
		this.camera.draw(gl);
		
		// Do the orthogonal perspective
		ortho(gl);

		// Both are drawn after ortho, so they use the orthographic projection. The background is
		// drawn first so the menus are drawn over it.
		backGround.draw(gl);
		
		mainMenu.draw(gl);
	}
	
	/**
	 * Pass on touch data
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Touches that arrive before init has built the menus are reported as unhandled.
		if(!this.initDone){
			return false;
		}	
		
		return mainMenu.onTouchEvent(event);
	}

}
