/*
 * Event that names the changed Task; receivers get the same Task reference the sender passed in.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Task;

/**
 * A task has changed and its rows are to be rebuilt.
 */
public class RefreshTaskEvent {

    private final Task mTask;

    public RefreshTaskEvent(Task task) {
        mTask = task;
    }

    public Task getTask() {
        return mTask;
    }
}
