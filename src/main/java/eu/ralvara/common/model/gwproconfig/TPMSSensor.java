/*
 * Holds a sensor ID and a used flag. sensorUsed is a Boolean that stays null until setSensorUsed
 * is called, and that setter takes a plain boolean.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;

/**
 * A TPMS tire sensor known to the OBU: its ID (8 hex digits) and whether a tire uses it.
 */
public class TPMSSensor implements Serializable {

    private String sensorID;
    private Boolean sensorUsed;

    public String getSensorID() {
        return sensorID;
    }

    public void setSensorID(String sensorID) {
        this.sensorID = sensorID;
    }

    public Boolean getSensorUsed() {
        return sensorUsed;
    }

    public void setSensorUsed(boolean sensorUsed) {
        this.sensorUsed = sensorUsed;
    }

    /**
     * A sensor ID is exactly 8 hex digits, e.g. "12AB34CD".
     */
    public static boolean isValidSensorId(String sensorId) {
        // The whole string must match, so a 7- or 9-digit ID fails; both letter cases pass.
        return sensorId != null && sensorId.matches("\\p{XDigit}{8}");
    }
}
