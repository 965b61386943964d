/*
 * Static checks that decide whether the tour, stop, task and problem buttons are shown and
 * clickable, and whether compulsory-checklist hints appear. Each check reads only the passed Tour,
 * TourStop, Task or Driver: status codes, stop states, task modes, and checklist validity from
 * ChecklistItemHelper. Enabled checks often scan sibling stops or tasks, so a stop or
 * start-confirmed task in the blocking state disables its peers. Tasks listed as predecessors must
 * be neither open nor started before a later task can be started, paused or resumed.
 */
package eu.ralvara.app.helper;

import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import java.util.ArrayList;
import java.util.List;

public class ButtonHelper {

    /**
     * The tour must be non-null. The button shows while the status is below 100 and is hidden from
     * 100 upwards.
     */
    public static boolean isTourStartButtonVisible(Tour tour) {
        return tour.getStatus() < 100;
    }

    /**
     * Checks run in this order: start-disabled flag, then status 100 anywhere in the list, then
     * earliest start time. A null list counts as empty because of nonNullIterable.
     */
    public static boolean isTourStartButtonEnabled(Tour tour, List<Tour> tours) {
        if(tour.getStartDisabled())
            return false;
        // Any tour at status 100 blocks this start, including this tour itself if it is in the
        // list.
        for(Tour t : eu.ralvara.common.helper.Common.nonNullIterable(tours))
            if(t.getStatus()==100)
                return false;
        // The comparison is strict. With startEarliest at 10:00:00.000, a call at exactly that
        // millisecond still returns false, and one millisecond later returns true.
        return tour.getStartEarliest()==null || tour.getStartEarliest().getTime() < System.currentTimeMillis();
    }

    public static boolean isStopStartButtonVisible(TourStop stop, Tour tour, Driver driver) {
        // Tour and driver are unused here. Only a non-null OPEN stop shows the button.
        return stop!=null && stop.getState()==TourStop.State.OPEN;
    }

    public static boolean isStopRejectButtonVisible(TourStop stop, Tour tour, Driver driver) {
        // A rejectedButtonTxtStrRes of 0 hides the reject button even for an OPEN stop.
        return stop!=null && stop.getState()==TourStop.State.OPEN && stop.rejectedButtonTxtStrRes!=0;
    }

    /**
     * A null tour, stop or driver returns false before any scan, so the loop and ConfigHelper
     * never see null.
     */
    public static boolean isStopStartButtonEnabled(TourStop stop, Tour tour, Driver driver) {
        if(tour==null || stop==null || driver==null)
            return false;
        // A STARTED stop anywhere in the tour blocks starting, so at most one stop is started
        // through this button at a time.
        for(TourStop otherStop : eu.ralvara.common.helper.Common.nonNullIterable(tour.getStops())) {
            if (otherStop.getState() == TourStop.State.STARTED)
                return false;
        }
        if(tour.getStatus()!=100)
            return false;
        if(stop.getState() != TourStop.State.OPEN && stop.getState() != TourStop.State.STARTED)
            return false;
        // The active stop, as judged by the same-package Common rather than
        // eu.ralvara.common.helper.Common, may always start. Any other stop may start only when
        // ConfigHelper reports that the stop sequence is not fixed.
        return Common.isActiveStop(tour, stop) || !new ConfigHelper(driver).stopSequenceFixed();
    }

    public static boolean isStopRejectButtonEnabled(TourStop stop, Tour tour, Driver driver) {
        if(tour==null || stop==null || driver==null)
            return false;
        // Like the visibility check, a zero text resource disables rejecting before the tour
        // status is looked at.
        if(stop.rejectedButtonTxtStrRes==0)
            return false;
        if(tour.getStatus()!=100)
            return false;
        if(stop.getState() != TourStop.State.OPEN)
            return false;
        return true;
    }

    public static boolean isStopProblemButtonVisible(TourStop stop, Tour tour, Driver driver) {
        // No null check: a null stop throws here, unlike the start and reject checks.
        return stop.problemButtonVisible;
    }

    public static boolean isStopProblemButtonEnabled(TourStop stop, Tour tour, Driver driver) {
        // The stop must be non-null. Problems can be reported only while the stop is STARTED.
        return stop.getState() == TourStop.State.STARTED;
    }

    public static boolean isStopCompleteButtonVisible(TourStop stop) {
        return stop.bCompleteButtonVisible;
    }

