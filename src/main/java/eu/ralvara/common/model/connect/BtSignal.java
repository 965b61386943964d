/*
 * Models one bluetooth signal, fixed by its ids, name and refresh interval. updateData fills in
 * its latest value, state, timestamp and type byte, and clearData resets them. requiresUpdate
 * decides from the stored timestamp whether the signal is due again. getCopy duplicates the ids
 * and the current data.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;

public class BtSignal implements Serializable {


    public enum SignalState{
        UNKOWN,
        VALID,
        INVALID,
        TIMEOUT,
        NOT_AVAILABLE,
        ERROR,
        TARGETTIME
    }

    //fields
    private BtSignalIds ids;
    private String name;
    private String value = null;
    private SignalState state = null;
    /**
     * Zero means no data has arrived yet; requiresUpdate treats it as due, and clearData restores
     * it.
     */
    private long signalTimestamp = 0;
    private long refreshInterval;
    private byte type = 0;

    public BtSignal(BtSignalIds ids, String name, long refreshInterval){
        this.ids = ids;
        this.name = name;
        this.refreshInterval = refreshInterval;
    }

    public void updateData(SignalState state, String value, long signalTimestamp, byte type){
        this.value = value;
        this.state = state;
        this.signalTimestamp = signalTimestamp;
        this.type = type;
    }

    public boolean requiresUpdate(long curTimestamp){
        // The timestamps and the interval must share one unit. For example, with a refresh
        // interval of 5000 and a timestamp of 10000, a current time of 14999 gives false and 15000
        // gives true.
        return ((this.signalTimestamp == 0) || (((curTimestamp -  this.signalTimestamp) >= this.refreshInterval)));
    }

    public void clearData(){
        this.value = null;
        this.state = null;
        this.signalTimestamp = 0;
        this.type = 0;
    }

    /**
     * For example, value "12" with state VALID gives "12 (VALID)", and a cleared signal gives "
     * (n/a)".
     */
    public String getDiagString(){
        String returnValue = (value == null) ? "" : value;
        String stateString = (state == null) ? "n/a" : state.toString();
        returnValue += " ("+stateString+")";
        return returnValue;
    }

    public BtSignalIds getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public SignalState getState() {
        return state;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public BtSignal getCopy(){
        // The ids are duplicated through their own getCopy, so the copy does not share them; this
        // also means ids must be non-null here.
        BtSignal copy = new BtSignal(this.ids.getCopy(), this.name, this.refreshInterval);
        copy.updateData(this.state, this.value, this.signalTimestamp, this.type);
        return copy;
    }
}
