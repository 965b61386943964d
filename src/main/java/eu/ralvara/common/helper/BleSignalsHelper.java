/*
 * Parses the text value of a BLE scan signal into one array of fields per sensor.
 */
package eu.ralvara.common.helper;

import eu.ralvara.common.model.OBUSignal;

import java.util.ArrayList;

public class BleSignalsHelper {

    /**
     * Splits the value of the BLE scan signal into one row of fields per sensor. Sensors are
     * separated by ";", fields by "," with spaces around it trimmed; empty entries are skipped.
     * "a, b, c, T, -60;d,e,f,RHT,-70" gives two rows of five fields. The rows are not checked for
     * their field count. Returns an empty list without signal or value.
     */
    public static ArrayList<String[]> getBleSensorsFieldsFromBleScan(OBUSignal bleScan) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        if (bleScan != null && bleScan.getValue() != null) {
            // String.split drops trailing empty pieces and the length test skips inner ones, so
            // "a;;b;" yields rows for a and b only.
            for (String entry : bleScan.getValue().split(";")) {
                String sensor = entry.trim();
                if (sensor.length() > 0) {
                    // Empty fields inside a row are kept but trailing ones are dropped: "a,,b,"
                    // gives ["a", "", "b"].
                    rows.add(sensor.split("\\s*,\\s*"));
                }
            }
        }
        return rows;
    }
}
