package eu.ralvara.app.event;

/**
 * The device config report has changed (status notification); it carries no data.
 */
public class DeviceConfigReportUpdatedEvent {
}
