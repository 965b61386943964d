/*
 * Event that holds one DeviceConfigReport; it carries the report itself, whereas
 * DeviceConfigReportUpdatedEvent only signals that the report changed and holds no data.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

/**
 * The device config report of a Response.
 */
public class DeviceConfigReportEvent {

    private final DeviceConfigReport mDeviceReport;

    public DeviceConfigReportEvent(DeviceConfigReport deviceReport) {
        mDeviceReport = deviceReport;
    }

    public DeviceConfigReport getDeviceReport() {
        return mDeviceReport;
    }
}
