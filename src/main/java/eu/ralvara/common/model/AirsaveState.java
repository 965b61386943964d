/*
 * Read-only holder of a trailer's airsave state and when it was measured.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Airsave state of a trailer as part of the TPMS data: the state and when it was measured.
 */
public class AirsaveState implements Serializable {

    public enum State {
        UNKNOWN,
        OK,
        PUMPING,
        LEAKAGE_DETECED
    }

    /**
     * Only getters exist, so both fields hold what the received object carried, null where it
     * carried nothing.
     */
    private State state;
    private Date date;

    public State getState() {
        return state;
    }

    public Date getDate() {
        return date;
    }
}
