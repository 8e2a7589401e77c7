/*
 * Shows a picker of Bluetooth devices and returns the chosen device's address to the caller.
 * onCreate fills the paired list from the adapter's bonded devices and connects both lists to one
 * click handler. The scan button starts discovery, and the receiver puts each device found into
 * the second list. Clicking an entry that contains a line break cancels any scan, puts the address
 * in the result Intent and finishes. The placeholder texts have no line break, so clicks on them
 * do nothing. The receiver stays registered from onCreate until onDestroy.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Lists the paired devices and, after a scan, the ones found nearby. Picking one ends the
 * activity with the device's address in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> pairedDevices;
	private ArrayAdapter<String> newDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window accepts this feature only before setContentView. doDiscovery and the receiver
		// show and hide this progress indicator.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Leaving without a pick returns this result, so the caller sees no address.
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The button hides itself, so a scan can be started only once per visit.
				v.setVisibility(View.GONE);
			}
		});

		pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		newDevices = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevices);
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevices);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> paired = btAdapter.getBondedDevices();
		if (paired != null && paired.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : paired) {
				// Each entry is the name, a line break, then the address, and the click handler
				// depends on this layout.
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			pairedDevices.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (btAdapter != null) {
			btAdapter.cancelDiscovery();
		}
		unregisterReceiver(receiver);
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		btAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			String info = ((TextView) v).getText().toString();
			// An entry without a line break is the "none" text, not a device.
			if (info.indexOf('\n') < 0) {
				return;
			}
			btAdapter.cancelDiscovery();
			Intent intent = new Intent();
			// A Bluetooth MAC address is always 17 characters: six hex pairs and five colons.
			// Whatever the name, the last 17 characters of "name\naddress" are therefore the
			// address.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list, so only unbonded ones are added
				// here.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					newDevices.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				if (newDevices.getCount() == 0) {
					// This placeholder has no line break, so the click handler ignores it.
					newDevices.add(getResources().getText(R.string.none_found).toString());
				}
			}
		}
	};
}
