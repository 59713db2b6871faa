package com.syrovia.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * CRC helpers: cmpt_crc/cmpt_crc16 hash a string; an instance keeps a running CRC-32 over the
 * bytes of a file transfer, which both ends compare as an 8-digit hex string.
 */
public class CrcUtil {
	private final CRC32 crc = new CRC32();

	public void UpdateCrc(byte[] buf, int offset, int len) {
		crc.update(buf, offset, len);
	}

	/** Reads len bytes from the buffer's position + offset without moving the position. */
	public void UpdateCrc(ByteBuffer buf, int offset, int len) {
		ByteBuffer b = buf.duplicate();
		b.position(buf.position() + offset);
		b.limit(b.position() + len);
		crc.update(b);
	}

	public String GetCrcCode() {
		return String.format("%08X", crc.getValue());
	}

	/** CRC-32 of the UTF-8 bytes, kept non-negative (used as a table index). */
	public static int cmpt_crc(String str) {
		CRC32 c = new CRC32();
		c.update(str.getBytes(StandardCharsets.UTF_8));
		return (int) (c.getValue() & 0x7fffffff);
	}

	/** CRC-16 (poly 0xA001, reflected) of the UTF-8 bytes: 0..65535. */
	public static int cmpt_crc16(String str) {
		int crc = 0;
		for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
			crc ^= (b & 0xff);
			for (int i = 0; i < 8; i++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
		}
		return crc;
	}
}
