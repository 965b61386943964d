/*
 * Holds an id, a licPlate string and an array of comma-separated sensor configuration strings, and
 * derives from each string whether its sensor is in use and what its unique sensor id is.
 * getSensorId and isSensorUsed both split the indexed string with a limit of six and pass the
 * pieces to isSensorUsedInternal, so they agree on which entries count as used. toString combines
 * both checks to print one line per sensor.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;

public class TempLogConfig implements Serializable {
    private int id;
    private String licPlate;
    private String[] sensorConfigs =null;

    public TempLogConfig(int id, String licPlate, String[] sensorConfigs) {
        this.id = id;
        this.licPlate = licPlate;
        // The array is copied element by element, so later changes to the caller's array do not
        // reach this object; a null array stays null, and every lookup then returns null or false.
        if(sensorConfigs != null) {
            this.sensorConfigs = new String[sensorConfigs.length];
            for (int i = 0; i < sensorConfigs.length; i++) {
                this.sensorConfigs[i] = sensorConfigs[i];
            }
        } else {
            this.sensorConfigs = null;
        }
    }

    public int getId() {
        return id;
    }

    public String getLicPlate() {
        return licPlate;
    }

    public String[] getSensorConfigs() {
        return sensorConfigs;
    }

    @Override
    public String toString() {
        String ret = "TempLogConfig id:" + id + "\nLicPlate:" + (licPlate != null ? licPlate : "");
        if(sensorConfigs != null && sensorConfigs.length > 0) {
            for(int i = 0; i< sensorConfigs.length; i++) {
                ret = ret + "\nsensor[" + i + "]:";
                String sensorId = getSensorId(i);
                if(sensorId != null) {
                    ret = ret + sensorId + " (" + (sensorConfigs[i] != null ? sensorConfigs[i] : "") + ")";
                } else {
                    ret = ret + (sensorConfigs[i] != null ? sensorConfigs[i] : "");
                }
            }
        }
        return ret;
    }

    /**
     * Get unique sensor Id
     * @param index - index of sensorConfig array
     * @return null or unique sensor ID as string
     */
    public String getSensorId(int index) {
        // A null array, an out-of-range index or a null entry returns null without splitting
        // anything.
        if(sensorConfigs != null && index >= 0 && sensorConfigs.length > index && sensorConfigs[index] != null) {
            try {
                // device_enable, sensor_enable, device_index, unique_sensor_id, sensor_type, device_firmware, OptDevProp1..2
                String[] sensorConfigSplit = sensorConfigs[index].split(",", 6);
                if (isSensorUsedInternal(sensorConfigSplit) && sensorConfigSplit[3] != null) {
                    // The id is the fourth field up to its last underscore, e.g. "A1B2_3" gives
                    // "A1B2"; without an underscore pos is -1 and null is returned.
                    int pos = sensorConfigSplit[3].lastIndexOf("_");
                    if(pos>=0 && pos < sensorConfigSplit[3].length()) {
                        return sensorConfigSplit[3].substring(0, pos);
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * Check if the sensor is used e.g. it is not "NONE"
     * @param index - index of sensorConfig array
     * @return true or false
     */
    public boolean isSensorUsed(int index) {
        if(sensorConfigs != null && index >= 0 && sensorConfigs.length > index && sensorConfigs[index] != null) {
            return isSensorUsedInternal(sensorConfigs[index].split(",", 6));
        }
        return false;
    }

    /**
     * A sensor counts as used only when at least four fields exist and the first one is non-empty
     * and not "NONE"; e.g. "NONE,1,0,X_1" is unused, and "1,1" is unused because it has too few
     * fields.
     */
    private boolean isSensorUsedInternal(String[] splitStrings) {
        // device_enable, sensor_enable, device_index, unique_sensor_id, sensor_type, device_firmware, OptDevProp1..2
        if (splitStrings != null && splitStrings.length >= 4
                && splitStrings[0] != null && splitStrings[0].length() > 0 && !"NONE".equals(splitStrings[0])) {
            return true;
        }
        return false;
    }
}
