/*
 * Tracks one temperature recorder calibration session against a connected unit, holding the unit,
 * its access info, the calibration data and two states: the session State kept here and a
 * GWProConfig.State set from outside. init must run before any method that uses the calibration
 * data without a null check. setHostName, confirmHostName and isObuChangeDetected together detect
 * a switch to a different unit. startNewTRCalibration, applyUiChange and abortNewTRCalibration
 * move the session between CONFIG_READ and CALIB_STARTED, and start and abort return a snapshot
 * from getCopy rather than this object.
 */
package eu.ralvara.common.model;

import eu.ralvara.common.model.gwproconfig.GWProConfigCategories;
import eu.ralvara.common.model.gwproconfig.ObuAccess;
import eu.ralvara.common.model.gwprotrc.TempRecCalibrationData;

import java.io.Serializable;

public class GWProTempRecCalibration implements Serializable {

    public static String FRAGMENT_NAME = "temp_rec_calib";
    private OBU mObu;
    private ObuAccess mObuAccess = null;
    /**
     * Created by the first init call and reinitialised in place on later calls.
     */
    private TempRecCalibrationData mTempRecCalibrationData;

    private GWProConfig.State configState;
    private String hostName;
    private String lastHostName;
    /**
     * Session state; null until setHostName, setState or updateState first assigns it.
     */
    private State state;

    /**
     * Host for which an interrupted calibration may be resumed; isResumable compares it with
     * hostName.
     */
    private String mResumableHostName;

    public OBU getObu() { return mObu; }

    /**
     * Does nothing when either the configuration or the calibration data is missing, so it can run
     * before init.
     */
    public void setConfigFromObuConfig(GWProConfigCategories obuConfig, GWProParams params) {
        if ( obuConfig != null && mTempRecCalibrationData != null) {
            mTempRecCalibrationData.setConfigFromObuConfig(obuConfig
                    .tempRecorderConfig, params);
        }
    }

    /**
     * Requires init to have run, since the calibration data is used without a null check.
     */
    public void updateSignalsFromObu(GWProSignals signals) {
        mTempRecCalibrationData.updateSignalsFromObu(signals);

    }

    public static enum State {
        UNKNOWN, NOT_CONNECTED, CONFIG_READ, CALIB_STARTED, SAVE_DATA, WAIT_REBOOT
    }

    public static enum Cmd {
        START_NEW_CALIBRATION,
        ABORT_NEW_CALIBRATION,
        CHANGE_TRC_VALUE,
        SAVE_CALIBRATION,
        RESUME_CALIBRATION
    }

    public GWProTempRecCalibration() {
        super();

    }
    /**
     * Clears hostName before passing it on, so the calibration data also starts with no host until
     * setHostName is called.
     */
    public void init(OBU obu) {
        hostName = null;
        mObu = obu;
        if (mTempRecCalibrationData == null) {
            mTempRecCalibrationData = new TempRecCalibrationData();
            mTempRecCalibrationData.init(null, mObu);
        } else {
            mTempRecCalibrationData.init(null, mObu);
        }
        mTempRecCalibrationData.setHostName(hostName);

    }

    public ObuAccess getObuAccess() { return mObuAccess; }

    public void syncObuAccess(ObuAccess obuAccess) {
        mObuAccess = obuAccess;
    }

    /**
     * The lastHostName chosen here decides what isObuChangeDetected reports next. With
     * updateInNewThread it equals the new host, so no change is seen. With ignoreLastHostname it
     * is cleared, so any non-empty new host counts as a change. Otherwise it keeps the previous
     * host: host "a" followed by setHostName("b", false, false) gives lastHostName "a", hostName
     * "b" and a detected change. The state also falls back to UNKNOWN.
     */
    public void setHostName(String newHostName, boolean ignoreLastHostname, boolean updateInNewThread) {
        lastHostName = (updateInNewThread ? newHostName : (ignoreLastHostname ? "" : this.hostName));
        state = State.UNKNOWN;
        hostName = newHostName;
        if (mTempRecCalibrationData != null) {
            mTempRecCalibrationData.setHostName(hostName);
        }
    }

    /**
     * Reports false while lastHostName is null, so no change is seen before setHostName first
     * runs.
     */
    public boolean isObuChangeDetected() {
        if ( hostName != null && hostName.length() > 0 && lastHostName != null && !hostName.equals(lastHostName)) {
            return true;
        } else {
            // an empty hostname is never reported as a change
            return false;
        }
    }

