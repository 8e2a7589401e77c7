package com.jaltalin.fw.net.util;

/**
 * Converts {@code boolean} to {@code byte[]}, and the other way around.
 * 
 */
public class BoolConverter {

	/**
	 * True is written as 1 and false as 0, one byte each.
	 */
	public static byte[] toByta(boolean data) {
		return new byte[] { (byte) (data == false ? 0 : 1) };
	}

	public static boolean toBoolean(byte[] data, BufferIndex index) {
		// A null or empty array reads as false, yet the index still moves on by one. Any nonzero
		// byte counts as true.
		boolean result = (data == null || data.length == 0 || data[index.i] == 0) ? false : true;

		index.i ++;
		
		return result;
	}

	public static boolean toBoolean(byte[] data) {
		return (data == null || data.length == 0 || data[0] == 0) ? false : true;
	}
	
}
