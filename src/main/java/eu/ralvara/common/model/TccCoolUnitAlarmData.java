/*
 * Adds an alarm code and its text to the base entry; neither has a setter, so both are read-only
 * here.
 */
package eu.ralvara.common.model;

/**
 * A cool unit alarm: the unit's alarm code and its text.
 */
public class TccCoolUnitAlarmData extends TccAlarmData {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
