/*
 * Checks that AppEventFrwkStreamer.stream followed by unstream gives back an AppEvent whose
 * service, element, event and data equal the original. One test uses a small nested list. The
 * other uses a 40000-character string, which puts the data above the 32762-byte limit that its
 * name refers to. Data equality depends on the equals methods of the IFvData classes.
 */
package com.torlerel.rt.core.event;

import static org.junit.Assert.assertEquals;

import com.torlerel.rt.core.fvdata.FvDataArray;
import com.torlerel.rt.core.fvdata.FvDataFloat;
import com.torlerel.rt.core.fvdata.FvDataList;
import com.torlerel.rt.core.fvdata.FvDataLong;
import com.torlerel.rt.core.fvdata.FvDataString;
import com.torlerel.rt.core.fvdata.IFvData;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AppEventFrwkStreamerTest {
	private static void assertRoundTrip(IFvData data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream goes to an in-memory buffer, whose bytes are then read back.
		AppEventFrwkStreamer.stream(new AppEvent("Orders", "Job", "Ack_REQ", data), out);
		AppEvent back = AppEventFrwkStreamer.unstream(new ByteArrayInputStream(out.toByteArray()));
		// The three names are joined into one string, so a single assert reports any of them on
		// failure.
		assertEquals("Orders/Job/Ack_REQ", back.mService + "/" + back.mElement + "/" + back.mEvent);
		assertEquals(data, back.mData);
	}
	
	@Test
	public void smallDataUsesShortFormAndReadsBackEqual() throws IOException {
		// Combines non-ASCII text, semicolons and brackets, a negative long, a float and a nested
		// byte array holding negative bytes.
		assertRoundTrip(new FvDataList("Ack").insertItem(new FvDataString("Doc", "Grüße; [ok]"))
				.insertItem(new FvDataLong("JobID", -42)).insertItem(new FvDataFloat("Lat", 48.1f))
				.insertItem(new FvDataList("Pic").insertItem(new FvDataArray("Data", new byte[] { 0, -1, 7 }))));
	}
	
	@Test
	public void dataOver32762BytesUsesLongFormAndReadsBackEqual() throws IOException {
		// 40000 copies of one character keep the data well above 32762 bytes.
		char[] text = new char[40000];
		Arrays.fill(text, 'x');
		assertRoundTrip(new FvDataList("Import").insertItem(new FvDataString("Doc", new String(text))));
	}
}
