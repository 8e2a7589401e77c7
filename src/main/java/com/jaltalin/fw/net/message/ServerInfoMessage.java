package com.jaltalin.fw.net.message;

import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Reports the protocol version and a connection count.
 */
public class ServerInfoMessage extends NetworkMessage {

	private int			version;

	private int			connections;

	public ServerInfoMessage() {
		this.tag = TAG_SERVER_INFO;
		this.version = PROTOCOLL_VERSION;
	}

	public ServerInfoMessage(int connections) {
		this.tag = TAG_SERVER_INFO;
		this.version = PROTOCOLL_VERSION;
		this.connections = connections;
	}

	/**
	 * Convert array of byte into a ServerInfoMessage
	 * 
	 * @param ba
	 *            The array of bytes
	 * @return The NetworkMessage, or null if the bytes could not be parsed
	 */
	public static NetworkMessage parseFrom(byte[] ba) {
		// Read order must match the write order below: tag, version, connection count. The tag is
		// taken from the bytes as received.
		ServerInfoMessage pm = null;

		try {

			pm = new ServerInfoMessage();

			BufferIndex index = new BufferIndex(0);
			// Request
			pm.tag = Converter.networkInteger(ba, index);

			// Version
			pm.version = Converter.networkInteger(ba, index);

			// Connection count
			pm.connections = Converter.networkInteger(ba, index);

		} catch (Exception e) {
			// A short or unreadable buffer yields null, never a half-built message.
			pm = null;
		}

		return pm;

	}

	/**
	 * Carries the same fields as toNetworkBytes; only the wrapping call differs, so a field added
	 * to one must be added to both.
	 */
	@Override
	public byte[] toNetworkBytesBluetooth() {
		ArrayList<byte[]> blocs = new ArrayList<byte[]>();

		// Tag
		blocs.add(Converter.get(tag));

		// Version
		blocs.add(Converter.get(version));

		// Connection count
		blocs.add(Converter.get(connections));

		return createMessageBytesBluetooth(blocs);

	}

	@Override
	public byte[] toNetworkBytes() {
		ArrayList<byte[]> blocs = new ArrayList<byte[]>();

		// Request
		blocs.add(Converter.get(tag));

		// Version
		blocs.add(Converter.get(version));

		// Connection count
		blocs.add(Converter.get(connections));

		return createMessageBytes(blocs);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getConnections() {
		return connections;
	}

	public void setConnections(int connections) {
		this.connections = connections;
	}

}
