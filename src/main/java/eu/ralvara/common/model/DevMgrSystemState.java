/*
 * Snapshot, set once in the constructor, of the device manager's platform checks: which radios are
 * needed and enabled, missing permissions, OS support, network flags and a BLE scan error code.
 * isReady condenses the checks into one yes/no, and getCopy builds a new instance from the same
 * values.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class DevMgrSystemState implements Serializable {

    /**
     * These initializers are always overwritten, because the only constructor assigns every field.
     */
    private boolean bleAdapterRequired = true;
    private boolean wifiAdapterRequired = false;
    private String[] missingPermissions = null;
    private boolean bleAdapterEnabled = false;
    private boolean wifiAdapterEnabled = false;
    private boolean androidVersionSupported = false;
    private boolean manualWifiConnectRequired = false;
    private boolean mobileDataConnected = false;
    private Integer iBleScanError = null;

    /**
     * Parameter order differs from field order, with the enabled flags coming before
     * missingPermissions, and getCopy relies on this same order.
     */
    public DevMgrSystemState(boolean bleAdapterRequired, boolean wifiAdapterRequired, boolean bleAdapterEnabled, boolean wifiAdapterEnabled, boolean androidVersionSupported, String[] missingPermissions, boolean manualWifiConnectRequired, boolean mobileDataConnected, Integer iBleScanError) {
        this.bleAdapterRequired = bleAdapterRequired;
        this.wifiAdapterRequired = wifiAdapterRequired;
        this.missingPermissions = missingPermissions;
        this.bleAdapterEnabled = bleAdapterEnabled;
        this.wifiAdapterEnabled = wifiAdapterEnabled;
        this.androidVersionSupported = androidVersionSupported;
        this.manualWifiConnectRequired = manualWifiConnectRequired;
        this.mobileDataConnected = mobileDataConnected;
        this.iBleScanError = iBleScanError;
    }

    public boolean isReady() {
        // Any non-null array, even an empty one, makes the state not ready.
        if (missingPermissions != null) {
            return false;
        }
        boolean bleOk = true;
        // An adapter only counts against readiness when it is required. For example, BLE that is
        // not required and is disabled still leaves bleOk true.
        if (bleAdapterRequired && bleAdapterEnabled == false) {
            bleOk = false;
        }
        boolean wifiOk = true;
        if (wifiAdapterRequired && wifiAdapterEnabled == false) {
            wifiOk = false;
        }
        // manualWifiConnectRequired, mobileDataConnected and the BLE scan error never affect the
        // result.
        return (bleOk && wifiOk && androidVersionSupported);
    }

    public String[] getMissingPermissions() {
        return missingPermissions;
    }

    public boolean isBleAdapterRequired() {
        return bleAdapterRequired;
    }

    public boolean isBleAdapterEnabled() {
        return bleAdapterEnabled;
    }

    public boolean isWifiAdapterRequired() {
        return wifiAdapterRequired;
    }

    public boolean isWifiAdapterEnabled() {
        return wifiAdapterEnabled;
    }

    public boolean isAndroidVersionSupported() {
        return androidVersionSupported;
    }

    public boolean requiresManualWifiConnect() { return manualWifiConnectRequired; }

    public boolean isMobileDataConnected() { return mobileDataConnected; }

    public DevMgrSystemState getCopy() {
        // The copy refers to the same missingPermissions array, so a change to its elements is
        // seen through both instances.
        return new DevMgrSystemState(bleAdapterRequired, wifiAdapterRequired, bleAdapterEnabled, wifiAdapterEnabled, androidVersionSupported, missingPermissions, manualWifiConnectRequired, mobileDataConnected, iBleScanError);
    }

    public Integer getBleScanError() {
        return iBleScanError;
    }
}
