/*
 * Compares tasks only by a two-valued group taken from their type, so types within one group
 * compare equal; sorting types 8, 3, 7, 1 gives 3, 1, 8, 7.
 */
package eu.ralvara.app.helper;

import eu.ralvara.common.model.Task;

import java.util.Comparator;

/**
 * Orders the tasks of a stop: pickups and drop-offs (type up to 6) before the other tasks (above
 * 6), as the stop screen separates the two groups. Within a group the order stays as given
 * (Collections.sort is stable).
 */
public class TaskComparator implements Comparator<Task> {

    @Override
    public int compare(Task t1, Task t2) {
        return Integer.compare(group(t1), group(t2));
    }

    private static int group(Task task) {
        return task.getType() <= 6 ? 0 : 1;
    }
}
