/*
 * Event that holds the raw scanned text unparsed; splitting off a prefix is left to receivers.
 */
package eu.ralvara.app.event;

/**
 * A scanned barcode, e.g. "truck:1.23".
 */
public class BarcodeScannedEvent {

    private final String mBarcode;

    public BarcodeScannedEvent(String barcode) {
        mBarcode = barcode;
    }

    public String getBarcode() {
        return mBarcode;
    }
}
