package net.renvivel.androxplorerbase.util;

import java.nio.charset.Charset;

/**
 * CRC-64 (ECMA-182 polynomial, no reflection, zero start value) over the UTF-8 bytes of a
 * string. The value keys the registries and caches; crc64Hex gives it as 16 hex digits for file
 * names.
 */
public class Crc64 {

	private static final long POLY = 0x42F0E1EBA9EA3693L;
	private static final long[] table = new long[256];
	private static final Charset UTF8 = Charset.forName("UTF-8");

	static {
		for (int i = 0; i < 256; i++) {
			long crc = ((long) i) << 56;
			for (int j = 0; j < 8; j++) {
				crc = (crc < 0) ? (crc << 1) ^ POLY : (crc << 1);
			}
			table[i] = crc;
		}
	}

	public static long computeCrc64(String text) {
		long crc = 0;
		final byte[] bytes = text.getBytes(UTF8);
		for (int i = 0; i < bytes.length; i++) {
			crc = table[((int) (crc >>> 56) ^ bytes[i]) & 0xff] ^ (crc << 8);
		}
		return crc;
	}

	public static String crc64Hex(String text) {
		return String.format("%016x", computeCrc64(text));
	}
}
