/*
 * Event that holds one DoorLock object, set once in the constructor with no null check.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.DoorLock;

/**
 * The door lock data of a Response.
 */
public class DoorLockEvent {

    private final DoorLock mDoorLock;

    public DoorLockEvent(DoorLock doorLock) {
        mDoorLock = doorLock;
    }

    public DoorLock getDoorLock() {
        return mDoorLock;
    }
}
