/*
 * Describes one selectable range with id, display name, kind and optional limits, plus the alarm
 * state it had on its sensor. A new range starts as RANGE with no name, limits or state. getCopy
 * copies field by field; every field holds a String, Double or enum, which cannot be changed in
 * place, so changing the copy's fields leaves the original untouched.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A temperature range (°C) a sensor can be watched against. A null limit means no limit on that
 * side. rangeState is the alarm state of the range on the sensor it was read for.
 */
public class TemperatureRange implements Serializable {

    public enum RangeType {
        NONE,
        LOADING,
        RANGE
    }

    private String id;
    private String name;
    private RangeType type;
    private Double minTemperature;
    private Double maxTemperature;
    private AssetTccAlarms.TccAlarmState rangeState;

    /**
     * The id is fixed at construction; there is no setter for it.
     */
    public TemperatureRange(String id) {
        this.id = id;
        this.type = RangeType.RANGE;
    }

    public TemperatureRange getCopy() {
        TemperatureRange copy = new TemperatureRange(id);
        copy.name = name;
        copy.type = type;
        copy.minTemperature = minTemperature;
        copy.maxTemperature = maxTemperature;
        copy.rangeState = rangeState;
        return copy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RangeType getType() {
        return type;
    }

    public void setType(RangeType type) {
        this.type = type;
    }

    public Double getMinTemperature() {
        return minTemperature;
    }

    public Double getMaxTemperature() {
        return maxTemperature;
    }

    /**
     * Both limits are set together; null on one side removes that limit, e.g. (null, 5.0) means
     * any value up to 5 °C.
     */
    public void setTemperatures(Double minTemperature, Double maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }

    public AssetTccAlarms.TccAlarmState getRangeState() {
        return rangeState;
    }

    public void setRangeState(AssetTccAlarms.TccAlarmState rangeState) {
        this.rangeState = rangeState;
    }

    /**
     * Text of the range in selection lists: its name, or its id when it has no name.
     */
    public String getName4List() {
        if (name != null) {
            return name;
        }
        // With neither name nor id the list text is an empty string rather than null.
        return id != null ? id : "";
    }
}
