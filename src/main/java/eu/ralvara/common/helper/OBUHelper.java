/*
 * Returns a new capabilities object on every call, so callers never share one instance.
 */
package eu.ralvara.common.helper;

import eu.ralvara.common.model.OBU;

public class OBUHelper {

    /**
     * The capabilities of an OBU type: a GW Pro has its own, every other type (null included) gets
     * the base capabilities with every feature off.
     */
    public static IOBUCapabilities getCapabilities(OBU.OBUType obuType) {
        // Comparing enums with == lets a null type fall through to the base case without a
        // NullPointerException.
        if (obuType == OBU.OBUType.GW_PRO) {
            return new OBUCapabilitiesGwPro();
        }
        return new OBUCapabilitiesBase();
    }
}
