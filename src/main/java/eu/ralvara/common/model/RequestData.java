/*
 * Pairs a request type with one string argument; both are fixed at construction and only read
 * afterwards.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A data request to the proxy service. The service answers with a Response whose value is the
 * requested data. The meaning of value depends on the type: an id (driver, vehicle, trailer, tour,
 * task), the name of a sub-request (DRIVINGTIMES, DEVCONN_DATA, BLE_DATA_REQ, DEVRPTUI, POI_DATA)
 * or null/"" for a plain poll. MESSAGES and CHAT_PARTNER take a chat partner id (MESSAGES: null for
 * the messages of all partners).
 */
public class RequestData implements Serializable {

    /**
     * The explicit serialVersionUID keeps serialized requests readable across builds while both
     * sides use the same value; changing it makes the other side reject them.
     */
    private static final long serialVersionUID = 9L;

    /**
     * Java serializes enum constants by name, so renaming a constant breaks exchange with a peer
     * that still has the old name, while reordering does not.
     */
    public enum Type {
        DRIVER,
        VEHICLE,
        TRAILER,
        TOUR,
        TASK,
        TEMPERATURES,
        TIRES_TPMS,
        ECO_RESPONSE,
        DRIVINGTIMES,
        DIAGNOSTICS,
        DEVCONN_DATA,
        BLE_DATA_REQ,
        IGURTS,
        LOGIN_STATE,
        POI_DATA,
        SYSTEM_TESTS,
        LIFT_DATA,
        DEVRPTUI,
        MESSAGES,
        CHAT_PARTNER,
        ALARMS,
        SYS_NOTIFICATIONS,
        DEVCFGUI,
        BRAKES
    }

    private Type type;
    private String value;

    public RequestData(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
