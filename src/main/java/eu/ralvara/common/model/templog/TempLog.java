/*
 * A serializable holder with getters only: the class never assigns its three fields, so they stay
 * null unless deserialization fills them.
 */
package eu.ralvara.common.model.templog;

import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.connect.BleData;

import java.io.Serializable;

/**
 * State of a temperature log request (sent as DriverAction REQUEST_TEMP_LOG with a Cmd): the
 * requested interval and its state, the BLE connection data for a log read over BLE, and the log
 * read from the cloud.
 */
public class TempLog implements Serializable {

    /**
     * Selects the transport for the log, either read over BLE or fetched from the cloud.
     */
    public enum Cmd {
        TEMPLOG_BLE_REQ,
        TEMPLOG_CLOUD_REQ
    }

    private TempLogInterval interval;
    private BleData bleData;
    private TemperatureLog temperatureLog;

    public TempLogInterval getInterval() {
        return interval;
    }

    public BleData getBleData() {
        return bleData;
    }

    public TemperatureLog getTemperatureLog() {
        return temperatureLog;
    }
}
