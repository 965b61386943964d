/*
 * Holds everything known about one temperature sensor of the recorder. All ten values are passed
 * to the constructor. tempNr has no setter, so the slot is fixed, while every other value can be
 * changed later. getCopy() passes the same ten values to a new object, which is enough because
 * they are strings, enums and a Boolean.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;

/**
 * A temperature sensor of the temperature recorder: the slot it is used in (tempNr), the OBU
 * signal it is read through, its MAC address and ID, its kind and the chamber it measures.
 * calibrationTime / sensorCalibration are the calibration stored on the OBU.
 */
public class TempSensor implements Serializable {

    public enum TempNr {
        NONE,
        TEMP1,
        TEMP2,
        TEMP3,
        TEMP4,
        TEMP5,
        TEMP6,
        TEMP7,
        TEMP8
    }

    public enum SensorType {
        NONE,
        ONEWIRE,
        BLUETOOTH
    }

    public enum Position {
        NONE,
        KAMMER1,
        KAMMER2,
        KAMMER3,
        KAMMER4,
        KAMMER5,
        KAMMER6
    }

    private TempNr tempNr;
    private String signalName;
    private String macAdress;
    private String sensorID;
    private SensorType sensorType;
    /**
     * signalStrength, calibrationTime and sensorCalibration are kept as text, exactly as set.
     */
    private String signalStrength;
    private String calibrationTime;
    private String sensorCalibration;
    private Position sensorPosition;
    /**
     * A Boolean so that it can be null from the constructor. setSensorDetected takes a plain
     * boolean, so it never sets this back to null.
     */
    private Boolean sensorDetected;

    /**
     * Stores each argument as given, nulls included; no value is checked.
     */
    public TempSensor(TempNr tempNr, String signalName, String macAdress, String sensorID, SensorType sensorType,
                      String signalStrength, String calibrationTime, String sensorCalibration, Position sensorPosition,
                      Boolean sensorDetected) {
        this.tempNr = tempNr;
        this.signalName = signalName;
        this.macAdress = macAdress;
        this.sensorID = sensorID;
        this.sensorType = sensorType;
        this.signalStrength = signalStrength;
        this.calibrationTime = calibrationTime;
        this.sensorCalibration = sensorCalibration;
        this.sensorPosition = sensorPosition;
        this.sensorDetected = sensorDetected;
    }

    /**
     * Every field is passed in the constructor's order. A new field must be added to both the
     * constructor and this call, or the copy loses it.
     */
    public TempSensor getCopy() {
        return new TempSensor(tempNr, signalName, macAdress, sensorID, sensorType, signalStrength, calibrationTime,
                sensorCalibration, sensorPosition, sensorDetected);
    }

    /**
     * The only value without a setter.
     */
    public TempNr getTempNr() {
        return tempNr;
    }

    public String getSignalName() {
        return signalName;
    }

    public void setSignalName(String signalName) {
        this.signalName = signalName;
    }

    public String getMacAdress() {
        return macAdress;
    }

    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public String getSensorID() {
        return sensorID;
    }

    public void setSensorID(String sensorID) {
        this.sensorID = sensorID;
    }

    public SensorType getSensorType() {
        return sensorType;
    }

    public void setSensorType(SensorType sensorType) {
        this.sensorType = sensorType;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getCalibrationTime() {
        return calibrationTime;
    }

    public void setCalibrationTime(String calibrationTime) {
        this.calibrationTime = calibrationTime;
    }

    public String getSensorCalibration() {
        return sensorCalibration;
    }

    public void setSensorCalibration(String sensorCalibration) {
        this.sensorCalibration = sensorCalibration;
    }

    public Position getSensorPosition() {
        return sensorPosition;
    }

    public void setSensorPosition(Position sensorPosition) {
        this.sensorPosition = sensorPosition;
    }

    /**
     * May return null when the constructor got null and the setter was never called.
     */
    public Boolean isSensorDetected() {
        return sensorDetected;
    }

    public void setSensorDetected(boolean sensorDetected) {
        this.sensorDetected = sensorDetected;
    }
}
