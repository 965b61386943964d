/*
 * Compares the unit a device is currently connected to with the unit accepted for it, each
 * described by a hostname and a unit type. The accepted pair is set at construction or copied from
 * another instance, the current pair through setters, and isAcceptedConnection matches the two.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class ManagedFleetDevConnInfo implements Serializable {
    private String currentHostname = null;
    private OBU.OBUType currentObuType = null;

    private String acceptedHostname = null;
    private OBU.OBUType acceptedObuType = null;

    public ManagedFleetDevConnInfo() { super(); }
    public ManagedFleetDevConnInfo(String acceptedMfHostname, OBU.OBUType acceptedMfObuType) {
        acceptedHostname = acceptedMfHostname;
        acceptedObuType = acceptedMfObuType;
    }

    /**
     * A null argument clears both accepted values, so areParamsReady turns false.
     */
    public void updateAcceptedParams(ManagedFleetDevConnInfo mfDevInfo) {
        acceptedHostname = (mfDevInfo != null ? mfDevInfo.getAcceptedHostname() : null);
        acceptedObuType = (mfDevInfo != null ? mfDevInfo.getAcceptedObuType() : null);
    }

    /**
     * Requires a known type and a non-empty hostname; areCurrentValuesReady applies the same rule
     * to the current pair.
     */
    public boolean areParamsReady() {
        if ( acceptedObuType != null && acceptedObuType != OBU.OBUType.UNKOWN &&
                acceptedHostname != null && acceptedHostname.length() > 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean areCurrentValuesReady() {
        if ( currentObuType != null && currentObuType != OBU.OBUType.UNKOWN &&
                currentHostname != null && currentHostname.length() > 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAcceptedConnection() {
        // The types must be the same enum constant, and the current hostname only has to end with
        // the accepted one, so accepted "xyz" matches current "abc-xyz". Both readiness checks run
        // first, so the hostnames are non-null by then.
        if ( areParamsReady() && areCurrentValuesReady() && (currentObuType == acceptedObuType) && currentHostname.endsWith(acceptedHostname) ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Enum constants and Strings are immutable, so sharing them gives an independent copy.
     */
    public ManagedFleetDevConnInfo getCopy() {
        ManagedFleetDevConnInfo copy = new ManagedFleetDevConnInfo(acceptedHostname, acceptedObuType);

        copy.setCurrentHostname(currentHostname);
        copy.setCurrentObuType(currentObuType);

        return copy;
    }

    public String getCurrentHostname() { return currentHostname; }
    public void setCurrentHostname(String hostname) { this.currentHostname = hostname; }

    public OBU.OBUType getCurrentObuType() { return currentObuType; }
    public void setCurrentObuType(OBU.OBUType obuType) { this.currentObuType = obuType; }

    public String getAcceptedHostname() { return acceptedHostname; }
    public OBU.OBUType getAcceptedObuType() { return acceptedObuType; }

}
