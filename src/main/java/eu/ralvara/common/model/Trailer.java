/*
 * Identity, pending coupling request and alerts of the trailer. Only the alert list can be
 * replaced, and its setter stores the given list itself, without copying it.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The driver's trailer ("automatic" as uniqueId stands for a trailer not chosen by the driver).
 * requestedName/requestedState describe a pending coupling request for it; useCouplingCtrl tells
 * whether coupling is done through the coupling control.
 */
public class Trailer implements Serializable {

    /**
     * A fixed serial version keeps serialized trailers readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 9L;

    private String uniqueId;
    private String name;
    private String requestedName;
    /**
     * A switch on a null enum value throws NullPointerException, so check requestedState for null
     * first.
     */
    private CouplingRequest.CouplingRequestState requestedState;
    private boolean useCouplingCtrl;
    private ArrayList<Alert> trailerAlerts;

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

    public boolean getUseCouplingCtrl() {
        return useCouplingCtrl;
    }

    public ArrayList<Alert> getTrailerAlerts() {
        return trailerAlerts;
    }

    public void setTrailerAlerts(ArrayList<Alert> trailerAlerts) {
        this.trailerAlerts = trailerAlerts;
    }
}
