/*
 * Carries a score reset for one aircraft, naming it by name and team, with the sender's device id
 * and license version. Both serializers write the same five fields in one order, and parseFrom
 * reads them back in that order into a new instance.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

public class ResetScoreMessage extends NetworkMessage {
	private String name;
	private String team;
	private String deviceId;
	private int licenseVersion;

	private ResetScoreMessage(){
		tag = TAG_RESET_SCORE;
	}

	/**
	 * Name and team are copied once here; aircraft must not be null.
	 */
	public ResetScoreMessage(AircraftObject aircraft, String deviceId, int licenseVersion){
		tag = TAG_RESET_SCORE;
		name = aircraft.getName();
		team = aircraft.getTeam();
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		// Wire order is tag, name, team, device id, license version, and parseFrom reads exactly
		// this order.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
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
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Any failure while decoding gives null instead of a partial message, and the tag is taken
	 * from the bytes without a check.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		ResetScoreMessage rsm = null;
        try{
        	rsm = new ResetScoreMessage();
        	BufferIndex index = new BufferIndex(0);
        	rsm.tag = Converter.networkInteger(bytes,index);
        	rsm.name = Converter.networkString(bytes,index);
        	rsm.team = Converter.networkString(bytes,index);
        	rsm.deviceId = Converter.networkString(bytes,index);
        	rsm.licenseVersion = Converter.networkInteger(bytes,index);
        } catch(Exception e) {
        	rsm = null;
        }

		return rsm;
	}

	public String getName() {
		return name;
	}

	public String getTeam() {
		return team;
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
