/*
 * Event that holds the id of the revoked alert as a string, stored exactly as passed, including
 * null.
 */
package eu.ralvara.app.event;

/**
 * An ALERT_REVOKED status notification, with its value.
 */
public class AlertRevokedEvent {

    private final String mAlertId;

    public AlertRevokedEvent(String alertId) {
        mAlertId = alertId;
    }

    public String getAlertId() {
        return mAlertId;
    }
}
