/*
 * Sends a float as its raw IEEE 754 bit pattern through IntegerConverter, so reading it back
 * rebuilds the same bits.
 */
package com.jaltalin.fw.net.util;

/**
 * Converts {@code float} to {@code byte[]}, and the other way
 * around.
 * 
 */
public class FloatConverter {

	public static byte[] toByta(float data) {
		return IntegerConverter.toByta(Float.floatToRawIntBits(data));
	}

	public static float toFloat(byte[] data) {
		if (data == null || data.length < 4)
			return 0;

		return Float.intBitsToFloat(IntegerConverter.toInt(data));
	}

	public static float toFloat(byte[] data, BufferIndex index) {
		// An array under 4 bytes yields 0 and leaves the index where it was.
		if (data == null || data.length < 4)
			return 0;

		return Float.intBitsToFloat(IntegerConverter.toInt(data, index));
	}

	
}
