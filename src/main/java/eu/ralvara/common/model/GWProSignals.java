/*
 * Holds the signals of one read together with its time and failure flag, and looks a signal up by
 * name with an optional second name.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The live signals read from a GW Pro OBU. The signals are usable only when dataFailure is FALSE.
 */
public class GWProSignals implements Serializable {

    private Boolean dataFailure;
    private Date timestamp;
    private ArrayList<OBUSignal> signals;

    public Boolean getDataFailure() {
        return dataFailure;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * The signal with that name, else the one with the alternative name (may be null); null when
     * neither is there.
     */
    public OBUSignal getSignal(String name, String altName) {
        // The main name always wins: the alternative is tried only when no signal has the main
        // name, e.g. ("speed", "spd") returns the "spd" signal only if no "speed" entry exists.
        OBUSignal signal = findSignal(name);
        if (signal == null && altName != null) {
            signal = findSignal(altName);
        }
        return signal;
    }

    private OBUSignal findSignal(String name) {
        // A null name or list yields null; null entries are skipped and the first match wins.
        if (name != null && signals != null) {
            for (OBUSignal signal : signals) {
                if (signal != null && name.equals(signal.getName())) {
                    return signal;
                }
            }
        }
        return null;
    }
}
