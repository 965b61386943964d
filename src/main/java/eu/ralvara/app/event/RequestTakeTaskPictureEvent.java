/*
 * Event that names the Task the photo is for, passed by reference as the sender gave it.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Task;

/**
 * Asks for a photo to be taken for a task.
 */
public class RequestTakeTaskPictureEvent {

    private final Task mTask;

    public RequestTakeTaskPictureEvent(Task task) {
        mTask = task;
    }

    public Task getTask() {
        return mTask;
    }
}
