/*
 * A callback contract for the results view. A BLE log arrives as filtered entries with a filterId,
 * and a cloud log arrives as both the full and the filtered TemperatureLog. clearResults resets
 * the view.
 */
package eu.ralvara.common.model.templog;

import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogFilter;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;

import java.util.ArrayList;

/**
 * Receives the filtered results of a temperature log: from BLE (OnUpdateFilteredResults) or from
 * the cloud (OnUpdateFilteredResultsCloud).
 */
public interface TempLogResultsListener {

    void OnUpdateFilteredResults(long filterId, boolean[] sensorsSelected, ArrayList<TempLogEntry> filteredEntries,
                                 ArrayList<TempLogConfig> configs, FleetDev connectedDevice, String connectedSerialNumber);

    /**
     * Here assetIdx is a boxed Integer, unlike the int in TempLogPDFDataListener, so receivers
     * must allow for null.
     */
    void OnUpdateFilteredResultsCloud(TemperatureLog temperatureLog, Integer assetIdx, TemperatureLogFilter filter,
                                      TemperatureLog filteredTemperatureLog);

    void clearResults();
}
