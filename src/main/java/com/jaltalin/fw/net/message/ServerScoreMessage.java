package com.jaltalin.fw.net.message;

import com.jaltalin.fw.net.util.BufferIndex;
import com.jaltalin.fw.net.util.Converter;

import java.util.ArrayList;

/**
 * Carries the scores as a single string
 *
 */
public class ServerScoreMessage extends NetworkMessage {

	/**
	 * Sent as is unless setTop is called.
	 */
	private int		top		= 3;
	private String	scores	= "";

	public ServerScoreMessage() {
		this.tag = TAG_SERVER_SCORE;
	}
	

	/**
	 * Convert array of byte into a ServerScoreMessage
	 * 
	 * @param ba
	 *            The array of bytes
	 * @return The NetworkMessage, or null if the bytes could not be parsed
	 */
	public static NetworkMessage parseFrom(byte[] ba) {
		// Layout is tag, top, then a length-prefixed string. A negative length or one above
		// Converter.MAX_STRING_LENGTH throws inside the try, so the result is null.
		ServerScoreMessage pm = null;

		try {

			pm = new ServerScoreMessage();

			BufferIndex index = new BufferIndex(0);
			// Request
			pm.tag = Converter.networkInteger(ba, index);

			// Scores top
			pm.top = Converter.networkInteger(ba, index);

			// Scores
			pm.scores = Converter.networkString(ba, index);

		} catch (Exception e) {
			pm = null;
		}

		return pm;

	}

	@Override
	public byte[] toNetworkBytesBluetooth() {
		ArrayList<byte[]> blocs = new ArrayList<byte[]>();

		// Tag
		blocs.add(Converter.get(tag));

		// Scores top
		blocs.add(Converter.get(top));

		// Scores
		blocs.add(Converter.get(scores));

		return createMessageBytesBluetooth(blocs);

	}

	@Override
	public byte[] toNetworkBytes() {
		ArrayList<byte[]> blocs = new ArrayList<byte[]>();

		// Request
		blocs.add(Converter.get(tag));

		// Scores top
		blocs.add(Converter.get(top));

		// Scores
		blocs.add(Converter.get(scores));

		return createMessageBytes(blocs);
	}

	public String getScores() {
		return scores;
	}
	
	/**
	 * Scores must not be null, because serializing a null string throws NullPointerException.
	 */
	public void setScores(String scores) {
		this.scores = scores;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
	

}
