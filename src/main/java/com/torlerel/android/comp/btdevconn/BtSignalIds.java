/*
 * Pairs a byte group id with a byte signal id to name one signal.
 */
package com.torlerel.android.comp.btdevconn;

import java.io.Serializable;

public class BtSignalIds implements Serializable {
	
	public byte groupId = 0;
	public byte signalId = 0;
	
	public BtSignalIds(byte groupId, byte signalId) {
		this.groupId = groupId;
		this.signalId = signalId;
	}	
}
