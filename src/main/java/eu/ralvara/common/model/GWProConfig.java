/*
 * Holds only two enums: the states a GW Pro config can be in and the commands the maintenance
 * action can send.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * GW Pro configuration data, posted as MaintenanceConfigDataEvent. Its enums name the config
 * states and the maintenance commands. Not related to GWProSignals / GWProParams, which the reply
 * routing tests first.
 */
public class GWProConfig implements Serializable {

    public enum State {
        UNKNOWN,
        CONFIG_READ,
        CONFIG_CHANGED_RESET
    }

    /* values of the MAINTENANCE_ACTION driver action */
    public enum Cmd {
        DISCONNECT_OBU
    }
}
