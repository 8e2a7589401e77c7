/*
 * Base for the messages: it holds the numeric tag that names the message type and joins a list of
 * already encoded field parts into one byte array. Subclasses build the part list, then choose
 * plain framing through toNetworkBytes or Bluetooth framing through toNetworkBytesBluetooth.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.net.BtService;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Super class for messages
 */
public abstract class NetworkMessage {

	public static int PROTOCOLL_VERSION = 6;

	public static int TAG_NULL = 0;
	public static int TAG_AIRCRAFT_STATE = 1;
	public static int TAG_AIRCRAFT_CRASH = 2;
	public static int TAG_SCORE = 3;
	public static int TAG_HEARTBEAT = 4;
	public static int TAG_BTDUELSETUP = 5;
	public static int TAG_FIRE = 6;
	public static int TAG_DAMAGE_OBJECT = 7;
	public static int TAG_DAMAGE_REPORT = 8;
	public static int TAG_REMOVE_OBJECT = 9;
	public static int TAG_KILL_REPORT = 10;
	
	public static int TAG_SERVER_INFO = 11;
	public static int TAG_SERVER_ERROR = 12;
	public static int TAG_SERVER_SCORE = 13;
	public static int TAG_RESET_SCORE = 14;

	protected int tag = TAG_NULL;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Joins the parts in list order with no separators or length prefixes, so a reader must know
	 * each field's encoding to find the boundaries; an empty list gives an empty array.
	 */
	protected byte[] createMessageBytes(ArrayList<byte[]> payload){
		int size = messageSize(payload);
		final byte[] res = new byte[size];
		// Convert payload to byte array
		int pos = 0;
		int pls = payload.size();
		for (int i=0;i<pls;i++){
			byte[] payloadPart = payload.get(i);
			System.arraycopy(payloadPart, 0, res, pos, payloadPart.length);
			pos += payloadPart.length;
		}
		return res;
	}

	protected byte[] createMessageBytesBluetooth(ArrayList<byte[]> payload){
		int size = messageSize(payload);
		// The size field counts only the payload, not the start sequence or the size field itself.
		// Example: parts of 4, 6 and 1 bytes give size 11, and with a 3-byte start sequence
		// totalSize is 11 + 4 + 3 = 18.
		int totalSize = size + 4 + BtService.startSequenceBytes.length;
		byte[] size_b = Converter.get(size);

		final byte[] res = new byte[totalSize];
		// Start sequence bytes
		int pos = 0;
		System.arraycopy(BtService.startSequenceBytes, 0, res, pos, BtService.startSequenceBytes.length);
		pos += BtService.startSequenceBytes.length;
		// Size bytes
		System.arraycopy(size_b, 0, res, pos, size_b.length);
		pos += size_b.length;
		// Convert payload to byte array
		int pls = payload.size();
		for (int i=0;i<pls;i++){
			byte[] payloadPart = payload.get(i);
			System.arraycopy(payloadPart, 0, res, pos, payloadPart.length);
			pos += payloadPart.length;
		}
		return res;
	}

	protected int messageSize(ArrayList<byte[]> payload) {
		// Calculate byte array size
		int size = 0;
		int pls = payload.size();
		for (int i=0;i<pls;i++){
			size += payload.get(i).length;
		}
		return size;
	}

	public abstract byte[] toNetworkBytes();
	public abstract byte[] toNetworkBytesBluetooth();
}
