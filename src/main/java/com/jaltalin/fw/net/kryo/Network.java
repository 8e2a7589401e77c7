/*
 * Holds the server host and port settings and registers every class exchanged with the server on a
 * KryoNet endpoint's Kryo instance. Kryo gives each registered class the next numeric ID, so both
 * ends must register the same classes in this same order. Most of the message classes only wrap a
 * byte array; the others carry a name with device data, a name list, a chat text or a protocol
 * version.
 */
package com.jaltalin.fw.net.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

public class Network {
	public static String networkUrlFwServer01 = "203.0.113.1";
	public static String networkUrlFwServer02 = "203.0.113.2";
	/**
	 * Defaults to the first of the two server host fields.
	 */
	public static String networkUrl = networkUrlFwServer01;
	public static int networkPort = 54580;

	/* Registers the classes sent over the network with Kryo. */
	public static void register(EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.register(RegisterName.class);
		kryo.register(ProtocollVersion.class);
		// String[] and byte[] are registered because UpdateNames and the buffer classes hold
		// fields of those types.
		kryo.register(String[].class);
		kryo.register(UpdateNames.class);
		kryo.register(ChatMessage.class);
		kryo.register(byte[].class);
		kryo.register(AircraftStateBuffer.class);
		kryo.register(RemoveObjectBuffer.class);
		kryo.register(AircraftFireMessageBuffer.class);
		kryo.register(DamageObjectMessageBuffer.class);
		kryo.register(DamageReportMessageBuffer.class);
		kryo.register(KillReportMessageBuffer.class);
		kryo.register(ServerInfoMessageBuffer.class);
		kryo.register(ServerErrorMessageBuffer.class);
		kryo.register(ServerScoreMessageBuffer.class);
		kryo.register(ResetScoreMessageBuffer.class);
	}

	static public class RegisterName {
		public String name;
		public String deviceId;
		public int licenseVersion;
	}
	
	static public class ProtocollVersion {
		public int version;
	}
	
	static public class UpdateNames {
		public String[] names;
	}
	
	static public class ChatMessage {
		public String text;
	}
	
	static public class AircraftStateBuffer {
		public byte[] data;
	}
	
	public static class RemoveObjectBuffer {
		public byte[] data;
	}
	
	public static class AircraftFireMessageBuffer {
		public byte[] data;
	}
	
	public static class DamageObjectMessageBuffer {
		public byte[] data;
	}
	
	public static class DamageReportMessageBuffer {
		public byte[] data;
	}
	
	public static class KillReportMessageBuffer {
		public byte[] data;
	}

	public static class ServerInfoMessageBuffer {
		public byte[] data;
	}

	public static class ServerErrorMessageBuffer {
		public byte[] data;
	}

	public static class ServerScoreMessageBuffer {
		public byte[] data;
	}

	public static class ResetScoreMessageBuffer {
		public byte[] data;
	}

}
