/*
 * Event that carries a temperature recorder calibration together with a flag for the unsupported
 * case.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.GWProTempRecCalibration;

/**
 * The temperature recorder calibration of a Response. When the box does not support it, the
 * data is null and notSupported is true.
 */
public class MaintenanceTRCDataEvent {

    private final GWProTempRecCalibration mCalibration;
    private final boolean mNotSupported;

    /**
     * Flag and data are not checked against each other, so receivers should test isNotSupported
     * before they use getCalibration.
     */
    public MaintenanceTRCDataEvent(GWProTempRecCalibration calibration, boolean notSupported) {
        mCalibration = calibration;
        mNotSupported = notSupported;
    }

    public GWProTempRecCalibration getCalibration() {
        return mCalibration;
    }

    public boolean isNotSupported() {
        return mNotSupported;
    }
}
