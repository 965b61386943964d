/*
 * Unlike a RecyclerView holder, each instance inflates and wires one whole task row in its
 * constructor. It keeps the task, tour and stop it was built with and has no rebind method, so a
 * changed task needs a new holder. Each checklist of the row gets its own ChecklistAdapter with
 * this holder as its listener. Entered values come back through onValueUpdated, onValuesChanged
 * and onValueChanged, and the state buttons go through sendTaskState. Both paths end in send,
 * which wraps the DriverAction in a message for the hosting ServiceConnectedActivity.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.BarcodeScannedEvent;
import eu.ralvara.app.event.CollapseTaskEvent;
import eu.ralvara.app.event.RefreshTaskEvent;
import eu.ralvara.app.event.RequestTakeTaskPictureEvent;
import eu.ralvara.app.helper.ButtonHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the row of one task (layout item_task): a header with icon and name that opens and
 * closes the details, the details (start checklist, checklist, task buttons) and the problem part
 * (problem checklist, photos). The row's tag is the task's unique id.
 * <p>
 * Task state changes go out as DriverAction CHANGE_OF_STATUS (id: the task, value1 "Task",
 * value2: the new state, 2 started, 3 done, 4 on break, 99 problem reported), every checklist
 * value the driver enters as DriverAction CHECKLIST_ITEM (id: the item, value1: the task, value2:
 * the value, value3: the item's value2). An entered value changes the task in place and asks the
 * screen to rebuild its rows (RefreshTaskEvent), so the buttons and the compulsory hints follow
 * it; a completed or reported task is shown collapsed (CollapseTaskEvent).
 * <p>
 * While its row is shown, the holder takes the scans (BarcodeScannedEvent) that a barcode item of
 * its checklists asked for.
 */
public class TaskViewHolder implements ChecklistAdapter.OnValuesChangedListener {

    /**
     * Implemented by the fragment that shows the rows.
     */
    public interface IFragmentCallBack {
        Fragment getParentFragment4Task();
    }

    /**
     * The checklist items that onValueUpdated changes belong to this task's lists, so the task
     * itself holds every entered value.
     */
    private final Task mTask;
    private final Tour mTour;
    private final TourStop mTourStop;
    /**
     * When false, every button is disabled whatever the helper rules say. Every checklist is
     * disabled too, because editable is part of each checklist's enabled flag.
     */
    private final boolean mEditable;
    /**
     * Holds one adapter for each non-empty checklist, in the order start, main, problem. The scan
     * handler searches these adapters for the item that asked for a barcode.
     */
    private final List<ChecklistAdapter> mChecklistAdapters = new ArrayList<>();

    private final View mView;
    private final View mHeaderView;
    private final View mDetailsView;
    private final View mProblemView;

    /**
     * tasks: the other tasks of the stop or driver; tour and stop are null for a driver's task.
     * The three arguments after focusedChecklistItemId are not used (both callers pass false,
     * null, false).
     */
    public TaskViewHolder(List<Task> tasks, ViewGroup parent, Task task, Tour tour, TourStop stop,
                          boolean editable, boolean detailsExpanded, boolean problemExpanded,
                          String focusedChecklistItemId, boolean unused1, Object unused2, boolean unused3) {
        // Delegates with a null fragment callback.
        this(tasks, parent, task, tour, stop, editable, detailsExpanded, problemExpanded,
                focusedChecklistItemId, unused1, unused2, unused3, null);
    }

