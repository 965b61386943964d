package com.torlerel.rt.core.fvdata;

import com.torlerel.rt.core.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class FvDataCompactStreamer {
	/**
	 * Convert a data item to its compact string form.
	 * It handles lists of lists, values and arrays of mixed
	 * data types (value or lists).
	 */
	public static String stream(IFvData dataItem) {
		// An item of any other class, or null, yields an empty string.
		StringBuffer buf = new StringBuffer();
		
		if (dataItem instanceof FvDataList) {
			streamList((FvDataList)dataItem, buf);
		} else if (dataItem instanceof FvDataString) {
			streamString((FvDataString)dataItem, buf);
		} else if (dataItem instanceof FvDataLong) {
			streamLong((FvDataLong)dataItem, buf);
		} else if (dataItem instanceof FvDataFloat) {
			streamFloat((FvDataFloat)dataItem, buf);
		} else if (dataItem instanceof FvDataArray) {
			streamArray((FvDataArray)dataItem, buf);
		}
		
		return buf.toString();
	}
	
	private static void streamList(FvDataList dataItem, StringBuffer buf) {
		IFvData child;
		
		buf.append("L");
		streamAttributes(dataItem.getAttributes(), buf);
		// The feature is written unescaped, so it must not contain ':' if unstream is to read it
		// back.
		buf.append(":" + dataItem.mFeature + ":[");
		
		for (ListIterator<IFvData> it = dataItem.listIterator(); it.hasNext(); ) {
			child = it.next();
			if (child instanceof FvDataList) {
				streamList((FvDataList)child, buf);
			} else if (child instanceof FvDataString) {
				streamString((FvDataString)child, buf);
			} else if (child instanceof FvDataLong) {
				streamLong((FvDataLong)child, buf);
			} else if (child instanceof FvDataFloat) {
				streamFloat((FvDataFloat)child, buf);
			} else if (child instanceof FvDataArray) {
				streamArray((FvDataArray)child, buf);
			}
			// Only add separator if there are more items
			if (it.hasNext()) {
				buf.append(';');
			}
		}
		
		buf.append("]");
	}

	private static void streamString(FvDataString string, StringBuffer buf) {
		buf.append("S");
		streamAttributes(string.getAttributes(), buf);
		// A backslash is put in front of each backslash, ':', ';', '[' and ']' in the value, so
		// a:b is written as a\:b and the parsers can tell these characters from separators.
		buf.append(":").append(string.mFeature).append(':').append(string.mValue.replaceAll("[\\\\:;\\[\\]]", "\\\\$0"));
	}
	
	private static void streamLong(FvDataLong lng, StringBuffer buf) {
		buf.append("I");
		streamAttributes(lng.getAttributes(), buf);
		buf.append(":").append(lng.mFeature).append(':').append(lng.mValue);
	}

	private static void streamFloat(FvDataFloat flt, StringBuffer buf) {
		buf.append("F");
		streamAttributes(flt.getAttributes(), buf);
		// String.valueOf gives forms such as 1.5, 1.0E10 or NaN, which Float.valueOf in
		// unstreamFloat reads back.
		buf.append(":").append(flt.mFeature).append(':').append(String.valueOf(flt.mValue));
	}
	
	private static void streamArray(FvDataArray array, StringBuffer buf) {
		buf.append("A");
		streamAttributes(array.getAttributes(), buf);
		// The bytes are written as hex digits, which StringUtils.hexStringToByteArray in
		// unstreamArray turns back into bytes.
		buf.append(":").append(array.mFeature).append(':').append(StringUtils.bytesToHex(array.mValue));
	}
	
	private static void streamAttributes(Map<String, String> attributes, StringBuffer buf) {
		// A null map writes nothing, while an empty one writes (), which parses back to an empty
		// map.
		if (attributes != null) {
			buf.append('(');
			for (Map.Entry<String, String> me : attributes.entrySet()) {
				// Each entry is written as name="value" followed by a space, with backslashes and quotes
				// inside the value written as \\ and \". Entries come out in the map's iteration order.
				buf.append(me.getKey()).append("=\"").append(me.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append("\" ");
			}
			buf.append(')');
		}
	}
	
	public static IFvData unstream(String val) throws IOException, IllegalStateException {
		StringReader sr = new StringReader(val);
		
		IFvData data = null;
		// Leading whitespace is skipped. Empty input leaves c at -1, which falls to the default
		// branch and throws IllegalStateException. Characters after the first complete item are
		// left unread.
		int c = sr.read();
		
		while (Character.isWhitespace(c)) {
			c = sr.read();
			if (c == -1) {
				throw new IllegalStateException("Premature end of stream");
			}
		}
		
		switch(c) {
			case 'L':
				data = unstreamList(sr);
				break;
			case 'S':
				data = unstreamString(sr);
				break;
			case 'I':
				data = unstreamLong(sr);
				break;
			case 'F':
				data = unstreamFloat(sr);
				break;
			case 'A':
				data = unstreamArray(sr);
				break;
			default:
				throw new IllegalStateException("Unknown type: " + (char)c);
		}
		
		return data;
	}
	
	private static FvDataString unstreamString(StringReader sr) throws IOException {
		Map<String, String> attributes = null;
		
		// Parse type
		int c = sr.read();
		// The caller has already consumed the type letter, so the next character is either '('
		// opening attributes or the ':' before the feature; unstreamAttributes consumes the
		// closing ')'. Every parser below opens with the same check.
		if (c == '(') {
			attributes = unstreamAttributes(sr);
			if (sr.read() != ':') {
				throw new IllegalStateException("Missing ':' after type");
			}
		} else if (c != ':') {
			throw new IllegalStateException("Missing ':' after type");
		}

		// Parse feature
		StringBuffer feature = new StringBuffer();
		c = sr.read();
		// The feature runs up to the next ':', which is consumed; reaching the end of the stream
		// first is an error.
		while (c != ':' && c > -1) {
			feature.append((char)c);
			c = sr.read();
		}
		
		if (c == -1) {
			throw new IllegalStateException("Premature end of stream");
		}
		
		// Parse value
		StringBuffer value = new StringBuffer();
		c = sr.read();
		// A backslash makes the next character literal, undoing the escaping done by streamString.
		// An unescaped ';' or ']' ends the value and is consumed, and so does end of input, so a
		// top-level string needs no terminator.
		while (c > -1) {
			if (c == '\\') {
				c = sr.read();
				if (c > -1) {
					value.append((char)c);
				}
			} else if (c == ';' || c == ']') {
				break;
			} else {
				value.append((char)c);
			}
			c = sr.read();
		}

		FvDataString str = new FvDataString(feature.toString(), value.toString());
		
		if (attributes != null) {
			str.setAttributes(attributes);
		}
		
		return str;
	}
	
	private static FvDataLong unstreamLong(StringReader sr) throws IOException {
		Map<String, String> attributes = null;
		
		// Parse type
		int c = sr.read();
		if (c == '(') {
			attributes = unstreamAttributes(sr);
			if (sr.read() != ':') {
				throw new IllegalStateException("Missing ':' after type");
			}
		} else if (c != ':') {
			throw new IllegalStateException("Missing ':' after type");
		}
		
		// Parse feature
		StringBuffer feature = new StringBuffer();
		c = sr.read();
		while (c != ':' && c > -1) {
			feature.append((char)c);
			c = sr.read();
		}
		
		if (c == -1) {
			throw new IllegalStateException("Premature end of stream");
		}
		
		// Parse value
		StringBuffer value = new StringBuffer();
		c = sr.read();
		// Numbers have no escapes. The value stops at ';', ']' or end of input, and Long.valueOf
		// throws NumberFormatException when it is empty or not a valid long, e.g. for 1.5.
		while (c != ';' && c != ']' && c > -1) {
			value.append((char)c);
			c = sr.read();
		}

		FvDataLong lng = new FvDataLong(feature.toString(), Long.valueOf(value.toString()));
		
		if (attributes != null) {
			lng.setAttributes(attributes);
		}
		
		return lng;
	}
	
	private static IFvData unstreamFloat(StringReader sr) throws IOException {
		Map<String, String> attributes = null;
		
		// Parse type
		int c = sr.read();
		if (c == '(') {
			attributes = unstreamAttributes(sr);
			if (sr.read() != ':') {
				throw new IllegalStateException("Missing ':' after type");
			}
		} else if (c != ':') {
			throw new IllegalStateException("Missing ':' after type");
		}
		
		// Parse feature
		StringBuffer feature = new StringBuffer();
		c = sr.read();
		while (c != ':' && c > -1) {
			feature.append((char)c);
			c = sr.read();
		}
		
		if (c == -1) {
			throw new IllegalStateException("Premature end of stream");
		}
		
		// Parse value
		StringBuffer value = new StringBuffer();
		c = sr.read();
		while (c != ';' && c != ']' && c > -1) {
			value.append((char)c);
			c = sr.read();
		}

		FvDataFloat flt = new FvDataFloat(feature.toString(), Float.valueOf(value.toString()));
		
		if (attributes != null) {
			flt.setAttributes(attributes);
		}
		
		return flt;
	}
	
	private static IFvData unstreamArray(StringReader sr) throws IOException {
		Map<String, String> attributes = null;
		
		// Parse type
		int c = sr.read();
		if (c == '(') {
			attributes = unstreamAttributes(sr);
			if (sr.read() != ':') {
				throw new IllegalStateException("Missing ':' after type");
			}
		} else if (c != ':') {
			throw new IllegalStateException("Missing ':' after type");
		}
		
		// Parse feature
		StringBuffer feature = new StringBuffer();
		c = sr.read();
		while (c != ':' && c > -1) {
			feature.append((char)c);
			c = sr.read();
		}
		
		if (c == -1) {
			throw new IllegalStateException("Premature end of stream");
		}
		
		// Parse value
		StringBuffer value = new StringBuffer();
		c = sr.read();
		while (c != ';' && c != ']' && c > -1) {
			value.append((char)c);
			c = sr.read();
		}
		
		byte[] data = StringUtils.hexStringToByteArray(value.toString());

		FvDataArray array = new FvDataArray(feature.toString(), data);
		
		if (attributes != null) {
			array.setAttributes(attributes);
		}
		
		return array;
	}
	
	private static FvDataList unstreamList(StringReader sr) throws IOException {
		Map<String, String> attributes = null;
		
		// Parse type
		int c = sr.read();
		if (c == '(') {
			attributes = unstreamAttributes(sr);
			if (sr.read() != ':') {
				throw new IllegalStateException("Missing ':' after type");
			}
		} else if (c != ':') {
			throw new IllegalStateException("Missing ':' after type");
		}
		
		// Parse feature
		StringBuffer feature = new StringBuffer();
		c = sr.read();
		// Because this loop also stops at '[', a list written without the second ':', such as
		// L:p[...], is accepted.
		while (c != ':' && c != '[' && c > -1) {
			feature.append((char)c);
			c = sr.read();
		}
		
		if (c == -1) {
			throw new IllegalStateException("Premature end of stream");
		}
		
		// Look for [ (start of list)
		while (c != '[') {
			// '[' must directly follow the ':' after the feature
			c = sr.read();
			if (c != '[') {
				throw new IllegalStateException("Missing '['");
			}
		}
		
		FvDataList list = new FvDataList(feature.toString());
		
		if (attributes != null) {
			list.setAttributes(attributes);
		}
		
		c = sr.read();
		// An empty list also consumes the ';' or ']' that follows it, as a filled one does.
		if (c == ']') {
			c = sr.read();
		}
		// Each child parser has already consumed the ';' or ']' after it, so the read at the
		// bottom fetches the next child's type letter. After the last child, that read returns the
		// character following this list's ']', which is ';' or ']' of an enclosing list or end of
		// input, and the loop ends. Whitespace before a child is skipped.
		while (c != ';' && c != ']' && c > -1) {
			// Parse whitespace
			if (Character.isWhitespace(c)) {
				c = sr.read();
				continue;
			}

			switch(c) {
			case 'L':
				list.insertItem(unstreamList(sr));
				break;
			case 'S':
				list.insertItem(unstreamString(sr));
				break;
			case 'I':
				list.insertItem(unstreamLong(sr));
				break;
			case 'F':
				list.insertItem(unstreamFloat(sr));
				break;
			case 'A':
				list.insertItem(unstreamArray(sr));
				break;
			default:
				throw new IllegalStateException("Unknown type: " + (char)c + " in " + sr.toString());
			}
			
			c = sr.read();
		}

		return list;
	}
	
	private static Map<String, String> unstreamAttributes(StringReader sr) throws IOException {
		// An attribute is put into this map when its closing quote is read, so a later attribute
		// with the same name replaces the earlier one.
		Map<String, String> attributes = new HashMap<String, String>();
		StringBuffer feature = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int c = sr.read();
		// State0: Parse before name
		// State1: Parse name
		// State2: Parse value
		int state = 0;
		// The block ends at the first ')' this loop reads outside a quoted value. A name is everything
		// from its first non-whitespace character up to '=', which must be followed directly by '"'.
		while ((c != ')' || state == 2) && c > -1) {
			switch (state) {
			case 0:
				if (!Character.isWhitespace(c)) {
					feature.setLength(0);
					feature.append((char)c);
					state = 1;
				}
				break;
			// A name still open when ')' or end of input arrives is never put into the map.
			case 1:
				// The character after '=' must be the opening quote. It is consumed here, so state
				// 2 starts at the first value character.
				if (c == '=') {
					value.setLength(0);
					c = sr.read();
					if (c != '"') {
						throw new IllegalStateException("Missing '\"' in attribute value");
					}
					state = 2;
				} else {
					feature.append((char)c);
				}
				break;
			case 2:
				// A backslash takes the next character literally, reversing the \\ and \" escapes
				// written by streamAttributes. An unescaped ')' inside the quotes stays part of
				// the value.
				if (c == '\\') {
					c = sr.read();
					if (c > -1) {
						value.append((char)c);
					}
				} else if (c == '"') {
					attributes.put(feature.toString(), value.toString());
					state = 0;
				} else {
					value.append((char)c);
				}
				break;
			}
			c = sr.read();
		}
		return attributes;
	}
}
