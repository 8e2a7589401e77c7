/*
 * Announces that an aircraft was killed, naming it, its team and the killer's name, plus the
 * sender's device id and license version. The constructor copies name and team from the aircraft
 * when the message is built. The two serializers share one field order, which parseFrom mirrors,
 * and they differ only in the framing added by NetworkMessage.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Reports that an aircraft was killed, and by whom.
 * 
 */
public class KillReportMessage extends NetworkMessage {
	private String name;
	private String team;
	
	/**
	 * Passed in as a plain string rather than read from an object, so it holds whatever the caller
	 * supplies.
	 */
	private String killerName;
	
	private String deviceId;
	private int licenseVersion;

	private KillReportMessage(){
		tag = TAG_KILL_REPORT;
	}

	/**
	 * ao must not be null, as its name and team are read here.
	 */
	public KillReportMessage(AircraftObject ao, String killerName, String deviceId, int licenseVersion){
		tag = TAG_KILL_REPORT;
		this.name = ao.getName();
		this.team = ao.getTeam();
		this.killerName = killerName;
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		// The field order here is the wire format and must match toNetworkBytes and parseFrom.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(killerName));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytesBluetooth(payload);
	}

	@Override
	public byte[] toNetworkBytes(){
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(killerName));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Returns null if any field fails to decode; otherwise the result's tag is whatever the bytes
	 * held.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		KillReportMessage km = null;
        try{
        	km = new KillReportMessage();
        	BufferIndex index = new BufferIndex(0);
        	km.tag = Converter.networkInteger(bytes,index);
        	km.name = Converter.networkString(bytes,index);
        	km.team = Converter.networkString(bytes,index);
        	km.killerName = Converter.networkString(bytes,index);
        	km.deviceId = Converter.networkString(bytes,index);
        	km.licenseVersion = Converter.networkInteger(bytes,index);

        } catch(Exception e) {
        	km = null;
        }
		return km;
	}

	public String getName() {
		return name;
	}

	public String getTeam() {
		return team;
	}

	public String getKillerName() {
		return killerName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getLicenseVersion() {
		return licenseVersion;
	}

	public void setLicenseVersion(int licenseVersion) {
		this.licenseVersion = licenseVersion;
	}
}
