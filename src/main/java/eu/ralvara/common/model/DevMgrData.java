/*
 * Public mutable fields that callers read and write directly; every reference starts null and the
 * disconnect flag starts false.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * State of the device manager: system prerequisites, the connected or requested device and the
 * devices found by the search.
 */
public class DevMgrData implements Serializable {

    public DevMgrSystemState mSystemState = null;
    public FleetDev mConnectedDevice = null;
    public FleetDev mRequestedDevice = null;
    /**
     * Null, not empty, until set, so a caller must test it before looping.
     */
    public ArrayList<FleetDev> mFoundDevices = null;
    public boolean mDisconnectRequested = false;
}
