/*
 * Wraps a single flag that starts false and has only a getter. getCopy() returns a new object with
 * the same value.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;

/**
 * Access state of the connected OBU: whether a PIN must be entered before its data is shown.
 */
public class ObuAccess implements Serializable {

    private boolean obuPinRequired;

    public boolean isObuPinRequired() {
        return obuPinRequired;
    }

    public ObuAccess getCopy() {
        ObuAccess copy = new ObuAccess();
        copy.obuPinRequired = obuPinRequired;
        return copy;
    }
}
