/*
 * A single stateless static check: checkCode takes the code text and answers with a boolean,
 * keeping nothing between calls.
 */
package com.torlerel.rt.core.util;

/**
 * Local check of a 12-character service activation code before it is sent to the device.
 * <p>
 * The check's algorithm is not part of this repository, and a code this class cannot verify is
 * not accepted: checkCode refuses every code. The device and its server check an accepted code
 * once more (BLE_DATA_AUTH_SERVICES).
 */
public class ActivationCodeUtil {

	/**
	 * True only for a code that is verified as a valid activation code; no code can be verified
	 * here, so the answer is always false.
	 */
	public static boolean checkCode(String code) {
		return false;
	}
}
