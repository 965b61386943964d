package eu.ralvara.app.event;

/**
 * A new system notification has arrived (status notification); it carries no data.
 */
public class NewSysNotificationEvent {
}
