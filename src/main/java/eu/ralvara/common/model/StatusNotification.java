/*
 * Pairs a notification type with one string value, both fixed at construction; the type decides
 * how the value is read.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A notification the proxy service sends on its own. value: the logged-in driver id for
 * LOGIN_RESULT (null = login failed), the task id for TASK_UPDATED, the tour or job id for
 * TOUR_OR_JOB_CANCELLED, the stop id for NEW_STOP_RECEIVED.
 */
public class StatusNotification implements Serializable {

    /**
     * Explicit, so changes that the serialization rules treat as compatible do not make older
     * peers reject the object.
     */
    private static final long serialVersionUID = 9L;

    /**
     * Sent by constant name when serialized, so reordering constants is harmless but renaming one
     * breaks peers that know the old name.
     */
    public enum Type {
        LOGIN_RESULT,
        LOGOUT_RESULT,
        ASSET_SELECTION,
        NEW_MESSAGE_RECEIVED,
        ALERT_REVOKED,
        NEW_COMMUNICATION_STATE,
        CHANGED_OR_NEW_TOUR_RECEIVED,
        NEW_TOUR,
        ACTUAL_TOUR_CHANGED,
        TOUR_OTHER_THEN_ACTUAL_TOUR_CHANGED,
        TOUR_OR_JOB_CANCELLED,
        NEW_ALARM_RECEIVED,
        NEW_SYSNOTIFICATION_RECEIVED,
        NEW_POI_DATA_RECEIVED,
        NEW_STOP_RECEIVED,
        TASK_UPDATED,
        TEMPERATURE_LOG_UPDATE,
        DEVICE_CONFIG_UPDATED,
        DEVICE_CONFIG_REPORT_UPDATED,
        MAINTENANCE_DATA_UPDATED
    }

    private Type type;
    private String value;

    public StatusNotification(Type type, String value) {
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
