/*
 * Round-trips IFvData through FvDataCompactStreamer and compares the result with the input. One
 * test uses values that contain the characters ':', ';', brackets, backslash and quotes, and the
 * other nests empty lists.
 */
package com.torlerel.rt.core.fvdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FvDataCompactStreamerTest {
	private static void assertRoundTrip(IFvData data) throws IOException {
		assertEquals(data, FvDataCompactStreamer.unstream(FvDataCompactStreamer.stream(data)));
	}
	
	@Test
	public void valuesWithSpecialCharactersReadBackEqual() throws IOException {
		Map<String, String> attributes = new HashMap<String, String>();
		// An attribute value containing quotes, so that attributes go through the round trip as
		// well.
		attributes.put("type", "say \"hi\"");
		FvDataString text = new FvDataString("Text", "a:b;c[d]e\\f Grüße");
		text.setAttributes(attributes);
		// Long.MIN_VALUE and a tiny negative float in exponent form test the number extremes.
		assertRoundTrip(new FvDataList("Job").insertItem(text).insertItem(new FvDataLong("ID", Long.MIN_VALUE))
				.insertItem(new FvDataFloat("Temp", -3.25E-7f)).insertItem(new FvDataArray("Raw", new byte[] { 10, -2 })));
	}
	
	@Test
	public void nestedListsWithEmptySubListsReadBackEqual() throws IOException {
		// Empty lists appear first, inside another list and at its end, and a value follows them,
		// so every position where a list closes is covered.
		assertRoundTrip(new FvDataList("Root").insertItem(new FvDataList("Empty"))
				.insertItem(new FvDataList("Inner").insertItem(new FvDataString("S", "1")).insertItem(new FvDataList("End")))
				.insertItem(new FvDataLong("After", 5)));
	}
}
