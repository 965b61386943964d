/*
 * Event that holds one BtDevConnData object; the final field is assigned once in the constructor,
 * so receivers always see the value it was built with.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.BtDevConnData;

/**
 * The Bluetooth device connection data of a Response.
 */
public class BtDevConnDataEvent {

    private final BtDevConnData mBtDevConnData;

    public BtDevConnDataEvent(BtDevConnData btDevConnData) {
        mBtDevConnData = btDevConnData;
    }

    public BtDevConnData getBtDevConnData() {
        return mBtDevConnData;
    }
}
