package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Bluetooth device connection diagnostics, posted as BtDevConnDiagEvent.
 */
public class BtDevConnDiag implements Serializable {
}