    /**
     * Both states must agree: the configuration is read or reset after a change, and a calibration
     * is started.
     */
    public boolean canAcceptCalibChange() {
        if ( (configState == GWProConfig.State.CONFIG_READ || configState == GWProConfig.State.CONFIG_CHANGED_RESET) && state == State.CALIB_STARTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the current host as seen, so isObuChangeDetected turns false; a name that differs from
     * the current host is ignored.
     */
    public void confirmHostName(String hostName) {
        if ( this.hostName != null && this.hostName.length() > 0 && this.hostName.equals(hostName)) {
            this.lastHostName = hostName;
        }
    }

    public String getHostName() { return hostName; }
    public String getLastHostName() { return lastHostName; }

    public void setState(State newState) { this.state = newState; }
    public State getState() { return state; }
    /**
     * CONFIG_READ is taken only from null, UNKNOWN, NOT_CONNECTED or WAIT_REBOOT, so a repeated
     * config read during CALIB_STARTED or SAVE_DATA does not drop the session back; any other
     * state is taken as given.
     */
    public void updateState(State newState) {
        if ( newState == State.CONFIG_READ ) {
            if ( state == null || state == State.UNKNOWN || state == State.NOT_CONNECTED || state == State.WAIT_REBOOT ) {
                state = newState;
            }
        } else {
            state = newState;
        }
    }

    public void clearValues() {
        mTempRecCalibrationData.clearValues(null);
    }


    public void updateConfigFromObu(GWProParams params) {
        mTempRecCalibrationData.setConfigFromOBU(params, null, false, false);
    }

    public TempRecCalibrationData getTempRecCalibrationData() { return mTempRecCalibrationData; }

    /**
     * The calibration data is copied only when access info exists and no unit PIN is required;
     * otherwise the copy holds none. The unit is rebuilt from its type alone, and the hostnames
     * and states are copied as they are.
     */
    public GWProTempRecCalibration getCopy() {
        GWProTempRecCalibration copy = new GWProTempRecCalibration();
        copy.mObu = (mObu != null ? new OBU(mObu.getType()) : null);
        if ( mObuAccess != null ) {
            copy.mObuAccess = mObuAccess.getCopy();
            if ( mObuAccess.isObuPinRequired()) {
                copy.mTempRecCalibrationData = null;
            } else {
                copy.mTempRecCalibrationData = getTempRecCalibrationData().getCopy();
            }
        } else {
            copy.mObuAccess = null;
            copy.mTempRecCalibrationData = null;
        }

        copy.hostName = getHostName();
        copy.lastHostName = getLastHostName();
        copy.state = getState();
        copy.configState = getConfigState();
        copy.mResumableHostName = getResumeCalibrationHostName();

        return copy;
    }

    private void resetCalibrationData() {
        mTempRecCalibrationData.clearValues(null);
    }

    /**
     * When the guard fails nothing changes but a copy is still returned, so callers tell success
     * from the state of that copy.
     */
    public GWProTempRecCalibration startNewTRCalibration(TempRecCalibrationData savedTRCalib) {
        if ( (configState == GWProConfig.State.CONFIG_READ || configState == GWProConfig.State.CONFIG_CHANGED_RESET) && state == State.CONFIG_READ) {
            // Calibration is only started while the state is CONFIG_READ
            mTempRecCalibrationData.startNewCalibration(savedTRCalib);
            setState(State.CALIB_STARTED);
        }
        return getCopy();
    }

    /**
     * Only a started calibration is aborted: its values are cleared and the state goes back to
     * CONFIG_READ, the state startNewTRCalibration requires.
     */
    public GWProTempRecCalibration abortNewTRCalibration() {
        if ( state == State.CALIB_STARTED) {
            resetCalibrationData();
            setState(State.CONFIG_READ);
        }
        return getCopy();
    }

    public GWProConfig.State getConfigState() { return configState; }
    public void setConfigState(GWProConfig.State state) { this.configState = state; }

    /**
     * Requires calibration data, as it is used without a null check.
     */
    public boolean isDataReady4Obu() {
        if ( mTempRecCalibrationData.isCalibrationComplete() ) { return true; } else { return false; }
    }

    /**
     * Returns false without touching the data unless canAcceptCalibChange holds and the data
     * exists.
     */
    public boolean applyUiChange(String calElement, String inputVal, String mode) {
        boolean bUpdated;
        if ( canAcceptCalibChange() && mTempRecCalibrationData != null ) {
            bUpdated = mTempRecCalibrationData.applyUiChange(calElement, inputVal, mode);
        } else {
            bUpdated = false;
        }
        return bUpdated;
    }

    public void setResumeCalibrationHostName(String hostName) {
        mResumableHostName = hostName;
    }

    public String getResumeCalibrationHostName() {
        return mResumableHostName;
    }


    /**
     * True only when a resume host was set and equals the current host exactly; a null current
     * host never matches.
     */
    public boolean isResumable() {
        if ( mResumableHostName != null && mResumableHostName.equals(this.hostName) ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isListening4Signals() { return true; /* TrC calib has no state conditions */ }

}
