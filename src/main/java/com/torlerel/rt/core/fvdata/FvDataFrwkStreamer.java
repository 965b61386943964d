/*
 * Turns a data item tree into bytes and back with a recursive pair of methods. streamItem writes a
 * header and then the value, recursing into lists. unstreamItem reads one header, reads exactly
 * the stated number of value bytes into a buffer and parses that buffer, recursing for lists.
 * getLengthItem and getLengthValue compute sizes by the same rules, so each header's length is
 * known before its value is written. Both sides must use the same longData flag and encoding,
 * because neither is recorded in the stream.
 */
package com.torlerel.rt.core.fvdata;

import com.torlerel.rt.core.util.TypeConversion;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ListIterator;

/**
 * Binary framework form of a data item. Each item is written as
 * <ul>
 * <li>its type, one byte: 'L' list, 'S' string, 'I' long, 'F' float, 'A' byte array,</li>
 * <li>its feature, prefixed with one byte holding the encoded length,</li>
 * <li>the length of its value: a little-endian 16-bit length, or with long data the high and then
 * the low 16 bits, each little-endian,</li>
 * <li>its value: the encoded string, the 8 or 4 bytes of a long or float (little-endian), the bytes
 * of an array, or the items of a list one after the other.</li>
 * </ul>
 * Attributes are not part of this form.
 */
public class FvDataFrwkStreamer {
	/**
	 * The number of bytes streamItem writes for the item.
	 */
	public static long getLengthItem(IFvData item, boolean longData, String encoding) throws IOException {
		// The sum is: type byte, feature length byte, feature bytes, 2 or 4 length bytes, then the
		// value. Example: feature "t" with string "ab" and 16-bit lengths gives 1 + 1 + 1 + 2 + 2
		// = 7.
		return 1 + 1 + item.getFeature().getBytes(encoding).length + (longData ? 4 : 2) + getLengthValue(item, longData, encoding);
	}
	
	private static long getLengthValue(IFvData item, boolean longData, String encoding) throws IOException {
		if (item instanceof FvDataList) {
			long length = 0;
			for (ListIterator<IFvData> it = ((FvDataList)item).listIterator(); it.hasNext(); ) {
				// A list's value is its children written in full, headers included, so each nested
				// child adds its own header cost.
				length += getLengthItem(it.next(), longData, encoding);
			}
			return length;
		} else if (item instanceof FvDataString) {
			return ((FvDataString)item).mValue.getBytes(encoding).length;
		} else if (item instanceof FvDataLong) {
			return 8;
		} else if (item instanceof FvDataFloat) {
			return 4;
		} else {
			// Any item not matched above is treated as an array; any other IFvData type fails here
			// with ClassCastException.
			return ((FvDataArray)item).mValue.length;
		}
	}
	
	public static void streamItem(IFvData item, DataOutputStream dataOut, boolean longData, String encoding) throws IOException {
		byte[] strBuf = item.getFeature().getBytes(encoding);
		// Computed before any byte is written, because the header carries it; for a list this
		// walks the subtree once here and again while writing.
		long length = getLengthValue(item, longData, encoding);
		
		if (item instanceof FvDataList) {
			dataOut.writeByte('L');
		} else if (item instanceof FvDataString) {
			dataOut.writeByte('S');
		} else if (item instanceof FvDataLong) {
			dataOut.writeByte('I');
		} else if (item instanceof FvDataFloat) {
			dataOut.writeByte('F');
		} else {
			dataOut.writeByte('A');
		}
		// writeByte keeps only the low 8 bits, so the feature must encode to at most 255 bytes to
		// be read back correctly.
		dataOut.writeByte(strBuf.length);
		dataOut.write(strBuf);
		if (longData) {
			// The high half goes first: 70000 (0x11170) is written as 01 00, then 70 11. Without
			// longData only the low 16 bits are written, so value lengths must stay at or below
			// 65535.
			dataOut.write(TypeConversion.unsignedShortToLittleEndianByteArray((int) (length>>16)));
		}
		dataOut.write(TypeConversion.unsignedShortToLittleEndianByteArray((int) (length & 0xffff)));
		
		if (item instanceof FvDataList) {
			for (ListIterator<IFvData> it = ((FvDataList)item).listIterator(); it.hasNext(); ) {
				streamItem(it.next(), dataOut, longData, encoding);
			}
		} else if (item instanceof FvDataString) {
			dataOut.write(((FvDataString)item).mValue.getBytes(encoding));
		} else if (item instanceof FvDataLong) {
			// writeLong and writeInt are big-endian; reversing the bytes first puts the low byte
			// first in the stream.
			dataOut.writeLong(Long.reverseBytes(((FvDataLong)item).mValue));
		} else if (item instanceof FvDataFloat) {
			dataOut.writeInt(Integer.reverseBytes(Float.floatToIntBits(((FvDataFloat)item).mValue)));
		} else {
			dataOut.write(((FvDataArray)item).mValue);
		}
	}
	
	public static IFvData unstreamItem(DataInputStream dataIn, boolean longData, String encoding) throws IOException {
		int type = dataIn.read();
		byte[] strBuf = new byte[dataIn.readUnsignedByte()];
		dataIn.readFully(strBuf);
		String feature = new String(strBuf, encoding);
		
		// With longData the first short read is the high half, matching the order in which
		// streamItem writes.
		long length = TypeConversion.readUnsignedShortLittleEndian(dataIn);
		if (longData) {
			length = length<<16 | TypeConversion.readUnsignedShortLittleEndian(dataIn);
		}
		byte[] value = new byte[(int) length];
		// Reading the value into its own buffer bounds list parsing: valueIn.available() counts
		// only this item's bytes, so the loop below stops at the end of the list.
		dataIn.readFully(value);
		DataInputStream valueIn = new DataInputStream(new ByteArrayInputStream(value));
		
		switch (type) {
			case 'L':
				FvDataList list = new FvDataList(feature);
				while (valueIn.available() > 0) {
					list.insertItem(unstreamItem(valueIn, longData, encoding));
				}
				return list;
			case 'S':
				return new FvDataString(feature, new String(value, encoding));
			case 'I':
				// A value shorter than 8 bytes (4 bytes for a float) throws EOFException from
				// valueIn.
				return new FvDataLong(feature, Long.reverseBytes(valueIn.readLong()));
			case 'F':
				return new FvDataFloat(feature, Float.intBitsToFloat(Integer.reverseBytes(valueIn.readInt())));
			case 'A':
				// The buffer itself becomes the array's value.
				return new FvDataArray(feature, value);
			default:
				throw new IOException("Unknown type: " + type);
		}
	}
}
