/*
 * Contract between the coupling choosers and the screen that acts on the choice.
 */
package eu.ralvara.app.fragment;

import eu.ralvara.common.model.CouplingRequest;

/**
 * Gets the truck or trailer picked in the coupling selection dialog or read by a trailer scan.
 * action and name may each be null, which leaves that part as it was.
 */
public interface VehicleCouplingCallback {

    /**
     * ScanHelper calls this with forTruck false and COUPLE for a scanned trailer code.
     */
    void onSelectTruckTrailer(boolean forTruck, CouplingRequest.CouplingAction action, String name);
}
