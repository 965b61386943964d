/*
 * Holds a device configuration report as ten section models plus the report type and report state.
 * init fills in defaults: it keeps an already chosen type or falls back to TCTRUCK, creates any
 * missing section and then runs each section's init. clearSignalValues forwards to every section
 * that exists. getCopy builds a new report whose sections come from each section's own getCopy.
 * The enums name the report states, report types, commands and user input fields for callers.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;

public class DeviceConfigReport implements Serializable {


    //Classes and ENUMs

    public enum State {
        UNKNOWN,            //n/a
        ERROR,              //Report Error
        TODO,               //Some actions are required to move forward
        READY,              //All necessary data is provided, the report can be sent
        DONE                //Report sent and received by success
    }

    public enum Type {
        UNDEFINED,
        TCTRUCK,        //Default configuration report for TControl Truck devices
        TCTRUCK_SIGNALS //Field installation report for TControl Truck devices with signal
    }

    public enum Cmd {
        UNDEFINED,
        CONFIRM_IMEI,
        CHANGE,
        DOITNOW,
        PAUSE_UPDATES,
        RESET
    }

    public enum UserInputFields {
        UNDEFINED,
        LICENSE_PLATE,
        TRUCK_MANUFACTURER,
        GROUP_STATE_TCO,
        GROUP_STATE_FMS,
        GROUP_STATE_GPS,
        GROUP_STATE_SRVCONN,
        GROUP_STATE_DIGIN,
        GROUP_STATE_IGN,
        GROUP_STATE_TEMP1,
        GROUP_STATE_TEMP2,
        TCO_RESIST_CHECKED,
        INSTALL_COMPANY,
        INSTALL_NAME,
        INSTALL_NOTES,
        INSTALL_SIGNATURE,
        DELETE_INSTALL_SIGNATURE
    }

    //Fields

    public DevCfgVehicleReportModel     devConfigVehicleReport;
    public DevCfgTachoReportModel       devConfigTachoReport;
    public DevCfgFMSReportModel         devConfigFMSReport;         //FMS
    public DevCfgGPSReportModel         devConfigGPSReport;
    public DevCfgConnectionReportModel  devConfigConnectionReport;
    public DevCfgDiginReportModel       devConfigDiginReport;
    /**
     * The two temperature sections share one model type and are told apart only by the index that
     * init passes, 1 for this field and 2 for the next.
     */
    public DevCfgTempReportModel        devConfigTemp1Report;
    public DevCfgTempReportModel        devConfigTemp2Report;
    public DevCfgIgnitionReportModel    devConfigIgnitionReport;
    public DevCfgInstallerReportModel   devConfigInstallerReport;

    //Helper
    public DeviceConfigReport.Type  dataRequestedType;  //What datatype should be handled
    /**
     * init never sets this, so a new report keeps a null state until a caller assigns one; getCopy
     * carries it over unchanged.
     */
    public State                    state;

    //Methods

    /**
     * Inits the report with default values
     */
    public void init(){
        // The type is only filled when unset, so a type chosen before init, such as
        // TCTRUCK_SIGNALS, survives.
        if (dataRequestedType == null) {
            dataRequestedType = Type.TCTRUCK;
        }

        // The vehicle section is the only one whose constructor takes the device name; an existing
        // one is re-initialised with the same name instead of being replaced.
        if(devConfigVehicleReport == null){
            devConfigVehicleReport = new DevCfgVehicleReportModel("TControl Truck");
        } else {
            devConfigVehicleReport.init("TControl Truck");
        }

        if(devConfigTachoReport == null){
            devConfigTachoReport = new DevCfgTachoReportModel();
        }
        // This check follows the creation branch, so the section's init is called whether the
        // section was just created or was already present.
        if(devConfigTachoReport != null){
            devConfigTachoReport.init();
        }

        if(devConfigFMSReport == null){
            devConfigFMSReport = new DevCfgFMSReportModel();
        }
        if(devConfigFMSReport != null){
            devConfigFMSReport.init();
        }

        if(devConfigGPSReport == null){
            devConfigGPSReport = new DevCfgGPSReportModel();
        }
        if(devConfigGPSReport != null){
            devConfigGPSReport.init();
        }

        if(devConfigConnectionReport == null){
            devConfigConnectionReport = new DevCfgConnectionReportModel();
        }
        if(devConfigConnectionReport != null){
            devConfigConnectionReport.init();
        }

        if(devConfigDiginReport == null){
            devConfigDiginReport = new DevCfgDiginReportModel();
        }
        if(devConfigDiginReport != null){
            devConfigDiginReport.init();
        }

        if(devConfigIgnitionReport == null){
            devConfigIgnitionReport = new DevCfgIgnitionReportModel();
        }
        if(devConfigIgnitionReport != null){
            devConfigIgnitionReport.init();
        }

        if(devConfigTemp1Report == null){
            devConfigTemp1Report = new DevCfgTempReportModel();
        }
        if(devConfigTemp1Report != null){
            // Index 1 marks the first temperature section; the second gets index 2 below, in the
            // same create-then-init pattern.
            devConfigTemp1Report.init(1);
        }

        if(devConfigTemp2Report == null){
            devConfigTemp2Report = new DevCfgTempReportModel();
        }
        if(devConfigTemp2Report != null){
            devConfigTemp2Report.init(2);
        }

        if(devConfigInstallerReport == null){
            devConfigInstallerReport = new DevCfgInstallerReportModel();
        }
        if(devConfigInstallerReport != null){
            devConfigInstallerReport.init();
        }
    }

    /**
     * Forwards to each section in the same order as init, skipping null sections, so it can also
     * run on a report that has not been through init.
     */
    public void clearSignalValues(){

        if(devConfigVehicleReport != null){
            devConfigVehicleReport.clearSignalValues();
        }

        if(devConfigTachoReport != null){
            devConfigTachoReport.clearSignalValues();
        }

        if(devConfigFMSReport != null){
            devConfigFMSReport.clearSignalValues();
        }

        if(devConfigGPSReport != null){
            devConfigGPSReport.clearSignalValues();
        }

        if(devConfigConnectionReport != null){
            devConfigConnectionReport.clearSignalValues();
        }

        if(devConfigDiginReport != null){
            devConfigDiginReport.clearSignalValues();
        }

        if(devConfigIgnitionReport != null){
            devConfigIgnitionReport.clearSignalValues();
        }

        if(devConfigTemp1Report != null){
            devConfigTemp1Report.clearSignalValues();
        }

        if(devConfigTemp2Report != null){
            devConfigTemp2Report.clearSignalValues();
        }

        if(devConfigInstallerReport != null){
            devConfigInstallerReport.clearSignalValues();
        }
    }

    /**
     * Each section is copied through its own getCopy and a null section stays null in the copy;
     * the enum values for state and type are shared because enum constants are single instances.
     */
    public DeviceConfigReport getCopy(){
        DeviceConfigReport copy = new DeviceConfigReport();

        copy.state = state;
        copy.dataRequestedType = dataRequestedType;

        copy.devConfigVehicleReport = (devConfigVehicleReport != null) ? devConfigVehicleReport.getCopy() : null;
        copy.devConfigTachoReport = (devConfigTachoReport != null) ? devConfigTachoReport.getCopy() : null;
        copy.devConfigFMSReport = (devConfigFMSReport != null) ? devConfigFMSReport.getCopy() : null;
        copy.devConfigGPSReport = (devConfigGPSReport != null) ? devConfigGPSReport.getCopy() : null;
        copy.devConfigConnectionReport = (devConfigConnectionReport != null) ? devConfigConnectionReport.getCopy() : null;
        copy.devConfigDiginReport = (devConfigDiginReport != null) ? devConfigDiginReport.getCopy() : null;
        copy.devConfigIgnitionReport = (devConfigIgnitionReport != null) ? devConfigIgnitionReport.getCopy() : null;
        copy.devConfigTemp1Report = (devConfigTemp1Report != null) ? devConfigTemp1Report.getCopy() : null;
        copy.devConfigTemp2Report = (devConfigTemp2Report != null) ? devConfigTemp2Report.getCopy() : null;
        copy.devConfigInstallerReport = (devConfigInstallerReport != null) ? devConfigInstallerReport.getCopy() : null;

        return copy;
    }
}
