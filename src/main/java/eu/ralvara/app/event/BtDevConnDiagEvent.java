/*
 * Event that holds one BtDevConnDiag object; the final field is assigned once in the constructor,
 * so receivers always see the value it was built with.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.BtDevConnDiag;

/**
 * The Bluetooth device connection diagnostics of a Response.
 */
public class BtDevConnDiagEvent {

    private final BtDevConnDiag mBtDevConnDiag;

    public BtDevConnDiagEvent(BtDevConnDiag btDevConnDiag) {
        mBtDevConnDiag = btDevConnDiag;
    }

    public BtDevConnDiag getBtDevConnDiag() {
        return mBtDevConnDiag;
    }
}
