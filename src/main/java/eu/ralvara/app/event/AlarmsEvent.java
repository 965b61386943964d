/*
 * Event that holds one Alarms object in a final field, stored as given with no null check.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Alarms;

/**
 * The alarms of a Response.
 */
public class AlarmsEvent {

    private final Alarms mAlarms;

    public AlarmsEvent(Alarms alarms) {
        mAlarms = alarms;
    }

    public Alarms getAlarms() {
        return mAlarms;
    }
}
