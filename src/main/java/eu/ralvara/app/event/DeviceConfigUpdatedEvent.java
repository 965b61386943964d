package eu.ralvara.app.event;

/**
 * The device config has changed (status notification); it carries no data.
 */
public class DeviceConfigUpdatedEvent {
}
