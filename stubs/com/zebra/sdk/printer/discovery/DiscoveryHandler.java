package com.zebra.sdk.printer.discovery;

/*
 * STAND-IN: part of the Zebra Link-OS SDK (com.zebra.sdk), which no Maven registry serves. Only
 * the members GenericZebraPrintHelper uses.
 */

/**
 * Told of each printer a discovery finds, then of its end or its failure.
 */
public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
