/*
 * Encodes values to bytes with the get overloads and decodes them with the network readers, most
 * of them delegating to the per-type converters. Readers that take a BufferIndex read at index.i
 * and move it past what they consumed, so a message is parsed by calling them in the same order
 * its fields were written. Readers without an index read from offset 0. A string is a length
 * prefix followed by its platform-default encoded bytes, and vectors and matrices are runs of
 * floats.
 */
package com.jaltalin.fw.net.util;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Main object to convert any object from and to a byte[]
 *
 */
public class Converter {

	/** The maximum length of a string that can be read back. */
	public static int	MAX_STRING_LENGTH	= 1024;

	/**
	 * A boolean takes one byte, 0 for false and 1 for true; readers treat any nonzero byte as true
	 * and a null or empty array as false.
	 */
	public static byte[] get(boolean b) {
		return BoolConverter.toByta(b);
	}

	/**
	 * The index moves on by one even when the array is null or empty, so the next field is still
	 * read one byte further on.
	 */
	public static boolean networkBoolean(byte[] ba, BufferIndex index) {
		return BoolConverter.toBoolean(ba, index);
	}

	public static boolean networkBoolean(byte[] ba) {
		return BoolConverter.toBoolean(ba);
	}

	public static byte[] get(int i) {
		return IntegerConverter.toByta(i);
	}

	public static int networkInteger(byte[] ba) {
		return IntegerConverter.toInt(ba);
	}

	public static int networkInteger(byte[] ba, BufferIndex index) {
		return IntegerConverter.toInt(ba, index);
	}

	public static int networkInteger(byte[] ba, int i) {
		return IntegerConverter.toInt(ba, i);
	}

	public static byte[] get(long l) {
		return LongConverter.toByta(l);
	}

	public static long networkLong(byte[] ba) {
		return LongConverter.toLong(ba);
	}

	public static long networkLong(byte[] ba, BufferIndex index) {
		return LongConverter.toLong(ba, index);
	}

	public static byte[] get(float f) {
		return FloatConverter.toByta(f);
	}

	public static float networkFloat(byte[] ba) {
		return FloatConverter.toFloat(ba);
	}

	public static float networkFloat(byte[] ba, BufferIndex index) {
		return FloatConverter.toFloat(ba, index);
	}

	/**
	 * For "abc" this yields the integer 3 followed by the three encoded bytes; an empty string
	 * yields only the prefix, which the readers turn back into an empty string.
	 */
	public static byte[] get(String s) {
		byte[] bs;

		// The length prefix is the encoded byte count, which the reader expects
		byte[] sd = StringConverter.toByta(s);
		int i = sd.length;

		byte[] sl = get(i);

		if (i > 0) {
			bs = new byte[sl.length + sd.length];
			System.arraycopy(sl, 0, bs, 0, sl.length);
			System.arraycopy(sd, 0, bs, sl.length, sd.length);
		} else {
			bs = sl;
		}

		return bs;

	}

	public static String networkString(byte[] ba) {
		String s;
		int i = networkInteger(ba);

		// A length of 0 reads nothing more. A negative length, or one above MAX_STRING_LENGTH,
		// throws ArrayIndexOutOfBoundsException, which the message parseFrom methods catch to
		// return null; a prefix of 5000, for example, never allocates a buffer.
		if (i == 0) {
			s = "";
		} else if (i < 0 || i > MAX_STRING_LENGTH) {
			throw new ArrayIndexOutOfBoundsException();
		} else {

			byte[] sa = new byte[i];

			// The text starts right after the 4-byte prefix at offset 0, so the buffer must begin
			// with this string.
			System.arraycopy(ba, 4, sa, 0, i);

			s = StringConverter.toString(sa);
		}

		return s;
	}

	public static String networkString(byte[] ba, BufferIndex index) {
		String s;
		int i = networkInteger(ba, index);

		// Same length rules as the offset-0 reader; with a length of 0 the index stays just after
		// the prefix.
		if (i == 0) {
			s = "";
		} else if (i < 0 || i > MAX_STRING_LENGTH) {
			throw new ArrayIndexOutOfBoundsException();
		} else {

			byte[] sa = new byte[i];

			System.arraycopy(ba, index.i, sa, 0, i);
			// Moving the cursor past the text lets the next field be read; if the buffer is
			// shorter than the declared length, arraycopy throws before the index moves.
			index.i += i;

			s = StringConverter.toString(sa);
		}

		return s;
	}

