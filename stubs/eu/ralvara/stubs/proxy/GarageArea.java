package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the truck box behind the proxy: its diagnostics,
 * its configuration and the installation report the garage fills in and sends to the server.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DeviceConfig;
import eu.ralvara.common.model.Diagnose;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * diagnostics.json: the box's diagnostics values (DIAGNOSTICS; read live, so they carry the time
 * of the answer). devconfig.json: the box configuration (DEVCFGUI), changed by DEVCFGMGR: CHANGE
 * keeps a wanted value (state CHANGED), DOITNOW writes the wanted values to the box (state READ),
 * CONFIRM_IMEI takes a new box's IMEI as known. devreport.json: the installation report
 * (DEVRPTUI, the value is the requested DeviceConfigReport.Type), changed by DEVRPTMGR: CHANGE
 * sets a user input (value1 names the field, value2 is the value), CONFIRM_IMEI takes the box as
 * known, DOITNOW sends the report (state DONE), RESET starts a new one (state UNKNOWN, no inputs).
 * After a change the app is told by DEVICE_CONFIG_UPDATED / DEVICE_CONFIG_REPORT_UPDATED. The
 * report is READY when the vehicle's plate and make, the installer's company and name are given
 * and every group has a state; else TODO.
 */
public class GarageArea extends Area
{
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final String[] GROUPS = {"devConfigTachoReport", "devConfigFMSReport", "devConfigGPSReport",
            "devConfigConnectionReport", "devConfigDiginReport", "devConfigIgnitionReport", "devConfigTemp1Report",
            "devConfigTemp2Report"};

    private final JsonObject mDiagnostics = read("diagnostics.json").getAsJsonObject();
    private final JsonObject mConfig = read("devconfig.json").getAsJsonObject();
    private final JsonObject mReport = read("devreport.json").getAsJsonObject();

    GarageArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.DIAGNOSTICS, this::answerDiagnostics);
        service.answer(RequestData.Type.DEVCFGUI, value -> model(mConfig, DeviceConfig.class));
        service.answer(RequestData.Type.DEVRPTUI, this::answerReport);
        service.onAction(DriverAction.Type.DEVCFGMGR, this::configAction);
        service.onAction(DriverAction.Type.DEVRPTMGR, this::reportAction);
    }

    private Diagnose answerDiagnostics(String value)
    {
        mDiagnostics.addProperty("timestamp", DATE_FORMAT.format(new Date()));
        return model(mDiagnostics, Diagnose.class);
    }

    private DeviceConfigReport answerReport(String type)
    {
        mReport.addProperty("dataRequestedType", type);
        return model(mReport, DeviceConfigReport.class);
    }

    private void configAction(DriverAction action)
    {
        JsonObject vehicle = mConfig.getAsJsonObject("devConfigVehicle");
        String cmd = action.getId();
        if (DeviceConfig.Cmd.CHANGE.toString().equals(cmd))
        {
            String param = action.getValue1();
            if (DeviceConfig.ConfigurableParams.VEH_USE_TCO8.toString().equals(param))
            {
                vehicle.addProperty("d8Values", action.getValue2());
            }
            else if (DeviceConfig.ConfigurableParams.VEH_USE_TCORDL.toString().equals(param))
            {
                vehicle.addProperty("tcoDownload", Boolean.parseBoolean(action.getValue2()));
            }
            else if (DeviceConfig.ConfigurableParams.VERH_USE_FMS.toString().equals(param))
            {
                vehicle.addProperty("fmsData", Boolean.parseBoolean(action.getValue2()));
            }
            else
            {
                return;
            }
            mConfig.addProperty("state", DeviceConfig.State.CHANGED.toString());
        }
        else if (DeviceConfig.Cmd.DOITNOW.toString().equals(cmd))
        {
            vehicle.add("d8ValuesBox", vehicle.get("d8Values"));
            vehicle.add("dlValuesBox", vehicle.get("tcoDownload"));
            vehicle.add("fmsDataBox", vehicle.get("fmsData"));
            mConfig.addProperty("state", DeviceConfig.State.READ.toString());
        }
        else if (DeviceConfig.Cmd.CONFIRM_IMEI.toString().equals(cmd))
        {
            mConfig.getAsJsonObject("devConfigHeader").addProperty("last_boxImei", action.getValue1());
        }
        else
        {
            return;
        }
        mService.notifyClients(StatusNotification.Type.DEVICE_CONFIG_UPDATED, null);
    }

    private void reportAction(DriverAction action)
    {
        String cmd = action.getId();
        if (DeviceConfigReport.Cmd.CHANGE.toString().equals(cmd))
        {
            change(DeviceConfigReport.UserInputFields.valueOf(action.getValue1()), action.getValue2());
            mReport.addProperty("state", (isComplete() ? DeviceConfigReport.State.READY : DeviceConfigReport.State.TODO).toString());
        }
        else if (DeviceConfigReport.Cmd.CONFIRM_IMEI.toString().equals(cmd))
        {
            mReport.getAsJsonObject("devConfigVehicleReport").addProperty("last_boxImei", action.getValue1());
        }
        else if (DeviceConfigReport.Cmd.DOITNOW.toString().equals(cmd))
        {
            mReport.addProperty("state", DeviceConfigReport.State.DONE.toString());
        }
        else if (DeviceConfigReport.Cmd.RESET.toString().equals(cmd))
        {
            JsonObject vehicle = mReport.getAsJsonObject("devConfigVehicleReport");
            vehicle.add("registration_number", JsonNull.INSTANCE);
            vehicle.add("manufacturer", JsonNull.INSTANCE);
            for (String group : GROUPS)
            {
                mReport.getAsJsonObject(group).addProperty("stateUserInput", "NO_SELECTION");
            }
            mReport.getAsJsonObject("devConfigTachoReport").addProperty("resistanceUserInput", "NO_SELECTION");
            mReport.add("devConfigInstallerReport", new JsonObject());
            mReport.addProperty("state", DeviceConfigReport.State.UNKNOWN.toString());
        }
        else
        {
            // PAUSE_UPDATES: the box has nothing to stop here
            return;
        }
        mService.notifyClients(StatusNotification.Type.DEVICE_CONFIG_REPORT_UPDATED, null);
    }

    private void change(DeviceConfigReport.UserInputFields field, String value)
    {
        switch (field)
        {
            case LICENSE_PLATE:
                mReport.getAsJsonObject("devConfigVehicleReport").addProperty("registration_number", value);
                break;
            case TRUCK_MANUFACTURER:
                mReport.getAsJsonObject("devConfigVehicleReport").addProperty("manufacturer", value);
                break;
            case GROUP_STATE_TCO:
                mReport.getAsJsonObject("devConfigTachoReport").addProperty("stateUserInput", value);
                break;
            case TCO_RESIST_CHECKED:
                mReport.getAsJsonObject("devConfigTachoReport").addProperty("resistanceUserInput", value);
                break;
            case GROUP_STATE_FMS:
                mReport.getAsJsonObject("devConfigFMSReport").addProperty("stateUserInput", value);
                break;
            case GROUP_STATE_GPS:
                mReport.getAsJsonObject("devConfigGPSReport").addProperty("stateUserInput", value);
                break;
            case GROUP_STATE_SRVCONN:
                mReport.getAsJsonObject("devConfigConnectionReport").addProperty("stateUserInput", value);
                break;
            case GROUP_STATE_DIGIN:
                mReport.getAsJsonObject("devConfigDiginReport").addProperty("stateUserInput", value);
                break;
            case GROUP_STATE_IGN:
                mReport.getAsJsonObject("devConfigIgnitionReport").addProperty("stateUserInput", value);
                break;
            case GROUP_STATE_TEMP1:
                mReport.getAsJsonObject("devConfigTemp1Report").addProperty("stateUserInput", value);
                break;
            case GROUP_STATE_TEMP2:
                mReport.getAsJsonObject("devConfigTemp2Report").addProperty("stateUserInput", value);
                break;
            case INSTALL_COMPANY:
                mReport.getAsJsonObject("devConfigInstallerReport").addProperty("company", value);
                break;
            case INSTALL_NAME:
                mReport.getAsJsonObject("devConfigInstallerReport").addProperty("nameInstaller", value);
                break;
            case INSTALL_NOTES:
                mReport.getAsJsonObject("devConfigInstallerReport").addProperty("comment", value);
                break;
            case INSTALL_SIGNATURE:
                mReport.getAsJsonObject("devConfigInstallerReport").addProperty("signatureRefId", value);
                break;
            case DELETE_INSTALL_SIGNATURE:
                mReport.getAsJsonObject("devConfigInstallerReport").remove("signatureRefId");
                break;
            default:
                break;
        }
    }

    private boolean isComplete()
    {
        JsonObject vehicle = mReport.getAsJsonObject("devConfigVehicleReport");
        JsonObject installer = mReport.getAsJsonObject("devConfigInstallerReport");
        if (isEmpty(vehicle.get("registration_number")) || isEmpty(vehicle.get("manufacturer"))
                || isEmpty(installer.get("company")) || isEmpty(installer.get("nameInstaller")))
        {
            return false;
        }
        for (String group : GROUPS)
        {
            if (isEmpty(mReport.getAsJsonObject(group).get("stateUserInput"))
                    || "NO_SELECTION".equals(mReport.getAsJsonObject(group).get("stateUserInput").getAsString()))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean isEmpty(JsonElement value)
    {
        return value == null || value.isJsonNull() || value.getAsString().isEmpty();
    }
}
