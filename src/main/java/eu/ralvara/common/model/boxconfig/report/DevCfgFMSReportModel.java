/*
 * Holds the FMS section of a device config report as public fields that callers fill in directly.
 * init() sets the check state to NO_SELECTION, offers every StateType as a choice and clears the
 * bus values. clearSignalValues() alone resets only the bus values, so the installer's choice
 * survives a new read. getCopy() returns a separate object with its own choice list.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * FMS (CAN bus) part of the device config report: the values read from the bus and the
 * installer's check state. totalEngineHours in h, fuelLevel in %.
 */
public class DevCfgFMSReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK,
        NOT_AVAILABLE
    }

    public StateType stateUserInput;
    /**
     * The choices offered to the user; init() fills it with all four StateType values in
     * declaration order.
     */
    public ArrayList<StateType> userInputStateList;

    public Boolean activated;
    public String vin;
    public String mileage;
    public String engineTemperature;
    public Integer engineRPM;
    public Long totalEngineHours;
    public Integer fuelLevel;
    public Integer canMsgsPerSecond;

    public void init() {
        stateUserInput = StateType.NO_SELECTION;
        userInputStateList = new ArrayList<>(Arrays.asList(StateType.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        activated = null;
        vin = null;
        mileage = null;
        engineTemperature = null;
        engineRPM = null;
        totalEngineHours = null;
        fuelLevel = null;
        canMsgsPerSecond = null;
    }

    public DevCfgFMSReportModel getCopy() {
        DevCfgFMSReportModel copy = new DevCfgFMSReportModel();
        copy.stateUserInput = stateUserInput;
        // A new list, so edits to the copy's choices do not reach this object; a null list stays
        // null.
        copy.userInputStateList = (userInputStateList != null) ? new ArrayList<>(userInputStateList) : null;
        copy.activated = activated;
        copy.vin = vin;
        copy.mileage = mileage;
        copy.engineTemperature = engineTemperature;
        copy.engineRPM = engineRPM;
        copy.totalEngineHours = totalEngineHours;
        copy.fuelLevel = fuelLevel;
        copy.canMsgsPerSecond = canMsgsPerSecond;
        return copy;
    }
}
