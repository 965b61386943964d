/*
 * Shows a single stop of a tour: its address, times, notes, priority hints, tasks, consignments,
 * and the buttons that change the stop's status. The stop arrives either as objects in the
 * arguments or as ids; with ids, onResume asks the service for the tour and the TourEvent handler
 * picks the stop out of the reply. Each status change the driver makes is sent as a DriverAction
 * message through the hosting ServiceConnectedActivity. The screen then redraws through updateUI
 * when TourEvent, TaskEvent or DriverUpdatedEvent posts arrive on the event bus. Task rows are
 * rebuilt from scratch by refreshTaskList, which carries expanded and focused state across the
 * rebuild, and a task photo runs from RequestTakeTaskPictureEvent through the camera and
 * onActivityResult to TaskPictureTakenEvent.
 */
package eu.ralvara.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.util.StringUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.solmetor.lib_string_res.R;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.activity.FragmentInteraction;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.ProblemPhotoAdapter;
import eu.ralvara.app.adapter.TaskViewHolder;
import eu.ralvara.app.event.CollapseTaskEvent;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.RefreshTaskEvent;
import eu.ralvara.app.event.RequestTakeTaskPictureEvent;
import eu.ralvara.app.event.TaskEvent;
import eu.ralvara.app.event.TaskPictureTakenEvent;
import eu.ralvara.app.event.TaskPictureUploadedEvent;
import eu.ralvara.app.event.TourEvent;
import eu.ralvara.app.event.TourOrJobCancelledEvent;
import eu.ralvara.app.helper.ButtonHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.ShipmentsHelper;
import eu.ralvara.app.helper.TaskComparator;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.NavDest;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static eu.ralvara.common.helper.Common.nonNullCollection;
import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * The onEventMainThread methods follow the greenrobot EventBus naming rule for handlers that run
 * on the main thread. Implementing the task row callback lets TaskViewHolder rows reach this
 * fragment.
 */
public class StopFragment extends EventBusFragment implements TaskViewHolder.IFragmentCallBack {

    private static final String TAG = "StopFrag";
    /**
     * Holds the tasks whose rows must come back collapsed on the next rebuild. CollapseTaskEvent
     * fills it and the end of refreshTaskList empties it, so a request lasts for one rebuild only.
     */
    private List<Task> mCollapseTasks = new ArrayList<>();

    public TextView mStopAdressTitleView;
    public TextView mTitleView;
    public TextView mArrivalView;
    public TextView mNotesView;
    public ImageView mPriorityIconView;
    public ImageView mPriorityIcon2View;
    public TextView mPriorityNoteView;
    public TextView mPriorityNote2View;
    public TextView mExtendedNotesView;
    public TextView mLocationView;
    public TextView mPhoneView;
    public ContentLoadingProgressBar mProgressView;
    public View mContentView;
    public TextView mNavDestTitleView;
    public TextView mNavDestLabelView;
    public TextView mNavDestLocationView;
    public TextView mNavDestContactView;
    public Button mProblemButton;
    public Button mRejectButton;
    public Button mShipmentButton;
    public Button mCompleteButton;
    public Button mArrivedButton;

    /**
     * Holds the task rows and the dividers between them. The photo upload handler finds a row by a
     * child tag equal to the task id.
     */
    public LinearLayout mProductsViewGroup;
    // buttonbar & containers
    private LinearLayout mStartStopButtonContainer;
    public View mButtonBar;
    //nav elements
    public View mNavigateView;
    public View mNavigateNavDestView;
    // view containers
    public View mAddressWrapperView;
    public View mPhoneWrapperView;
    public View mTimingWrapperView;
    public View mNoteWrapper;
    public View mExtendedNotesWrapper;
    public View mNavDestWrapper;

    private TextView mStopDetailLabelName;
    private LinearLayout cpmulseWarningContainer;
    private TextView compulsTaskNotCompleted;
    private View priority_wrapper_2;
    private View priority_wrapper;

    private Button stopPauseButton;
    private Button stopContinueButton;
    private ImageButton showCompleteDescButton;
    private Button jobDeleteButton;


    /**
     * The ids are kept beside the objects so that a TourEvent can be matched, and the stop found
     * in it, even when only ids were passed to newInstance.
     */
    private String mTourId;
    private String mTourStopId;
    private Tour mTour;
    private TourStop mTourStop;

    /**
     * Unique id of the task awaiting a photo between the capture request and the camera result.
     */
    private String mRequestedPictureTaskId;
    /**
     * The file the camera writes that photo to, one per capture.
     */
    private File mRequestedPictureFile;

    /**
     * In the id-only form, mTour and mTourStop stay null until the TourEvent reply arrives, so the
     * screen starts in its progress state.
     */
    public static StopFragment newInstance(String tourId, String stopId) {
        StopFragment f = new StopFragment();
        Bundle args = new Bundle();
        args.putSerializable("stop_id", stopId);
        args.putSerializable("tour_id", tourId);
        f.setArguments(args);
        return f;
    }

    /**
     * In the object form, the stop can be drawn in onViewCreated without waiting for the service.
     * onCreate takes the ids from the objects.
     */
    public static StopFragment newInstance(Tour t, TourStop tourStop) {
        StopFragment f = new StopFragment();
        Bundle args = new Bundle();
        args.putSerializable("stop", tourStop);
        args.putSerializable("tour", t);
        f.setArguments(args);
        return f;
    }

