/*
 * Read-only record of one wheel end's pad wear. It holds the sensor, movement and clearance
 * states, the remaining thickness, the position, and the hub's time, flags and state bits.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Brake pad wear of one wheel end, as reported by the brake hub.
 */
public class BrakePadWear implements Serializable {

    public enum SensorState {
        noError,
        wornOut,
        notConnected,
        error
    }

    public enum MobilityState {
        ok,
        error
    }

    public enum ClearanceState {
        ok,
        error
    }

    /**
     * The three state fields may be null, which is none of their enum constants.
     */
    private SensorState status;
    private MobilityState statusMovement;
    private ClearanceState statusLS;
    // remaining pad thickness; null when not available
    private Integer thicknessRemaining;
    // 1-based axle number
    private int axle;
    // side of the axle, 1 (left) or 2 (right)
    private int location;
    private Date hubTimestamp;
    private boolean hubInitialOp;
    // hub application state bits; any of the bits 1 to 3 marks a communication error
    private int hubAppState;

    public SensorState getStatus() {
        return status;
    }

    public MobilityState getStatusMovement() {
        return statusMovement;
    }

    public ClearanceState getStatusLS() {
        return statusLS;
    }

    public Integer getThicknessRemaining() {
        return thicknessRemaining;
    }

    public int getAxle() {
        return axle;
    }

    public int getLocation() {
        return location;
    }

    public Date getHubTimestamp() {
        return hubTimestamp;
    }

    public boolean getHubInitialOp() {
        return hubInitialOp;
    }

    public int getHubAppState() {
        return hubAppState;
    }
}
