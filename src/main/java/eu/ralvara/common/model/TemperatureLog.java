/*
 * Wraps one entry list per asset; getLogEntries returns null both when no lists exist and when the
 * index is out of range.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A temperature log read from the cloud: one list of entries per asset.
 */
public class TemperatureLog implements Serializable {

    private ArrayList<ArrayList<TemperatureLogEntry>> logEntries;

    /**
     * The entries of the asset, null when there are none for that index.
     */
    public ArrayList<TemperatureLogEntry> getLogEntries(int assetIdx) {
        // Negative indices and indices past the end give null, e.g. index 2 when two lists exist.
        if (logEntries != null && assetIdx >= 0 && assetIdx < logEntries.size()) {
            return logEntries.get(assetIdx);
        }
        return null;
    }
}
