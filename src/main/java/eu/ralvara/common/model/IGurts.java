/*
 * Wraps the asset's iGurt list with its alarm and interval settings, and can derive a second
 * wrapper that keeps only the sensors in alarm.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All iGurts of the asset. timeoutInterval (ms) is the age after which a reading counts as old,
 * updateInterval (s) the poll interval. Holds the list rather than being one, because a reply value
 * that is a List is taken for a message list.
 */
public class IGurts implements Serializable {

    private List<IGurt> iGurts;
    private boolean alarmsEnabled;
    private long timeoutInterval;
    private Integer updateInterval;

    public List<IGurt> getIGurts() {
        return iGurts;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setIGurts(List<IGurt> iGurts) {
        this.iGurts = iGurts;
    }

    public boolean isAlarmsEnabled() {
        return alarmsEnabled;
    }

    public long getTimeoutInterval() {
        return timeoutInterval;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    /**
     * A copy that holds only the iGurts with an active alarm.
     */
    public IGurts getAlarmsOnlyIGurts() {
        // The new object keeps all settings and gets a fresh list, but the IGurt entries in it are
        // the same objects as in this one, so a change to an entry shows in both.
        IGurts alarms = new IGurts();
        alarms.alarmsEnabled = alarmsEnabled;
        alarms.timeoutInterval = timeoutInterval;
        alarms.updateInterval = updateInterval;
        alarms.iGurts = new ArrayList<IGurt>();
        // Without a list the result holds an empty list rather than null.
        if (iGurts != null) {
            for (IGurt iGurt : iGurts) {
                if (iGurt.isAlarmActive()) {
                    alarms.iGurts.add(iGurt);
                }
            }
        }
        return alarms;
    }
}
