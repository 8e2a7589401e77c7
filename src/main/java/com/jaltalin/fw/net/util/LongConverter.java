/*
 * Packs a long into 8 bytes, most significant first, and reassembles it; the readers return 0 for
 * null or arrays under 8 bytes.
 */
package com.jaltalin.fw.net.util;

/**
 * Converts {@code long} to {@code byte[]}, and the other way
 * around.
 * 
 */
public class LongConverter {

	public static byte[] toByta(long data) {
		return new byte[] {
				(byte) ((data >> 56) & 0xff),
				(byte) ((data >> 48) & 0xff),
				(byte) ((data >> 40) & 0xff),
				(byte) ((data >> 32) & 0xff),
				(byte) ((data >> 24) & 0xff),
				(byte) ((data >> 16) & 0xff),
				(byte) ((data >> 8) & 0xff),
				(byte) ((data >> 0) & 0xff), };
	}

	public static long toLong(byte[] data) {
		if (data == null || data.length < 8)
			return 0;
		// Masking each byte with 0xff before widening stops sign extension; without it, byte 0xFF
		// would become -1 and set every upper bit.
		return (((long) (data[0] & 0xff) << 56) | ((long) (data[1] & 0xff) << 48)
				| ((long) (data[2] & 0xff) << 40) | ((long) (data[3] & 0xff) << 32)
				| ((long) (data[4] & 0xff) << 24) | ((long) (data[5] & 0xff) << 16)
				| ((long) (data[6] & 0xff) << 8) | ((long) (data[7] & 0xff) << 0));
	}

	public static long toLong(byte[] data, BufferIndex index) {
		long result;

		// The check covers the whole array, not the bytes after index.i, so a tail shorter than 8
		// bytes throws ArrayIndexOutOfBoundsException; on the 0 path the index is left unchanged.
		if (data == null || data.length < 8)
			result = 0;
		else {
			result = (((long) (data[index.i] & 0xff) << 56)
					| ((long) (data[index.i + 1] & 0xff) << 48)
					| ((long) (data[index.i + 2] & 0xff) << 40)
					| ((long) (data[index.i + 3] & 0xff) << 32)
					| ((long) (data[index.i + 4] & 0xff) << 24)
					| ((long) (data[index.i + 5] & 0xff) << 16)
					| ((long) (data[index.i + 6] & 0xff) << 8)
					| ((long) (data[index.i + 7] & 0xff) << 0));

			index.i += 8;
		}

		return result;
	}


}
