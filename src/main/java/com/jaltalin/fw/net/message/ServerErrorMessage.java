package com.jaltalin.fw.net.message;

import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Error reported by the server, the type being one of the ERROR_ constants.
 *
 */
public class ServerErrorMessage extends NetworkMessage {

	/**
	 * These codes travel as the Type field, so the peer reads the same numbers; renumbering one
	 * changes its meaning on the wire.
	 */
	public static int		ERROR_UNKNOWN		= 0;
	public static int		ERROR_VERSION		= 1;
	public static int		ERROR_NAME_USED		= 2;

	private int				type				= ERROR_UNKNOWN;

	private int				version;

	public ServerErrorMessage() {
		this.tag = TAG_SERVER_ERROR;
		this.version = PROTOCOLL_VERSION;
		this.type = ERROR_UNKNOWN;
	}

	public ServerErrorMessage(int type) {
		this.tag = TAG_SERVER_ERROR;
		this.version = PROTOCOLL_VERSION;
		this.type = type;
	}

	/**
	 * Convert array of byte into a ServerErrorMessage
	 * 
	 * @param ba
	 *            The array of bytes
	 * @return The NetworkMessage, or null if the bytes could not be parsed
	 */
	public static NetworkMessage parseFrom(byte[] ba) {
		// Fields are read in the order toNetworkBytes writes them: tag, version, type. The tag
		// comes from the bytes and is not forced to TAG_SERVER_ERROR.
		ServerErrorMessage pm = null;

		try {

			pm = new ServerErrorMessage();

			BufferIndex index = new BufferIndex(0);
			// Request
			pm.tag = Converter.networkInteger(ba, index);

			// Version
			pm.version = Converter.networkInteger(ba, index);

			// Type
			pm.type = Converter.networkInteger(ba, index);

		} catch (Exception e) {
			// Any failure while reading, such as a buffer too short for three integers, gives null
			// rather than a partly filled message.
			pm = null;
		}

		return pm;

	}

	/**
	 * Same three fields in the same order as toNetworkBytes; only the final wrapping call differs.
	 */
	@Override
	public byte[] toNetworkBytesBluetooth() {
		ArrayList<byte[]> blocs = new ArrayList<byte[]>();

		// Tag
		blocs.add(Converter.get(tag));

		// Version
		blocs.add(Converter.get(version));

		// Type
		blocs.add(Converter.get(type));

		return createMessageBytesBluetooth(blocs);

	}

	@Override
	public byte[] toNetworkBytes() {
		ArrayList<byte[]> blocs = new ArrayList<byte[]>();

		// Request
		blocs.add(Converter.get(tag));

		// Version
		blocs.add(Converter.get(version));

		// Type
		blocs.add(Converter.get(type));

		return createMessageBytes(blocs);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
