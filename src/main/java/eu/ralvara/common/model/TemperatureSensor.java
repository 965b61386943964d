/*
 * Read-only holder of one sensor's name, reading and watched range; temperature and
 * temperatureRange may both be null, so callers check them before use.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * One temperature sensor of a TemperatureAsset: its name, current value (°C, null = no value) and
 * the temperature range it is watched against.
 */
public class TemperatureSensor implements Serializable {

    private String name;
    private Double temperature;
    private TemperatureRange temperatureRange;

    public String getName() {
        return name;
    }

    public Double getTemperature() {
        return temperature;
    }

    public TemperatureRange getTemperatureRange() {
        return temperatureRange;
    }
}
