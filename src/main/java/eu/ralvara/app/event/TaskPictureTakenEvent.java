package eu.ralvara.app.event;

/**
 * The camera has taken the task photo; it carries no data.
 */
public class TaskPictureTakenEvent {
}
