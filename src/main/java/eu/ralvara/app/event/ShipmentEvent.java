/*
 * Event that holds one Shipment object, stored as given and returned unchanged by getShipment.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Shipment;

/**
 * The shipment of a Response.
 */
public class ShipmentEvent {

    private final Shipment mShipment;

    public ShipmentEvent(Shipment shipment) {
        mShipment = shipment;
    }

    public Shipment getShipment() {
        return mShipment;
    }
}
