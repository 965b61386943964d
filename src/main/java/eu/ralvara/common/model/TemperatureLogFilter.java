/*
 * Three visibility masks set once through the constructor and exposed as the very arrays passed
 * in, so changing the caller's array or a returned array alters the filter.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Which columns of a cloud temperature log are shown: column i is shown when its entry is TRUE.
 */
public class TemperatureLogFilter implements Serializable {

    /**
     * A null entry is not TRUE, so by the rule above it hides its column just as FALSE does.
     */
    private Boolean[] temperatureEnabled;
    private Boolean[] setpointEnabled;
    private Boolean[] doorOpenStateEnabled;

    public TemperatureLogFilter(Boolean[] temperatureEnabled, Boolean[] setpointEnabled, Boolean[] doorOpenStateEnabled) {
        this.temperatureEnabled = temperatureEnabled;
        this.setpointEnabled = setpointEnabled;
        this.doorOpenStateEnabled = doorOpenStateEnabled;
    }

    public Boolean[] getTemperatureEnabled() {
        return temperatureEnabled;
    }

    public Boolean[] getSetpointEnabled() {
        return setpointEnabled;
    }

    public Boolean[] getDoorOpenStateEnabled() {
        return doorOpenStateEnabled;
    }
}
