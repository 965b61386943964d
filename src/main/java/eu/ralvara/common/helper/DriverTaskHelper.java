/*
 * Holds an enum of driver task action kinds, currently only REFRESH_ON_OPEN.
 */
package eu.ralvara.common.helper;

public class DriverTaskHelper {

	public enum DriverTaskActionType {
		REFRESH_ON_OPEN
	}

}
