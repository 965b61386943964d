/*
 * Read-only holder of one asset's pad wear list together with its read time and refresh interval.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Brake pad wear of the wheel ends of one asset (the answer to a BRAKES request for the asset's
 * uniqueId), posted as BrakesEvent. timestamp: when the data was read; updateInterval in seconds.
 */
public class Brakes implements Serializable {

    private String assetName;
    private Date timestamp;
    /**
     * Null when not sent; 60 means a refresh every 60 s, which is 60000 ms for a timer.
     */
    private Integer updateInterval;
    /**
     * May be null; the getter returns the list itself, so a caller's changes show in this object.
     */
    private ArrayList<BrakePadWear> brakePadWears;

    public String getAssetName() {
        return assetName;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public ArrayList<BrakePadWear> getBrakePadWears() {
        return brakePadWears;
    }
}
