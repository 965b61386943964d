/*
 * Holds the truck and trailer actions with their names and the state of the request. The fields
 * have no getters, so getCopy is the only member in this class that reads them.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A coupling request of the driver: what is asked for the truck and for the trailer, and the state
 * of the request. The actions are sent as "TRUCKACTION_TRAILERACTION", e.g. "COUPLE_NONE".
 */
public class CouplingRequest implements Serializable {

    public enum CouplingAction {
        NONE,
        COUPLE,
        DECOUPLE
    }

    public enum CouplingRequestState {
        REQUESTED,
        SUCCESS,
        DENIED,
        FAILED,
        LOST,
        CHANGED,
        DECOUPLE_REQUESTED,
        DECOUPLE_SUCCESS,
        DECOUPLE_FAILED
    }

    private CouplingAction truckAction;
    private String truckName;
    private CouplingAction trailerAction;
    private String trailerName;
    private CouplingRequestState state;

    /**
     * The copy is fully independent because every field is an enum or a String, both immutable; a
     * new field must be copied here too, or the copy leaves it null.
     */
    public CouplingRequest getCopy() {
        CouplingRequest copy = new CouplingRequest();
        copy.truckAction = truckAction;
        copy.truckName = truckName;
        copy.trailerAction = trailerAction;
        copy.trailerName = trailerName;
        copy.state = state;
        return copy;
    }
}
