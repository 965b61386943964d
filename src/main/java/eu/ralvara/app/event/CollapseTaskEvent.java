/*
 * Event that names the Task whose rows are to collapse; receivers get the same Task reference the
 * sender passed.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Task;

/**
 * Asks the task screens to collapse the rows of a task.
 */
public class CollapseTaskEvent {

    private final Task mTask;

    public CollapseTaskEvent(Task task) {
        mTask = task;
    }

    public Task getTask() {
        return mTask;
    }
}
