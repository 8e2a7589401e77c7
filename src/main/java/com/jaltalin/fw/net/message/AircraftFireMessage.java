/*
 * Carries a fire event for one aircraft: its name and team plus the sender's deviceId and
 * licenseVersion. The public constructor fills these from an AircraftObject for sending.
 * toNetworkBytes and toNetworkBytesBluetooth write them in a fixed order, and parseFrom reads them
 * back in that same order.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

public class AircraftFireMessage extends NetworkMessage {
	// tag, name, team, deviceId, licenseVersion
	private String name;
	private String team;
	private String deviceId;
	private int licenseVersion;
	
	/**
	 * Used only by parseFrom, which then overwrites every field from the bytes.
	 */
	private AircraftFireMessage() {
		tag = NetworkMessage.TAG_FIRE;
	}
	
	public AircraftFireMessage(AircraftObject aircraftObject, String deviceId, int licenseVersion) {
		tag = NetworkMessage.TAG_FIRE;
		name = aircraftObject.getName();
		team = aircraftObject.getTeam();
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	/**
	 * Fields must be read in the order the serializers write them; any exception while reading
	 * returns null, and BtService drops a null message.
	 */
	public static NetworkMessage parseFrom(byte[] ba) {
		try {
			AircraftFireMessage message = new AircraftFireMessage();
			BufferIndex index = new BufferIndex(0);
			message.tag = Converter.networkInteger(ba, index);
			message.name = Converter.networkString(ba, index);
			message.team = Converter.networkString(ba, index);
			message.deviceId = Converter.networkString(ba, index);			
			message.licenseVersion = Converter.networkInteger(ba, index);
			return message;
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] toNetworkBytesBluetooth() {
		// Both serializers build the same payload and differ only in the wrapping method applied
		// to it.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytesBluetooth(payload);
	}

	@Override
	public byte[] toNetworkBytes() {
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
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
