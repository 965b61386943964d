package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Door lock data of an asset, posted as DoorLockEvent.
 */
public class DoorLock implements Serializable {
}