    /**
     * Restores the pending photo request first, so a camera result that arrives after recreation
     * still finds its task and file. Objects from the arguments win over ids. The id strings were
     * stored with putSerializable, and getString reads them back because they are Strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            mRequestedPictureTaskId = savedInstanceState.getString("picture_task_id");
            String picturePath = savedInstanceState.getString("picture_file");
            if (picturePath != null) {
                mRequestedPictureFile = new File(picturePath);
            }
        }
        Tour t = (Tour) getArguments().getSerializable("tour");
        TourStop tourStop = (TourStop) getArguments().getSerializable("stop");
        if (t != null) {
            mTour = t;
            mTourId = t.getUniqueId();
        } else {
            mTourId = getArguments().getString("tour_id");
        }
        if (tourStop != null) {
            mTourStop = tourStop;
            mTourStopId = tourStop.getUniqueId();
        } else {
            mTourStopId = getArguments().getString("stop_id");
        }

        // This warning needs the stop object, so it only appears in the object form. A stop that
        // is active, or already in a final state, gets no warning.
        ConfigHelper config = new ConfigHelper(Application.getInstance().getDriver());
        if (config.stopSequenceFixed() && mTourStop != null && !Common.isActiveStop(mTour, mTourStop) && !mTourStop.isInFinalState()) {
            MessageDialogFragment.newInstance(getString(R.string.no_your_next_stop)).show(getFragmentManager(), "dialog-inactive-stop");
        }


    }

    /**
     * Saves the two photo fields under the keys onCreate reads. A null file is saved as a null
     * path, which onCreate skips.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picture_task_id", mRequestedPictureTaskId);
        outState.putString("picture_file", mRequestedPictureFile != null ? mRequestedPictureFile.getAbsolutePath() : null);
    }

    /**
     * Only binds views and click listeners. updateUI fills the content later and must not run
     * before this method, because it touches these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(eu.ralvara.app.R.layout.fragment_stop, container, false);
        mStopDetailLabelName = (TextView) root.findViewById(eu.ralvara.app.R.id.stopdetails_labelname);
        mContentView = root.findViewById(eu.ralvara.app.R.id.content);
        mProgressView = (ContentLoadingProgressBar) root.findViewById(eu.ralvara.app.R.id.progress);

        mStopAdressTitleView = (TextView) root.findViewById(eu.ralvara.app.R.id.title);
        mTitleView = (TextView) root.findViewById(eu.ralvara.app.R.id.name);
        mArrivalView = (TextView) root.findViewById(eu.ralvara.app.R.id.arrival);
        mNotesView = (TextView) root.findViewById(eu.ralvara.app.R.id.note);
        priority_wrapper = root.findViewById(eu.ralvara.app.R.id.priority_wrapper);
        priority_wrapper_2 = root.findViewById(eu.ralvara.app.R.id.priority_wrapper_2);
        mPriorityNoteView = (TextView) root.findViewById(eu.ralvara.app.R.id.priority_note);
        mPriorityNote2View = (TextView) root.findViewById(eu.ralvara.app.R.id.priority_note_2);
        mPriorityIconView = (ImageView) root.findViewById(eu.ralvara.app.R.id.priority_icon);
        mPriorityIcon2View = (ImageView) root.findViewById(eu.ralvara.app.R.id.priority_icon_2);
        mExtendedNotesView = (TextView) root.findViewById(eu.ralvara.app.R.id.extended_note);
        mLocationView = (TextView) root.findViewById(eu.ralvara.app.R.id.address);
        mPhoneView = (TextView) root.findViewById(eu.ralvara.app.R.id.phone);
        mPhoneView.setOnClickListener(v -> {
            onPhoneClick();
        });

        mNavDestLocationView = (TextView) root.findViewById(eu.ralvara.app.R.id.nav_dest_address);
        mNavDestTitleView = (TextView) root.findViewById(eu.ralvara.app.R.id.nav_dest_name);
        mNavDestLabelView = (TextView) root.findViewById(eu.ralvara.app.R.id.nav_dest_label);
        mNavDestContactView = (TextView) root.findViewById(eu.ralvara.app.R.id.nav_dest_contact);


        mNavigateNavDestView = root.findViewById(eu.ralvara.app.R.id.navigate_nav_dest);
        mNavigateNavDestView.setOnClickListener(v -> {
            onAddressWrapperClick(true);
        });

        mProductsViewGroup = (LinearLayout) root.findViewById(eu.ralvara.app.R.id.products);

        mArrivedButton = (Button) root.findViewById(eu.ralvara.app.R.id.arrived);
        mArrivedButton.setOnClickListener(v -> {
            onArrivedClick();
        });
        mRejectButton = (Button) root.findViewById(eu.ralvara.app.R.id.reject);
        mRejectButton.setOnClickListener(v -> {
            onRejectClick();
        });

        mProblemButton = (Button) root.findViewById(eu.ralvara.app.R.id.problem);
        mProblemButton.setOnClickListener(v -> {
            onProblemClick();
        });
        mCompleteButton = (Button) root.findViewById(eu.ralvara.app.R.id.complete);
        mCompleteButton.setOnClickListener(v -> {
            onCompleteClick();
        });

        cpmulseWarningContainer = (LinearLayout) root.findViewById(eu.ralvara.app.R.id.warning_container);
        compulsTaskNotCompleted = (TextView) root.findViewById(eu.ralvara.app.R.id.warning_task_not_completed);
        cpmulseWarningContainer.setVisibility(View.GONE);

        // Colours only the first character of the warning text (span 0 to 1) in the bright accent
        // colour. The container stays hidden until updateUI finds an unfinished compulsory task.
        SpannableString yourModifiedString = new SpannableString(getActivity().getString(R.string.text_warning_task_not_completed));
        yourModifiedString.setSpan(new ForegroundColorSpan(getResources().getColor(eu.ralvara.app.R.color.text_accentbright)), 0, 1, 0);

        compulsTaskNotCompleted.setText(yourModifiedString);

        mButtonBar = root.findViewById(eu.ralvara.app.R.id.button_bar);
        mNavigateView = root.findViewById(eu.ralvara.app.R.id.navigate);
        mNavigateView.setOnClickListener(v -> {
            onAddressWrapperClick(false);
        });

        mAddressWrapperView = root.findViewById(eu.ralvara.app.R.id.address_wrapper);
        mPhoneWrapperView = root.findViewById(eu.ralvara.app.R.id.phone_wrapper);
        mTimingWrapperView = root.findViewById(eu.ralvara.app.R.id.timing_wrapper);
        mNoteWrapper = root.findViewById(eu.ralvara.app.R.id.note_wrapper);
        mExtendedNotesWrapper = root.findViewById(eu.ralvara.app.R.id.extended_note_wrapper);
        mNavDestWrapper = root.findViewById(eu.ralvara.app.R.id.nav_destination_wrapper);

        stopPauseButton = (Button) root.findViewById(eu.ralvara.app.R.id.stop_pause);
        stopContinueButton = (Button) root.findViewById(eu.ralvara.app.R.id.stop_continue);
        mStartStopButtonContainer = (LinearLayout) root.findViewById(eu.ralvara.app.R.id.stop_pause_container);
        showCompleteDescButton = (ImageButton) root.findViewById(eu.ralvara.app.R.id.extended_info_button);

        jobDeleteButton = (Button) root.findViewById(eu.ralvara.app.R.id.delete_job);
        jobDeleteButton.setOnClickListener(v -> {
            onDeleteJobClick();
        });
        mShipmentButton = (Button) root.findViewById(eu.ralvara.app.R.id.open_shipments);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // With objects from the arguments, the stop is drawn right away. In the id form, updateUI
        // runs from onResume instead.
        if (mTour != null) {
            updateUI();
        }


        // Each pause or resume button disables itself on click, so a second tap cannot send the
        // action twice. updateButtonsBar enables it again from ButtonHelper when the next update
        // arrives.
        stopPauseButton.setOnClickListener(v -> {
            stopPauseButton.setEnabled(false);
            sendDriverAction(TourStop.Action.PAUSE);
        });

        stopContinueButton.setOnClickListener(v -> {
            stopContinueButton.setEnabled(false);
            sendDriverAction(TourStop.Action.RESUME);
        });


    }


    /**
     * Builds the status-change message used by pause and resume: the driver id, the stop id,
     * value1 "Stop", and value2 the action's enum name, for example PAUSE. onArrivedClick,
     * onRejectClick and sendCompleteData build the same shape inline.
     */
    public void sendDriverAction(TourStop.Action action) {
        DriverAction da = new DriverAction();
        da.setUniqueIdDriver(Common.getLoggedInDriverId(getActivity()));
        da.setId(mTourStop.getUniqueId());
        da.setValue1("Stop");
        da.setValue2(action.name());
        da.setType(DriverAction.Type.CHANGE_OF_STATUS);
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
    }

