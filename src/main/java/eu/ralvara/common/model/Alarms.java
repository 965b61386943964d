/*
 * Holds one list of Alarm objects behind a single getter.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The alarm list of the driver. It holds the list rather than being one, because a reply value
 * that is a List is taken for a message list.
 */
public class Alarms implements Serializable {

    /**
     * May be null; the getter returns this list itself, not a copy.
     */
    private ArrayList<Alarm> alarms;

    public ArrayList<Alarm> getAlarms() {
        return alarms;
    }
}
