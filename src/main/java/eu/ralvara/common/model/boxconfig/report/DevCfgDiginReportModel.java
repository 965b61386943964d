/*
 * Installer's verdict on the four digital inputs, next to each input's live value and configured
 * use. init resets the verdict to NO_SELECTION, offers every state and clears all readings through
 * clearSignalValues. clearSignalValues on its own resets only the readings and configurations and
 * leaves the verdict untouched. getCopy copies every field and gives the copy its own state list.
 */
package eu.ralvara.common.model.boxconfig.report;

import eu.ralvara.common.model.DeviceConfigDigIn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Digital inputs part of the device config report: the live value and the configured use of
 * each input, and the installer's check state.
 */
public class DevCfgDiginReportModel implements Serializable {

    public enum StateType {
        NO_SELECTION,
        OK,
        NOK,
        NOT_CONNECTED
    }

    public StateType stateUserInput;
    public ArrayList<StateType> userInputStateList;

    /**
     * null means no value read; digin1 to digin4 pair by number with digIn1Config to digIn4Config.
     */
    public Boolean digin1;
    public Boolean digin2;
    public Boolean digin3;
    public Boolean digin4;
    public DeviceConfigDigIn.DigIns digIn1Config;
    public DeviceConfigDigIn.DigIns digIn2Config;
    public DeviceConfigDigIn.DigIns digIn3Config;
    public DeviceConfigDigIn.DigIns digIn4Config;

    public void init() {
        stateUserInput = StateType.NO_SELECTION;
        userInputStateList = new ArrayList<>(Arrays.asList(StateType.values()));
        clearSignalValues();
    }

    public void clearSignalValues() {
        digin1 = null;
        digin2 = null;
        digin3 = null;
        digin4 = null;
        digIn1Config = null;
        digIn2Config = null;
        digIn3Config = null;
        digIn4Config = null;
    }

    public DevCfgDiginReportModel getCopy() {
        DevCfgDiginReportModel copy = new DevCfgDiginReportModel();
        copy.stateUserInput = stateUserInput;
        // Only the list needs a new instance; the other fields hold enums and Booleans, which
        // cannot change in place, so sharing them between copies is fine.
        copy.userInputStateList = (userInputStateList != null) ? new ArrayList<>(userInputStateList) : null;
        copy.digin1 = digin1;
        copy.digin2 = digin2;
        copy.digin3 = digin3;
        copy.digin4 = digin4;
        copy.digIn1Config = digIn1Config;
        copy.digIn2Config = digIn2Config;
        copy.digIn3Config = digIn3Config;
        copy.digIn4Config = digIn4Config;
        return copy;
    }
}
