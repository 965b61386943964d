/*
 * A string leaf whose getValue returns the stored string itself, null included.
 */
package com.torlerel.rt.core.fvdata;

public class FvDataString extends FvDataItem {
	public String mValue;
	
	public FvDataString(String feature, String value) {
		super(feature);
		mValue = value;
	}
	
	@Override
	public String getValue() {
		return mValue;
	}
}
