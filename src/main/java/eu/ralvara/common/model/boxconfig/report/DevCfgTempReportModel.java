/*
 * Holds one temperature logger's section of a device config report. init(tempUnitNr) stores the
 * unit number, sets the check to NO_SELECTION with all StateType values as choices and clears the
 * read values. clearSignalValues() clears the reader type and the six values but keeps the unit
 * number and the user's choice. getCopy() copies the unit number too, so a copy still names the
 * same logger.
 */
package eu.ralvara.common.model.boxconfig.report;

import eu.ralvara.common.model.DeviceConfigTemper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One temperature logger (tempUnitNr 1 or 2) of the device config report: its reader type, the
 * live values of up to six sensors and the installer's check state.
 */
public class DevCfgTempReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK,
        NOT_INSTALLED
    }

    public StateType stateUserInput;
    public ArrayList<StateType> userInputList;

    public int tempUnitNr;
    public DeviceConfigTemper.ReaderTypes readerType;
    /**
     * The six sensor values are kept as text, one field per sensor slot, and null means not read.
     */
    public String tempValue1;
    public String tempValue2;
    public String tempValue3;
    public String tempValue4;
    public String tempValue5;
    public String tempValue6;

    /**
     * The unit number is set only here; clearSignalValues() never resets it.
     */
    public void init(int tempUnitNr) {
        this.tempUnitNr = tempUnitNr;
        stateUserInput = StateType.NO_SELECTION;
        userInputList = new ArrayList<>(Arrays.asList(StateType.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        readerType = null;
        tempValue1 = null;
        tempValue2 = null;
        tempValue3 = null;
        tempValue4 = null;
        tempValue5 = null;
        tempValue6 = null;
    }

    public DevCfgTempReportModel getCopy() {
        DevCfgTempReportModel copy = new DevCfgTempReportModel();
        copy.tempUnitNr = tempUnitNr;
        copy.stateUserInput = stateUserInput;
        copy.userInputList = (userInputList != null) ? new ArrayList<>(userInputList) : null;
        copy.readerType = readerType;
        copy.tempValue1 = tempValue1;
        copy.tempValue2 = tempValue2;
        copy.tempValue3 = tempValue3;
        copy.tempValue4 = tempValue4;
        copy.tempValue5 = tempValue5;
        copy.tempValue6 = tempValue6;
        return copy;
    }
}