    /**
     * A null stop means there is no stop context, so completion is allowed.
     */
    public static boolean isStopCompleteButtonEnabled(TourStop stop) {
        if(stop == null)
            return true;
        if(stop.getState() == TourStop.State.STARTED) {
            for(Task task : eu.ralvara.common.helper.Common.nonNullIterable(stop.getTasks())) {
                // One compulsory task that is still open or started blocks completion. Optional
                // tasks and disabled-looking states are not checked here.
                if(task.isCompulsory() && task.isStateOpenOrStarted()) {
                    return false;
                }
            }
            return true;
        }
        // Any state other than STARTED, such as OPEN or PAUSED, cannot be completed.
        return false;
    }

    public static boolean isCompulsoryTextVisible(ArrayList<ChecklistItem> checklist, TourStop stop) {

        // The hint starts as true when at least one compulsory checklist item is invalid. It is
        // then forced off for the five listed stop states, and a null stop leaves it as computed.
        boolean result = !ChecklistItemHelper.areAllCompulsoryItemsValid(checklist);

        if (stop != null && (stop.getState() == TourStop.State.COMPLETED || stop.getState() == TourStop.State.PAUSED || stop.getState() == TourStop.State.OPEN || stop.getState() == TourStop.State.ERRORS || stop.getState() == TourStop.State.REJECTED)) {
            result = false;
        }

        return result;
    }

    public static boolean isCompulsoryTextVisible(Task task, TourStop stop) {
        boolean result;

        // A missing checklist or a disabled task hides the hint before mode and state are looked
        // at.
        if (task == null || task.getChecklist() == null || task.isTaskDisabled()) {
            result = false;
        } else
            result = ((task.getMode() == Task.Mode.CONFIRM_COMPLETE && task.getState() == 1)
                    || (task.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE && task.getState() == 2)
                    || (task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE && task.getState() == 2)
                    ) && !ChecklistItemHelper.areAllCompulsoryItemsValid(task.getChecklist());

        // The same stop-state suppression as the list overload, applied after the task-level
        // result.
        if (stop != null && (stop.getState() == TourStop.State.COMPLETED || stop.getState() == TourStop.State.PAUSED || stop.getState() == TourStop.State.OPEN || stop.getState() == TourStop.State.ERRORS || stop.getState() == TourStop.State.REJECTED))
            result = false;

        return result;
    }

    public static boolean isStartCompulsoryTextVisible(Task task, TourStop stop) {
        boolean result;

        // Mirrors the complete-checklist variant but reads the start checklist. It applies only to
        // the two start-confirm modes at task state 1.
        if (task == null || task.getStartChecklist() == null || task.isTaskDisabled())
            result = false;
        else
            result = ((task.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE && task.getState() == 1)
                    || (task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE && task.getState() == 1)
            ) && !ChecklistItemHelper.areAllCompulsoryItemsValid(task.getStartChecklist());

        if (stop != null && (stop.getState() == TourStop.State.COMPLETED || stop.getState() == TourStop.State.PAUSED || stop.getState() == TourStop.State.OPEN || stop.getState() == TourStop.State.ERRORS || stop.getState() == TourStop.State.REJECTED))
            result = false;

        return result;
    }

    public static boolean isProblemCompulsoryTextVisible(Task task, TourStop stop) {
        // Validity is taken from the problem checklist, while the null guard tests getChecklist.
        boolean result = task != null && task.getChecklist() != null && !ChecklistItemHelper.areAllCompulsoryItemsValid(task.getProblemChecklist());

        if (stop != null && (stop.getState() == TourStop.State.COMPLETED || stop.getState() == TourStop.State.PAUSED || stop.getState() == TourStop.State.OPEN || stop.getState() == TourStop.State.ERRORS || stop.getState() == TourStop.State.REJECTED)) {
            result = false;
        }

        return result;
    }

    public static boolean isStopProblemCompleteButtonVisible() {
        return true;
    }

    public static boolean isStopProblemCompleteButtonEnabled(TourStop stop) {
        // The stop must be non-null. The result is exactly the validity of its problem checklist.
        if(ChecklistItemHelper.areAllCompulsoryItemsValid(stop.getProblemChecklist()))
            return true;
        return false;
    }

    public static boolean isTaskBackButtonVisible() {
        return true;
    }

    public static boolean isTaskBackButtonEnabled() {
        return true;
    }

    public static boolean isTaskProblemButtonVisible(TourStop stop) {
        return true;
    }

    public static boolean isTaskProblemButtonEnabled(TourStop stop) {
        // A null stop, as for tasks outside any stop, allows problem reporting.
        if(stop == null)
            return true;
        return stop.getState() == TourStop.State.STARTED;
    }

