/*
 * Holds everything the temperature screen shows for one asset: sensor readings, cool unit values
 * per chamber, three message lists and the TCC alarm data. Only the two expansion flags have
 * setters; everything else is read-only here. Alarm range questions are passed on to tccAlarms,
 * and each of these methods answers null or false when the asset has no TCC alarm data, so callers
 * need not check tccAlarms themselves.
 */
package eu.ralvara.common.model;

import java.util.ArrayList;

/**
 * Temperature data of one asset (truck or trailer with a temperature recorder and cool unit):
 * sensors, cool unit values per chamber, messages and the TCC alarm ranges of its sensors.
 * assetReaderIdx is the index of the asset's temperature reader; a sensor's index in range
 * requests is assetReaderIdx * 6 + sensor + 1. The ui* flags hold the screen's expansion state.
 */
public class TemperatureAsset extends BaseAsset {

    public enum AssetConnectionType {
        LATEST_DATA,
        BLE_DATA,
        BOTH
    }

    private String displayName;
    private String obuSerialNumber;
    private String btAddress;
    private AssetConnectionType connType;
    /**
     * Base of this asset's sensor indices in range requests: with assetReaderIdx 1 and sensor 2
     * the index is 1 * 6 + 2 + 1 = 9.
     */
    private int assetReaderIdx;
    private TemperatureSensor[] temperatureSensors;
    private Double ambientTemperature;
    private Boolean powerElectric;
    private Boolean runContinuous;
    private Integer durationDiesel;
    private Integer durationTotal;
    private Integer durationStandby;
    /**
     * Arrays of boxed values: an array may be null and each of its entries may be null, so both
     * need a check before use.
     */
    private Double[] supplyAirTemperatures;
    private Double[] returnAirTemperatures;
    private Double[] evaporatorTemperatures;
    private Integer[] operatingModes;
    // set point (°C) of the cool unit per chamber; null entries for chambers without one
    private Double[] setpoints;
    private ArrayList<String> alarmMsgs;
    private ArrayList<String> warningMsgs;
    private ArrayList<String> infoMsgs;
    private AssetTccAlarms tccAlarms;
    /**
     * Kept across refreshes by Temperatures.updateData, which copies both flags from the old asset
     * to the new asset at the same index.
     */
    private boolean uiIsExpanded;
    private boolean coolUnitDataUiIsExpanded;

    public String getDisplayName() {
        return displayName;
    }

    public String getObuSerialNumber() {
        return obuSerialNumber;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public AssetConnectionType getConnType() {
        return connType;
    }

    public int getAssetReaderIdx() {
        return assetReaderIdx;
    }

    public TemperatureSensor[] getTemperatureSensors() {
        return temperatureSensors;
    }

    public Double getAmbientTemperature() {
        return ambientTemperature;
    }

    public Boolean getPowerElectric() {
        return powerElectric;
    }

    public Boolean getRunContinuous() {
        return runContinuous;
    }

    public Integer getDurationDiesel() {
        return durationDiesel;
    }

    public Integer getDurationTotal() {
        return durationTotal;
    }

    public Integer getDurationStandby() {
        return durationStandby;
    }

    public Double[] getSupplyAirTemperatures() {
        return supplyAirTemperatures;
    }

    public Double[] getReturnAirTemperatures() {
        return returnAirTemperatures;
    }

    public Double[] getEvaporatorTemperatures() {
        return evaporatorTemperatures;
    }

    public Integer[] getOperatingModes() {
        return operatingModes;
    }

    public Double[] getSetpoints() {
        return setpoints;
    }

    public ArrayList<String> getAlarmMsgs() {
        return alarmMsgs;
    }

    public ArrayList<String> getWarningMsgs() {
        return warningMsgs;
    }

    public ArrayList<String> getInfoMsgs() {
        return infoMsgs;
    }

    public boolean getUiIsExpanded() {
        return uiIsExpanded;
    }

    public void setUiIsExpanded(boolean uiIsExpanded) {
        this.uiIsExpanded = uiIsExpanded;
    }

    public boolean getCoolUnitDataUiIsExpanded() {
        return coolUnitDataUiIsExpanded;
    }

    public void setCoolUnitDataUiIsExpanded(boolean coolUnitDataUiIsExpanded) {
        this.coolUnitDataUiIsExpanded = coolUnitDataUiIsExpanded;
    }

    /**
     * The TCC alarm ranges the sensor can be set to, or null when the asset has no TCC alarm data.
     */
    public ArrayList<TemperatureRange> getPossibleTccAlarmRanges(int sensor) {
        // Answers per sensor index; missing TCC alarm data gives null rather than an empty list,
        // so callers must handle both.
        return tccAlarms != null ? tccAlarms.getPossibleRanges(sensor) : null;
    }

    public boolean hasFavoriteAlarms() {
        // False when the asset has no TCC alarm data, otherwise whatever tccAlarms reports.
        return tccAlarms != null && tccAlarms.hasFavoriteAlarms();
    }

    /**
     * True if any sensor has at least one TCC alarm range to choose from.
     */
    public boolean hasPossibleAlarms() {
        if (tccAlarms != null) {
            // Checks sensor indices 0 up to AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS - 1,
            // whatever the length of temperatureSensors, and stops at the first non-empty list.
            for (int i = 0; i < AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS; i++) {
                ArrayList<TemperatureRange> ranges = tccAlarms.getPossibleRanges(i);
                // A null list and an empty one both count as no choice.
                if (ranges != null && ranges.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
