/*
 * Tells peers to remove a named scene object, with the sender's device id and license version. The
 * public constructor copies only the object's name. Both serializers write four fields in one
 * order, and parseFrom reads them back in that order.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

public class RemoveObjectMessage extends NetworkMessage {
	private String name;

	private String deviceId;
	private int licenseVersion;

	/**
	 * Unlike the other messages, this no-argument constructor is public, so a caller can build an
	 * instance with a null name and device id and fill it through the setters.
	 */
	public RemoveObjectMessage(){
		tag = TAG_REMOVE_OBJECT;
	}

	public RemoveObjectMessage(SceneGraphObject sgo, String deviceId, int licenseVersion){
		tag = TAG_REMOVE_OBJECT;
		this.name = sgo.getName();

		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytesBluetooth(payload);
	}

	@Override
	public byte[] toNetworkBytes(){
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Reads the tag first from offset 0, so pass the bytes without Bluetooth framing; any
	 * exception yields null.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		RemoveObjectMessage rom = null;
        try{
        	rom = new RemoveObjectMessage();
        	BufferIndex index = new BufferIndex(0);
        	rom.tag = Converter.networkInteger(bytes,index);
        	rom.name = Converter.networkString(bytes,index);
        	rom.deviceId = Converter.networkString(bytes,index);
        	rom.licenseVersion = Converter.networkInteger(bytes,index);
        } catch(Exception e) {
        	rom = null;
        }

		return rom;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
