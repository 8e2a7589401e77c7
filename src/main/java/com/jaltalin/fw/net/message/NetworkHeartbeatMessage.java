/*
 * Carries a periodic liveness signal with a sender name, team, send time and version string. The
 * time comes from the system clock when the message is built, and parseFrom replaces it with the
 * time the sender wrote.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

public class NetworkHeartbeatMessage extends NetworkMessage {
	private long time;
	private String name;
	private String team;
	private String version;

	private NetworkHeartbeatMessage(){
		tag = TAG_HEARTBEAT;
		// This local time is only a placeholder; parseFrom overwrites it with the decoded value.
		time = System.currentTimeMillis();
	}

	public NetworkHeartbeatMessage(String name, String team, String version){
		tag = TAG_HEARTBEAT;
		this.name = name;
		this.team = team;
		this.version = version;
		time = System.currentTimeMillis();
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		// Time is written after team and before version, unlike the order in which the fields are
		// declared; parseFrom follows this wire order.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(time));
		payload.add(Converter.get(version));
		return createMessageBytesBluetooth(payload);
	}

	@Override
	public byte[] toNetworkBytes(){
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(time));
		payload.add(Converter.get(version));
		return createMessageBytes(payload);
	}

	/**
	 * Returns null on any decoding failure; no device id or license version is part of this
	 * message.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		NetworkHeartbeatMessage nhm = null;
        try{
        	nhm = new NetworkHeartbeatMessage();
        	BufferIndex index = new BufferIndex(0);
        	nhm.tag = Converter.networkInteger(bytes,index);
        	nhm.name = Converter.networkString(bytes,index);
        	nhm.team = Converter.networkString(bytes,index);
        	nhm.time = Converter.networkLong(bytes,index);
        	nhm.version = Converter.networkString(bytes,index);
        } catch (Exception e){
        	nhm = null;
        }

		return nhm;
	}

	public String getName() {
		return name;
	}

	public String getTeam() {
		return team;
	}

	public long getTime() {
		return time;
	}
	
	public String getVersion() {
		return version;
	}
}
