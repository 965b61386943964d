/*
 * A tree node: insertItem returns the list itself so calls can be chained, and listIterator hands
 * out an iterator over the live list.
 */
package com.torlerel.rt.core.fvdata;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A named list of data items, kept in insertion order.
 */
public class FvDataList extends FvDataItem {
	private final ArrayList<IFvData> mItems = new ArrayList<IFvData>();
	
	public FvDataList(String feature) {
		super(feature);
	}
	
	public FvDataList insertItem(IFvData item) {
		mItems.add(item);
		return this;
	}
	
	public ListIterator<IFvData> listIterator() {
		return mItems.listIterator();
	}
	
	@Override
	public String getValue() {
		// Returning null makes FvDataItem.equals compare only feature and attributes; the override
		// below adds the items, in order.
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		// The cast holds because super.equals has already checked that the classes match.
		return super.equals(o) && mItems.equals(((FvDataList) o).mItems);
	}
	
	@Override
	public int hashCode() {
		return 31 * super.hashCode() + mItems.hashCode();
	}
}
