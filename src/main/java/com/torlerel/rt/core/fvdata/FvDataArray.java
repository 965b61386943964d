/*
 * A byte-array leaf whose getValue renders the bytes as hex via StringUtils.bytesToHex, e.g.
 * {0x01, 0xab} becomes "01AB".
 */
package com.torlerel.rt.core.fvdata;

import com.torlerel.rt.core.util.StringUtils;

public class FvDataArray extends FvDataItem {
	public byte[] mValue;
	
	public FvDataArray(String feature, byte[] value) {
		super(feature);
		mValue = value;
	}
	
	/**
	 * The bytes as hex digits.
	 */
	@Override
	public String getValue() {
		return StringUtils.bytesToHex(mValue);
	}
}
