/*
 * Holds the updates found by a check, as AppPackage records in a map keyed by String.
 */
package com.zendazo.remoteupdate;

import java.util.HashMap;

public class UpdateData {
	// Describes an available app update
	public static class AppPackage {
		public String appId; //applicationId
		public String versionName; //If user shall read the app version label
		public int versionCode; //If the program needs to compare versionCodes with int operation
		String applicationLabel; //name of the app on device, shown in the launcher and other lists
		/**
		 * Package-private like applicationLabel, so only code in this package can read or set it.
		 */
		String downloadUrl;
	}
	
	/**
	 * Starts empty; putting an existing key again replaces the earlier AppPackage.
	 */
	public HashMap<String, AppPackage> availableUpdates = new HashMap<>();
	
}
