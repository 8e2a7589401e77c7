/*
 * Sends the current damage state of one scene object, whether it is damaged and by what amount,
 * read straight from the object, plus the sender's device id and license version. Both serializers
 * write the same six fields in one order, and parseFrom decodes them in that order.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Reports the damage state of an object.
 * 
 */
public class DamageReportMessage extends NetworkMessage {
	private String name;
	private boolean damaged;
	private int damageAmount = 1;
	private String deviceId;
	private int licenseVersion;

	private DamageReportMessage(){
		tag = TAG_DAMAGE_REPORT;
	}

	/**
	 * Takes a snapshot: later changes to sgo do not show up in this message, and sgo must not be
	 * null.
	 */
	public DamageReportMessage(SceneGraphObject sgo, String deviceId, int licenseVersion){
		tag = TAG_DAMAGE_REPORT;
		this.name = sgo.getName();
		this.damaged = sgo.isDamaged();
		this.damageAmount = sgo.getDamageAmount();
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		// The field order here is the wire format and must match toNetworkBytes and parseFrom.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(damaged));
		payload.add(Converter.get(damageAmount));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytesBluetooth(payload);
	}

	@Override
	public byte[] toNetworkBytes(){
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(damaged));
		payload.add(Converter.get(damageAmount));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Expects bytes that begin at the tag, with no Bluetooth header. Any exception while decoding
	 * yields null, and the decoded tag is not compared with TAG_DAMAGE_REPORT.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		DamageReportMessage drm = null;
        try{
        	drm = new DamageReportMessage();
        	BufferIndex index = new BufferIndex(0);
        	drm.tag = Converter.networkInteger(bytes,index);
        	drm.name = Converter.networkString(bytes,index);
        	drm.damaged = Converter.networkBoolean(bytes,index);
        	drm.damageAmount = Converter.networkInteger(bytes,index);
        	drm.deviceId = Converter.networkString(bytes,index);
        	drm.licenseVersion = Converter.networkInteger(bytes,index);
        } catch(Exception e) {
        	drm = null;
        }
		return drm;
	}

	public String getName() {
		return name;
	}

	public boolean isDamaged() {
		return damaged;
	}

	public int getDamageAmount() {
		return damageAmount;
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
