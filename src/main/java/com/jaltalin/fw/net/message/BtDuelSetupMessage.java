/*
 * Carries the three Bluetooth duel options: air start, airbase and AAA. The constructor copies the
 * current PlayerOptions values, so a message built for sending reflects the local settings.
 * parseFrom starts from those same values and then overwrites them with the received ones.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

public class BtDuelSetupMessage extends NetworkMessage {
	private boolean bluetoothAirstart = false;
	private boolean bluetoothAirbase = true;
	private boolean bluetoothAaa = true;

	public BtDuelSetupMessage() {
		tag = NetworkMessage.TAG_BTDUELSETUP;
		bluetoothAirstart = PlayerOptions.bluetoothAirstart;
		bluetoothAirbase = PlayerOptions.bluetoothAirbase;
		bluetoothAaa = PlayerOptions.bluetoothAaa;
	}
	
	/**
	 * Reads the tag and then the three flags in the order the serializers write them; any read
	 * error returns null, and BtService drops a null message.
	 */
	public static BtDuelSetupMessage parseFrom(byte[] ba) {
		try {
			BtDuelSetupMessage message = new BtDuelSetupMessage();
			BufferIndex index = new BufferIndex(0);
			message.tag = Converter.networkInteger(ba, index);
			message.bluetoothAirstart = Converter.networkBoolean(ba, index);
			message.bluetoothAirbase = Converter.networkBoolean(ba, index);
			message.bluetoothAaa = Converter.networkBoolean(ba, index);
			return message;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Builds a semicolon-separated text form ending in "|"; with air start off and the other two
	 * options on, it gives the tag followed by ";false;true;true;|".
	 */
	public String toNetworkString() {
		String result = tag + ";";
		result += Boolean.toString(bluetoothAirstart) + ";";
		result += Boolean.toString(bluetoothAirbase) + ";";
		result += Boolean.toString(bluetoothAaa) + ";";
		result += "|";
		return result;
	}

	@Override
	public byte[] toNetworkBytesBluetooth() {
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(bluetoothAirstart));
		payload.add(Converter.get(bluetoothAirbase));
		payload.add(Converter.get(bluetoothAaa));
		return createMessageBytesBluetooth(payload);
	}
	
	@Override
	public byte[] toNetworkBytes() {
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(bluetoothAirstart));
		payload.add(Converter.get(bluetoothAirbase));
		payload.add(Converter.get(bluetoothAaa));
		return createMessageBytes(payload);
	}

	public boolean isBluetoothAirstart() {
		return bluetoothAirstart;
	}
	
	public boolean isBluetoothAirbase() {
		return bluetoothAirbase;
	}

	public boolean isBluetoothAaa() {
		return bluetoothAaa;
	}

}
