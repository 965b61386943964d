package com.torlerel.rt.core.event;

import com.torlerel.rt.core.fvdata.FvDataFrwkStreamer;
import com.torlerel.rt.core.fvdata.IFvData;
import com.torlerel.rt.core.util.TypeConversion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class AppEventFrwkStreamer {
	public static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Write an application event to an output stream using the framework format and UTF-8 encoding
	 * 
	 * @param evt Application event
	 * @param output  The output stream
	 * @throws IOException Any IOException raised during write
	 */
	public static void stream(AppEvent evt, OutputStream output) throws IOException {
		stream(evt, output, DEFAULT_ENCODING);
	}
	
	/**
	 * Write an application event to an output stream using the framework format
	 * 
	 * @param evt Application event
	 * @param output  The output stream
	 * @param encoding The encoding to use for strings
	 * @throws IOException Any IOException raised during write
	 */
	public static void stream(AppEvent evt, OutputStream output, String encoding) throws IOException {
		long length;
		
		DataOutputStream dataOut = new DataOutputStream(output);
		byte[] strBuf;
		
		try {
			strBuf = evt.mService.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when the named encoding is unsupported.
			strBuf = evt.mService.getBytes();
		}
		// Each string is prefixed with one byte holding its encoded length. The reader reads it
		// back as an unsigned byte, so only lengths up to 255 round-trip.
		dataOut.writeByte(strBuf.length);
		dataOut.write(strBuf);
		length = strBuf.length + 1;
		
		try {
			strBuf = evt.mElement.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			strBuf = evt.mElement.getBytes();
		}
		dataOut.writeByte(strBuf.length);
		dataOut.write(strBuf);
		length += strBuf.length + 1;
		
		try {
			strBuf = evt.mEvent.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			strBuf = evt.mEvent.getBytes();
		}
		dataOut.writeByte(strBuf.length);
		dataOut.write(strBuf);
		length += strBuf.length + 1;
		
		// Is there enough space left? If so, write short length
		long itemLength = evt.mData != null ? FvDataFrwkStreamer.getLengthItem(evt.mData, false, encoding) : 0;
		
		// If not, write as long data
		boolean longData = length + itemLength > 32762;
		// If the header plus the short-form data size exceeds 32762 bytes, the long format is
		// used. The data is then both measured and streamed with longData true, so the length
		// matches the payload format.
		if (longData) {
			itemLength = FvDataFrwkStreamer.getLengthItem(evt.mData, true, encoding) | 0x80000000L;
			// High 16 bits first, then the low 16 bits, each little-endian.
			dataOut.write(TypeConversion.unsignedShortToLittleEndianByteArray((int) (itemLength>>16)));
			dataOut.write(TypeConversion.unsignedShortToLittleEndianByteArray((int) (itemLength & 0xffff)));
		} else {
			// Short form is a single little-endian 16-bit length, which is 0 when there is no
			// data.
			dataOut.write(TypeConversion.unsignedShortToLittleEndianByteArray((int) (itemLength & 0xffff)));
		}
		
		if(evt.mData != null) {
			FvDataFrwkStreamer.streamItem(evt.mData, dataOut, longData, encoding);
		}
	}
	
	/**
	 * Converts byte data from input stream to a data item and finally to an application event.
	 * The stream is read using a DataInputStream wrapper while the format of the data must
	 * follow the framework conventions, encoded with UTF-8.
	 * 
	 * @param dataStream The input stream
	 * @return The application event from the stream
	 * @throws IOException Any IOException raised during read
	 */
	public static AppEvent unstream(InputStream dataStream) throws IOException {
		return unstream(dataStream, DEFAULT_ENCODING);		
	}
	
	/**
	 * Converts byte data from input stream to a data item and finally to an application event.
	 * The stream is read using a DataInputStream wrapper while the format of the data must
	 * follow the framework conventions.
	 * 
	 * @param dataStream The input stream
	 * @param encoding The encoding to use for strings
	 * @return The application event from the stream
	 * @throws IOException Any IOException raised during read
	 */
	public static AppEvent unstream(InputStream dataStream, String encoding) throws IOException {
		boolean longData = false;
		String service, element, event;
		long length;
		
		DataInputStream dataIn = new DataInputStream(dataStream);
		byte[] strBuf;
		
		strBuf = new byte[dataIn.readUnsignedByte()];
		dataIn.readFully(strBuf);
		service = new String(strBuf, encoding);
		
		strBuf = new byte[dataIn.readUnsignedByte()];
		dataIn.readFully(strBuf);
		element = new String(strBuf, encoding);

		strBuf = new byte[dataIn.readUnsignedByte()];
		dataIn.readFully(strBuf);
		event = new String(strBuf, encoding);

		length = TypeConversion.readUnsignedShortLittleEndian(dataIn);
		// A first short above 32767 marks the long format, and its low 15 bits become the high
		// half. Example: 0x8001 then 0x0002 gives 0x00010002 = 65538.
		if (length > Short.MAX_VALUE) {
			longData = true;
			length = (length & 0x07fff)<<16 | (TypeConversion.readUnsignedShortLittleEndian(dataIn) & 0xffffL);
		}
		
		IFvData data = null;
		
		// Parse data item(s) if there are any left
		if (length > 0) {
			data = FvDataFrwkStreamer.unstreamItem(dataIn, longData, encoding);
		}
		
		return new AppEvent(service, element, event, data);
	}
}
