package eu.ralvara.app.event;

/**
 * The temperature log has changed (status notification); it carries no data.
 */
public class TempLogUpdateEvent {
}
