/*
 * Little-endian 16-bit helpers that FvDataFrwkStreamer uses for its length fields.
 */
package com.torlerel.rt.core.util;

import java.io.DataInputStream;
import java.io.IOException;

public class TypeConversion {
	/**
	 * The low 16 bits of value as two bytes, low byte first.
	 */
	public static byte[] unsignedShortToLittleEndianByteArray(int value) {
		// Example: 0x1234 gives {0x34, 0x12}; higher bits are dropped, so 0x12345 gives the same
		// bytes as 0x2345.
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
	
	/**
	 * Reads two bytes, low byte first, as a value from 0 to 65535.
	 */
	public static int readUnsignedShortLittleEndian(DataInputStream dataIn) throws IOException {
		// readUnsignedByte avoids sign extension and throws EOFException when the stream ends.
		int low = dataIn.readUnsignedByte();
		return dataIn.readUnsignedByte() << 8 | low;
	}
}
