package eu.ralvara.app.event;

/**
 * The driver held by the Application has been updated; it carries no data.
 */
public class DriverUpdatedEvent {
}
