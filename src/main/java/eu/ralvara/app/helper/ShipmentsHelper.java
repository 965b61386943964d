/*
 * Scans the driver's tour shipments once per given consignment and reports whether any shipment at
 * that consignment's stop still has state 0.
 */
package eu.ralvara.app.helper;

import eu.ralvara.app.Application;
import eu.ralvara.common.model.Customer;
import eu.ralvara.common.model.Shipment;

import java.util.List;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * Shipment rules. Smallest form for the stop screen: a shipment is open while no state has been
 * reported for it (state 0).
 */
public class ShipmentsHelper {

    /**
     * Whether a shipment of the actual tour that belongs to the stop of one of these consignments
     * is still open.
     */
    public static boolean areShipmentsOpen(List<Customer> consignments) {
        for (Customer consignment : nonNullIterable(consignments)) {
            for (Shipment shipment : Common.getAllShipments(Application.getInstance().getDriver())) {
                // Shipments without a stop id never match; the first open match returns true at
                // once, and only when no consignment finds one is the result false.
                if (shipment.getStopUniqueId() != null && shipment.getStopUniqueId().equals(consignment.getStopUniqueId())
                        && shipment.getState() == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
