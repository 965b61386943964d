/*
 * Holds one signal as a name, a text value and a state, and can copy itself.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * One live signal of the OBU: its name, its value as text and the state of that value.
 */
public class OBUSignal implements Serializable {

    public enum signalState {
        UNKOWN,
        VALID,
        INVALID,
        TIMEOUT,
        NOT_AVAILABLE,
        ERROR
    }

    private String name;
    private String value;
    private signalState state;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public signalState getState() {
        return state;
    }

    /**
     * A field-by-field copy; String and enum values are immutable, so the copy shares no
     * changeable state.
     */
    public OBUSignal getCopy() {
        OBUSignal copy = new OBUSignal();
        copy.name = name;
        copy.value = value;
        copy.state = state;
        return copy;
    }
}
