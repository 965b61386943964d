package com.zebra.sdk.printer.discovery;

/*
 * STAND-IN: part of the Zebra Link-OS SDK (com.zebra.sdk), which no Maven registry serves. Only
 * the members GenericZebraPrintHelper uses.
 */

/**
 * A printer found by a discovery.
 */
public abstract class DiscoveredPrinter {

    public final String address;

    protected DiscoveredPrinter(String address) {
        this.address = address;
    }
}
