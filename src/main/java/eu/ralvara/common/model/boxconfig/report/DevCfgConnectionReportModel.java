/*
 * Installer's verdict on the connection, next to the device's online flag. init sets NO_SELECTION,
 * offers every state and clears the signal, while clearSignalValues clears only the online flag
 * and leaves the verdict as it is.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Server connection part of the device config report: whether the device is online, and the
 * installer's check state.
 */
public class DevCfgConnectionReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK,
        NOT_TESTABLE
    }

    public StateType stateUserInput;
    public ArrayList<StateType> userInputStateList;

    /**
     * null means no value received yet; init and clearSignalValues both set it back to null.
     */
    public Boolean onlineState;

    public void init() {
        stateUserInput = StateType.NO_SELECTION;
        // A new mutable list of all states in declaration order, with NO_SELECTION first.
        userInputStateList = new ArrayList<>(Arrays.asList(StateType.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        onlineState = null;
    }

    public DevCfgConnectionReportModel getCopy() {
        DevCfgConnectionReportModel copy = new DevCfgConnectionReportModel();
        copy.stateUserInput = stateUserInput;
        copy.userInputStateList = (userInputStateList != null) ? new ArrayList<>(userInputStateList) : null;
        copy.onlineState = onlineState;
        return copy;
    }
}
