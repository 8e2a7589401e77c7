package com.jaltalin.fw.net.util;

/**
 * Converts {@code String} to {@code byte[]}, and the other way around.
 * 
 */
public class StringConverter {

	/**
	 * getBytes() uses the platform default charset, so both ends must share it. Null passes
	 * through as null.
	 */
	public static byte[] toByta(String data) {
		return (data == null) ? null : data.getBytes();
	}

	public static String toString(byte[] data) {
		return (data == null) ? null : new String(data);
	}

	
}
