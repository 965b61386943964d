/*
 * A long leaf whose string form comes from Long.toString, e.g. -42 gives "-42".
 */
package com.torlerel.rt.core.fvdata;

public class FvDataLong extends FvDataItem {
	public long mValue;
	
	public FvDataLong(String feature, long value) {
		super(feature);
		mValue = value;
	}
	
	@Override
	public String getValue() {
		return Long.toString(mValue);
	}
}
