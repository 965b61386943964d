/*
 * Scales a dip value by the display density and rounds it, e.g. 15 dip at density 1.5 is 22.5,
 * which rounds to 23 pixels.
 */
package com.torlerel.android.util;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtils {
	/**
	 * Density-independent pixels to pixels for the display of the context, rounded.
	 */
	public static int convertDIPToPixels(Context context, int dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}
}
