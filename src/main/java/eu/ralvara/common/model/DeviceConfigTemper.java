/*
 * Two logger reader types and a digital-input flag, with init() and a field-by-field copy.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Temperature logger part of the device config: the reader type of logger 1 and 2 and whether the
 * digital inputs are used.
 */
public class DeviceConfigTemper implements Serializable {

    public enum ReaderTypes {
        NA,
        NONE,
        RTMP,
        EUROSCAN_X2,
        EUROSCAN_X3,
        TRANSCAN,
        TCONTROL,
        DC500,
        DC600,
        TOUCHPRINT,
        IBOX,
        MBTDJS_EL,
        MBTDJS,
        MB_TU85_100,
        TRANSCAN_ADV,
        ERROR
    }

    public ReaderTypes tempLogger1 = null;
    public ReaderTypes tempLogger2 = null;
    /**
     * Boxed: unboxing a null into boolean throws, so test it against Boolean.TRUE.
     */
    public Boolean tempUseDigins = null;

    /**
     * Unlike the loggers, the flag stays null, so after init() it still reads as undecided,
     * neither true nor false.
     */
    public void init() {
        tempLogger1 = ReaderTypes.NA;
        tempLogger2 = ReaderTypes.NA;
        tempUseDigins = null;
    }

    /**
     * Enum values and Boolean are immutable, so the copy shares nothing that a change to one
     * object could alter in the other.
     */
    public DeviceConfigTemper getCopy() {
        DeviceConfigTemper copy = new DeviceConfigTemper();
        copy.tempLogger1 = tempLogger1;
        copy.tempLogger2 = tempLogger2;
        copy.tempUseDigins = tempUseDigins;
        return copy;
    }
}
