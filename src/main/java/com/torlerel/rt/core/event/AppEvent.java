/*
 * Plain holder: the constructor sets the four public fields, which can be changed later, and
 * nothing checks any of them.
 */
package com.torlerel.rt.core.event;

import com.torlerel.rt.core.fvdata.IFvData;

/**
 * An application event: service, element and event name, with optional data.
 */
public class AppEvent {
	public String mService;
	public String mElement;
	public String mEvent;
	public IFvData mData;
	
	public AppEvent(String service, String element, String event, IFvData data) {
		mService = service;
		mElement = element;
		mEvent = event;
		mData = data;
	}
}
