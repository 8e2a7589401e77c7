package com.jaltalin.fw.net.util;

/**
 * Converts {@code int} to {@code byte[]}, and the other way
 * around.
 * 
 */
public class IntegerConverter {

	/**
	 * Most significant byte first: 0x01020304 becomes 01 02 03 04.
	 */
	public static byte[] toByta(int data) {
		return new byte[] {
				(byte) ((data >> 24) & 0xff),
				(byte) ((data >> 16) & 0xff),
				(byte) ((data >> 8) & 0xff),
				(byte) ((data >> 0) & 0xff), };
	}

	public static int toInt(byte[] data) {
		return toInt(data, 0);
	}

	public static int toInt(byte[] data, int i) {
		if (data == null || data.length < 4)
			return 0;
		return ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16)
				| ((data[i + 2] & 0xff) << 8) | ((data[i + 3] & 0xff) << 0);
	}

	/**
	 * Null or fewer than 4 bytes gives 0 with the index unchanged.
	 */
	public static int toInt(byte[] data, BufferIndex index) {
		if (data == null || data.length < 4)
			return 0;
		int result = toInt(data, index.i);
		index.i += 4;
		return result;
	}
}
