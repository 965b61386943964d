/*
 * Holds only a description, set at construction; as a first entry it makes TccAlarm.getType return
 * UNKNOWN.
 */
package eu.ralvara.common.model;

/**
 * Stands for a TccAlarm whose entries cannot be shown: only the alarm's description.
 */
public class TccGenericAlarmData extends TccAlarmData {

    private String description;

    public TccGenericAlarmData(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
