/*
 * Holds one tire position with its state, nominal pressure, sensor and tyre config text. A new
 * tire starts with state NONE and no sensor, pressure or config text. The position is fixed at
 * construction, and everything else can be set. setSensor does not change the state, so callers
 * set sensor and state on their own.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;

/**
 * One tire position of a TPMS axle (tirePos 0..3 from left to right) with its sensor and nominal
 * pressure. tireState: SET = sensor read from the OBU, CHANGED_NEW / CHANGED_EMPTY = sensor set /
 * removed by the user, NONE = nothing set.
 */
public class TPMSTire implements Serializable {

    public enum tpmsTireState {
        NONE,
        SET,
        CHANGED_NEW,
        CHANGED_EMPTY
    }

    private int tirePos;
    private tpmsTireState tireState = tpmsTireState.NONE;
    private Integer nominalPressure = null;
    private TPMSSensor sensor = null;
    private String tyreConfString = null;

    public TPMSTire(int tirePos) {
        this.tirePos = tirePos;
    }

    public int getTirePos() {
        return tirePos;
    }

    public tpmsTireState getTireState() {
        return tireState;
    }

    public void setTireState(tpmsTireState tireState) {
        this.tireState = tireState;
    }

    public Integer getNominalPressure() {
        return nominalPressure;
    }

    public void setNominalPressure(Integer nominalPressure) {
        this.nominalPressure = nominalPressure;
    }

    public TPMSSensor getSensor() {
        return sensor;
    }

    public void setSensor(TPMSSensor sensor) {
        this.sensor = sensor;
    }

    /**
     * The ID of the tire's sensor, "" when it has none.
     */
    public String getSensorID() {
        // Returns "" both when there is no sensor and when the sensor has a null ID, so callers
        // cannot tell these two cases apart.
        return (sensor != null && sensor.getSensorID() != null) ? sensor.getSensorID() : "";
    }

    public String getTyreConfString() {
        return tyreConfString;
    }

    public void setTyreConfString(String tyreConfString) {
        this.tyreConfString = tyreConfString;
    }
}
