/*
 * Reports a score for one aircraft, naming it by name and team, together with the sender's device
 * id and license version. The constructor takes the score from its caller and the name and team
 * from the aircraft. Both serializers share one field order, and parseFrom reads the fields back
 * in that order.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

public class ScoreMessage extends NetworkMessage {
	private String name;
	private String team;
	private int score;
	private String deviceId;
	private int licenseVersion;

	private ScoreMessage(){
		tag = TAG_SCORE;
	}

	/**
	 * The score comes from the caller, not from the aircraft; only name and team are read from
	 * aircraft, which must not be null.
	 */
	public ScoreMessage(AircraftObject aircraft, int score, String deviceId, int licenseVersion){
		tag = TAG_SCORE;
		name = aircraft.getName();
		team = aircraft.getTeam();
		this.score = score;
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		// Score sits between team and device id on the wire; moving it here means changing
		// toNetworkBytes and parseFrom the same way.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(score));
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
		payload.add(Converter.get(score));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Expects the bytes to begin at the tag with no Bluetooth header; if any field fails to
	 * decode, the result is null.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		ScoreMessage sm = null;
        try{
        	sm = new ScoreMessage();
        	BufferIndex index = new BufferIndex(0);
        	sm.tag = Converter.networkInteger(bytes,index);
        	sm.name = Converter.networkString(bytes,index);
        	sm.team = Converter.networkString(bytes,index);
        	sm.score = Converter.networkInteger(bytes,index);
        	sm.deviceId = Converter.networkString(bytes,index);
        	sm.licenseVersion = Converter.networkInteger(bytes,index);

        } catch(Exception e) {
        	sm = null;
        }

		return sm;
	}

	public String getName() {
		return name;
	}

	public String getTeam() {
		return team;
	}

	public int getScore() {
		return score;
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
