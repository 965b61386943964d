/*
 * Serializable snapshot of whether Bluetooth LE scanning can run: missing permissions, adapter
 * state, platform support and a nullable scan error code, all fixed at construction with no
 * setters.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class BleSystemState implements Serializable {

    private String missingPermissions[] = null;
    private boolean adapterEnabled = false;
    private boolean androidVersionSupported = false;
    private Integer iBleScanError = null;

    public BleSystemState(String[] missingPermissions,boolean isAdapterEnabled, boolean isAndroidSupported, Integer bleScanError){
        this.missingPermissions = missingPermissions;
        this.adapterEnabled = isAdapterEnabled;
        this.androidVersionSupported = isAndroidSupported;
        this.iBleScanError = bleScanError;
    }

    /**
     * Ready needs a null permission array, so an empty array still counts as not ready. It also
     * needs an enabled adapter and a supported Android version. The scan error is not considered.
     */
    public boolean isReady() {
        return (missingPermissions == null && adapterEnabled && androidVersionSupported);
    }

    public String[] getMissingPermissions(){
        return missingPermissions;
    }

    public boolean isAdapterEnabled(){
        return adapterEnabled;
    }

    public boolean isAndroidVersionSupported(){
        return androidVersionSupported;
    }

    public Integer getBleScanError(){
        return iBleScanError;
    }
}
