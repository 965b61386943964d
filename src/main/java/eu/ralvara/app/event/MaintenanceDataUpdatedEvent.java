package eu.ralvara.app.event;

/**
 * The maintenance data has changed (status notification); it carries no data.
 */
public class MaintenanceDataUpdatedEvent {
}
