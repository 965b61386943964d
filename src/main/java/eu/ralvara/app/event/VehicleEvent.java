/*
 * Holds one Vehicle reference in a final field that the constructor sets and the getter returns as
 * is.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Vehicle;

/**
 * The vehicle of a Response.
 */
public class VehicleEvent {

    private final Vehicle mVehicle;

    public VehicleEvent(Vehicle vehicle) {
        mVehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }
}
