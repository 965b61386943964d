/*
 * Describes one OBU seen by the device search or over a BLE / Wi-Fi connection, and derives from
 * its raw ids what callers need: the OBU type from an id prefix, one best id for lookups, one name
 * for display, and two ways to tell whether two entries are the same device. All id checks treat
 * null and the empty string alike through isEmpty.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * An OBU found by the device search or connected over BLE / Wi-Fi. address is the BLE address,
 * ssid the Wi-Fi network of the device. Serial number, licence plate and asset name come from the
 * scan data the device sends.
 */
public class FleetDev implements Serializable {

    public enum ble_error_code {
        OK,
        NOT_CONNECTED,
        BLE_NOT_AVAILABLE,
        SERVICE_NOT_ENABLED,
        PIN_MISSING,
        PIN_WRONG,
        UNKONW_ERROR
    }

    private String address;
    private String ssid;
    private String deviceName;
    private String serialno;
    private String licplate;
    private String assetName;
    private boolean connected;
    // null while the Wi-Fi state of the device is not known
    private Boolean wifiEnabled;
    private boolean wifiConnected;

    public String getAddress() {
        return address;
    }

    public String getSsid() {
        return ssid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getLicplate() {
        return licplate;
    }

    public String getAssetName() {
        return assetName;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns the boxed field, so null means unknown; unboxing it without a null check throws
     * NullPointerException.
     */
    public Boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /**
     * The OBU type from the prefix of the SSID, or of the device name without SSID; UNKOWN
     * otherwise.
     */
    public OBU.OBUType getObuType() {
        // An empty SSID counts as missing, so a device with SSID "" and a device name starting
        // with the GW Pro prefix still gives GW_PRO.
        String id = !isEmpty(ssid) ? ssid : deviceName;
        if (id != null) {
            // The first matching prefix wins; an id with neither prefix, or no id at all, falls
            // through to UNKOWN.
            if (id.startsWith(OBU.SSID_PREFIX_GWPRO)) {
                return OBU.OBUType.GW_PRO;
            } else if (id.startsWith(OBU.SSID_PREFIX_GWBASIC)) {
                return OBU.OBUType.GW_BASIC;
            }
        }
        return OBU.OBUType.UNKOWN;
    }

    /**
     * True when the device sent a serial number, licence plate or asset name.
     */
    public boolean hasScanData() {
        return !isEmpty(serialno) || !isEmpty(licplate) || !isEmpty(assetName);
    }

    public boolean hasDeviceId() {
        // True exactly when getBestDeviceId finds a non-empty SSID, device name or address.
        return getBestDeviceId() != null;
    }

    /**
     * The SSID, else the device name, else the BLE address; null when none is known.
     */
    public String getBestDeviceId() {
        if (!isEmpty(ssid)) {
            return ssid;
        }
        if (!isEmpty(deviceName)) {
            return deviceName;
        }
        if (!isEmpty(address)) {
            return address;
        }
        return null;
    }

    /**
     * Falls back to the device id, so it returns null only when neither a shown name nor a device
     * id is known.
     */
    public String getBestId4Ui() {
        return getBestId4Ui(true);
    }

    /**
     * The name to show: licence plate, else asset name, else "sn:" plus the serial number. Without
     * any of them the best device id is used if fallbackToDeviceId is set, otherwise null.
     */
    public String getBestId4Ui(boolean fallbackToDeviceId) {
        if (!isEmpty(licplate)) {
            return licplate;
        }
        if (!isEmpty(assetName)) {
            return assetName;
        }
        if (!isEmpty(serialno)) {
            // The prefix marks the value as a serial number, e.g. serialno "12345" is shown as
            // "sn:12345".
            return "sn:" + serialno;
        }
        return fallbackToDeviceId ? getBestDeviceId() : null;
    }

    /**
     * Same device: same BLE address and same SSID.
     */
    public boolean isSameDevice(FleetDev other) {
        // Stricter than isMatchingDevice: both ids must agree and null equals only null, so two
        // entries without an address but with the same SSID count as the same device.
        return other != null && equalIds(address, other.address) && equalIds(ssid, other.ssid);
    }

    /**
     * The other entry stands for this device: a BLE address, SSID or serial number is known on both
     * sides and equal.
     */
    public boolean isMatchingDevice(FleetDev other) {
        if (other == null) {
            return false;
        }
        // Any one id known on this side that equals the other side's value is enough; ids empty on
        // this side are skipped, so two entries with no ids never match.
        return (!isEmpty(address) && address.equals(other.address))
                || (!isEmpty(ssid) && ssid.equals(other.ssid))
                || (!isEmpty(serialno) && serialno.equals(other.serialno));
    }

    public FleetDev getCopy() {
        // Every field is a String, boolean or Boolean, so this field-by-field copy shares no
        // changeable state with the original.
        FleetDev copy = new FleetDev();
        copy.address = address;
        copy.ssid = ssid;
        copy.deviceName = deviceName;
        copy.serialno = serialno;
        copy.licplate = licplate;
        copy.assetName = assetName;
        copy.connected = connected;
        copy.wifiEnabled = wifiEnabled;
        copy.wifiConnected = wifiConnected;
        return copy;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static boolean equalIds(String a, String b) {
        // Null-aware equality: two nulls are equal, while null and "" are not.
        return a == null ? b == null : a.equals(b);
    }
}