    public TaskViewHolder(List<Task> tasks, ViewGroup parent, Task task, Tour tour, TourStop stop,
                          boolean editable, boolean detailsExpanded, boolean problemExpanded,
                          String focusedChecklistItemId, boolean unused1, Object unused2, boolean unused3,
                          IFragmentCallBack fragmentCallBack) {
        mTask = task;
        mTour = tour;
        mTourStop = stop;
        mEditable = editable;

        Context context = parent.getContext();
        mView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
        mView.setTag(task.getUniqueId());
        mHeaderView = mView.findViewById(R.id.header);
        mDetailsView = mView.findViewById(R.id.details);
        mProblemView = mView.findViewById(R.id.problem_content);

        ((ImageView) mView.findViewById(R.id.icon)).setImageResource(getTaskIcon(task));
        // a task made of a single unnamed item shows that item's name
        ((TextView) mView.findViewById(R.id.title)).setText(Common.isSingleChecklistItemTask(task)
                ? task.getChecklist().get(0).getName() : task.getName());

        // the start checklist is filled before the task is started, the checklist while it runs
        boolean stopStarted = stop == null || stop.getState() == TourStop.State.STARTED;
        // A driver's task has no stop and counts as started. The start checklist accepts input
        // only in task state 1 and when the task is not disabled, so a task in state 2 shows its
        // start checklist read-only.
        initChecklist(R.id.start_checklist, task.getStartChecklist(),
                editable && stopStarted && task.getState() == 1 && !task.isTaskDisabled(), focusedChecklistItemId);
        boolean hasChecklist = task.getChecklist() != null && !task.getChecklist().isEmpty();
        // Whether the main checklist accepts input is left to
        // ButtonHelper.areTaskInputFieldsEnabled, given the stop and the task.
        initChecklist(R.id.checklist, task.getChecklist(),
                editable && hasChecklist && ButtonHelper.areTaskInputFieldsEnabled(stop, task), focusedChecklistItemId);
        // Once a problem is reported (state 99), the problem checklist is read-only.
        initChecklist(R.id.problem_checklist, task.getProblemChecklist(),
                editable && task.getState() != 99 && ButtonHelper.isTaskProblemButtonEnabled(stop), focusedChecklistItemId);
        setVisible(R.id.start_asterisk, ButtonHelper.isStartCompulsoryTextVisible(task, stop));
        setVisible(R.id.task_message, ButtonHelper.isCompulsoryTextVisible(task, stop));
        setVisible(R.id.asteriskProblem, ButtonHelper.isProblemCompulsoryTextVisible(task, stop));

        // the problem photos, shown once one is uploaded
        RecyclerView photos = (RecyclerView) mView.findViewById(R.id.photos);
        photos.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        photos.setAdapter(new ProblemPhotoAdapter());

        // Start and resume both send state 2 and keep the row open. Complete sends 3 and problem
        // submit sends 99, and both also collapse the row.
        initButton(R.id.start, ButtonHelper.isTaskStartButtonVisible(task, tour, stop),
                ButtonHelper.isTaskStartButtonEnabled(task, stop, tour), v -> sendTaskState(2, false));
        boolean breakVisible = ButtonHelper.isTaskBreakButtonVisible(task, tour, stop);
        // The break button is enabled only when it is also visible.
        initButton(R.id.suspend, breakVisible,
                breakVisible && ButtonHelper.isTaskBreakButtonEnabled(task, tour, stop), v -> sendTaskState(4, false));
        initButton(R.id.resume, ButtonHelper.isTaskResumeButtonVisible(task, tour, stop),
                ButtonHelper.isTaskResumeButtonEnabled(task, stop, tour), v -> sendTaskState(2, false));
        initButton(R.id.finished, ButtonHelper.isTaskCompleteButtonVisible(task),
                ButtonHelper.isTaskCompleteButtonEnabled(task, stop), v -> sendTaskState(3, true));
        // a reported problem is not reported again
        boolean problemOpen = task.getState() != 3 && task.getState() != 99;
        // This button only shows the problem part. State 99 is sent later, by the submit button.
        initButton(R.id.problems, problemOpen && ButtonHelper.isTaskProblemButtonVisible(stop),
                ButtonHelper.isTaskProblemButtonEnabled(stop), v -> mProblemView.setVisibility(View.VISIBLE));
        initButton(R.id.back_problem, ButtonHelper.isTaskBackButtonVisible(),
                ButtonHelper.isTaskBackButtonEnabled(), v -> mProblemView.setVisibility(View.GONE));
        // The add button follows the same enabled rule as the problem button, but it is visible
        // whenever the task is neither done nor reported.
        initButton(R.id.add_new_photo, problemOpen, ButtonHelper.isTaskProblemButtonEnabled(stop),
                v -> EventBus.getDefault().post(new RequestTakeTaskPictureEvent(mTask)));
        initButton(R.id.submit_problem, problemOpen && ButtonHelper.isTaskProblemCompleteButtonVisible(task),
                ButtonHelper.isTaskProblemCompleteButtonEnabled(task), v -> sendTaskState(99, true));

        // The header decides on the details' current visibility, so it toggles correctly after
        // expand or collapse were called from outside.
        mHeaderView.setOnClickListener(v -> {
            if (mDetailsView.getVisibility() == View.VISIBLE) {
                collapse();
            } else {
                expand();
            }
        });

        // The problem part and the details are set independently, each from its own constructor
        // flag.
        mProblemView.setVisibility(problemExpanded ? View.VISIBLE : View.GONE);
        if (detailsExpanded) {
            expand();
        } else {
            collapse();
        }

        // takes the scans only while the row is shown
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(TaskViewHolder.this)) {
                    EventBus.getDefault().register(TaskViewHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(TaskViewHolder.this)) {
                    EventBus.getDefault().unregister(TaskViewHolder.this);
                }
            }
        });
    }

    public View getView() {
        return mView;
    }

    public void expand() {
        mDetailsView.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        mDetailsView.setVisibility(View.GONE);
    }

    /**
     * A replaced row no longer reacts to the user or to scans.
     */
    public void deactivate() {
        // Unregisters at once instead of waiting for detach, so a replaced row that is still
        // attached stops taking scans.
        mHeaderView.setOnClickListener(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A scan that a barcode item of this row asked for is entered into that item.
     */
    public void onEventMainThread(BarcodeScannedEvent event) {
        // Each adapter with a pending request gets the same scan. Its request is cleared before
        // the value is applied, so a later scan is not given to it again. The value then takes the
        // same path as a typed one, and a code equal to the current value sends nothing.
        for (ChecklistAdapter adapter : mChecklistAdapters) {
            ChecklistItem ci = adapter.mChecklistItemThatRequestedTheBarcode;
            if (ci != null) {
                adapter.mChecklistItemThatRequestedTheBarcode = null;
                adapter.mTextViewThatRequestedTheBarcode.setText(event.getBarcode());
                if (onValueUpdated(ci, event.getBarcode())) {
                    onValuesChanged();
                    onValueChanged(ci, event.getBarcode());
                }
            }
        }
    }

    /**
     * Takes a value into the item; an unchanged value is not taken again.
     */
    @Override
    public boolean onValueUpdated(ChecklistItem ci, String newValue) {
        // The comparison handles null: null against null, or "5" against "5", returns false, so
        // the caller skips the refresh and the DriverAction.
        if (newValue == null ? ci.getValue() == null : newValue.equals(ci.getValue())) {
            return false;
        }
        ci.setValue(newValue);
        return true;
    }

    @Override
    public void onValuesChanged() {
        // Only posts the refresh; nothing in the row is changed here.
        EventBus.getDefault().post(new RefreshTaskEvent(mTask));
    }

    @Override
    public void onValueChanged(ChecklistItem ci, String newValue) {
        sendChecklistItem(ci);
    }

    /**
     * Unlike the single-value path, this sets both values itself without the unchanged check, and
     * it sends without posting a refresh.
     */
    @Override
    public void on2ValuesChanged(ChecklistItem ci, String newValue1, String newValue2) {
        ci.setValue(newValue1);
        ci.setValue2(newValue2);
        sendChecklistItem(ci);
    }

    private void sendChecklistItem(ChecklistItem ci) {
        send(new DriverAction(Common.getLoggedInDriverId(mView.getContext()), DriverAction.Type.CHECKLIST_ITEM,
                ci.getUniqueId(), mTask.getUniqueId(), ci.getValue(), null, ci.getValue2()));
    }

    private void sendTaskState(int state, boolean collapse) {
        // The state number is sent as text; for example, done is "3".
        send(new DriverAction(Common.getLoggedInDriverId(mView.getContext()), DriverAction.Type.CHANGE_OF_STATUS,
                mTask.getUniqueId(), "Task", String.valueOf(state)));
        // The collapse event is posted after the message has been handed to the activity.
        if (collapse) {
            EventBus.getDefault().post(new CollapseTaskEvent(mTask));
        }
    }

    private void send(DriverAction driverAction) {
        // The row's context must lead to a ServiceConnectedActivity; with any other host this cast
        // throws ClassCastException.
        ServiceConnectedActivity activity = (ServiceConnectedActivity) Common.getActivityFromContext(mView.getContext());
        activity.sendMessage(MessageHelper.createMessage(driverAction));
    }

    private void initChecklist(int viewId, List<ChecklistItem> checklist, boolean enabled, String focusedChecklistItemId) {
        RecyclerView view = (RecyclerView) mView.findViewById(viewId);
        // A null or empty list hides its RecyclerView and gets no adapter, so it is never searched
        // for a scan.
        if (checklist == null || checklist.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        ChecklistAdapter adapter = new ChecklistAdapter(mTask, checklist, enabled, this, focusedChecklistItemId, false);
        mChecklistAdapters.add(adapter);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(adapter);
    }

    private void initButton(int viewId, boolean visible, boolean enabled, View.OnClickListener listener) {
        View button = mView.findViewById(viewId);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Visibility and enabled state are set separately: a visible button stays disabled while
        // the row is not editable.
        button.setEnabled(mEditable && enabled);
        button.setOnClickListener(listener);
    }

    private void setVisible(int viewId, boolean visible) {
        mView.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The task's own icon, else one by type (pickup 1/3/5, drop-off 2/4/6, other) and state
     * (open or started, done, problem reported).
     */
    private static int getTaskIcon(Task task) {
        // The task's own icon wins over every type and state rule.
        if (task.getIconRes() != null) {
            return task.getIconRes();
        }
        boolean pickup = task.getType() == 1 || task.getType() == 3 || task.getType() == 5;
        boolean dropoff = task.getType() == 2 || task.getType() == 4 || task.getType() == 6;
        // State 99 is checked first, so a reported task always gets a problem icon. Types outside
        // 1 to 6 get the exchange problem icon.
        if (task.getState() == 99) {
            return pickup ? R.drawable.ic_pickup_problem : dropoff ? R.drawable.ic_dropoff_problem : R.drawable.ic_xchange_problem;
        }
        // A task on break (state 4) counts as active, like an open or started one; a type 4 task
        // on break gets the active drop-off icon.
        boolean active = task.isStateOpenOrStarted() || task.getState() == 4;
        if (pickup) {
            return active ? R.drawable.ic_pickup_active : R.drawable.ic_pickup_inactive;
        }
        if (dropoff) {
            return active ? R.drawable.ic_dropoff_active : R.drawable.ic_dropoff_inactive;
        }
        return active ? R.drawable.ic_other_active : R.drawable.ic_other_inactive;
    }
}