    /**
     * Returns null until the stop object is known, as in the id form before the first TourEvent.
     */
    public String getStopUniqueId() {
        if (mTourStop != null)
            return mTourStop.getUniqueId();
        return null;
    }

    /**
     * Compares tasks by unique id, not by reference, because task objects are replaced when
     * updates arrive.
     */
    private boolean shouldCollapseTask(Task t1) {
        for (Task t2 : mCollapseTasks) {
            if (t2.getUniqueId().equals(t1.getUniqueId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only records the task. The collapse takes effect at the next refreshTaskList.
     */
    public void onEventMainThread(CollapseTaskEvent msg) {
        mCollapseTasks.add(msg.getTask());
    }

    /**
     * Walks up from the focused view through its parents until it reaches a view with the id root,
     * and returns that view's tag as a string. Returns null when nothing has focus or no such
     * ancestor exists.
     */
    private String findFocusedChecklistItemId(View v) {
        if (v == null) {
            return null;
        }
        if (v.getId() == eu.ralvara.app.R.id.root) {
            return v.getTag().toString();
        } else {
            if (v.getParent() instanceof View) {
                return findFocusedChecklistItemId((View) v.getParent());
            }
        }
        return null;
    }

    /**
     * First records which rows had their details or problem area open and which checklist item had
     * focus. Then it removes all children and creates one TaskViewHolder per task, passing that
     * state so the new rows look as they did before.
     */
    private void refreshTaskList() {
        // find focused item recursively
        String focusedChecklistItemId = findFocusedChecklistItemId(mProductsViewGroup.findFocus());

        // Sorting before both loops keeps the old rows paired with tasks in sorted order and
        // builds the new rows in that same order.
        Collections.sort(mTourStop.getTasks(), new TaskComparator());

        List<String> expandedTaskDetails = new ArrayList<>();
        List<String> expandedTaskProblems = new ArrayList<>();

        // i walks the children and j walks the tasks. Dividers are plain Views, so only ViewGroup
        // children advance j. Example: children [row, divider, row] pair child 0 with task 0 and
        // child 2 with task 1. A task listed in mCollapseTasks is left out of both lists, so it
        // comes back collapsed.
        for (int i = 0, j = 0; i < mProductsViewGroup.getChildCount() && j < mTourStop.getTasks().size(); i++) {
            Task t = mTourStop.getTasks().get(j);
            View v = mProductsViewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                View details = v.findViewById(eu.ralvara.app.R.id.details);
                View problem_container = v.findViewById(eu.ralvara.app.R.id.problem_content);
                if (details != null && details.getVisibility() == View.VISIBLE && !shouldCollapseTask(t))
                    expandedTaskDetails.add(t.getUniqueId());
                if (problem_container != null && problem_container.getVisibility() == View.VISIBLE && !shouldCollapseTask(t))
                    expandedTaskProblems.add(t.getUniqueId());
                j++;
            }
        }

        mProductsViewGroup.removeAllViews();
        for (int i = 0; i < mTourStop.getTasks().size(); i++) {
            Task task = mTourStop.getTasks().get(i);

            // Between two tasks whose types fall on opposite sides of 6 (one at most 6, the other
            // above), a 1dp line with 16dp margins is drawn. Between tasks on the same side, an
            // 8dp transparent spacer is added instead. Example: types 2, 5, 7, 8 give spacer,
            // line, spacer. No divider comes before the first task.
            if (i > 0 &&
                    (
                            (task.getType() <= 6 &&
                                    mTourStop.getTasks().get(i - 1).getType() > 6)
                                    ||
                                    (task.getType() > 6 &&
                                            mTourStop.getTasks().get(i - 1).getType() <= 6)
                    )) {
                View divider = new View(getActivity());

                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams mLineDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()));
                mLineDividerParams.setMargins(0, padding, 0, padding);

                divider.setLayoutParams(mLineDividerParams);
                TypedValue typedValueVector = new TypedValue();
                // The theme attribute may resolve to a resource id or to a plain colour value, and
                // both cases are handled.
                getActivity().getTheme().resolveAttribute(android.R.attr.dividerHorizontal, typedValueVector, true);
                if (typedValueVector.resourceId != 0) {
                    divider.setBackgroundResource(typedValueVector.resourceId);
                } else {
                    divider.setBackgroundColor(typedValueVector.data);
                }
                mProductsViewGroup.addView(divider);


            } else if (i > 0) {
                View divider = new View(getActivity());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding));
                divider.setBackgroundColor(0);

                mProductsViewGroup.addView(divider);
            }
            // Each row gets the whole task list, the editable flag, its saved expanded and focus
            // state, and this fragment as callback.
            TaskViewHolder taskViewHolder = new TaskViewHolder(mTourStop.getTasks(), mProductsViewGroup, task,
                    mTour, mTourStop, isEditable(), expandedTaskDetails.contains(task.getUniqueId()), expandedTaskProblems.contains(task.getUniqueId()), focusedChecklistItemId, false, null, false, this);
            View rowView = taskViewHolder.getView();
            mProductsViewGroup.addView(rowView);


        }
        // Cleared here so that each collapse request applies to one rebuild only.
        mCollapseTasks.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // make sure drawer is disabled
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        activity.setDrawerIndicatorEnabled(false);
        // updateUI first shows the progress view. The reply callback is empty because the tour is
        // taken from the TourEvent handler. The tour is asked for on every resume, so a stop
        // changed while another screen was shown (e.g. its shipments) shows its new state.
        if (mTour == null) {
            updateUI();
        }
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TOUR, mTourId)), message -> {
        }, 30000l);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(eu.ralvara.app.R.menu.fragment_stop, menu);
    }

    /**
     * Runs again after supportInvalidateOptionsMenu in updateUI. The call item then follows the
     * current phone numbers, and the scan item follows the driver's barcode setting.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getPhoneNumbers().size() == 0)
            menu.removeItem(eu.ralvara.app.R.id.call);
        Driver driver = Application.getInstance().getDriver();
        if (!new ConfigHelper(driver).barcodeEnabled())
            menu.removeItem(eu.ralvara.app.R.id.scan);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == eu.ralvara.app.R.id.call) {
            call();
            return true;
        } else if (item.getItemId() == eu.ralvara.app.R.id.scan) {
            // The scanner is started from the activity, so its result goes to the activity rather
            // than to this fragment.
            new IntentIntegrator(getActivity()).initiateScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With exactly one entry, the number is dialed directly after extractPhoneNumber takes it out
     * of its formatted text. Any other count shows a CallDialogFragment listing all entries.
     */
    private void call() {
        ArrayList<String> phoneNumbers = getPhoneNumbers();
        if (phoneNumbers.size() == 1) {
            Common.call(getActivity(), Common.extractPhoneNumber(phoneNumbers.get(0)));
        } else {
            CallDialogFragment.newInstance(phoneNumbers).show(getFragmentManager(), "dialog-call");
        }
    }

    public void onPhoneClick() {
        call();
    }

    /**
     * A missing or empty problem checklist leads to a confirmation dialog. Otherwise
     * StopProblemFragment replaces this screen in whichever container getContainerId reports, and
     * is added to the back stack under problem so that back returns here.
     */
    public void onProblemClick() {
        if (mTourStop.getProblemChecklist() == null || mTourStop.getProblemChecklist().size() == 0) {
            // direct report without checklist, ask for confirmation
            ConfirmStopProblemDialogFragment.newInstance(mTourStop, null).show(getFragmentManager(), "dialog-confirm-problem-stop");
        } else {
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), StopProblemFragment.newInstance(mTour, mTourStop), "problem")
                    .addToBackStack("problem")
                    .commit();
        }

    }

    /**
     * updateUI offers this only for completed, erroneous or rejected stops of the tour with id -1.
     * On yes, an ARCHIVE_FINISHED_TOUR action carrying the stop id is sent, and the back stack is
     * popped up to and including the entry named tourstop.
     */
    public void onDeleteJobClick() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_job_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete the job for the current driver and quit this page
                        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage((new DriverAction(Common.getLoggedInDriverId(getActivity()),
                                DriverAction.Type.ARCHIVE_FINISHED_TOUR, mTourStop.getUniqueId(), "Job", null))));
                        getFragmentManager().popBackStack("tourstop", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }


    /**
     * Checks container first, then container2, so container2 wins when both hold a fragment.
     * Returns -1 when neither does.
     */
    private int getContainerId() {
        int id = -1;
        if (getFragmentManager().findFragmentById(eu.ralvara.app.R.id.container) != null) id = eu.ralvara.app.R.id.container;
        if (getFragmentManager().findFragmentById(eu.ralvara.app.R.id.container2) != null) id = eu.ralvara.app.R.id.container2;
        return id;
    }

    /**
     * Picks the confirmation text. When consignments exist and ShipmentsHelper reports open ones,
     * the open-shipments warning comes before the usual question, separated by a blank line. If
     * the stop does not ask for a confirmation popup, the data is sent at once and the message is
     * cleared, so no dialog follows. Example: open shipments with the popup on give a two-part
     * dialog, while the popup off sends immediately in either case.
     */
    public void onCompleteClick() {

        String message = null;

        if (mTourStop.getConsignments() != null) {
            if (ShipmentsHelper.areShipmentsOpen(mTourStop.getConsignments())) {
                message = getContext().getResources().getString(R.string.open_shipments_warning) + "\n\n" + getContext().getResources().getString(R.string.confirm_stop_completed_message);
            } else {
                message = getContext().getResources().getString(R.string.confirm_stop_completed_message);
            }
        } else {
            message = getContext().getResources().getString(R.string.confirm_stop_completed_message);
        }

        if (!mTourStop.getShowCompleteStopConfirmPopup()) {
            sendCompleteData();
            message = null;
        }

        if (message != null) {
            android.app.AlertDialog.Builder dlgBuilder = new android.app.AlertDialog.Builder(getActivity(), eu.ralvara.app.R.style.AlertDialogStyleDiag)
                    .setTitle(R.string.dialog_please_confirm)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCompleteData();
                        }
                    })
                    .setNegativeButton(R.string.dialog_abort, null);
            dlgBuilder.show();

        }

    }

    /**
     * Disables the button before sending and sends the COMPLETE status change. It then pops back
     * to the entry named tour without removing that entry (flag 0), so the tour screen shows, and
     * confirms with a snackbar on the activity's content view.
     */
    private void sendCompleteData() {
        mCompleteButton.setEnabled(false);
        DriverAction da = new DriverAction();
        da.setUniqueIdDriver(Common.getLoggedInDriverId(getActivity()));
        da.setId(mTourStop.getUniqueId());
        da.setType(DriverAction.Type.CHANGE_OF_STATUS);
        da.setValue1("Stop");
        da.setValue2(TourStop.Action.COMPLETE.name());
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
        getFragmentManager().popBackStack("tour", 0);
        Common.showIdemColoredSnackbar(getActivity().findViewById(android.R.id.content), getContext().getResources().getString(R.string.toast_stop_completed), Snackbar.LENGTH_SHORT);

    }

    /**
     * Sends START for this stop. The button stays disabled until updateButtonsBar evaluates it
     * again after the next update.
     */
    public void onArrivedClick() {
        DriverAction da = new DriverAction();
        da.setUniqueIdDriver(Common.getLoggedInDriverId(getActivity()));
        da.setId(mTourStop.getUniqueId());
        da.setValue1("Stop");
        da.setValue2(TourStop.Action.START.name());
        da.setType(DriverAction.Type.CHANGE_OF_STATUS);
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
        mArrivedButton.setEnabled(false);
    }

    public void onRejectClick() {
        final ServiceConnectedActivity act = ((ServiceConnectedActivity) getActivity());
        if (act != null) {
            // The stop may supply its own confirmation text. Zero means it supplies none, so the
            // default question is used. The activity is captured once, so the dialog callback uses
            // it instead of calling getActivity again.
            int resId = mTourStop.rejectedConfirmTxtStrRes != 0 ? mTourStop.rejectedConfirmTxtStrRes : R.string.reject_stop_confirm;
            new AlertDialog.Builder(act)
                    .setMessage(resId)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DriverAction da = new DriverAction();
                            da.setUniqueIdDriver(Common.getLoggedInDriverId(act));
                            da.setId(mTourStop.getUniqueId());
                            da.setValue1("Stop");
                            da.setValue2(TourStop.Action.REJECT.name());
                            da.setType(DriverAction.Type.CHANGE_OF_STATUS);
                            act.sendMessage(MessageHelper.createMessage(da));
                            mRejectButton.setEnabled(false);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    /**
     * Swaps in the new task by removing the old one and appending the new one. refreshTaskList
     * sorts again, so the append position does not matter. The break right after the change also
     * ends the for-each before its iterator reads the modified list.
     */
    public void onEventMainThread(RefreshTaskEvent e) {
        for (Task t : mTourStop.getTasks()) {
            if (t.getUniqueId().equals(e.getTask().getUniqueId())) {
                mTourStop.getTasks().remove(t);
                mTourStop.getTasks().add(e.getTask());
                refreshTaskList();
                break;
            }
        }
    }

    /**
     * Ignores tours other than this one. Status 999 closes the screen by popping through the
     * tourstop entry. Otherwise the stop is looked up by id, ignoring case, and a stop missing
     * from the new tour also closes the screen.
     */
    public void onEventMainThread(TourEvent e) {
        if (e.getTour().getUniqueId().equalsIgnoreCase(mTourId)) {
            if (e.getTour().getStatus() == 999) {
                getFragmentManager().popBackStack("tourstop", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
            // Without a stop id there is nothing to look up, so the event is logged and dropped.
            if (mTourStopId == null) {
                Trace.e(TAG, "mTourStopId == null");
                return;
            }
            mTour = e.getTour();
            TourStop ts = null;
            for (TourStop s : nonNullIterable(mTour.getStops())) {
                if (s.getUniqueId().equalsIgnoreCase(mTourStopId)) {
                    ts = s;
                    break;
                }
            }
            if (ts == null) {
                Trace.i(TAG, "Tourstop id not found in current tour: " + mTourStopId);
                getFragmentManager().popBackStack("tourstop", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }

            mTourStop = ts;
            updateUI();
        }
    }

    /**
     * Takes the driver's current tour when it has the same id as the shown one, then finds the
     * stop again by id in that tour's stop list. With no break, the last match wins. updateUI runs
     * even when nothing changed.
     */
    public void onEventMainThread(DriverUpdatedEvent e) {
        Driver d = Application.getInstance().getDriver();

        if (d.getActualTour() != null && mTour != null && d.getActualTour().getUniqueId().equals(mTour.getUniqueId())) {
            mTour = d.getActualTour();
        }
        if (mTour != null && mTourStop != null) {
            for (TourStop s : nonNullIterable(mTour.getStops())) {
                if (s.getUniqueId().equalsIgnoreCase(mTourStop.getUniqueId())) {
                    mTourStop = s;
                }
            }
        }
        updateUI();
    }

    /**
     * Has three states: with neither tour nor stop known, the progress bar shows; a tour without
     * its stop hides the content; a known stop fills every section. The delete button and the
     * compulsory-task warning at the end are set in all three states.
     */
    private void updateUI() {
        if ((mTourStop == null) && (mTour == null)) {
            mProgressView.show();
            mContentView.setVisibility(View.GONE);
        } else {
            mProgressView.hide();
            if (mTourStop != null) {
                mContentView.setVisibility(View.VISIBLE);
            } else {
                mContentView.setVisibility(View.GONE);
            }
            if (mTourStop != null) {
                mStopDetailLabelName.setText(mTourStop.getItemNo());
                String deliveryAddressTitle = mTourStop.getDeliveryAddressTitle();
                if (deliveryAddressTitle != null) {
                    mStopAdressTitleView.setText(deliveryAddressTitle);
                    mStopAdressTitleView.setVisibility(View.VISIBLE);
                } else {
                    mStopAdressTitleView.setVisibility(View.GONE);
                }


                mTitleView.setText(mTourStop.getName());
                mLocationView.setText(StringUtils.formatAddress(mTourStop.getCountry(), mTourStop.getPostcode(), mTourStop.getCity(), mTourStop.getStreet()));

                // The address block is hidden only when street, postcode and city are all empty
                // and at least one coordinate is missing.
                if (TextUtils.isEmpty(mTourStop.getStreet()) && TextUtils.isEmpty(mTourStop.getPostcode()) && TextUtils.isEmpty(mTourStop.getCity()) &&
                        (mTourStop.getLat() == null || mTourStop.getLng() == null)) {
                    mAddressWrapperView.setVisibility(View.GONE);
                }
                DateFormat df = android.text.format.DateFormat.getTimeFormat(getActivity());
                // A missing time shows as ---. Example: a known planned time with a null ETA gives
                // the planned time, then ---. With both times missing, the timing row is hidden.
                mArrivalView.setText(getString(R.string.format_arrival,
                        (mTourStop.getArrivalPlanned() == null ? "---" : df.format(mTourStop.getArrivalPlanned())),
                        (mTourStop.getArrivalEta() == null ? "---" : df.format(mTourStop.getArrivalEta()))));
                if (mTourStop.getArrivalPlanned() == null && mTourStop.getArrivalEta() == null) {
                    mTimingWrapperView.setVisibility(View.GONE);
                }

                if (Common.isActiveStop(mTour, mTourStop)) {
                    // accent the title of the active stop
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
                    int themeColor = typedValue.data;
                    mTitleView.setTextColor(themeColor);
                }


                // HTML note text, when present, replaces the plain note. In the plain note, each
                // literal backslash-n pair becomes a line break.
                if (mTourStop.getNote() != null) {
                    mNotesView.setText(mTourStop.getNote().replace("\\n", "\n"));
                }
                if (mTourStop.getNoteHtml() != null) {
                    mNotesView.setText(Html.fromHtml(mTourStop.getNoteHtml()));
                }
                // Hidden when neither note put any text into the view.
                if (mNotesView.length() == 0) {
                    mNoteWrapper.setVisibility(View.GONE);
                }

                // The priority hint shows when it has a note, an icon or both, and each part is
                // hidden on its own when absent. Every view is null-checked before use.
                if (mTourStop.getPriorityNote() != null || mTourStop.getPriorityIconResId() != 0) {


                    if (priority_wrapper != null) {
                        priority_wrapper.setVisibility(View.VISIBLE);
                    }


                    if (mPriorityNoteView != null) {
                        if (mTourStop.getPriorityNote() != null) {
                            mPriorityNoteView.setText(Html.fromHtml(mTourStop.getPriorityNote()));
                            mPriorityNoteView.setVisibility(View.VISIBLE);
                        } else {
                            mPriorityNoteView.setVisibility(View.GONE);
                        }
                    }

                    if (mPriorityIconView != null) {
                        if (mTourStop.getPriorityIconResId() != 0) {
                            mPriorityIconView.setImageDrawable(getResources().getDrawable(mTourStop.getPriorityIconResId()));
                            mPriorityIconView.setVisibility(View.VISIBLE);
                        } else {
                            mPriorityIconView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (priority_wrapper != null) {
                        priority_wrapper.setVisibility(View.GONE);
                    }
                }

                // The same rules apply to the second priority hint, with its own wrapper, note and
                // icon.
                if (mTourStop.getPriorityNote2() != null || mTourStop.getPriorityIcon2ResId() != 0) {
                    if (priority_wrapper_2 != null) {
                        priority_wrapper_2.setVisibility(View.VISIBLE);
                    }
                    if (mPriorityNote2View != null) {
                        if (mTourStop.getPriorityNote2() != null) {
                            mPriorityNote2View.setText(Html.fromHtml(mTourStop.getPriorityNote2()));
                            mPriorityNote2View.setVisibility(View.VISIBLE);
                        } else {
                            mPriorityNote2View.setVisibility(View.GONE);
                        }
                    }
                    if (mPriorityIcon2View != null) {
                        if (mTourStop.getPriorityIcon2ResId() != 0) {
                            mPriorityIcon2View.setImageDrawable(getResources().getDrawable(mTourStop.getPriorityIcon2ResId()));
                            mPriorityIcon2View.setVisibility(View.VISIBLE);
                        } else {
                            mPriorityIcon2View.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (priority_wrapper_2 != null) {
                        priority_wrapper_2.setVisibility(View.GONE);
                    }
                }


                // When a short version exists, it is shown along with the expand button, which
                // opens the full text in a dialog. Otherwise the full text is shown and the button
                // is hidden.
                if (mExtendedNotesView != null && mTourStop.getExtendedNoteHtml() != null) {
                    final String description = mTourStop.getExtendedNoteHtml();
                    final String descriptionShort = mTourStop.getExtendedNoteHtmlShort();
                    mExtendedNotesView.setVisibility(View.VISIBLE);

                    if (descriptionShort != null) {
                        mExtendedNotesView.setText(Html.fromHtml(descriptionShort));
                        showCompleteDescButton.setVisibility(View.VISIBLE);
                    } else {
                        mExtendedNotesView.setText(Html.fromHtml(description));
                        showCompleteDescButton.setVisibility(View.GONE);
                    }

                    if (showCompleteDescButton != null) {

                        showCompleteDescButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFullDescription(description);
                            }
                        });
                    }
                } else {
                    if (mExtendedNotesView != null) {
                        mExtendedNotesView.setVisibility(View.GONE);
                    }
                }


                // Only the first stop number is shown here. call() offers the full list, with the
                // dispatcher first.
                if (mTourStop.getPhoneNumbers() != null && mTourStop.getPhoneNumbers().size() > 0) {
                    mPhoneView.setText(mTourStop.getPhoneNumbers().get(0));
                } else {
                    mPhoneWrapperView.setVisibility(View.GONE);
                }
                // The consignments child fragment is created the first time it is needed and
                // updated in place after that. It is removed when the stop no longer has
                // consignments.
                ConsignmentsFragment consignmentsFragment = (ConsignmentsFragment) getChildFragmentManager().findFragmentById(eu.ralvara.app.R.id.consignments);

                if (mTourStop.getConsignments() != null) {

                    if (consignmentsFragment == null) {
                        consignmentsFragment = ConsignmentsFragment.newInstance(mTour, mTourStop, isEditable());
                        getChildFragmentManager().beginTransaction().replace(eu.ralvara.app.R.id.consignments, consignmentsFragment).commit();
                    } else {
                        consignmentsFragment.updateData(mTour, mTourStop);
                    }


                } else if (consignmentsFragment != null) {

                    getChildFragmentManager().
                            beginTransaction()
                            .remove(consignmentsFragment)
                            .commit();

                }


                // The button opens the shipments screen in the activity's main container, on its
                // back stack. When the driver comes back, onResume asks for the tour again.
                if (mTourStop.getShipments() != null) {

                    mShipmentButton.setVisibility(View.VISIBLE);
                    mShipmentButton.setOnClickListener(v -> {

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        StopShipmentsFragment shipFrag = StopShipmentsFragment.newInstance(mTourStop, mTourId);
                        fragmentManager.beginTransaction().replace(eu.ralvara.app.R.id.container, shipFrag).addToBackStack(null).commit();

                    });
                } else {
                    mShipmentButton.setVisibility(View.GONE);
                }

                // Makes onPrepareOptionsMenu run again for the current stop.
                getActivity().supportInvalidateOptionsMenu();

                // Runs before the text setup below, because the reject text check may hide the
                // reject button after updateButtonsBar has shown it.
                updateButtonsBar();
                // Default texts are written back into the stop object, so later redraws of the
                // same object find them already set.
                if (mTourStop.arrivedButtonTxtStrRes == 0) {
                    mTourStop.arrivedButtonTxtStrRes = R.string.tourstop_label_accept;
                }
                mArrivedButton.setText(mTourStop.arrivedButtonTxtStrRes);
                if (mTourStop.rejectedButtonTxtStrRes == 0) {
                    mRejectButton.setVisibility(View.GONE);
                } else {
                    mRejectButton.setText(mTourStop.rejectedButtonTxtStrRes);
                }

                // fall back to default texts if none were set for this stop
                if (mTourStop.completedButtonTxtStrRes == 0) {
                    mTourStop.completedButtonTxtStrRes = R.string.tourstop_label_finish;
                }
                mCompleteButton.setText(mTourStop.completedButtonTxtStrRes);

                if (mTourStop.problemButtonTxtStrRes == 0) {
                    mTourStop.problemButtonTxtStrRes = R.string.tourstop_label_problem;
                }
                mProblemButton.setText(mTourStop.problemButtonTxtStrRes);


                // The task rows are rebuilt on every redraw, keeping their expanded and focus
                // state.
                refreshTaskList();
                // Navigation needs both the driver setting and an installed navigation app. The
                // second destination uses the same rule and treats a null driver as disabled.
                mNavigateView.setEnabled(new ConfigHelper(Application.getInstance().getDriver()).navigationEnabled() && !TextUtils.isEmpty(Common.findInstalledNavigation(getActivity())));
                NavDest dest = mTourStop.getAdditionalNavDest();
                boolean navigationEnabled = (Application.getInstance().getDriver() != null) &&
                        (new ConfigHelper(Application.getInstance().getDriver()).navigationEnabled())
                        && !TextUtils.isEmpty(Common.findInstalledNavigation(getActivity()));
                if (dest != null) {
                    mNavDestWrapper.setVisibility(View.VISIBLE);
                    mNavigateNavDestView.setEnabled(navigationEnabled);
                    mNavDestLabelView.setText((dest.getLabel() != null ? dest.getLabel() : ""));
                    mNavDestContactView.setText((dest.getContact() != null ? dest.getContact() : ""));
                    mNavDestTitleView.setText((dest.getName() != null ? dest.getName() : ""));
                    mNavDestLocationView.setText(StringUtils.formatAddress(dest.getCountry(), dest.getPostcode(),
                            dest.getCity(), dest.getStreet()));
                } else {
                    mNavDestWrapper.setVisibility(View.GONE);
                }
            } else { // mTourStop == null
                mContentView.setVisibility(View.GONE);
            }
        }
        // The delete-job button appears only on the tour with id -1, and only for completed,
        // erroneous or rejected stops.
        boolean showDeleteJobButton = false;
        boolean showMissingTaskTxt = false;
        if (mTourStop == null || mTourStop.getState() == null) {
            showDeleteJobButton = false;
            showMissingTaskTxt = false;
        } else {
            if (mTour != null && "-1".equals(mTour.getUniqueId()) && (mTourStop.getState() == TourStop.State.COMPLETED ||
                    mTourStop.getState() == TourStop.State.ERRORS
                    || mTourStop.getState() == TourStop.State.REJECTED)) {
                showDeleteJobButton = true;
            }
            // The warning is checked only for a started stop, and the loop stops at the first
            // compulsory task that matches.
            if (mTourStop.getState() == TourStop.State.STARTED) {
                for (Task task : nonNullIterable(mTourStop.getTasks())) {
                    if (task.isCompulsory() && ((task.getState() != 3) && (task.getState() != 99))) { // stop has started and a compulsory task is neither in state 3 nor 99
                        showMissingTaskTxt = true;
                        break;
                    }
                }
            }
        }
        cpmulseWarningContainer.setVisibility(showMissingTaskTxt ? View.VISIBLE : View.GONE);
        jobDeleteButton.setVisibility(showDeleteJobButton ? View.VISIBLE : View.GONE);
    }


    /**
     * Each button's visibility and enabled state come from ButtonHelper. Problem and complete
     * become INVISIBLE and keep their space, while start and reject become GONE. The pause text
     * falls back to the default label when the stop sets none.
     */
    private void updateButtonsBar() {
        Driver driver = Application.getInstance().getDriver();
        mProblemButton.setVisibility((ButtonHelper.isStopProblemButtonVisible(mTourStop, mTour, driver) ? View.VISIBLE : View.INVISIBLE));
        mProblemButton.setEnabled(ButtonHelper.isStopProblemButtonEnabled(mTourStop, mTour, driver));

        mCompleteButton.setVisibility((ButtonHelper.isStopCompleteButtonVisible(mTourStop) ? View.VISIBLE : View.INVISIBLE));
        mCompleteButton.setEnabled(ButtonHelper.isStopCompleteButtonEnabled(mTourStop));


        mArrivedButton.setVisibility((ButtonHelper.isStopStartButtonVisible(mTourStop, mTour, driver) ? View.VISIBLE : View.GONE));
        mRejectButton.setVisibility((ButtonHelper.isStopRejectButtonVisible(mTourStop, mTour, driver) ? View.VISIBLE : View.GONE));


        if (ButtonHelper.isStartStopButtonContainerVisible(mTourStop, mTour)) {
            mStartStopButtonContainer.setVisibility(View.VISIBLE);
            stopContinueButton.setEnabled(ButtonHelper.isStopContinueButtonEnabled(mTourStop, mTour));
            stopPauseButton.setEnabled(ButtonHelper.isStopPauseButtonEnabled(mTourStop));
            if (mTourStop != null) {
                stopPauseButton.setText((mTourStop.getPauseButtonTxtStrRes() != 0 ? mTourStop.getPauseButtonTxtStrRes() : R.string.label_pause_stop));
            }

        } else {
            mStartStopButtonContainer.setVisibility(View.GONE);
        }

        mArrivedButton.setEnabled(ButtonHelper.isStopStartButtonEnabled(mTourStop, mTour, driver));
        mRejectButton.setEnabled(ButtonHelper.isStopRejectButtonEnabled(mTourStop, mTour, driver));


        // The bar hides when none of start, problem and complete is visible (reject is not
        // counted), and it always hides when the stop is not editable.
        mButtonBar.setVisibility(View.VISIBLE);
        if (mArrivedButton.getVisibility() != View.VISIBLE && mProblemButton.getVisibility() != View.VISIBLE && mCompleteButton.getVisibility() != View.VISIBLE) {
            mButtonBar.setVisibility(View.GONE);
        }

        if (!isEditable()) {
            mButtonBar.setVisibility(View.GONE);
        }
    }

    /**
     * Closes this screen by popping one back-stack entry when the cancelled id equals the shown
     * tour's id. An empty id or an empty back stack does nothing.
     */
    public void onEventMainThread(TourOrJobCancelledEvent msg) {
        String tourOrJobId = msg.getJobId();

        if (!StringUtils.isEmpty(tourOrJobId)) {

            if (mTour != null && tourOrJobId.equals(mTour.getUniqueId())) {
                int count = getFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Finds rows by a tag equal to the uploaded picture's task id, adds the picture URL to that
     * row's photo adapter, and shows the photo list once it holds an item.
     */
    public void onEventMainThread(TaskPictureUploadedEvent msg) {

        for (int i = 0; i < mProductsViewGroup.getChildCount(); i++) {
            if (msg.getTaskPictureResponse().getTaskID().equals(mProductsViewGroup.getChildAt(i).getTag())) {
                RecyclerView rView = (RecyclerView) mProductsViewGroup.getChildAt(i).findViewById(eu.ralvara.app.R.id.photos);
                ProblemPhotoAdapter adapter = (ProblemPhotoAdapter) rView.getAdapter();
                adapter.addPhoto(msg.getTaskPictureResponse().getPictureURL());
                if (adapter.getItemCount() > 0) {
                    rView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onEventMainThread(TaskPictureTakenEvent msg) {
        // Sends the image path of the capture for the task remembered by the request handler,
        // stamped with the current time. Any failure is logged and dropped.
        try {
            // The task id and file come from the fields set by the request handler or restored in
            // onCreate.
            File imgFile = mRequestedPictureFile;
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(Common.getLoggedInDriverId(getActivity()),
                    DriverAction.Type.PICTURE, mRequestedPictureTaskId, "Task", imgFile.getAbsolutePath(),
                    DriverAction.DATE_FORMAT.format(new Date()))));
        } catch (Exception e) {
            Log.e("Idem App", "Error handling photo", e);
        }
    }

    public void onEventMainThread(RequestTakeTaskPictureEvent msg) {
        // Kept for the TaskPictureTakenEvent handler. Every capture writes to a file of its own
        // (task-problem-<task>-<time>.jpg), so an earlier photo is kept.
        mRequestedPictureTaskId = msg.getTask().getUniqueId();
        mRequestedPictureFile = new File(Application.Constants.DATA_FOLDER, "task-problem-" + msg.getTask().getUniqueId() + "-" + System.currentTimeMillis() + ".jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI of the app's file provider; a file URI is refused.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".fileProvider", mRequestedPictureFile));
        // The camera is launched only when some app handles the intent. Otherwise the fields are
        // set but nothing else happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, Application.Requests.TAKE_PICTURE_TASK_PROBLEM);
        }
    }

    /**
     * Replaces the matching task at the same index and redraws the whole stop, not only the task
     * list. Tasks of other stops are ignored.
     */
    public void onEventMainThread(TaskEvent e) {
        if (mTourStop != null) {
            for (int i = 0; i < nonNullCollection(mTourStop.getTasks()).size(); i++) {
                if (mTourStop.getTasks().get(i).getUniqueId().equals(e.getTask().getUniqueId())) {
                    mTourStop.getTasks().set(i, e.getTask());
                    updateUI();
                    return;
                }
            }
        }
    }

    /**
     * Only a successful capture with the task-problem request code posts TaskPictureTakenEvent,
     * whose handler here sends the picture. A cancelled capture sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Application.Requests.TAKE_PICTURE_TASK_PROBLEM) {
            if (resultCode == Activity.RESULT_OK) {
                EventBus.getDefault().post(new TaskPictureTakenEvent());
            }
        }
    }


    /**
     * Determines whether the data is editable, i.e. the stop is not in a final state and the tour has status 100.
     */
    private boolean isEditable() {
        // A null stop counts as not editable.
        return (mTourStop != null) && !mTourStop.isInFinalState() && (mTour.getStatus() == 100);
    }

    /**
     * The flag selects the extra navigation destination instead of the stop itself. In both cases,
     * coordinates are used when latitude and longitude are both set; otherwise country, street,
     * city and postcode are passed.
     */
    public void onAddressWrapperClick(boolean isAdditonalDest) {
        // if coords are specified, use them, else use address
        if (isAdditonalDest) {
            if (mTourStop.getAdditionalNavDest().getLat() != null && mTourStop.getAdditionalNavDest().getLng() != null) {
                Common.launchNavigation(getActivity(), mTourStop.getAdditionalNavDest().getLat(), mTourStop.getAdditionalNavDest().getLng());
            } else {
                Common.launchNavigation(getActivity(), mTourStop.getAdditionalNavDest().getCountry(), mTourStop.getAdditionalNavDest().getStreet(),
                        mTourStop.getAdditionalNavDest().getCity(), mTourStop.getAdditionalNavDest().getPostcode());
            }
        }else {
            if (mTourStop.getLat() != null && mTourStop.getLng() != null) {
                Common.launchNavigation(getActivity(), mTourStop.getLat(), mTourStop.getLng());
            } else {
                Common.launchNavigation(getActivity(), mTourStop.getCountry(), mTourStop.getStreet(), mTourStop.getCity(), mTourStop.getPostcode());
            }
        }
        Driver driver = Application.getInstance().getDriver();
        if (new ConfigHelper(driver).isDemoToggleEnabled()) {
            // send the demo toggle request 10 seconds after launching navigation
            final DriverAction da = new DriverAction(Common.getLoggedInDriverId(getActivity()),
                    DriverAction.Type.DEBUG_REQUEST_DEMO_TOGGLE, null, "request_alarm_notification", null);
            // The delayed post uses the view's handler, with the action type as token and an
            // uptime-based deadline. The view is checked again when the post runs, because the
            // fragment may have no view by then, and any failure is ignored.
            getView().getHandler().postAtTime(() -> {
                try {
                    if (getView() != null && getView().getContext() instanceof FragmentInteraction) {
                        ((FragmentInteraction) getView().getContext()).sendMessage(MessageHelper.createMessage(da), null, 0l, false);
                    }
                } catch (Exception ignored) {
                }
            }, da.getType(), SystemClock.uptimeMillis() + 10 * 1000);
        }
    }

    /**
     * The dispatcher's number comes first, then each stop number, each wrapped in its format
     * string. Example: a dispatcher number plus two stop numbers give three entries, so call()
     * opens the picker.
     */
    private ArrayList<String> getPhoneNumbers() {
        Driver d = Application.getInstance().getDriver();
        ArrayList<String> numbers = new ArrayList<>();
        if (d != null && !TextUtils.isEmpty(d.getDispatcherPhone())) {
            numbers.add(getString(R.string.format_dispatcher_phone, d.getDispatcherPhone()));
        }
        if (mTourStop != null) {
            for (String s : nonNullIterable(mTourStop.getPhoneNumbers())) {
                numbers.add(getString(R.string.format_stop_phone, s));
            }
        }
        return numbers;
    }


    /**
     * Reuses the dialog_splashscreen layout but fills only the title and the warning text view.
     * The title gets the stop label plus the item number, and the warning view gets the full HTML,
     * left-aligned. The other three sections are hidden.
     */
    private void showFullDescription(String description) {


        View view = View.inflate(getContext(), eu.ralvara.app.R.layout.dialog_splashscreen, null);

        TextView title = view.findViewById(eu.ralvara.app.R.id.title);

        TextView safety = view.findViewById(eu.ralvara.app.R.id.safety);

        TextView warning = view.findViewById(eu.ralvara.app.R.id.warning);

        TextView advice = view.findViewById(eu.ralvara.app.R.id.advice);

        TextView data = view.findViewById(eu.ralvara.app.R.id.data);

        title.setText(getResources().getString(R.string.label_stop) + " " + mTourStop.getItemNo());

        warning.setText(Html.fromHtml(description));
        warning.setGravity(Gravity.LEFT);

        safety.setVisibility(View.GONE);
        advice.setVisibility(View.GONE);
        data.setVisibility(View.GONE);


        new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Lets task rows use this fragment as their parent fragment.
     */
    @Override
    public Fragment getParentFragment4Task() {
        return this;
    }
}
