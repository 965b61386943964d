/*
 * Holds the vehicle section of a device config report. The constructor runs init(typeReport), so a
 * new object has its report type set and all other fields null. clearSignalValues() clears only
 * boxImei, the value read from the device. getCopy() builds the copy through the constructor with
 * the same report type, then copies the other four fields.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;

/**
 * Vehicle part of the device config report. boxImei is read from the device; last_boxImei is the
 * IMEI the installer confirmed last. registration_number and manufacturer are entered by the user.
 */
public class DevCfgVehicleReportModel implements Serializable {

    public String type_report;
    public String boxImei;
    public String last_boxImei;
    public String registration_number;
    public String manufacturer;

    public DevCfgVehicleReportModel(String typeReport) {
        init(typeReport);
    }

    public void init(String typeReport) {
        type_report = typeReport;
        boxImei = null;
        last_boxImei = null;
        registration_number = null;
        manufacturer = null;
    }

    public void clearSignalValues() {
        boxImei = null;
    }

    /**
     * A change only when the IMEI is known and differs from the confirmed one (same rule as
     * HeaderModel).
     */
    public boolean isObuChangeDetected() {
        // For example, boxImei "A" with last_boxImei null counts as a change, while a null boxImei
        // never does.
        return ((boxImei != null) && (!boxImei.equals(last_boxImei)));
    }

    public DevCfgVehicleReportModel getCopy() {
        DevCfgVehicleReportModel copy = new DevCfgVehicleReportModel(type_report);
        copy.boxImei = boxImei;
        copy.last_boxImei = last_boxImei;
        copy.registration_number = registration_number;
        copy.manufacturer = manufacturer;
        return copy;
    }
}
