/*
 * Groups the entries of one alarm message with the asset they concern and a description, all set
 * once through the constructor since the class has no setters. The list is stored as passed, not
 * copied. getType classifies the whole alarm by the concrete subclass of its first entry only, so
 * a mixed list is reported under the kind of the entry that comes first.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * An alarm of the TCC server (Alarm type 8), read from the alarm's JSON message by
 * TccAlarmDataGsonDeserializer: the asset, a description and the single alarm entries.
 */
public class TccAlarm implements Serializable {

    public enum tccAlarmType {
        TEMPERATURE,
        TPMS,
        EBS,
        COOL_UNIT,
        UNKNOWN
    }

    private String assetId;
    private String assetName;
    private String alarmDescription;
    private List<TccAlarmData> alarms;

    public TccAlarm(String assetId, String assetName, String alarmDescription, List<TccAlarmData> alarms) {
        this.assetId = assetId;
        this.assetName = assetName;
        this.alarmDescription = alarmDescription;
        this.alarms = alarms;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAlarmDescription() {
        return alarmDescription;
    }

    public List<TccAlarmData> getAlarms() {
        return alarms;
    }

    /**
     * The kind of the first alarm entry; UNKNOWN without entries or for an entry of no known
     * kind.
     */
    public tccAlarmType getType() {
        // A null or empty list gives UNKNOWN, and so does a TccGenericAlarmData first entry,
        // because it matches none of the instanceof branches.
        if (alarms != null && alarms.size() > 0) {
            TccAlarmData first = alarms.get(0);
            if (first instanceof TccTemperatureAlarmData) {
                return tccAlarmType.TEMPERATURE;
            } else if (first instanceof TccTpmsAlarmData) {
                return tccAlarmType.TPMS;
            } else if (first instanceof TccEbsAlarmData) {
                return tccAlarmType.EBS;
            } else if (first instanceof TccCoolUnitAlarmData) {
                return tccAlarmType.COOL_UNIT;
            }
        }
        return tccAlarmType.UNKNOWN;
    }
}
