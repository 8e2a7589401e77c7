/*
 * Runs the lobby for a Bluetooth duel. Each frame it sends a heartbeat and a setup sync message at
 * fixed intervals, reads every queued incoming message to decide whether FIGHT is enabled and to
 * take on the peer's startup flags, draws the background and menu, and then flushes the outgoing
 * buffer. The readyToFight flag links the message handling in draw to the FIGHT button's onDraw.
 * draw calls init whenever initDone is false, and onResume clears that flag. If the adapter is
 * disabled, init returns to the main menu and asks the user to enable Bluetooth.
 */
package com.jaltalin.fw.game.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;

import com.jaltalin.fw.TextViewActivity;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.StandardDropdownMenus;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.graphic.text.QuadFontSystem;
import com.jaltalin.fw.net.BluetoothBaseService;
import com.jaltalin.fw.net.BtService;
import com.jaltalin.fw.net.message.BtDuelSetupMessage;
import com.jaltalin.fw.net.message.NetworkHeartbeatMessage;
import com.jaltalin.fw.net.message.NetworkMessage;

import javax.microedition.khronos.opengles.GL10;

public class BtDuelSetupScene extends Scene {

	MainMenu mainMenu;

	private Quad backGround;
	
	/** milliseconds between heartbeat messages */
	long networkHeartbeatTime = 0;
	/**
	 * networkHeartbeatTime holds the time of the last heartbeat attempt. Because it starts at 0,
	 * the first draw always passes the interval check. After that there is at most one attempt per
	 * 2000 ms.
	 */
	long networkHeartbeatTimeDelay = 2000;
	
	/** milliseconds between setup sync messages */
	long networkSyncTime = 0;
	/**
	 * This is the time of the last sync attempt, checked against a delay of 200 ms, so a connected
	 * client sends roughly five setup messages a second.
	 */
	long networkSyncTimeDelay = 200;
	
	/**
	 * This is set only by a received heartbeat from a different team with an equal version. It is
	 * cleared by a mismatching heartbeat or by any frame without a connection. The FIGHT button
	 * reads it every frame to enable itself.
	 */
	boolean readyToFight = false;
	
	@Override
	public void init(GL10 gl) {
		super.init(gl);

		// A new MainMenu is built on every init, so a re-init after onResume replaces the old menu
		// and its listeners. The menus below are added in this order before pack.
		mainMenu = new MainMenu(gl);
		createFightMenu(gl);
		StandardDropdownMenus.createTeamSelectionMenu(gl, mainMenu);
		createStartupSettingsMenu(gl);
		createConnectMenu(gl);
		createHelpMenu(gl);
		
		mainMenu.pack(this);

		// Clearing the background makes draw rebuild it from the current Shared.width and
		// Shared.height.
		backGround = null;

		// Readiness from an earlier connection must not enable FIGHT. It is only set again after a
		// fresh heartbeat.
		readyToFight = false;
				
		// check if Bluetooth adapter is enabled
		if (!Shared.mBluetoothAdapter.isEnabled()) {
			
			// initDone stays false on this path, so the next draw of this scene runs init again
			// and re-checks the adapter.
			Shared.game.setCurrentScene(FwGame.SCENE_MENU);
			
			// dialog ask for enabling it
			enableBluetootDialog();
		}
		else {
			// the GUI can now be drawn
			initDone = true;

			// start the chat service if it is not running yet (state 0)
			if (Shared.mChatService.getState() == BluetoothBaseService.STATE_NONE) {
				// The service is started only from STATE_NONE. In any other state it is left as it
				// is.
				Shared.mChatService.start();
			}
		}
	}
	
