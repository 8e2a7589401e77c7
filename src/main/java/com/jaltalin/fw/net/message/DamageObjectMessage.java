/*
 * Carries a change to one scene object's damage state, either applying damage or taking it back,
 * with details of the damage item behind it and the sender's device id and license version. The
 * public constructor copies values out of the scene object and damage item. Both serializers write
 * the fields in one fixed order, and parseFrom reads them back in that order into a new instance.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Damage or repeal damage of an object
 * 
 */
public class DamageObjectMessage extends NetworkMessage {
	private String name;
	private boolean damaged = true;
	
	//DamageItem containing this damge
	private String damageType = "";
	private String damageTeam = "";
	private String damageName = "";
	private long damageTime = 0;
	private int damageAmount = 1;
	
	private String deviceId;
	private int licenseVersion;

	/**
	 * Used only by parseFrom, which fills each field from the bytes; the tag set here is then
	 * replaced by the decoded one.
	 */
	private DamageObjectMessage(){
		tag = TAG_DAMAGE_OBJECT;
	}

	/**
	 * sgo must not be null, since its name is read at once; damage may be null, and then the field
	 * defaults above are kept.
	 */
	public DamageObjectMessage(SceneGraphObject sgo, boolean damaged, DamageItem damage, String deviceId, int licenseVersion){
		tag = TAG_DAMAGE_OBJECT;
		this.name = sgo.getName();
		this.damaged = damaged;
		if (damage != null) {
			this.damageType = damage.getType();
			this.damageTeam = damage.getTeam();
			this.damageName = damage.getName();
			this.damageTime = damage.getTime();
			this.damageAmount = damage.getAmount();
		}
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}

	@Override
	public byte[] toNetworkBytesBluetooth(){
		// The order of these adds is the wire format; toNetworkBytes and parseFrom must use the
		// same fields in the same order.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(damaged));
		payload.add(Converter.get(damageType));
		payload.add(Converter.get(damageTeam));
		payload.add(Converter.get(damageName));
		payload.add(Converter.get(damageTime));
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
		payload.add(Converter.get(damageType));
		payload.add(Converter.get(damageTeam));
		payload.add(Converter.get(damageName));
		payload.add(Converter.get(damageTime));
		payload.add(Converter.get(damageAmount));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Reads from offset 0 starting with the tag, so it expects the form made by toNetworkBytes,
	 * not the Bluetooth form with its start sequence and size header. The decoded tag is stored
	 * without being checked against TAG_DAMAGE_OBJECT.
	 */
	public static NetworkMessage parseFrom(byte[] bytes){
		DamageObjectMessage dom = null;
        try{
        	dom = new DamageObjectMessage();
        	BufferIndex index = new BufferIndex(0);
        	dom.tag = Converter.networkInteger(bytes,index);
        	dom.name = Converter.networkString(bytes,index);
        	dom.damaged = Converter.networkBoolean(bytes,index);
        	dom.damageType = Converter.networkString(bytes,index);
        	dom.damageTeam = Converter.networkString(bytes,index);
        	dom.damageName = Converter.networkString(bytes,index);
        	dom.damageTime = Converter.networkLong(bytes,index);
        	dom.damageAmount = Converter.networkInteger(bytes,index);
        	dom.deviceId = Converter.networkString(bytes,index);
        	dom.licenseVersion = Converter.networkInteger(bytes,index);
        } catch (Exception e){
        	// Any decoding failure, such as reading past the end of a short array, gives a null
        	// result instead of a partly filled message.
        	dom = null;
        }

		return dom;
	}

	public boolean isDamaged() {
		return damaged;
	}
	
	public String getDamageType() {
		return damageType;
	}

	public String getDamageTeam() {
		return damageTeam;
	}

	public String getDamageName() {
		return damageName;
	}

	public long getDamageTime() {
		return damageTime;
	}

	public int getDamageAmount() {
		return damageAmount;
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
