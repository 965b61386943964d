/*
 * Holds the GPS section of a device config report in public fields. init() starts the check at
 * NO_SELECTION with all three StateType values as choices, then clears the position data.
 * clearSignalValues() clears only timestamp, satellite count and fix, so the user's choice is
 * kept.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * GPS part of the device config report: time of the last position (unix seconds), number of
 * satellites and fix quality (0..3), and the installer's check state.
 */
public class DevCfgGPSReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK
    }

    public StateType stateUserInput;
    public ArrayList<StateType> userInputStateList;

    public Long timestamp;
    public Integer countSatelite;
    public Integer fix;

    public void init() {
        stateUserInput = StateType.NO_SELECTION;
        userInputStateList = new ArrayList<>(Arrays.asList(StateType.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        timestamp = null;
        countSatelite = null;
        fix = null;
    }

    public DevCfgGPSReportModel getCopy() {
        DevCfgGPSReportModel copy = new DevCfgGPSReportModel();
        copy.stateUserInput = stateUserInput;
        // Copies the list itself, not just the reference; a null list stays null.
        copy.userInputStateList = (userInputStateList != null) ? new ArrayList<>(userInputStateList) : null;
        copy.timestamp = timestamp;
        copy.countSatelite = countSatelite;
        copy.fix = fix;
        return copy;
    }
}
