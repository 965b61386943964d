/*
 * Holds the temperature recorder category of one GW Pro config and the names the editors use. In
 * UserInputFields, the GROUP_ values name whole groups, which RS232Config.clearValues compares by
 * their toString() text; the other values name single fields.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;

/**
 * The config categories of one GW Pro, and the names of the fields and groups a user can edit
 * (their toString() is the key passed to applyParamChange / clearValues).
 */
public class GWProConfigCategories implements Serializable {

    public enum UserInputFields {
        GROUP_ALL,
        GROUP_BLE,
        GROUP_WIFI,
        GROUP_EBS,
        GROUP_TPMS,
        GROUP_TEMP_REC,
        GROUP_RS232,
        EBS_TYPE,
        EBS_WABCO_DTCS,
        EBS_EBPMSTRANS,
        EBS_EBPMS_CNT_AXLES,
        EBS_EBPMS_CNT_LIFT_AXLES,
        EBS_EBPMS_MAINTENANCE_DATE,
        EBS_EBPMS_MAX_WEIGHT,
        EBS_EBPMS_MIN_WEIGHT,
        TPMS_TYPE,
        TPMS_CNT_AXLES,
        TPMS_TWIN_TIRES,
        TPMS_SENSOR_ID,
        TPMS_SENSOR_EMPTY,
        TPMS_NOM_PRESSURE,
        TPMS_EBSDATATRANS,
        TPMS_STANDALONE,
        TEMP_REC_SENSOR_ID,
        TEMP_REC_SENSOR_POS
    }

    /**
     * Public and not set here; it stays null until a caller assigns it.
     */
    public TempRecorderConfig tempRecorderConfig;
}
