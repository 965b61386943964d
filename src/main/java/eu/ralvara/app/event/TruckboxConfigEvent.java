package eu.ralvara.app.event;

/**
 * The truck box config has changed; it carries no data.
 */
public class TruckboxConfigEvent {
}
