/*
 * Serves only as a namespace for two enums; an instance carries no data.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Vocabulary of the device connection manager: the commands sent as DEVCONN_ACTION and the data
 * requested as DEVCONN_DATA.
 */
public class DevConnData implements Serializable {

    public enum Cmd {
        DEV_SEARCH_START,
        DEV_SEARCH_STOP,
        DEV_LIST_RESET,
        DEV_CONNECT,
        DEV_DISCONNECT
    }

    /**
     * DEVICES is the only request type.
     */
    public enum DataReqType {
        DEVICES
    }
}
