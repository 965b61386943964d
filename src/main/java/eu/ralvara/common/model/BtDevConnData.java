package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Bluetooth device connection data, posted as BtDevConnDataEvent. Not related to BtDevConnDiag:
 * the reply routing tests both with instanceof.
 */
public class BtDevConnData implements Serializable {
}
