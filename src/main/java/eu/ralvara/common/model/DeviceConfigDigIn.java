/*
 * Four digital input settings, with init() to give them a known value and getCopy() to copy them
 * field by field.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Digital inputs part of the device config: the setting of input 1 to 4.
 */
public class DeviceConfigDigIn implements Serializable {

    public enum DigIns {
        DEACTIVATED,
        ACTIVATED,
        DAUERBETRIEB,
        NOTHING
    }

    /**
     * Null until init() or a caller sets them, so null means "not set", while NOTHING is an
     * explicit setting.
     */
    public DigIns digIn1 = null;
    public DigIns digIn2 = null;
    public DigIns digIn3 = null;
    public DigIns digIn4 = null;

    public void init() {
        digIn1 = DigIns.NOTHING;
        digIn2 = DigIns.NOTHING;
        digIn3 = DigIns.NOTHING;
        digIn4 = DigIns.NOTHING;
    }

    /**
     * The copy is independent since enum values are immutable; copying before init() keeps the
     * nulls.
     */
    public DeviceConfigDigIn getCopy() {
        DeviceConfigDigIn copy = new DeviceConfigDigIn();
        copy.digIn1 = digIn1;
        copy.digIn2 = digIn2;
        copy.digIn3 = digIn3;
        copy.digIn4 = digIn4;
        return copy;
    }
}
