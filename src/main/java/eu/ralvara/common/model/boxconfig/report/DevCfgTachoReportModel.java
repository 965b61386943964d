/*
 * Holds the tachograph section of a device config report with two separate user choices: the check
 * state and the resistance check. init() sets both to NO_SELECTION, fills each choice list with
 * all values of its enum and clears the values read from the tachograph. clearSignalValues()
 * clears only those read values. getCopy() copies both choice lists, so the copy can be changed on
 * its own.
 */
package eu.ralvara.common.model.boxconfig.report;

import eu.ralvara.common.model.VehicleModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tachograph part of the device config report: the values read from the tachograph and the
 * installer's check state and resistance check.
 * driverStateD8 is the work state code of the driver (see the app's WorkStateHelper).
 */
public class DevCfgTachoReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK,
        NOT_CONNECTED
    }

    /**
     * Has the same four values as StateType but is a separate type, so the two choices cannot be
     * mixed up.
     */
    public enum Resistance {
        NO_SELECTION,
        OK,
        NOK,
        NOT_CONNECTED
    }

    public StateType stateUserInput;
    public ArrayList<StateType> userInputStateList;
    public Resistance resistanceUserInput;
    public ArrayList<Resistance> userInputResistanceList;

    public VehicleModel.VehicleD8Values tachoType;
    public Boolean vuConnected;
    public String mileage;
    public String driverCardID;
    public Integer driverStateD8;

    public void init() {
        stateUserInput = StateType.NO_SELECTION;
        userInputStateList = new ArrayList<>(Arrays.asList(StateType.values()));
        resistanceUserInput = Resistance.NO_SELECTION;
        userInputResistanceList = new ArrayList<>(Arrays.asList(Resistance.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        tachoType = null;
        vuConnected = null;
        mileage = null;
        driverCardID = null;
        driverStateD8 = null;
    }

    public DevCfgTachoReportModel getCopy() {
        DevCfgTachoReportModel copy = new DevCfgTachoReportModel();
        copy.stateUserInput = stateUserInput;
        copy.userInputStateList = (userInputStateList != null) ? new ArrayList<>(userInputStateList) : null;
        copy.resistanceUserInput = resistanceUserInput;
        // Each list is copied on its own, and a null list stays null only for that list.
        copy.userInputResistanceList = (userInputResistanceList != null) ? new ArrayList<>(userInputResistanceList) : null;
        copy.tachoType = tachoType;
        copy.vuConnected = vuConnected;
        copy.mileage = mileage;
        copy.driverCardID = driverCardID;
        copy.driverStateD8 = driverStateD8;
        return copy;
    }
}
