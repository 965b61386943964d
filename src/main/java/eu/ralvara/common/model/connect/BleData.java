/*
 * Bundles the result of a bluetooth data exchange: a signal list, an error code, a temperature
 * log, the connected device and the authentication state. All of these are set through the
 * constructor, and only the temperature log and the update interval can change afterwards. The
 * getters return the stored references, so callers share the list and objects rather than copies.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;
import java.util.ArrayList;

public class BleData implements Serializable {

    public enum Cmd {
        UNDEFINED,
        BLE_DATA_ENTER_PIN,
        BLE_DATA_REQ_TEMPLOG,
        BLE_DATA_AUTH_SET_QR,
        BLE_DATA_AUTH_CHECK_QR,
        BLE_DATA_AUTH_SERVICES,
        BLE_DATA_AUTH_PIN,
        BLE_DATA_AUTH_RESET_PINCHANGE,      //State of pinchange set to NONE
    }

    public enum DataReqType {
        UNDEFINED,
        GWPRO_DASHBOARD,
        TEMPLOG,
        STATEDATA
    }

    private ArrayList<BtSignal> signals;
    private eu.ralvara.common.model.FleetDev.ble_error_code error_code;
    private TempLogBLE tempLog;
    private eu.ralvara.common.model.FleetDev connectedDevice;
    private BleAuth bleAuth;
    /**
     * Not a constructor argument; it stays null until setUpdateInterval is called.
     */
    private Integer updateInterval = null;

    public BleData(ArrayList<BtSignal> signals, eu.ralvara.common.model.FleetDev.ble_error_code error_code, TempLogBLE tempLog, eu.ralvara.common.model.FleetDev connectedDevice, BleAuth bleAuth) {
        this.signals = signals;
        this.error_code = error_code;
        this.tempLog = tempLog;
        this.connectedDevice = connectedDevice;
        this.bleAuth = bleAuth;
    }

    public ArrayList<BtSignal> getSignals() {
        return this.signals;
    }

    public eu.ralvara.common.model.FleetDev.ble_error_code getErrorCode() {
        return error_code;
    }

    /**
     * Replaces the stored log reference; null is accepted and then returned by getTempLog.
     */
    public void updateTempLog(TempLogBLE log){
        tempLog = log;
    }
    public TempLogBLE getTempLog(){
        return tempLog;
    }

    public eu.ralvara.common.model.FleetDev getConnectedDevice() {
        return connectedDevice;
    }

    public BleAuth getBleAuth() {
        return bleAuth;
    }

    public Integer getUpdateInterval(){
        return this.updateInterval;
    }

    public void setUpdateInterval(Integer updateInterval){
        this.updateInterval = updateInterval;
    }
}
