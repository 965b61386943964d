/*
 * Wraps the notification list in one object; getNotifications returns that list itself, possibly
 * null.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The system notifications of the driver.
 */
public class SysNotifications implements Serializable {

    private ArrayList<SystNotification> notifications;

    public ArrayList<SystNotification> getNotifications() {
        return notifications;
    }
}