    public static boolean isTaskCompleteButtonVisible(Task task) {
        // The task must be non-null. States 3 and 99 hide the complete button, and every other
        // state shows it.
        return task.getState()!=3 && task.getState()!=99;
    }

    public static boolean isTaskCompleteButtonEnabled(Task task, TourStop stop) {

        // Checklist validity is checked first, so with no stop and all items valid the result is
        // true whatever the task state.
        if (!ChecklistItemHelper.areAllCompulsoryItemsValid(task.getChecklist()))
            return false;

        return stop == null || stop.getState() == TourStop.State.STARTED;
    }

    public static boolean isTaskStartButtonVisible(Task task, Tour tour, TourStop stop) {
        return (task.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE || task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE) && task.getState() == 1 && !task.isTaskDisabled();
    }

    /**
     * Blocking checks run in order: start checklist, stop siblings, stop predecessors, tour
     * siblings, tour predecessors. The final expression then requires task state 1, tour status
     * 100 and a STARTED stop, each skipped when its object is null.
     */
    public static boolean isTaskStartButtonEnabled(Task task, TourStop stop, Tour tour) {

        // check compulsories
        if (!ChecklistItemHelper.areAllCompulsoryItemsValid(task.getStartChecklist()))
            return false;

        // check task which are already started
        if (stop != null) {
            for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(stop.getTasks())) {
                // The task is matched by uniqueId, so its own entry in the list never blocks it.
                if (!t.getUniqueId().equals(task.getUniqueId())) {
                    if ((t.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE || t.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE) && t.getState() == 2)
                        return false;
                }
            }
        }

