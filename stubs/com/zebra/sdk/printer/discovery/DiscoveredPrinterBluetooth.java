package com.zebra.sdk.printer.discovery;

/*
 * STAND-IN: part of the Zebra Link-OS SDK (com.zebra.sdk), which no Maven registry serves. Only
 * the members GenericZebraPrintHelper uses.
 */

/**
 * A printer found over Bluetooth: its MAC address and its name.
 */
public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {

    public String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
    }
}
