/*
 * Base of every concrete item: it holds the feature and the attribute map, and defines equality
 * and hashing through getValue, which each subclass supplies. toString hands the whole item to
 * FvDataCompactStreamer for its compact text form.
 */
package com.torlerel.rt.core.fvdata;

import java.util.Map;
import java.util.Objects;

/**
 * Feature and attributes shared by all data items. Two items are equal when they are of the same
 * type and have equal features, attributes and values.
 */
public abstract class FvDataItem implements IFvData {
	public String mFeature;
	protected Map<String, String> mAttributes;
	
	protected FvDataItem(String feature) {
		mFeature = feature;
	}
	
	@Override
	public String getFeature() {
		return mFeature;
	}
	
	@Override
	public Map<String, String> getAttributes() {
		return mAttributes;
	}
	
	@Override
	public void setAttributes(Map<String, String> attributes) {
		mAttributes = attributes;
	}
	
	@Override
	public boolean equals(Object o) {
		// Comparing classes rather than using instanceof keeps, for example, an FvDataLong and an
		// FvDataString with the same text form unequal.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		FvDataItem other = (FvDataItem) o;
		return Objects.equals(mFeature, other.mFeature) && Objects.equals(mAttributes, other.mAttributes)
				&& Objects.equals(getValue(), other.getValue());
	}
	
	@Override
	public int hashCode() {
		// Attributes are left out of the hash; equal items still share a hash, since equals
		// requires equal features and values.
		return Objects.hash(mFeature, getValue());
	}
	
	@Override
	public String toString() {
		return FvDataCompactStreamer.stream(this);
	}
}
