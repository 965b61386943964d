/*
 * Read-only record of one log line; every field is an object or an array of boxed values, so any
 * field and any array entry may be null.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of a cloud temperature log: the values (°C) per sensor, the set points and door states
 * per chamber, whether the cool unit ran, and where the asset was.
 */
public class TemperatureLogEntry implements Serializable {

    /**
     * Date is mutable and the getter hands out the stored instance itself, so changing the
     * returned date changes this entry.
     */
    private Date timestamp;
    private Double[] temperatures;
    private Double[] setpoints;
    private Boolean[] doorOpenStates;
    private Boolean coolunitActive;
    private String positionDescription;

    public Date getTimestamp() {
        return timestamp;
    }

    public Double[] getTemperatures() {
        return temperatures;
    }

    public Double[] getSetpoints() {
        return setpoints;
    }

    public Boolean[] getDoorOpenStates() {
        return doorOpenStates;
    }

    public Boolean getCoolunitActive() {
        return coolunitActive;
    }

    public String getPositionDescription() {
        return positionDescription;
    }
}
