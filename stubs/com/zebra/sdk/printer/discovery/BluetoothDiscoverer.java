package com.zebra.sdk.printer.discovery;

/*
 * STAND-IN: part of the Zebra Link-OS SDK (com.zebra.sdk), which no Maven registry serves. Only
 * the members GenericZebraPrintHelper uses. The printers are the devices of the phone's Bluetooth
 * adapter: the paired devices of the imaging class are the printers a run has.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.sdk.comm.ConnectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the Zebra printers in Bluetooth range.
 */
public class BluetoothDiscoverer {

    /**
     * Reports the printers found, then the end of the discovery, later on the main thread; a
     * failure to read the adapter is reported as discoveryError.
     */
    public static void findPrinters(Context context, final DiscoveryHandler handler) throws ConnectionException {
        // This stub scans for nothing and lists only already paired imaging-class devices, unlike
        // the Zebra SDK, which runs a Bluetooth discovery of the devices in range.
        final List<DiscoveredPrinterBluetooth> found = new ArrayList<>();
        String error = null;
        try {
            for (BluetoothDevice device : printers()) {
                found.add(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
            }
        } catch (SecurityException e) {
            error = e.getMessage();
        }
        final String errorMessage = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DiscoveredPrinterBluetooth printer : found) {
                handler.foundPrinter(printer);
            }
            if (errorMessage != null) {
                handler.discoveryError(errorMessage);
            } else {
                handler.discoveryFinished();
            }
        });
    }

    /**
     * Stand-in only: whether a printer with that address is there.
     */
    public static boolean isPrinter(String address) {
        for (BluetoothDevice device : printers()) {
            if (device.getAddress().equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    private static List<BluetoothDevice> printers() {
        List<BluetoothDevice> printers = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                BluetoothClass btClass = device.getBluetoothClass();
                if (btClass != null && btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    printers.add(device);
                }
            }
        }
        return printers;
    }
}
