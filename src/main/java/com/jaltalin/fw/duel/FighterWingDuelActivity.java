/*
 * Starts the Duel edition. onCreate fills Shared with the context, version, device id, missions
 * and features, then loads the stored preferences. It also creates the Bluetooth service and the
 * sounds, and finally shows an FwGame view. Pause and resume are passed on to the game. Results
 * from the device picker and from the Bluetooth enable request arrive in onActivityResult, which
 * either connects to the picked device or starts listening.
 */
package com.jaltalin.fw.duel;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.jaltalin.fw.DeviceListActivity;
import com.jaltalin.fw.FighterWingActivityBase;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.net.BluetoothBaseService;
import com.jaltalin.fw.net.BtService;
import com.jaltalin.fw.sound.SoundManagerLooping;
import com.jaltalin.fw.sound.SoundManagerShort;

/**
 * The launcher of the Duel edition: sets up Shared, joins Bluetooth and shows the game.
 */
public class FighterWingDuelActivity extends FighterWingActivityBase {
	/**
	 * These are the request codes matched in onActivityResult. Any other code, or any result other
	 * than RESULT_OK, is ignored.
	 */
	static final int REQUEST_CONNECT_DEVICE = 1;
	static final int REQUEST_ENABLE_BT = 2;

	/**
	 * The handler is bound to the main looper and handed out by getAndroidHandler, so work posted
	 * through it runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FwGame game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Shared.setContext(this);
		Shared.fighterWingActivityBase = this;
		Shared.VERSION = new DuelGameConfiguration().getVersion();
		Shared.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// The mission and feature lists are filled after Shared.init and before the stored
		// preferences are loaded.
		Shared.init();
		Shared.missionList.add(Shared.MISSION_AI_DUEL);
		Shared.missionList.add(Shared.MISSION_BT_DUEL);
		Shared.missionList.add(Shared.MISSION_PHYSICS);
		Shared.featureList.add(Shared.FEATURE_ONLINE);
		Shared.featureList.add(Shared.FEATURE_FWLAB);
		Shared.loadPrivatePreferences();

		Shared.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Shared.mChatService = new BluetoothBaseService(Shared.mBluetoothAdapter);
		// BtService gets the same instance as Shared.mChatService, so both refer to one link.
		BtService.setService(Shared.mChatService);

		SoundManagerShort.initSounds(this);
		SoundManagerLooping.initSounds(this);

		memoryCheck();

		game = new FwGame(this);
		setContentView(game);
	}

	@Override
	protected void onPause() {
		super.onPause();
		game.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		game.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK) {
			// The address comes from the result Intent of DeviceListActivity, and the adapter
			// turns it back into a device to dial.
			String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			Shared.mChatService.connect(Shared.mBluetoothAdapter.getRemoteDevice(address));
		} else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			Shared.mChatService.start();
		}
	}

	@Override
	public Handler getAndroidHandler() {
		return handler;
	}
}
