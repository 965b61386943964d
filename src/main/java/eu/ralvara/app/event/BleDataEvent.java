/*
 * Event that holds one BleData object; the getter returns the same reference the constructor
 * received.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.connect.BleData;

/**
 * The BLE data of a Response.
 */
public class BleDataEvent {

    private final BleData mBleData;

    public BleDataEvent(BleData bleData) {
        mBleData = bleData;
    }

    public BleData getBleData() {
        return mBleData;
    }
}
