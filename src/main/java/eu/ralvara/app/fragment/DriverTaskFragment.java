/*
 * Shows one driver task, passed serialized in the arguments, and keeps it current. Handlers for
 * task refreshes, driver updates, task events, collapse requests and status notifications update
 * mTask and call populateTasks. populateTasks builds a new TaskViewHolder and carries over the
 * focused checklist item, the expanded state and the problem section's state from the view it
 * replaces. On resume the fragment sends a refresh-on-open action to the service only once, with
 * that flag saved across configuration changes. The host must be a ServiceConnectedActivity that
 * is also an AppCompatActivity.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.TaskViewHolder;
import eu.ralvara.app.event.CollapseTaskEvent;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.RefreshTaskEvent;
import eu.ralvara.app.event.TaskEvent;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.helper.Common;
import eu.ralvara.common.helper.DriverTaskHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.Task;

public class DriverTaskFragment extends EventBusFragment
{
    /**
     * AGNOSTIC keeps whatever expanded state the current view shows, while COLLAPSE and EXPAND
     * force one.
     */
    enum ExpansionState
    {
        AGNOSTIC,
        COLLAPSE,
        EXPAND
    }

    public static DriverTaskFragment newInstance(Task task)
    {
        DriverTaskFragment fragment = new DriverTaskFragment();

        Bundle args = new Bundle();
        args.putSerializable("task", task);
        fragment.setArguments(args);

        return fragment;
    }

    public ViewGroup mProductsViewGroup;
    private Task mTask;

    private TaskViewHolder mTaskViewHolder;
    /**
     * Cleared after the first send. When the saved bundle lacks the key, it is restored as true.
     */
    private boolean mRefreshTaskOnceOnOpen = true; // kept across configuration changes via saved instance state

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mTask = (Task) getArguments().getSerializable("task");

        if (savedInstanceState != null)
        {
            mRefreshTaskOnceOnOpen = savedInstanceState.getBoolean("refreshOnOpenOnce", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_driver_tasks, container, false);
        mProductsViewGroup = (ViewGroup) view.findViewById(R.id.products);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first build is always expanded.
        populateTasks(ExpansionState.EXPAND);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("refreshOnOpenOnce", mRefreshTaskOnceOnOpen);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        //update action bar title only if it is a tablet
        if (supportActionBar != null) {
            if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
                supportActionBar.setTitle(getString(com.solmetor.lib_string_res.R.string.ab_title_driver_task, mTask.getName()));
            }
            supportActionBar.setDisplayUseLogoEnabled(false);
        }

        // This runs on every resume, but sendDriverTaskRefreshOnOpen sends only while the once
        // flag is still set.
        sendDriverTaskRefreshOnOpen(mTask);
    }

    public void onEventMainThread(RefreshTaskEvent event)
    {
        // Events for other tasks are ignored. The arguments are rewritten so that a recreated
        // fragment starts from the newest task rather than the one it was opened with.
        if (!mTask.getUniqueId().equals(event.getTask().getUniqueId())) return;
        mTask = event.getTask();
        getArguments().remove("task");
        getArguments().putSerializable("task", mTask);
        if (mTask.getUniqueId().equals(event.getTask().getUniqueId())) {
            populateTasks(ExpansionState.AGNOSTIC);
        }
    }

    public void onEventMainThread(DriverUpdatedEvent event)
    {
        // Looks for this task by unique id in the driver's current task list and rebuilds from the
        // matching entry. The title is refreshed on tablets only.
        for (Task task : Common.nonNullIterable(Application.getInstance().getDriver().getTasks())) {
            if (task.getUniqueId().equals(mTask.getUniqueId())) {
                mTask = task;
                populateTasks(ExpansionState.AGNOSTIC);
            }
        }

        //update action bar title only if it is a tablet
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getString(com.solmetor.lib_string_res.R.string.ab_title_driver_task, mTask.getName()));
            }
        }
    }

    public void onEventMainThread(TaskEvent event)
    {
        if (mTask != null && mTask.getUniqueId().equals(event.getTask().getUniqueId() ) ) {
            mTask = event.getTask();
            // A task with force-open enabled is shown expanded; otherwise the view keeps its
            // current expanded state.
            ExpansionState expansionState = mTask.isForceTaskOpenEnabled()? ExpansionState.EXPAND : ExpansionState.AGNOSTIC;
            populateTasks(expansionState);
        }
    }

    public void onEventMainThread(CollapseTaskEvent event)
    {
        if (event.getTask().getUniqueId().equals(mTask.getUniqueId()))
        {
            populateTasks(ExpansionState.COLLAPSE);
        }
    }

    public void onEventMainThread(StatusNotification statusNotification)
    {
        switch (statusNotification.getType())
        {
            case TASK_UPDATED:
                // A matching notification does not change the view directly; it only sends a
                // request for the task by its unique id.
                if (mTask != null && mTask.getUniqueId().equals(statusNotification.getValue()))
                {
                    // request the updated task
                    ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TASK, mTask.getUniqueId())));
                }
                break;
            default:
        }
    }

    private void populateTasks(ExpansionState expansionState) {
        // The focus, expanded state and problem state are read from the old view, so they must be
        // captured before removeAllViews below clears it.
        String focussedChecklistItemUid = findFocusedChecklistItemId(mProductsViewGroup.findFocus());
        boolean isExpanded = checkExpandedState(mProductsViewGroup);

        // The previous holder is deactivated before it is replaced.
        if ( mTaskViewHolder != null) mTaskViewHolder.deactivate();
        mTaskViewHolder = new TaskViewHolder(
                Application.getInstance().getDriver().getTasks(),
                mProductsViewGroup,
                mTask,
                null,
                null,
                true,
                false,
                isProblemExpanded() || hasProblem(mTask),
                focussedChecklistItemUid,
                false,
                null,
                false
        );

        // For example, a CollapseTaskEvent passes COLLAPSE, so the task is collapsed whatever
        // state it showed before.
        if (expansionState == ExpansionState.EXPAND) {
            mTaskViewHolder.expand();
        } else if (expansionState == ExpansionState.COLLAPSE) {
            mTaskViewHolder.collapse();
        } else if (expansionState == ExpansionState.AGNOSTIC) {
            if (isExpanded) {
                mTaskViewHolder.expand();
            }
            else {
                mTaskViewHolder.collapse();
            }
        }

        // The old views are swapped out only after the new holder has been configured.
        mProductsViewGroup.removeAllViews();
        mProductsViewGroup.addView(mTaskViewHolder.getView());
    }

    /**
     * Returns true only when a view with id details inside the group is visible. It returns false
     * when the group is null or has no such view, as on the first build.
     */
    private boolean checkExpandedState(ViewGroup productsViewGroup) {
        boolean expanded = false;
        View detailsView;

        if (productsViewGroup != null) {
            detailsView = productsViewGroup.findViewById(R.id.details);

            if (detailsView != null && detailsView.getVisibility() == View.VISIBLE) {
                expanded = true;
            }
        }
        return expanded;
    }

    private boolean isProblemExpanded() {
        // Only the first child is checked. Whenever a child exists, it must contain a
        // problem_content view.
        return mProductsViewGroup.getChildCount() > 0 && mProductsViewGroup.getChildAt(0).findViewById(R.id.problem_content).getVisibility() == View.VISIBLE;
    }

    private boolean hasProblem(Task task) {
        boolean hasProblem = false;

        // state 99 marks a task with a problem
        if (task.getState() == 99) hasProblem = true;

        return hasProblem;
    }

    /**
     * Walks up the parents from the focused view to the first view with id root, whose tag, as a
     * string, is the checklist item uid. Returns null when nothing has focus or no root ancestor
     * exists.
     */
    private String findFocusedChecklistItemId(View focusedView) {
        if (focusedView == null) {
            return null;
        } else if (focusedView.getId() == R.id.root) {
            return focusedView.getTag().toString();
        } else if (focusedView.getParent() instanceof View) {
            return findFocusedChecklistItemId((View) focusedView.getParent());
        } else {
            return null;
        }
    }

    private void sendDriverTaskRefreshOnOpen(final Task task) {
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();

        // With no activity attached, nothing is sent and the flag stays set, so a later resume
        // tries again.
        if (activity != null)
            if (task!= null && mRefreshTaskOnceOnOpen)
            {
                mRefreshTaskOnceOnOpen = false;
                DriverAction driverAction =  new DriverAction(null, DriverAction.Type.DRIVERTASK_ACTION, task.getUniqueId(), DriverTaskHelper.DriverTaskActionType.REFRESH_ON_OPEN.toString(), null);
                activity.sendMessage(MessageHelper.createMessage(driverAction));
            }
    }
}
