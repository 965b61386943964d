/*
 * Read-only reading of one TPMS tire with its position, measured values and state codes; there are
 * no setters, so a reading changes only by being replaced.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * One tire of the TPMS data. axle: 0 for spare tires, else 1.. from the front; location 1..4
 * across the axle. pressure/temperature: null or Double.MAX_VALUE when not valid. status: 0 ok,
 * 2 alarm. statePressure: 1 high warning, 3 low warning, 4 low alert. stateTemperature: 0 high
 * temperature.
 */
public class Tire implements Serializable {

    private int axle;
    private int location;
    /**
     * A value is usable only when it is non-null and not Double.MAX_VALUE; both conditions must be
     * checked, e.g. before formatting.
     */
    private Double pressure;
    private Double temperature;
    /**
     * Unset int states default to 0, and 0 already has a meaning for status (ok) and
     * stateTemperature (high temperature), so an absent value cannot be told apart from that
     * meaning.
     */
    private int status;
    private int statePressure;
    private int stateTemperature;
    private boolean batteryAlert;
    private boolean leakageDetected;
    private boolean sensorError;
    private boolean unknownTemperatureState;

    public int getAxle() {
        return axle;
    }

    public int getLocation() {
        return location;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getTemperature() {
        return temperature;
    }

    public int getStatus() {
        return status;
    }

    public int getStatePressure() {
        return statePressure;
    }

    public int getStateTemperature() {
        return stateTemperature;
    }

    public boolean hasBatteryAlert() {
        return batteryAlert;
    }

    public boolean hasLeakageDetected() {
        return leakageDetected;
    }

    public boolean hasSensorError() {
        return sensorError;
    }

    public boolean hasUnknownTemperatureState() {
        return unknownTemperatureState;
    }

    /**
     * Spare tires are the ones on axle 0.
     */
    public boolean isSpareTire() {
        // Location plays no part: any tire on axle 0 counts as spare.
        return axle == 0;
    }
}