	/**
	 * show a dialog asking for enabling Bluetooth adapter
	 */
	public void enableBluetootDialog() {
		
		// The dialog is posted through the activity's handler rather than built inside the render
		// call that invoked init.
		Shared.fighterWingActivityBase.getAndroidHandler().post (new Runnable() {
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(Shared.fighterWingActivityBase).create();
				alertDialog.setTitle("Bluetooth is not enabled");
				alertDialog.setMessage("The Blutetooth adapter needs to be activated\nbefore playing.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The request code 2 is returned to the activity's onActivityResult along
						// with the user's answer.
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						((Activity) Shared.getContext()).startActivityForResult(enableBtIntent, 2);
					}
				});
				alertDialog.show();
			}
		});
		
	}
	
	/**
	 * The next draw runs init again, which rebuilds the menu and re-checks the Bluetooth adapter.
	 */
	public void onResume() {
		super.onResume();
	
		// force a new init on the next draw
		initDone = false;
	}
	
	private void createStartupSettingsMenu(GL10 gl) {

		DropdownMenu menu = new DropdownMenu();
		menu.setAutoSize(false);
		menu.setStayOpen(true);

		// menu name
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "STARTUP")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
			}

			@Override
			public void onReleased(Button b) {
			}
		});

		// airstart
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "AIRSTART")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				// This re-reads the static flag every frame, so a value overwritten by a received
				// BtDuelSetupMessage shows up here without extra code.
				b.setSelected(PlayerOptions.bluetoothAirstart);
			}

			@Override
			public void onReleased(Button b) {
				// This toggle changes only the local static flag. Any BtDuelSetupMessage handled
				// in draw later overwrites all three flags with the peer's values.
				PlayerOptions.bluetoothAirstart = !PlayerOptions.bluetoothAirstart;
			}
		});

		// airbase
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "AIRBASE")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				b.setSelected(PlayerOptions.bluetoothAirbase);
			}

			@Override
			public void onReleased(Button b) {
				PlayerOptions.bluetoothAirbase = !PlayerOptions.bluetoothAirbase;
			}
		});

		// AAA
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "AAA")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
				b.setSelected(PlayerOptions.bluetoothAaa);
			}

			@Override
			public void onReleased(Button b) {
				PlayerOptions.bluetoothAaa = !PlayerOptions.bluetoothAaa;
			}
		});

		mainMenu.add(menu);
	}
	
	private void createConnectMenu(GL10 gl) {

		DropdownMenu menu = new DropdownMenu();
		menu.setAutoSize(false);
		menu.setStayOpen(true);

		// menu name
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "CONNECT")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
			}

			@Override
			public void onReleased(Button b) {
				BtService.connect();
			}
		});

		mainMenu.add(menu);
	}
	
	private void createHelpMenu(GL10 gl) {

		DropdownMenu menu = new DropdownMenu();
		menu.setAutoSize(false);
		menu.setStayOpen(true);

		// menu name
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "HELP")).addButtonListener(new ButtonListener() {

			@Override
			public void onDraw(Button b) {
			}

			@Override
			public void onReleased(Button b) {
				
				// The text is stored statically before the activity starts, so TextViewActivity
				// already has it when it opens.
				TextViewActivity.setText(Shared.textFileRepository.getResource("btduel_txt"));
				Intent intent = new Intent(Shared.getContext(), TextViewActivity.class);
				Shared.getContext().startActivity(intent);
			}
		});

		mainMenu.add(menu);
	}
	
	/**
	 * Fight menu with "FIGHT" and "BACK" buttons
	 * @param gl
	 */
	private void createFightMenu(GL10 gl) {

		DropdownMenu menu = new DropdownMenu();
		menu.setAutoSize(false);
		menu.setStayOpen(true);

		menu.addButton(new TextButton(gl, Shared.buttonSkin, "FIGHT")).addButtonListener(new ButtonListener() {

			@Override
			public void onReleased(Button b)
			{
				// The button can only be released while enabled, and onDraw enables it only while
				// readyToFight is true.
				Shared.game.setCurrentScene(FwGame.SCENE_BTDUEL);
			}

			@Override
			public void onDraw(Button b)
			{
				b.setEnabled(readyToFight);
			}
		});
		
		menu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK")).addButtonListener(new ButtonListener() {

			@Override
			public void onReleased(Button b)
			{
				// The Bluetooth service is stopped before leaving, so the connection does not
				// outlive this scene.
				BtService.stop();
				
				// back to main menu
				Shared.game.setCurrentScene(FwGame.SCENE_MENU);
			}

			@Override
			public void onDraw(Button b)
			{
			}
		});
		
		mainMenu.add(menu);
	}

	@Override
	public void draw(GL10 gl)
	{
		// This is lazy initialisation. It happens on the first draw and after each onResume.
		if (!initDone)
			init(gl);

		//----------------------------------------------------------------
		// background
		//----------------------------------------------------------------

		if (backGround == null) {
			backGround = new Quad();
			backGround.setLight(false);
			backGround.setFog(false);
			backGround.setTextureKey("background02");
			// Scale is half the screen and position is the screen centre. For example, 800x480
			// gives a scale of 400x240 placed at (400,240).
			backGround.getScale().x = Shared.width / 2;
			backGround.getScale().y = Shared.height / 2;
			backGround.getPosition().x = Shared.width / 2;
			backGround.getPosition().y = Shared.height / 2;
		}

		// current time in milliseconds
		long thisTime = System.currentTimeMillis();

		//----------------------------------------------------------------
		// exchange of unregular Bluetooth messages
		//----------------------------------------------------------------
		
		// connection status 3 means connected
		if (thisTime > networkHeartbeatTime + networkHeartbeatTimeDelay) {
			// The timestamp is advanced even when not connected, so the NOT CONNECTED toast
			// repeats at most once every 2000 ms.
			networkHeartbeatTime = thisTime;
			if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_CONNECTED) {
				// The heartbeat carries name, team and version, which the receiving side checks in
				// the message loop below.
				NetworkHeartbeatMessage message = new NetworkHeartbeatMessage(
						Shared.playerOptions.name, Shared.playerOptions.team, Shared.VERSION);
				BtService.write(message);
			}
			else {
				toastShort("NOT CONNECTED");
			}
		}

		//----------------------------------------------------------------
		// exchange of regular Bluetooth messages
		//----------------------------------------------------------------
		
		if (thisTime > networkSyncTime + networkSyncTimeDelay) {
			networkSyncTime = thisTime;
			
			// Only the side that is not the server sends this sync message, and only while
			// connected. The received setup flags are handled in the loop below.
			if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_CONNECTED && !Shared.mChatService.isServer()) {
				// send sync message and get sync response
				BtDuelSetupMessage message = new BtDuelSetupMessage();
				BtService.write(message);
			}
		}		

		//----------------------------------------------------------------
		// received incoming data
		//----------------------------------------------------------------

		if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_CONNECTED) {
			// set ready to fight if there was a heartbeat
			// from different team than myself
			while (BtService.hasIncomingMessage()) {
				// All queued messages are drained each frame, so readyToFight ends up set by the
				// last heartbeat read. For example, same team gives false with a toast. Different
				// team with a different version gives false. Different team with the same version
				// gives true.
				NetworkMessage msg = BtService.nextIncomingMessage();

				if (msg instanceof NetworkHeartbeatMessage) {
					NetworkHeartbeatMessage message = (NetworkHeartbeatMessage) msg;
	
					// check team, must have opposing team
					if (message.getTeam().equals(Shared.playerOptions.team)) {
						readyToFight = false;
						toastShort("You must be on opposing teams!");
					}
					else {
						// check version, must match
						if (!message.getVersion().equals(Shared.VERSION)) {
							readyToFight = false;
							toastShort("Different versions of FighterWing!");
						}
						else {
							// all is well, let's fight
							readyToFight = true;
						}
					}
				}
				
				if (msg instanceof BtDuelSetupMessage) {
					BtDuelSetupMessage message = (BtDuelSetupMessage) msg;
					
					// The peer's startup flags replace the local ones, so both devices show and
					// use the same AIRSTART, AIRBASE and AAA settings.
					PlayerOptions.bluetoothAirstart = message.isBluetoothAirstart();
					PlayerOptions.bluetoothAirbase = message.isBluetoothAirbase();
					PlayerOptions.bluetoothAaa = message.isBluetoothAaa();
				}
			}
		}
		else {
			// Losing the connection disables FIGHT on the next frame, because the button's onDraw
			// reads this flag.
			readyToFight = false;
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

		//----------------------------------------------------------------
		// output buffer to Bluetooth

		if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_CONNECTED) {
			// flush outgoing Bluetooth messages to
			// the remote connected Bluetooth device
			BtService.flush();
		}
		
		//----------------------------------------------------------------
		// debug
		//----------------------------------------------------------------

		String cp = Shared.VERSION + " FPS " + Shared.getFps() + " Player " + Shared.playerOptions.name + "/" + Shared.playerOptions.team;
	
		// connection status: 0 none, 1 listen, 2 connecting, 3 connected
		if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_NONE) {
			// These are four separate checks, so at most one of them matches for a given status
			// value. A status outside these four adds no text.
			cp += " NONE";
		}
		if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_CONNECTING) {
			cp += " CONNECTING";
		}
		if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_CONNECTED) {
			cp += " CONNECTED " + BtService.getConnectedDevice();
		}
		if (BtService.getConnectionStatus() == BluetoothBaseService.STATE_LISTEN) {
			cp += " LISTEN";
		}

		Shared.getQuadFontSystem(gl).printAt(gl, cp, 12, Shared.getQuadFontSystem(gl).getDFS(), Shared.getQuadFontSystem(gl).getDFS());
		
		writeDebugStrings(gl);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until init has run. Before the first init, mainMenu does not exist
		// yet.
		if (!initDone) {
			return false;
		}

		return mainMenu.onTouchEvent(event);
	}
}
