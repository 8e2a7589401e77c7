/*
 * Runs the main menu scene, which holds four dropdowns of buttons. Each button changes the current
 * game scene, starts an Android activity, or posts a dialog through the activity's handler. draw
 * rebuilds the menu whenever mainMenu is null, which happens before the first init and after
 * onResume. It then runs the commands that text input has queued and draws the background. If the
 * player has no name yet, it launches the name box once, guarded by screenStarted. Otherwise it
 * may show the news dialog, draws the menu and the bottom status text, and switches to an error
 * text screen if drawing throws.
 */
package com.jaltalin.fw.game.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;

import com.jaltalin.fw.InputBoxActivity;
import com.jaltalin.fw.InputBoxListener;
import com.jaltalin.fw.TextViewActivity;
import com.jaltalin.fw.activity.settings.SettingsActivity;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.ModelResource;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.widget.BottomTextViewController;
import com.jaltalin.fw.widget.GameTextInputController;
import com.jaltalin.fw.widget.GameTextInputControllerListener;

import javax.microedition.khronos.opengles.GL10;

public class MenuScene extends Scene implements InputBoxListener,
		GameTextInputControllerListener {

	/**
	 * Null before the first init and after onResume; draw treats null as the signal to call init.
	 */
	MainMenu mainMenu;

	/**
	 * Built lazily in draw and reset to null by init and onResume.
	 */
	private Quad backGround;

	/**
	 * The news dialog is shown once while this number is greater than
	 * the last shown number.
	 */
	int thisNewStuffNumber = 7;
	/**
	 * Shown by showNewStuffDialog, both from the NEWS button and automatically once per
	 * thisNewStuffNumber.
	 */
	String newStuffText = "New stuff in this release:\n" +
			"1. Fixed network play server security bug";
	

	ModelResource mr = null;

	/**
	 * Set when draw() starts the name box or the error text, so it starts one; onResume clears it
	 * once that screen has closed.
	 */
	boolean screenStarted = false;

	public MenuScene() {
		super();
	}
	
	/**
	 * Each create method adds its dropdown to mainMenu, and pack runs only after all four are
	 * added. initDone is set last, so onTouchEvent ignores touches until the menu exists.
	 */
	@Override
	public void init(GL10 gl) {
		super.init(gl);

		mainMenu = new MainMenu(gl);

		createOptionsMenu(gl);
		createMissionMenu(gl);
		createLogMenu(gl);
		createHelpMenu(gl);
		
		mainMenu.pack(this);

		backGround = null;
		this.initDone = true;
	}

	/**
	 * Queues the trimmed text rather than acting on it; advance runs it on the next draw. For
	 * example, "  help " is queued as "help".
	 */
	public void GameTextInputReturn(String input) {
		commandQueue.add(input.trim());
	}
	
	@Override
	public boolean processCommand(String command) {
		return super.processCommand(command);
	}
	
	/**
	 * Only the player-name tag changes anything, and true is returned for every tag. Text is cut
	 * to 8 characters, so "Maverick99" becomes "Maverick". The reserved-name check runs on the cut
	 * text, case-insensitively, and is skipped when the app's ApplicationInfo carries
	 * FLAG_DEBUGGABLE.
	 */
	public boolean InputBoxOnOk(String tag, String text) {
		if (tag.equals("Shared.playerOptions.name")) {
			if (text.length() > 8) 
				text = text.substring(0, 8);
			
			boolean debug = false;
			
			if((Shared.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
				debug = true;
			
			// Reserved name, only usable in debuggable builds
			if (!debug && text.toUpperCase().contains("ACEDEV"))
				text = "occupied";
			
			Shared.playerOptions.name = text;
		}

		return true;
	}

	/**
	 * Cancelling leaves the name empty, so draw asks again once screenStarted has been cleared.
	 */
	public void InputBoxOnCancel(String tag, String text) {
		
	}

	/**
	 * In this dropdown and the three below, the first button has empty listeners and serves as the
	 * dropdown's title.
	 */
	private void createOptionsMenu(GL10 gl) {
		DropdownMenu optionsMenu = new DropdownMenu();
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "OPTIONS")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
			}

			public void onDraw(Button me) {
			}
		});

		// The listener below needs this reference because inside an anonymous class, this would
		// mean the listener rather than the scene. Registering the scene routes the typed text to
		// GameTextInputReturn.
		final MenuScene menuScene = this;
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "COMMAND")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				GameTextInputController.show();
				GameTextInputController.setGameTextInputListener(menuScene);
			}

			public void onDraw(Button me) {
			}
		});
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "SETTINGS")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				Shared.getContext().startActivity(new Intent(Shared.getContext(), SettingsActivity.class));
			}

			public void onDraw(Button me) {
			}
		});

		// FWLAB appears only when the feature list holds it.
		if (Shared.featureList.contains(Shared.FEATURE_FWLAB)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "FWLAB")).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_AC_SELECT);
				}
	
				public void onDraw(Button me) {
				}
			});
		}

		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "QUIT")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				// Any version other than the free one closes the activity at once; the free
				// version shows a notice dialog first.
				if(!Shared.VERSION.equals(Shared.VERSION_FREE))
					((android.app.Activity) Shared.getContext()).finish();
				else
					showGooglePlayAlertDialogFinish();
			}

			public void onDraw(Button me) {
			}
			
		});
		
		mainMenu.add(optionsMenu);
	}


	/**
	 * Posts the dialog work to the activity's Android handler so the AlertDialog is built and
	 * shown on that handler's thread rather than the caller's. Exit finishes the activity; the
	 * second button opens the store listing through an ACTION_VIEW intent.
	 */
	private void showGooglePlayAlertDialogFinish(){
		Handler handler =  Shared.fighterWingActivityBase.getAndroidHandler();

		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(Shared.getContext()).create();
				dialog.setTitle("Notice");
				dialog.setMessage("If you would like more airplanes and missions. Please consider upgrading to\nFighterWing Duel.");
				dialog.setButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) Shared.getContext()).finish();
					}
				});
				dialog.setButton2("Google Play", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				      Intent intent = new Intent(Intent.ACTION_VIEW);
				      intent.setData(Uri.parse("market://details?id=com.jaltalin.fw.duel"));
				      Shared.getContext().startActivity(intent);
					}
				});
				dialog.show();
			}

		});

	}

	/**
	 * Posted through the same handler because draw calls this method during a render pass. The
	 * Close listener does nothing extra, since pressing an AlertDialog button already dismisses
	 * it.
	 */
	private void showNewStuffDialog(){
		Handler handler =  Shared.fighterWingActivityBase.getAndroidHandler();

		handler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(Shared.getContext()).create();
				dialog.setTitle("Notice");
				dialog.setMessage(newStuffText);
				dialog.setButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}

		});
	}

	/**
	 * Each mission button is added only if Shared.missionList (or Shared.featureList, for the
	 * online entries) contains it. Each button is labelled with its own constant and switches to a
	 * matching FwGame scene id.
	 */
	private void createMissionMenu(GL10 gl) {
		DropdownMenu optionsMenu = new DropdownMenu();
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION)).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
			}

			public void onDraw(Button me) {
			}
		});
		
		if (Shared.missionList.contains(Shared.MISSION_TARGET_DRONES)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_TARGET_DRONES)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_TARGET_DRONES);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
		
		if (Shared.missionList.contains(Shared.MISSION_TAKEOFF_PRACTICE)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_TAKEOFF_PRACTICE)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_TAKEOFF);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
		
		if(Shared.missionList.contains(Shared.MISSION_FIGHT_PRACTICE)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_FIGHT_PRACTICE)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_FIGHTPRACTISE);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
			
		if(Shared.missionList.contains(Shared.MISSION_COMBAT_PRACTICE)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_COMBAT_PRACTICE)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_AICOMBAT);
				}
	
				public void onDraw(Button me) {
				}
			});
		}

		if(Shared.missionList.contains(Shared.MISSION_AI_DUEL)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_AI_DUEL)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_AIDUEL_SETUP);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
		
		if (Shared.missionList.contains(Shared.MISSION_BT_DUEL)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_BT_DUEL)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_BTDUEL_SETUP);
				}
	
				public void onDraw(Button me) {
				}
			});
		}

		if (Shared.featureList.contains(Shared.FEATURE_ONLINE)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.FEATURE_ONLINE)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_ONLINEMENU);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
		
		if (Shared.featureList.contains(Shared.FEATURE_ONLINE_BETA)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.FEATURE_ONLINE)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_ONLINEMENU);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
		
		if (Shared.missionList.contains(Shared.MISSION_PHYSICS)) {
			optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.MISSION_PHYSICS)).addButtonListener(new ButtonListener() {
				public void onReleased(Button me) {
					Shared.game.setCurrentScene(FwGame.SCENE_PHYSICS_TEST);
				}
	
				public void onDraw(Button me) {
				}
			});
		}
		
		mainMenu.add(optionsMenu);
	}

	/**
	 * Both entries pass their text to TextViewActivity before starting it, so the activity has the
	 * text when it opens.
	 */
	private void createLogMenu(GL10 gl) {
		DropdownMenu optionsMenu = new DropdownMenu();
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "LOG")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "LAST MISSION")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				TextViewActivity.setText(Shared.getMissionLogTxt());
				Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "FLIGHT LOG")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				TextViewActivity.setText(Shared.getFlightLogTxt());
				Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
			}

			public void onDraw(Button me) {
				
			}
		});
		
		mainMenu.add(optionsMenu);
	}

	/**
	 * NEWS uses MenuScene.this to reach the outer method from inside the listener. EULA and the
	 * three INFO entries load named resources from Shared.textFileRepository into
	 * TextViewActivity, while FORUM opens a web address with ACTION_VIEW.
	 */
	private void createHelpMenu(GL10 gl) {
		DropdownMenu optionsMenu = new DropdownMenu();
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "HELP")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				
			}

			public void onDraw(Button me) {
				
			}
		});

		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "NEWS")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				MenuScene.this.showNewStuffDialog();
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "EULA")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				TextViewActivity.setText(Shared.textFileRepository.getResource("eula_txt"));
				Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "FORUM")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				String url = "http://forum.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				Shared.getContext().startActivity(i);
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "GENERAL INFO")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				TextViewActivity.setText(Shared.textFileRepository.getResource("info_txt"));
				Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "SETUP INFO")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				TextViewActivity.setText(Shared.textFileRepository.getResource("setup_txt"));
				Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
			}

			public void onDraw(Button me) {
				
			}
		});
		
		optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "MISSION INFO")).addButtonListener(new ButtonListener() {
			public void onReleased(Button me) {
				TextViewActivity.setText(Shared.textFileRepository.getResource("missioninfo_txt"));
				Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
			}

			public void onDraw(Button me) {
				
			}
		});
		
		mainMenu.add(optionsMenu);
	}


	
	/**
	 * Drops the background and menu so they are rebuilt on the next draw.
	 */
	public void onResume() {
		// Touches are ignored until draw() sees the null mainMenu and runs init() again.
		backGround = null;

		// Causes init on next draw
		mainMenu = null;
		initDone = false;
		// Cleared so the next draw may launch the name box or error screen again.
		screenStarted = false;
	}
	
	/**
	 * Processes all queued commands.
	 */
	protected void advance() {
		// Drains the whole queue each frame in poll order, so several inputs typed between frames
		// all run before drawing.
		while (!commandQueue.isEmpty()) {
			processCommand(commandQueue.poll());
		}
	}

	
	@Override
	public void draw(GL10 gl) {
		// A null menu means init has not run yet or onResume has dropped it, so the menu is
		// rebuilt here on the GL thread.
		if (mainMenu == null)
			init(gl);
		
		// Commands run before anything is drawn, so their effects appear in the same frame.
		advance();
		
		if (backGround == null) {
			backGround = new Quad();
			backGround.setLight(false);
			backGround.setFog(false);
			backGround.setTextureKey("background02");
			backGround.getScale().x = Shared.width/2;
			backGround.getScale().y = Shared.height/2;
			backGround.getPosition().x = Shared.width/2;
			backGround.getPosition().y = Shared.height/2;
		}

		// Perspective is used for the camera, then ortho for the 2D background, debug text and
		// menu drawn after it.
		this.perspective(gl);
		camera.draw(gl);
		this.ortho(gl);

		backGround.draw(gl);

		writeDebugStrings(gl);

		// No player name yet: ask for one
		if (Shared.playerOptions.name.length() == 0) {
			// The name box is started only once; until it closes and onResume clears the flag,
			// each frame returns here without drawing the menu.
			if (screenStarted)
				return;
			screenStarted = true;
			// InputBoxActivity reads these static fields, so they are set before it starts. The
			// listener set to this scene receives the result in InputBoxOnOk, and the tag must
			// match the one InputBoxOnOk checks.
			InputBoxActivity.tag = "Shared.playerOptions.name";
			InputBoxActivity.title = "Input your player name";
			InputBoxActivity.text = "";
			InputBoxActivity.pattern = InputBoxActivity.PATTERN_3_TO_8;
			InputBoxActivity.patternErrorText = "Name must be 3-8 chars";
			InputBoxActivity.inputBoxListener = this;
			Shared.getContext().startActivity(new Intent(Shared.getContext(), InputBoxActivity.class));
		} else {
			// Shows the news once per number. For example, 7 against a stored 6 shows the dialog
			// and stores 7, so on later frames 7 > 7 is false.
			if(thisNewStuffNumber > Shared.lastNewStuffNumber){
				Shared.lastNewStuffNumber = thisNewStuffNumber;
				showNewStuffDialog();
			}
			
			// Menu drawing and the status text share one try block, so a failure in either
			// switches to the error screen.
			try{
				mainMenu.draw(gl);

				// For example, the text reads VERSION, then " FPS 60 Player Ace/2/" followed by
				// the selected aircraft.
				String bottomText = Shared.VERSION
						+ " FPS " +  Shared.getFps() + " Player " + Shared.playerOptions.name + "/" + Shared.playerOptions.team 
						+ "/" + Shared.playerOptions.aircraftSelection.getAircraft();
				// The status view is shown on the first frame and updated in place after that.
				if(!BottomTextViewController.isInit()){
					BottomTextViewController.show(bottomText);
				} else {
					BottomTextViewController.setText(bottomText);
				}
			} catch(Exception e){
				// The error text holds the message plus at most five stack frames: 3 frames give 3
				// lines, while 12 frames still give 5.
				String bottomText = "Sorry!\nThe following error occured\n" + e.getMessage() + "\n";
				StackTraceElement[] ste = e.getStackTrace();
				int i = 0;
				while(ste.length > i && i < 5){
					bottomText = bottomText + ste[i].toString() + "\n";
					i++;
				}
				TextViewActivity.setText(bottomText);
				// The text view is started only once. On later failing frames the flag is already
				// true, so only its text is replaced.
				if (!screenStarted)
					Shared.getContext().startActivity(new Intent(Shared.getContext(), TextViewActivity.class));
				screenStarted = true;
				e.printStackTrace();
				return;
			}
		} 
	}

	/**
	 * Returns false until init has run; after that it passes the event to the menu and returns
	 * true whatever the menu reports.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!initDone)
			return false;
		
		event.getX();
		event.getY();

		if (mainMenu.onTouchEvent(event)) {

		}
		return true;
	}

}
