/*
 * Shared contract that lets FvDataList hold leaves and nested lists alike; code that needs the
 * concrete type, such as FvDataFrwkStreamer, checks it with instanceof.
 */
package com.torlerel.rt.core.fvdata;

import java.util.Map;

/**
 * One item of a feature/value tree: a named list of items or a named leaf value.
 */
public interface IFvData {
	String getFeature();
	
	/**
	 * The value of a leaf in its string form; null for a list.
	 */
	String getValue();
	
	/**
	 * The item's attributes, or null when it has none.
	 */
	Map<String, String> getAttributes();
	
	void setAttributes(Map<String, String> attributes);
}
