/*
 * Read-only holder of named diagnostic values with their read time and refresh interval.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Diagnostics data of the box: named values in the order shown (DiagnosticsAdapter).
 * updateInterval is in seconds.
 */
public class Diagnose implements Serializable {

    private Date timestamp;
    private Integer updateInterval;
    /**
     * LinkedHashMap keeps insertion order, which is the display order; the getter hands out the
     * live map, which may be null.
     */
    private LinkedHashMap<String, String> values;

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public LinkedHashMap<String, String> getValues() {
        return values;
    }
}
