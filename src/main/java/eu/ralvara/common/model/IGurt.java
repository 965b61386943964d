/*
 * Holds the last reading of one belt sensor and turns its target and actual tension into a loss
 * percentage for display.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One iGurt belt tension sensor, known by its Bluetooth address. Tensions are in daN, battery in
 * percent.
 */
public class IGurt implements Serializable {

    private String id;
    private String btAdr;
    private Date timestamp;
    private boolean alarmActive;
    private Integer targetTension;
    private Integer actualTension;
    private Integer battery;
    private Integer signalStrength;

    public String getId() {
        return id;
    }

    public String getBtAdr() {
        return btAdr;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isAlarmActive() {
        return alarmActive;
    }

    public Integer getTargetTension() {
        return targetTension;
    }

    public Integer getActualTension() {
        return actualTension;
    }

    public Integer getBattery() {
        return battery;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    /**
     * The tension lost against the target in percent of the target, rounded, e.g. target 400 and
     * actual 300 give "25 %"; "-" while a tension is unknown or the target is 0.
     */
    public String getTensionLossPercentStr() {
        // The null checks must come before the arithmetic below, which unboxes both values; a
        // target of 0 would make the double division infinite or NaN.
        if (targetTension == null || actualTension == null || targetTension == 0) {
            return "-";
        }
        // Multiplying by 100.0 makes the division floating point; an actual above the target gives
        // a negative loss, e.g. target 400 and actual 450 give -12.5, which Math.round turns into
        // -12.
        long loss = Math.round((targetTension - actualTension) * 100.0 / targetTension);
        return loss + " %";
    }
}
