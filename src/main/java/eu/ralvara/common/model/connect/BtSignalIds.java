/*
 * Pairs the group id and signal id bytes that identify a bluetooth signal; getCopy returns a new
 * pair holding the same two values.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;

public class BtSignalIds implements Serializable {

    //fields
    public byte groupId;
    public byte signalId;

    //constructor
    public BtSignalIds(byte groupId, byte signalId){
        this.groupId = groupId;
        this.signalId = signalId;
    }

    public BtSignalIds getCopy(){
        return new BtSignalIds(this.groupId, this.signalId);
    }
}
