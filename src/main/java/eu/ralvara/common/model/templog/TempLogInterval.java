/*
 * Holds only the request state. The class never sets reqState, so it is null unless
 * deserialization fills it.
 */
package eu.ralvara.common.model.templog;

import java.io.Serializable;

/**
 * The state of the current temperature log request, over BLE or from the cloud.
 */
public class TempLogInterval implements Serializable {

    /**
     * The BLE_ and CLOUD_ prefixes separate the two request paths, and NONE means no request.
     */
    public enum TempLogReqState {
        NONE,
        BLE_CONNECTING,
        BLE_USER_INT,
        BLE_REQUESTED,
        BLE_SUCCESS,
        BLE_TIMEOUT,
        BLE_ERROR,
        CLOUD_REQUESTED,
        CLOUD_SUCCESS,
        CLOUD_TIMEOUT,
        CLOUD_ERROR
    }

    private TempLogReqState reqState;

    public TempLogReqState getReqState() {
        return reqState;
    }
}