	/**
	 * Reads x, y and z in that order, 12 bytes in all, matching get(Vector3f).
	 */
	public static Vector3f networkVector3f(byte[] ba, BufferIndex index) {
		Vector3f v = new Vector3f();

		v.x = Converter.networkFloat(ba, index);
		v.y = Converter.networkFloat(ba, index);
		v.z = Converter.networkFloat(ba, index);

		return v;
	}

	public static void set(Vector3f v, byte[] ba, BufferIndex index) {

		v.x = Converter.networkFloat(ba, index);
		v.y = Converter.networkFloat(ba, index);
		v.z = Converter.networkFloat(ba, index);

	}

	public static byte[] get(Vector3f v) {
		// Three 4-byte floats: x at offset 0, y at 4, z at 8.
		byte[] res = new byte[3 * 4];

		System.arraycopy(Converter.get(v.x), 0, res, 0, 4);
		System.arraycopy(Converter.get(v.y), 0, res, 4, 4);
		System.arraycopy(Converter.get(v.z), 0, res, 8, 4);

		return res;
	}

	/**
	 * Reads the 16 elements in field order m00 through m33, 64 bytes, the same order get(Matrix4f)
	 * writes, so changing either side means changing both.
	 */
	public static Matrix4f networkMatrix4f(byte[] ba, BufferIndex index) {
		Matrix4f m = new Matrix4f();

		m.m00 = Converter.networkFloat(ba, index);
		m.m01 = Converter.networkFloat(ba, index);
		m.m02 = Converter.networkFloat(ba, index);
		m.m03 = Converter.networkFloat(ba, index);

		m.m10 = Converter.networkFloat(ba, index);
		m.m11 = Converter.networkFloat(ba, index);
		m.m12 = Converter.networkFloat(ba, index);
		m.m13 = Converter.networkFloat(ba, index);

		m.m20 = Converter.networkFloat(ba, index);
		m.m21 = Converter.networkFloat(ba, index);
		m.m22 = Converter.networkFloat(ba, index);
		m.m23 = Converter.networkFloat(ba, index);

		m.m30 = Converter.networkFloat(ba, index);
		m.m31 = Converter.networkFloat(ba, index);
		m.m32 = Converter.networkFloat(ba, index);
		m.m33 = Converter.networkFloat(ba, index);

		return m;
	}

	/**
	 * Same layout as networkMatrix4f, but fills the given matrix instead of allocating one.
	 */
	public static void set(Matrix4f m, byte[] ba, BufferIndex index) {
		m.m00 = Converter.networkFloat(ba, index);
		m.m01 = Converter.networkFloat(ba, index);
		m.m02 = Converter.networkFloat(ba, index);
		m.m03 = Converter.networkFloat(ba, index);

		m.m10 = Converter.networkFloat(ba, index);
		m.m11 = Converter.networkFloat(ba, index);
		m.m12 = Converter.networkFloat(ba, index);
		m.m13 = Converter.networkFloat(ba, index);

		m.m20 = Converter.networkFloat(ba, index);
		m.m21 = Converter.networkFloat(ba, index);
		m.m22 = Converter.networkFloat(ba, index);
		m.m23 = Converter.networkFloat(ba, index);

		m.m30 = Converter.networkFloat(ba, index);
		m.m31 = Converter.networkFloat(ba, index);
		m.m32 = Converter.networkFloat(ba, index);
		m.m33 = Converter.networkFloat(ba, index);

	}

	public static byte[] get(Matrix4f m) {
		// Sixteen 4-byte floats; res_index steps by 4 and ends at 64, the size of the array.
		byte[] res = new byte[4 * 4 * 4];

		int res_index = 0;
		System.arraycopy(Converter.get(m.m00), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m01), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m02), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m03), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m10), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m11), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m12), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m13), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m20), 0, res, res_index, 4);
		res_index += 4;
		
		System.arraycopy(Converter.get(m.m21), 0, res, res_index, 4);
		res_index += 4;
		
		System.arraycopy(Converter.get(m.m22), 0, res, res_index, 4);
		res_index += 4;
		
		System.arraycopy(Converter.get(m.m23), 0, res, res_index, 4);
		res_index += 4;

		System.arraycopy(Converter.get(m.m30), 0, res, res_index, 4);
		res_index += 4;
		
		System.arraycopy(Converter.get(m.m31), 0, res, res_index, 4);
		res_index += 4;
		
		System.arraycopy(Converter.get(m.m32), 0, res, res_index, 4);
		res_index += 4;
		
		System.arraycopy(Converter.get(m.m33), 0, res, res_index, 4);
		res_index += 4;

		return res;
	}

}
