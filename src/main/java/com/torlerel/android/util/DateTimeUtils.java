/*
 * Turns the fixed machine-readable timestamp text into a Date, using a new SimpleDateFormat on
 * each call so no formatter is shared between threads. Every failure becomes the unchecked
 * android.net.ParseException.
 */
package com.torlerel.android.util;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
	/**
	 * Machine-readable date and time, e.g. "2024-03-01T13:45:00.000", in the device time zone.
	 */
	private static final String MACHINE_READABLE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	/**
	 * Parses a machine-readable date and time; text after the milliseconds is ignored.
	 * 
	 * @throws ParseException if the text is null or not in that form
	 */
	public static Date parseMachineReadableDateTime(String dateTime) {
		try {
			// Locale.US keeps parsing independent of the device language.
			return new SimpleDateFormat(MACHINE_READABLE_FORMAT, Locale.US).parse(dateTime);
		} catch (java.text.ParseException | NullPointerException e) {
			throw new ParseException("Not a machine-readable date/time: " + dateTime);
		}
	}
}
