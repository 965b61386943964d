/*
 * Event that holds the raw barcode text; this class does not check for the trailer prefix and
 * leaves that to receivers.
 */
package eu.ralvara.app.event;

/**
 * A barcode scanned on the login screen; a trailer code starts with "trailer:".
 */
public class LoginBarcodeScannedEvent {

    private final String mBarcode;

    public LoginBarcodeScannedEvent(String barcode) {
        mBarcode = barcode;
    }

    public String getBarcode() {
        return mBarcode;
    }
}
