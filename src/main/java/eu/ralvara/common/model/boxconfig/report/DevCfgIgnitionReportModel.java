/*
 * Holds the ignition section of a device config report. init() resets the check to NO_SELECTION,
 * offers all StateType values and clears ignitionValue, while clearSignalValues() clears only
 * ignitionValue. getCopy() shares no list with this object, because the choice list is copied.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Ignition part of the device config report: the live ignition value and the installer's check
 * state.
 */
public class DevCfgIgnitionReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK
    }

    public StateType stateUserInput;
    public ArrayList<StateType> userInputStateList;

    /**
     * Null until a value is read; clearSignalValues() sets it back to null.
     */
    public Boolean ignitionValue;

    public void init() {
        stateUserInput = StateType.NO_SELECTION;
        userInputStateList = new ArrayList<>(Arrays.asList(StateType.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        ignitionValue = null;
    }

    public DevCfgIgnitionReportModel getCopy() {
        DevCfgIgnitionReportModel copy = new DevCfgIgnitionReportModel();
        copy.stateUserInput = stateUserInput;
        copy.userInputStateList = (userInputStateList != null) ? new ArrayList<>(userInputStateList) : null;
        copy.ignitionValue = ignitionValue;
        return copy;
    }
}
