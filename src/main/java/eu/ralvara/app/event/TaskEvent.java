/*
 * Holds one Task reference, fixed at construction by the final field and returned as is.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Task;

/**
 * The task of a Response.
 */
public class TaskEvent {

    private final Task mTask;

    public TaskEvent(Task task) {
        mTask = task;
    }

    public Task getTask() {
        return mTask;
    }
}
