/*
 * Adds read-only sensor, time and value to the base entry; timestamp and temperature are boxed, so
 * they may be null and must be checked before unboxing.
 */
package eu.ralvara.common.model;

/**
 * A temperature alarm: the sensor, when (epoch ms) and the temperature (°C) it reported.
 */
public class TccTemperatureAlarmData extends TccAlarmData {

    private String firstSensorName;
    private Long timestamp;
    private Double actualFirstTemperature;

    public String getFirstSensorName() {
        return firstSensorName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Double getActualFirstTemperature() {
        return actualFirstTemperature;
    }
}
