/*
 * Checks the network message coding without Android. An aircraft state must keep every field
 * through toNetworkBytes and parseFrom, and a state applied to an AircraftObject must queue
 * position and rotation targets for blending. The Bluetooth receive side must rebuild messages
 * from frames that arrive short or split, and Converter must write ints most significant byte
 * first. BtService's incoming queue is static, so the Bluetooth test clears it before it feeds in
 * bytes.
 */
package com.jaltalin.fw.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.net.message.AircraftStateMessage;
import com.jaltalin.fw.net.message.NetworkHeartbeatMessage;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.physic.aircraft.Aircraft;

import org.junit.Test;
import org.lwjgl.util.vector.Vector3f;

public class MessageCodingTest {

	@Test
	public void aircraftStateSurvivesEncodeAndDecode() {
		AircraftStateMessage sent = new AircraftStateMessage();
		sent.setName("PILOT");
		sent.setTeam("BRAVO");
		sent.setAircraftType("HURRI");
		// Mixed signs and magnitudes up to 3e6; the checks below compare these floats exactly.
		sent.getPosition().set(1.5f, -2000.25f, 3e6f);
		sent.getVelocity().set(-120f, 0f, 7f);
		sent.rotation.m01 = -0.5f;
		sent.throttleInput = 0.75f;
		// 0x1234567890 needs more than 32 bits, so the update number has to travel as a long.
		sent.setUpdateNumber(0x1234567890L);
		sent.setDeviceId("dev-1");
		sent.setLicenseVersion(-3);

		byte[] bytes = sent.toNetworkBytes();
		// parseFrom returns a NetworkMessage; the tag check below confirms that it was rebuilt as
		// an aircraft state.
		AircraftStateMessage got = (AircraftStateMessage) AircraftStateMessage.parseFrom(bytes);

		assertEquals(NetworkMessage.TAG_AIRCRAFT_STATE, got.getTag());
		assertEquals("PILOT", got.getName());
		assertEquals("BRAVO", got.getTeam());
		assertEquals("HURRI", got.getAircraftType());
		assertEquals(sent.getPosition(), got.getPosition());
		assertEquals(sent.getVelocity(), got.getVelocity());
		assertEquals(-0.5f, got.rotation.m01, 0f);
		assertEquals(0.75f, got.getThrottleInput(), 0f);
		assertEquals(0x1234567890L, got.getUpdateNumber());
		assertEquals("dev-1", got.getDeviceId());
		assertEquals(-3, got.getLicenseVersion());
		// The test never sets the send time, so the message sets it itself, and it must come back
		// unchanged.
		assertEquals(sent.getTimeSent(), got.getTimeSent());
	}

	@Test
	public void stateArrivingWithinAFrameOfTheLastStillMovesTheAircraft() {
		AircraftObject opponent = new AircraftObject("PEER", "BRAVO");
		opponent.setRigidBody(new Aircraft());
		AircraftStateMessage state = new AircraftStateMessage();
		state.getPosition().set(10f, 0f, 0f);
		// A frame time of 0.05 s, with the last update stamped just now, means this state arrives
		// within one frame of the previous one.
		Shared.setDt(0.05f);
		opponent.setLastNetworkUpdateTime(System.currentTimeMillis());
		// Even this close to the last update, update must queue the new position and not drop it.
		state.update(opponent);

		assertEquals(1, opponent.getPositionBlendQueue().size());
		// The queued target is exactly the position sent, (10, 0, 0).
		assertEquals(new Vector3f(10f, 0f, 0f), opponent.getPositionBlendQueue().peek());
		assertEquals(1, opponent.getRotationBlendQueue().size());
	}

	@Test
	public void shortBluetoothFramesDoNotJamTheIncomingQueue() {
		BtService.clearIncomingMessages();
		byte[] frame = new NetworkHeartbeatMessage("PEER", "BRAVO", "Duel").toNetworkBytesBluetooth();
		// A frame whose payload is shorter than its 4-byte tag, then a real frame split in two.
		BtService.addIncomingBytes(new byte[] { 3, -16, 22, -110, 0, 0, 0, 2, 1, 2 });
		// The heartbeat frame is cut after its first 7 bytes, so the receiver has to wait for the
		// rest and not parse a partial frame.
		BtService.addIncomingBytes(java.util.Arrays.copyOfRange(frame, 0, 7));
		BtService.addIncomingBytes(java.util.Arrays.copyOfRange(frame, 7, frame.length));

		// Only the split heartbeat becomes a message; the short frame yields none and does not
		// block the frame after it.
		assertEquals(1, BtService.incomingMessageQueueSize());
		NetworkHeartbeatMessage got = (NetworkHeartbeatMessage) BtService.nextIncomingMessage();
		assertEquals("PEER", got.getName());
		assertEquals("Duel", got.getVersion());
		assertTrue(!BtService.hasIncomingMessage());
	}

	@Test
	public void integersAreFourBytesMostSignificantFirst() {
		// 0x01020304 is written most significant byte first: 1, 2, 3, 4.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, com.jaltalin.fw.net.util.Converter.get(0x01020304));
		// Reading back, FF FF FF FE as a signed big-endian int is -2.
		assertEquals(-2, com.jaltalin.fw.net.util.Converter.networkInteger(new byte[] { -1, -1, -1, -2 }));
	}
}
