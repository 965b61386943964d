/*
 * Holds the latest temperature data for all assets and lets a screen refresh in place.
 * changeInAssetsDetected compares two snapshots by asset count, then by id and display name at
 * each index. updateData takes over every field of the newer snapshot and carries the per-asset
 * expansion flags across by index, but only when both arrays exist and have the same length;
 * otherwise the new assets keep their own flags.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Temperature data of all assets of the driver. signalState: 1 no data, 2 data in a wrong
 * format. temperatureRanges are the fixed ranges offered when useTccAlarmRanges is false.
 * updateInterval in seconds.
 */
public class Temperatures implements Serializable {

    private boolean dataFailure;
    private int signalState;
    private boolean temperatureDataAvailable;
    private boolean useTccAlarmRanges;
    private Integer updateInterval;
    private TemperatureAsset[] assets;
    private TemperatureRange[] temperatureRanges;

    public boolean getDataFailure() {
        return dataFailure;
    }

    public int getSignalState() {
        return signalState;
    }

    public boolean getTemperatureDataAvailable() {
        return temperatureDataAvailable;
    }

    public boolean useTccAlarmRanges() {
        return useTccAlarmRanges;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public TemperatureAsset[] getAssets() {
        return assets;
    }

    /**
     * The asset at the index, or null when there is none.
     */
    public TemperatureAsset getAsset(int index) {
        // Guards against a null array and an out-of-range index; an existing slot can still hold
        // null.
        if (assets != null && index >= 0 && index < assets.length) {
            return assets[index];
        }
        return null;
    }

    public TemperatureRange[] getTemperatureRanges() {
        return temperatureRanges;
    }

    /**
     * True if the other data holds a different set of assets: another count, or another asset id
     * or display name at some index.
     */
    public boolean changeInAssetsDetected(Temperatures other) {
        // other must not be null; a null other throws NullPointerException here.
        TemperatureAsset[] otherAssets = other.getAssets();
        if (assets == null || otherAssets == null) {
            // When one array is null, a change is reported unless both are null.
            return assets != otherAssets;
        }
        if (assets.length != otherAssets.length) {
            return true;
        }
        // Compares index by index, so the same assets in another order count as a change, e.g. [A,
        // B] against [B, A].
        for (int i = 0; i < assets.length; i++) {
            if (!equal(assets[i].getAssetId(), otherAssets[i].getAssetId())
                    || !equal(assets[i].getDisplayName(), otherAssets[i].getDisplayName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes over all values of the other data (same assets, see changeInAssetsDetected); the
     * expansion flags of the assets shown now are kept.
     */
    public void updateData(Temperatures other) {
        TemperatureAsset[] otherAssets = other.getAssets();
        // The flags are copied onto the incoming assets before assets is replaced below, because
        // after the replacement the old flags are no longer reachable.
        if (assets != null && otherAssets != null && assets.length == otherAssets.length) {
            for (int i = 0; i < assets.length; i++) {
                otherAssets[i].setUiIsExpanded(assets[i].getUiIsExpanded());
                otherAssets[i].setCoolUnitDataUiIsExpanded(assets[i].getCoolUnitDataUiIsExpanded());
            }
        }
        dataFailure = other.dataFailure;
        signalState = other.signalState;
        temperatureDataAvailable = other.temperatureDataAvailable;
        useTccAlarmRanges = other.useTccAlarmRanges;
        updateInterval = other.updateInterval;
        // The other snapshot's array is taken over, not copied, so both objects share the same
        // asset instances afterwards.
        assets = otherAssets;
        temperatureRanges = other.temperatureRanges;
    }

    /**
     * Null-safe equality: two nulls are equal; null and a string are not.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
