package com.zebra.sdk.comm;

/*
 * STAND-IN: part of the Zebra Link-OS SDK (com.zebra.sdk), which no Maven registry serves. Only
 * the members GenericZebraPrintHelper uses.
 */

/**
 * A connection to a printer failed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
