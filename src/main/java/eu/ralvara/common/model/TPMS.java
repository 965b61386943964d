/*
 * Holds one tire pressure reading of an asset: the per-tire list, the set pressures the tires are
 * judged against, failure flags and display hints. There are only getters, so every value comes in
 * with the object.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tire pressure data of one asset. signalState: 1 no data, 2 data in a wrong format.
 * updateInterval in seconds.
 */
public class TPMS implements Serializable {

    /**
     * The set pressures (bar) the tire states are judged against; null = not known.
     */
    public static class TpmsSetPressures implements Serializable {

        private Double setPressure;
        private Double setPressureWarningLow;
        private Double setPressureWarningHigh;
        private Double setPressureAlertLow;

        public Double getSetPressure() {
            return setPressure;
        }

        public Double getSetPressureWarningLow() {
            return setPressureWarningLow;
        }

        public Double getSetPressureWarningHigh() {
            return setPressureWarningHigh;
        }

        public Double getSetPressureAlertLow() {
            return setPressureAlertLow;
        }
    }

    private String assetName;
    private Date timestamp;
    private boolean showDetailedTimestamp;
    private boolean dataFailure;
    /**
     * A plain int defaults to 0, so an unset state matches neither of the listed codes.
     */
    private int signalState;
    /**
     * Boxed, so null means no interval was given.
     */
    private Integer updateInterval;
    private ArrayList<Tire> tires;
    private TpmsSetPressures setPressures;
    private AirsaveState airsaveState;

    public String getAssetName() {
        return assetName;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean getShowDetailedTimestamp() {
        return showDetailedTimestamp;
    }

    public boolean getDataFailure() {
        return dataFailure;
    }

    public int getSignalState() {
        return signalState;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    /**
     * Returns the stored list itself; edits by the caller change this object.
     */
    public ArrayList<Tire> getTires() {
        return tires;
    }

    /**
     * Null when no set pressures are known; even when present, each TpmsSetPressures field can
     * still be null.
     */
    public TpmsSetPressures getSetPressures() {
        return setPressures;
    }

    public AirsaveState getAirsaveState() {
        return airsaveState;
    }
}
