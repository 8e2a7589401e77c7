/*
 * Turns a raw Bluetooth byte stream into typed game messages and queues outgoing ones for sending.
 * addIncomingBytes adds each received chunk to a static buffer and scans it for frames made of a
 * start marker, a size and a payload. It parses each complete payload by its leading tag, puts the
 * result on incomingMessages and keeps any partial frame for the next call. The game side drains
 * that queue with nextIncomingMessage, and sends by calling write and then flush, which passes
 * each queued message's Bluetooth bytes to the BluetoothBaseService given to setService.
 */
package com.jaltalin.fw.net;

import android.app.Activity;
import android.content.Intent;

import com.jaltalin.fw.DeviceListActivity;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.net.message.AircraftFireMessage;
import com.jaltalin.fw.net.message.AircraftStateMessage;
import com.jaltalin.fw.net.message.BtDuelSetupMessage;
import com.jaltalin.fw.net.message.DamageObjectMessage;
import com.jaltalin.fw.net.message.DamageReportMessage;
import com.jaltalin.fw.net.message.NetworkHeartbeatMessage;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.net.message.RemoveObjectMessage;
import com.jaltalin.fw.net.message.ScoreMessage;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BtService {
	static int connectionStatus = BluetoothBaseService.STATE_NONE;
	static String connectedDevice = "";
	static BluetoothBaseService service = null;
	/**
	 * Unconsumed bytes carried between addIncomingBytes calls; after each call it holds only the
	 * unparsed tail, or nothing.
	 */
	static byte[] buffer = new byte[0];
	public static int startSequenceInt = 66066066;
	public static byte[] startSequenceBytes = Converter.get(startSequenceInt);
	
	/**
	 * ConcurrentLinkedQueue lets one thread add while another polls without extra locking.
	 */
	static ConcurrentLinkedQueue<NetworkMessage> incomingMessages = new ConcurrentLinkedQueue<NetworkMessage>();
	static ConcurrentLinkedQueue<NetworkMessage> outgoingMessages = new ConcurrentLinkedQueue<NetworkMessage>();
	
	public static void addIncomingBytes(byte[] msg) {
		// Appends the new chunk after the leftover bytes, so a frame split across two reads is
		// joined back up.
		byte[] newBuffer = new byte[buffer.length + msg.length];
		System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		System.arraycopy(msg, 0, newBuffer, buffer.length, msg.length);
		buffer = newBuffer;
		BufferIndex index = new BufferIndex();

		// Stops once fewer than four bytes remain for a marker; those up to three bytes are kept,
		// since they may be the start of a marker still arriving.
		while (index.i <= buffer.length - 4) {
			int test = Converter.networkInteger(buffer, index.i);
			if (test == startSequenceInt) {
				int messageStart = index.i;
				index.i += 4;
				if (index.i <= buffer.length - 4) {
					// Reads the size field and moves index past it, so index.i now points at the
					// payload. Example: marker at 0, size 10 at 4, payload at 8 to 17; with 18
					// bytes buffered, 10 <= 18 - 8, so the frame is complete and index.i ends at
					// 18; with 15 bytes it is incomplete, index.i is reset to 0 and all 15 bytes
					// are kept.
					int messageSize = Converter.networkInteger(buffer, index);
					if (messageSize < 0) {
						// not a valid header, continue scanning after the start sequence
						index.i = messageStart + 1;
					}
					else if (messageSize <= buffer.length - index.i) {
						// we have a complete message
						byte[] part = new byte[messageSize];
						System.arraycopy(buffer, index.i, part, 0, messageSize);
						// The payload's first four bytes are its tag; an unknown tag leaves
						// message null, and a failed parseFrom also returns null, so the frame is
						// skipped either way.
						int tag = Converter.networkInteger(part, new BufferIndex());
						NetworkMessage message = null;
						if (tag == NetworkMessage.TAG_HEARTBEAT) {
							message = NetworkHeartbeatMessage.parseFrom(part);
						}
						else if (tag == NetworkMessage.TAG_BTDUELSETUP) {
							message = BtDuelSetupMessage.parseFrom(part);
						}
						else if (tag == NetworkMessage.TAG_AIRCRAFT_STATE) {
							message = AircraftStateMessage.parseFrom(part);
						}						
						else if (tag == NetworkMessage.TAG_REMOVE_OBJECT) {
							message = RemoveObjectMessage.parseFrom(part);
						}						
						else if (tag == NetworkMessage.TAG_SCORE) {
							message = ScoreMessage.parseFrom(part);
						}						
						else if (tag == NetworkMessage.TAG_FIRE) {
							message = AircraftFireMessage.parseFrom(part);
						}						
						else if (tag == NetworkMessage.TAG_DAMAGE_OBJECT) {
							message = DamageObjectMessage.parseFrom(part);
						}						
						else if (tag == NetworkMessage.TAG_DAMAGE_REPORT) {
							message = DamageReportMessage.parseFrom(part);
						}						
						if (message != null) {
							incomingMessages.add(message);
						}
						// Moves past the payload whether or not it parsed, so a bad frame never
						// stalls the scan.
						index.i += messageSize;
					}
					else {
						// incomplete message, keep it for the next call
						index.i = messageStart;
						break;
					}
				}
				else {
					// incomplete header, keep it for the next call
					index.i = messageStart;
					break;
				}
			}
			else {
				index.i++;
			}
		}
		// Keeps only the bytes from index.i on; when everything was consumed the buffer becomes
		// empty.
		if (index.i < buffer.length) {
			byte[] tmpbuffer = new byte[buffer.length - index.i];
			System.arraycopy(buffer, index.i, tmpbuffer, 0, buffer.length - index.i);
			buffer = tmpbuffer;
		}
		else {
			buffer = new byte[0];
		}
	}
	
	public static void clearIncomingMessages() {
		incomingMessages.clear();
	}
	
	public static boolean hasIncomingMessage() {
		return incomingMessages.size() > 0;
	}
	
	public static int incomingMessageQueueSize() {
		return incomingMessages.size();
	}
	
	public static NetworkMessage nextIncomingMessage() {
		return incomingMessages.poll();
	}
	
	public static void write(NetworkMessage nm) {
		outgoingMessages.add(nm);
	}

	/**
	 * setService must have been called first, since service starts null; messages go out in the
	 * order they were queued.
	 */
	public static void flush() {
		while (outgoingMessages.size() > 0) {
			service.write(outgoingMessages.poll().toNetworkBytesBluetooth());
		}
	}
	
	public static void start() {
		service.start();
	}

	public static void stop() {
		service.stop();
	}

	/**
	 * Shared.getContext() must be an Activity; the chosen device comes back through that
	 * activity's onActivityResult with request code 1.
	 */
	public static void connect() { 
		// Launch the DeviceListActivity to see devices and do scan
		Intent serverIntent = new Intent(Shared.getContext(), DeviceListActivity.class);
		((Activity) Shared.getContext()).startActivityForResult(serverIntent, 1);		
	}
	
	public static int getConnectionStatus() {
		return connectionStatus;
	}

	public static void setConnectionStatus(int cs) {
		connectionStatus = cs;
	}

	public static String getConnectedDevice() {
		return connectedDevice;
	}

	public static void setConnectedDevice(String connectedDevice) {
		BtService.connectedDevice = connectedDevice;
	}

	public static BluetoothBaseService getService() {
		return service;
	}

	public static void setService(BluetoothBaseService service) {
		BtService.service = service;
	}
	
}
