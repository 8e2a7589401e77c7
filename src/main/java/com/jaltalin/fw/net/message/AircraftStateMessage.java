/*
 * Carries one aircraft's full flight state (identity, position, rotation, velocities, control
 * inputs and timestamps) and applies a received state to the local copy of that aircraft. The
 * sender builds it from an AircraftObject; the receiver gets it from parseFrom, which stamps the
 * local arrival time, and then calls update. update usually does not snap the aircraft to the
 * received pose: it splits the position and rotation difference into equal steps on the aircraft's
 * blend queues, sized from the measured lag and the frame time. It snaps only when the local
 * position is invalid or the gap is large, and it copies velocities and inputs straight over.
 */
package com.jaltalin.fw.net.message;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.game.scene.FurballScene;
import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;
import com.jaltalin.util.VectorUtil;

import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class AircraftStateMessage extends NetworkMessage {
	// tag, name, team, aircraftType, position, rotation, velocity, angularVelocity, throttle, pitchInput, rollInput, timeSent, timeReceived, updateNumber, deviceId, licenseVersion
	private String name = "";
	private String team = "";
	private String aircraftType = "";
	private Vector3f position = new Vector3f();
	public Matrix4f rotation = new Matrix4f();
	private Vector3f velocity = new Vector3f();
	private Vector3f angularVelocity = new Vector3f();
	public float throttleInput = 0f;
	public float pitchInput = 0f;
	public float rollInput = 0f;
	public long timeSent = 0;
	private long timeReceived = 0;
	private long updateNumber = 0;
	private String deviceId;
	private int licenseVersion;

	public AircraftStateMessage() {
		tag = TAG_AIRCRAFT_STATE;
	}
	
	/**
	 * Takes position, rotation and velocities as the rigid body's getters return them;
	 * updateNumber starts at 0 and is left to setUpdateNumber.
	 */
	public AircraftStateMessage(AircraftObject aircraftObject, String deviceId, int licenseVersion) {
		tag = TAG_AIRCRAFT_STATE;
		name = aircraftObject.getName();
		team = aircraftObject.getTeam();
		aircraftType = aircraftObject.getType();
		position = aircraftObject.getRigidBody().getPosition();
		rotation = aircraftObject.getRigidBody().getRotation();
		velocity = aircraftObject.getRigidBody().getVelocity();
		angularVelocity = aircraftObject.getRigidBody().getAngularVelocity();
		throttleInput = aircraftObject.getAircraft().getThrottleInput();
		pitchInput = aircraftObject.getAircraft().getPitchInput();
		rollInput = aircraftObject.getAircraft().getRollInput();
		timeSent = System.currentTimeMillis();
		updateNumber = 0;
		this.deviceId = deviceId;
		this.licenseVersion = licenseVersion;
	}
	
	/**
	 * Leaves out timeReceived, deviceId and licenseVersion.
	 */
	@Override
	public String toString() {
		String s = tag + "\n";
		s += name + "\n";
		s += team + "\n";
		s += aircraftType + "\n";
		s += position.toString() + "\n";
		s += rotation.toString() + "\n";
		s += velocity.toString() + "\n";
		s += angularVelocity.toString() + "\n";
		s += throttleInput + "\n";
		s += pitchInput + "\n";
		s += rollInput + "\n";
		s += timeSent + "\n";
		s += updateNumber + "\n";
		return s;
	}

	/**
	 * Converter.set fills the vectors and matrix created with the message in place; any read error
	 * returns null.
	 */
	public static NetworkMessage parseFrom(byte[] ba) {
		try {
			AircraftStateMessage message = new AircraftStateMessage();
			BufferIndex index = new BufferIndex(0);
			message.tag = Converter.networkInteger(ba, index);
			message.name = Converter.networkString(ba, index);
			message.team = Converter.networkString(ba, index);
			message.aircraftType = Converter.networkString(ba, index);
			Converter.set(message.position, ba, index);
			Converter.set(message.rotation, ba, index);
			Converter.set(message.velocity, ba, index);
			Converter.set(message.angularVelocity, ba, index);
			message.throttleInput = Converter.networkFloat(ba, index);
			message.pitchInput = Converter.networkFloat(ba, index);
			message.rollInput = Converter.networkFloat(ba, index);
			message.timeSent = Converter.networkLong(ba, index);
			// the sender's timeReceived is skipped and replaced by the local time
			Converter.networkLong(ba, index);
			message.timeReceived = System.currentTimeMillis();
			message.updateNumber = Converter.networkLong(ba, index);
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
		// This field order is the contract with parseFrom; a new field must go in the same spot in
		// both serializers and in parseFrom.
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		payload.add(Converter.get(aircraftType));
		payload.add(Converter.get(position));
		payload.add(Converter.get(rotation));
		payload.add(Converter.get(velocity));
		payload.add(Converter.get(angularVelocity));
		payload.add(Converter.get(throttleInput));
		payload.add(Converter.get(pitchInput));
		payload.add(Converter.get(rollInput));
		payload.add(Converter.get(timeSent));
		payload.add(Converter.get(timeReceived));
		payload.add(Converter.get(updateNumber));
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
		payload.add(Converter.get(aircraftType));
		payload.add(Converter.get(position));
		payload.add(Converter.get(rotation));
		payload.add(Converter.get(velocity));
		payload.add(Converter.get(angularVelocity));
		payload.add(Converter.get(throttleInput));
		payload.add(Converter.get(pitchInput));
		payload.add(Converter.get(rollInput));
		payload.add(Converter.get(timeSent));
		payload.add(Converter.get(timeReceived));
		payload.add(Converter.get(updateNumber));
		payload.add(Converter.get(deviceId));
		payload.add(Converter.get(licenseVersion));
		return createMessageBytes(payload);
	}

	/**
	 * Writes only tag, name and team, so the payload stops before aircraftType and the rest of the
	 * fields that parseFrom reads.
	 */
	public byte[] toNetworkBytesCorrupted() {
		ArrayList<byte[]> payload = new ArrayList<byte[]>();
		payload.add(Converter.get(tag));
		payload.add(Converter.get(name));
		payload.add(Converter.get(team));
		return createMessageBytes(payload);
	}

	public void update(AircraftObject aircraftObject) {
		Vector3f currentPosition = aircraftObject.getRigidBody().getPosition();
		long now = System.currentTimeMillis();
		// Lag is the time since this aircraft's previous network update, or 200 ms when there has
		// been none yet.
		long lag = 200;
		if (aircraftObject.getLastNetworkUpdateTime() > 0) {
			lag = now - aircraftObject.getLastNetworkUpdateTime();
		}
		// A moving average that gives the new lag a weight of 0.1; an average of 100 and a lag of
		// 200 give 90 + 20 = 110.
		FurballScene.averageLag = (long) (FurballScene.averageLag * 0.9f + lag * 0.1f);
		// An invalid local position cannot be blended from, so it is replaced outright; the
		// rotation and its queue are left as they are.
		if (!VectorUtil.isValid(currentPosition)) {
			aircraftObject.getPositionBlendQueue().clear();
			aircraftObject.getRigidBody().getPosition().set(position);
		}
		else {
			float pdt = Shared.getDt();
			// Capping dt at 0.05 s means a slow frame still yields at least one step per 50 ms of
			// lag.
			if (pdt > 0.05f) {
				pdt = 0.05f;
			}
			float tlag = lag / 1f;
			// Number of frames to spread the correction over, at least one. For example, a lag of
			// 200 ms with dt 0.016 gives 12 steps; with dt capped at 0.05 it gives 4.
			int pc = Math.max(1, (int) (tlag / (1000f * pdt)));
			
			Vector3f positionDelta = Vector3f.sub(position, currentPosition, null);
			// A gap over 1400 units counts as a jump: both queues are emptied and position and
			// rotation are set directly.
			if (positionDelta.length() > 1400f) {
				// jump
				aircraftObject.getPositionBlendQueue().clear();
				aircraftObject.getRotationBlendQueue().clear();
				aircraftObject.getRigidBody().getPosition().set(position);
				aircraftObject.getRigidBody().setRotation(rotation);
			}
			else {
				// Example: a delta of (120, 0, -60) over 12 steps queues (10, 0, -5) twelve times;
				// VectorUtil.diffDiv builds the matrix step md from the rotations and pc in the
				// same way.
				float xpd = positionDelta.x / pc;
				float ypd = positionDelta.y / pc;
				float zpd = positionDelta.z / pc;			
				Matrix4f md = VectorUtil.diffDiv(rotation, aircraftObject.getRigidBody().getRotation(), pc);
				Vector3f vd = new Vector3f(xpd, ypd, zpd);
				// Clearing first drops any correction still pending from the previous update, so
				// the steps of two updates never add up.
				aircraftObject.getPositionBlendQueue().clear();
				aircraftObject.getRotationBlendQueue().clear();
				// Each queue ends up holding pc references to the same vd or md object.
				for (int i=0;i<pc;i++) {
					aircraftObject.getPositionBlendQueue().add(vd);
					aircraftObject.getRotationBlendQueue().add(md);					
				}
			}
		}
		// Applied in every branch, whether the pose was snapped or blended.
		aircraftObject.getRigidBody().getVelocity().set(velocity);
		aircraftObject.getRigidBody().getAngularVelocity().set(angularVelocity);
		aircraftObject.getAircraft().setThrottleInput(throttleInput);
		aircraftObject.getAircraft().setPitchInput(pitchInput);
		aircraftObject.getAircraft().setRollInput(rollInput);

		// Recorded so that the next call measures its lag from this moment.
		aircraftObject.setLastNetworkUpdateTime(now);
		aircraftObject.setLastUpdateNumber(updateNumber);
	}
	
	public String getName() {
		return name;
	}
	
	public String getTeam() {
		return team;
	}
	
	public String getAircraftType() {
		return aircraftType;
	}
	
	public Vector3f getPosition() {
		return position;
	}

	public Matrix4f getRotation() {
		return rotation;
	}

	public Vector3f getVelocity() {
		return velocity;
	}

	public float getThrottleInput() {
		return throttleInput;
	}

	public long getTimeSent() {
		return timeSent;
	}

	public long getTimeReceived() {
		return timeReceived;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public void setAircraftType(String aircraftType) {
		this.aircraftType = aircraftType;
	}
	
	public long getUpdateNumber() {
		return updateNumber;
	}

	public void setUpdateNumber(long updateNumber) {
		this.updateNumber = updateNumber;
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
