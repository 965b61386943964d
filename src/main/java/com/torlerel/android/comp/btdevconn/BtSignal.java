/*
 * Holds one signal's identity and refresh interval together with its last reading. updateData
 * stores a reading, requiresUpdate decides from its timestamp whether a new reading is due, and
 * clearData resets the reading so the next check always asks for one.
 */
package com.torlerel.android.comp.btdevconn;

import com.torlerel.rt.comp.datamgr.SignalStatus;

import java.io.Serializable;

public class BtSignal implements Serializable {
	public BtSignalIds ids = null; 	// group id and signal id
	public String name = null;
	public long refreshInterval = 0;		// 0 = update on every check
	
	public String value = null;
	public SignalStatus status = null;
	public long signalTimestamp = 0; 
	public byte type = 0;

	public BtSignal(BtSignalIds ids, String name, long refreshInterval) {
		this.ids = ids;
		this.name = name;
		this.refreshInterval = refreshInterval;
	}
	
	public void updateData(SignalStatus status, String value, long signalTimestamp, byte type) {
		this.value = value;
		this.status = status;
		this.signalTimestamp = signalTimestamp;
		this.type = type;
	}
	
	public boolean requiresUpdate(long actualTS) 
	{
		// A zero timestamp means no reading yet or cleared. With timestamp 1000 and interval 500,
		// a check at 1400 gives 400, so no update; a check at 1500 gives true.
		return (signalTimestamp == 0) || ((actualTS - signalTimestamp) >= refreshInterval);
	}

	public void clearData() 
	{
		value = null;
		status = null;
		signalTimestamp = 0;
		type = 0;
	}

	public String getDiagString() {
		StringBuilder diagString = new StringBuilder();
		diagString.append((value == null ? "" : value));
		diagString.append(" (");
		diagString.append((status != null ? status.toString() : "n/a"));
		diagString.append(")");
		return diagString.toString();
	}
}
