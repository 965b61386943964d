/*
 * Holds one Temperatures reference, set once by the constructor into a final field and returned
 * unchanged by its getter.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Temperatures;

/**
 * The temperatures of a Response.
 */
public class TemperaturesEvent {

    private final Temperatures mTemperatures;

    public TemperaturesEvent(Temperatures temperatures) {
        mTemperatures = temperatures;
    }

    public Temperatures getTemperatures() {
        return mTemperatures;
    }
}
