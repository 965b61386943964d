/*
 * Event that holds one SysNotifications object; it carries the notifications themselves, while
 * NewSysNotificationEvent only signals that a new one arrived.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.SysNotifications;

/**
 * The system notifications of a Response.
 */
public class SysNotificationsEvent {

    private final SysNotifications mSysNotifications;

    public SysNotificationsEvent(SysNotifications sysNotifications) {
        mSysNotifications = sysNotifications;
    }

    public SysNotifications getSysNotifications() {
        return mSysNotifications;
    }
}