        // check if all predecessor tasks are completed
        if (stop != null) {
            boolean allPredecessorsDone = true;
            // Predecessor ids are looked up only among this stop's tasks. An id not found here
            // blocks nothing in this pass, but may still block in the tour pass.
            for (String taskId : eu.ralvara.common.helper.Common.nonNullIterable(task.getPredecessors())) {
                for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(stop.getTasks()))
                    if (t.getUniqueId().equals(taskId))
                        if (t.isStateOpenOrStarted())
                            allPredecessorsDone = false;
            }
            if (!allPredecessorsDone)
                return false;
        }

        // global tasks
        if (tour != null) {

            // check if any global task is currently in state STARTED
            for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(tour.getTasks())) {
                // Same single-start rule as the stop pass, now over tour-level tasks.
                if (!t.getUniqueId().equals(task.getUniqueId())) {
                    if ((t.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE || t.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE) && t.getState() == 2)
                        return false;
                }
            }

            // check if all global predecessor tasks are completed
            boolean allPredecessorsDone = true;
            for (String taskId : eu.ralvara.common.helper.Common.nonNullIterable(task.getPredecessors())) {
                for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(tour.getTasks()))
                    if (t.getUniqueId().equals(taskId))
                        if (t.isStateOpenOrStarted())
                            allPredecessorsDone = false;
            }
            if (!allPredecessorsDone)
                return false;
        }

        // Example: task state 1, tour status 100, stop null gives true. The same task with tour
        // status 99 gives false.
        return (task.getState() == 1 && (tour == null || tour.getStatus() == 100) && (stop == null || stop.getState() == TourStop.State.STARTED));
    }

    public static boolean isTaskBreakButtonVisible(Task task, Tour tour, TourStop stop) {
        return (task.getState() == 2 && task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE && !task.isTaskDisabled());
    }

    public static boolean isTaskBreakButtonEnabled(Task task, Tour tour, TourStop stop) {

        // check if all predecessor tasks are completed
        boolean allPredecessorsDone = true;
        // Predecessors are searched only among tour tasks. With a null tour, nonNullIterable
        // yields nothing and predecessors never block.
        for (String taskId : eu.ralvara.common.helper.Common.nonNullIterable(task.getPredecessors())) {
            for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(tour == null ? null : tour.getTasks()))
                if (t.getUniqueId().equals(taskId))
                    if (t.isStateOpenOrStarted())
                        allPredecessorsDone = false;
        }
        if (!allPredecessorsDone)
            return false;
        // The break button also requires the pause-capable mode and task state 2.
        return (task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE && task.getState() == 2 && (tour == null || tour.getStatus() == 100) && (stop == null || stop.getState() == TourStop.State.STARTED));
    }

    public static boolean isTaskResumeButtonVisible(Task task, Tour tour, TourStop stop) {
        return (task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE && task.getState() == 4 && !task.isTaskDisabled());
    }

    /**
     * Unlike start, resume skips checklist validation and searches predecessors only among tour
     * tasks.
     */
    public static boolean isTaskResumeButtonEnabled(Task task, TourStop stop, Tour tour) {

        // check if any global task is still running
        if (tour != null) {
            for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(tour.getTasks())) {
                if (!t.getUniqueId().equals(task.getUniqueId())) {
                    if ((t.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE || t.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE) && t.getState() == 2)
                        return false;
                }
            }
        }

        // check if any local task is still running
        if (stop != null) {
            // Another task, in the stop or the tour, at state 2 in a start-confirm mode blocks
            // resuming this one.
            for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(stop.getTasks())) {
                if (!t.getUniqueId().equals(task.getUniqueId())) {
                    if ((t.getMode() == Task.Mode.CONFIRM_START_AND_COMPLETE || t.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE) && t.getState() == 2)
                        return false;
                }
            }
        }

        // check if all predecessor tasks are completed
        if (tour != null) {
            boolean allPredecessorsDone = true;
            for (String taskId : eu.ralvara.common.helper.Common.nonNullIterable(task.getPredecessors())) {
                for (Task t : eu.ralvara.common.helper.Common.nonNullIterable(tour.getTasks()))
                    if (t.getUniqueId().equals(taskId))
                        if (t.isStateOpenOrStarted())
                            allPredecessorsDone = false;
            }
            if (!allPredecessorsDone)
                return false;
        }
        // Resume needs the pause-capable mode with task state 4, plus the usual tour-status and
        // stop-state conditions.
        return (task.getMode() == Task.Mode.CONFIRM_START_BREAK_AND_COMPLETE && task.getState() == 4 && (tour == null || tour.getStatus() == 100) && (stop == null || stop.getState() == TourStop.State.STARTED));
    }

    public static boolean isTaskProblemCompleteButtonVisible(Task task) {
        //noinspection SimplifiableIfStatement
        if (task.getSuppressProblems() != null && task.getSuppressProblems()) {
            return false;
        }
        return true;
    }

    public static boolean isTaskProblemCompleteButtonEnabled(Task task) {
        //noinspection SimplifiableIfStatement
        if (task == null || ChecklistItemHelper.areAllCompulsoryItemsValid(task.getProblemChecklist())) {
            return true;
        }
        return false;
    }

    public static boolean areTaskInputFieldsEnabled(TourStop stop, Task task) {
        // A stop that exists but is not STARTED locks all fields. A null stop skips this gate.
        if (stop != null && stop.getState() != TourStop.State.STARTED) {
            return false;
        }
        // The task must be non-null. Start-confirm modes edit only at state 2, and other modes
        // while open or started.
        switch (task.getMode()) {
            case CONFIRM_START_AND_COMPLETE:
            case CONFIRM_START_BREAK_AND_COMPLETE:
                return task.getState() == 2;
            default:
                return task.isStateOpenOrStarted();
        }
    }

    public static boolean isStartStopButtonContainerVisible(TourStop stop, Tour tour) {
        // Both arguments must be non-null. Only pausable stops outside the four excluded states,
        // on a tour at status 100, show the container.
        if (stop.isPausable()) {
            TourStop.State state = stop.getState();
            if (state != TourStop.State.COMPLETED && state != TourStop.State.OPEN && state != TourStop.State.ERRORS && state != TourStop.State.REJECTED) {
                return tour.getStatus() == 100;
            }
        }
        return false;
    }

    public static boolean isStopContinueButtonEnabled(TourStop stop, Tour tour) {
        if (stop.isPausable()) {
            // Any STARTED stop in the tour blocks continuing, so a paused stop cannot resume
            // alongside another started one.
            for (TourStop s : eu.ralvara.common.helper.Common.nonNullIterable(tour.getStops())) {
                if (s.getState() == TourStop.State.STARTED) {
                    return false;
                }
            }
            return stop.getState() == TourStop.State.PAUSED;
        }
        return false;
    }

    public static boolean isStopPauseButtonEnabled(TourStop stop) {
        // The stop must be non-null. Only a pausable stop that is currently STARTED can be paused.
        return stop.isPausable() && stop.getState() == TourStop.State.STARTED;
    }

    public static boolean isOpenShipmentsButtonEnabled(TourStop.State state) {
        // Only COMPLETED and ERRORS disable the button. Every other state, and null, returns true.
        if (state == TourStop.State.COMPLETED) {
            return false;
        }
        if (state == TourStop.State.ERRORS) {
            return false;
        }
        return true;
    }

}
