/*
 * A float leaf whose string form comes from String.valueOf, e.g. 1.5f gives "1.5".
 */
package com.torlerel.rt.core.fvdata;

public class FvDataFloat extends FvDataItem {
	public float mValue;
	
	public FvDataFloat(String feature, float value) {
		super(feature);
		mValue = value;
	}
	
	@Override
	public String getValue() {
		return String.valueOf(mValue);
	}
}
