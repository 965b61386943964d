/*
 * A callback contract for the PDF report view. Data arrives through one of the two update calls,
 * depending on its source. Clear empties the view, and two further calls switch its visibility.
 */
package eu.ralvara.common.model.templog;

import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogFilter;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;

import java.util.ArrayList;

/**
 * Receives the log data a PDF report is made of: a BLE log (OnUpdateData) or a cloud log
 * (OnUpdateDataCloud).
 */
public interface TempLogPDFDataListener {

    /**
     * The entries arrive already filtered, together with their configs, the sensor selection and
     * the device they were read from.
     */
    void OnUpdateData(boolean[] selectedSensors, ArrayList<TempLogEntry> filteredEntries, ArrayList<TempLogConfig> configs,
                      FleetDev connectedDevice, String serialNumber);

    /**
     * Unlike the BLE variant, this one passes the whole TemperatureLog with the filter to apply,
     * plus an asset name and index instead of a device.
     */
    void OnUpdateDataCloud(boolean isCloud, TemperatureLog temperatureLog, TemperatureLogFilter filter, String assetName,
                           String serialNumber, int assetIdx);

    void Clear();

    void HidePDFData();

    void ShowPDFData();
}
