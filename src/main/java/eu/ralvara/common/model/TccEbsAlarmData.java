/*
 * Adds the raising signal as an enum and its value as text; the signal can be reassigned through
 * its setter, while value has none.
 */
package eu.ralvara.common.model;

/**
 * An EBS alarm: the signal that raised it and its value.
 */
public class TccEbsAlarmData extends TccAlarmData {

    public enum ebsSignalNames {
        UNKOWN,
        ABS,
        AMBER,
        RED,
        BRAKE_WEAR,
        BRAKE_CONDITION,
        WEIGHT,
        DTC_CRITICAL,
        DTC_ERROR
    }

    private ebsSignalNames signalName;
    /**
     * Kept as text, so no unit or numeric range is enforced on it.
     */
    private String value;

    public ebsSignalNames getSignalName() {
        return signalName;
    }

    public void setSignalName(ebsSignalNames signalName) {
        this.signalName = signalName;
    }

    public String getValue() {
        return value;
    }
}
