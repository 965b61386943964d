package com.zebra.sdk.comm;

/*
 * STAND-IN: part of the Zebra Link-OS SDK (com.zebra.sdk), which no Maven registry serves. Only
 * the members GenericZebraPrintHelper uses. The printer is a device: a connection opens only to a
 * printer BluetoothDiscoverer finds, and what is written to it is kept per printer address, where
 * a run reads it with written(address).
 */

import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A Bluetooth connection to the printer with that MAC address.
 */
public class BluetoothConnection {

    private static final Map<String, ByteArrayOutputStream> sPrinted = new HashMap<>();

    private final String mMacAddress;
    private boolean mConnected = false;

    public BluetoothConnection(String macAddress) {
        mMacAddress = macAddress;
    }

    /**
     * This stub only checks for a paired imaging-class device at that address, while the Zebra SDK
     * opens a Bluetooth socket to the printer.
     */
    public void open() throws ConnectionException {
        if (!BluetoothDiscoverer.isPrinter(mMacAddress)) {
            throw new ConnectionException("No printer at " + mMacAddress);
        }
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * This stub keeps the bytes in memory under the printer's address, while the Zebra SDK sends
     * them to the printer.
     */
    public void write(byte[] data) throws ConnectionException {
        if (!mConnected) {
            throw new ConnectionException("Not connected");
        }
        synchronized (sPrinted) {
            ByteArrayOutputStream printed = sPrinted.get(mMacAddress);
            if (printed == null) {
                printed = new ByteArrayOutputStream();
                sPrinted.put(mMacAddress, printed);
            }
            printed.write(data, 0, data.length);
        }
    }

    public void close() throws ConnectionException {
        mConnected = false;
    }

    /**
     * Stand-in only: all bytes written so far to the printer with that address (empty if none).
     */
    public static byte[] written(String macAddress) {
        synchronized (sPrinted) {
            ByteArrayOutputStream printed = sPrinted.get(macAddress);
            return printed != null ? printed.toByteArray() : new byte[0];
        }
    }
}
