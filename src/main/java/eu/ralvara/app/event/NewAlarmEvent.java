package eu.ralvara.app.event;

/**
 * A new alarm has arrived (status notification); it carries no data.
 */
public class NewAlarmEvent {
}
