/*
 * Same shape as Trailer without the coupling control flag: identity, pending coupling request, and
 * an alert list that can be replaced and is stored as given.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The driver's truck. requestedName/requestedState describe a pending coupling request for it.
 */
public class Vehicle implements Serializable {

    /**
     * A fixed serial version keeps serialized vehicles readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 9L;

    private String uniqueId;
    private String name;
    private String requestedName;
    /**
     * May be null, so check it before switching on it.
     */
    private CouplingRequest.CouplingRequestState requestedState;
    private ArrayList<Alert> vehicleAlerts;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getRequestedName() {
        return requestedName;
    }

    public CouplingRequest.CouplingRequestState getRequestedState() {
        return requestedState;
    }

    public ArrayList<Alert> getVehicleAlerts() {
        return vehicleAlerts;
    }

    public void setVehicleAlerts(ArrayList<Alert> vehicleAlerts) {
        this.vehicleAlerts = vehicleAlerts;
    }
}
