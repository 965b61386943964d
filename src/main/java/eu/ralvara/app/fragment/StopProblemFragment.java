/*
 * Shows the stop's problem checklist through ChecklistAdapter, with this fragment as its listener.
 * The adapter reports three kinds of change: onValueUpdated stores a value in the item,
 * onValueChanged sends it to the service at once, and onValuesChanged recomputes the report button
 * and the compulsory hint. The adapter receives the list from getProblemChecklist, and
 * ButtonHelper and the confirmation dialog read that list from the stop again.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.ChecklistAdapter;
import eu.ralvara.app.helper.ButtonHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

/**
 * The problem report of a stop that has a problem checklist. Every value entered goes out as
 * DriverAction CHECKLIST_ITEM (id: the item, value1: the stop, value2: the value); the report
 * button, enabled once every compulsory item holds a value, asks for confirmation before the
 * problem is sent (ConfirmStopProblemDialogFragment).
 */
public class StopProblemFragment extends Fragment implements ChecklistAdapter.OnValuesChangedListener {

    private TourStop mTourStop;
    private View mCompulsoryTextView;
    private View mSubmitButton;

    public static StopProblemFragment newInstance(Tour tour, TourStop tourStop) {
        StopProblemFragment f = new StopProblemFragment();
        Bundle args = new Bundle();
        args.putSerializable("tour", tour);
        args.putSerializable("stop", tourStop);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTourStop = (TourStop) getArguments().getSerializable("stop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stop_problem, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(mTourStop.getName());
        mCompulsoryTextView = root.findViewById(R.id.asteriskProblem);
        RecyclerView checklistView = (RecyclerView) root.findViewById(R.id.problem_checklist);
        checklistView.setLayoutManager(new LinearLayoutManager(getActivity()));
        checklistView.setAdapter(new ChecklistAdapter(null, mTourStop.getProblemChecklist(), true, this, null, false));
        mSubmitButton = root.findViewById(R.id.submit_problem);
        // Visibility is decided once here; the enabled state is handled separately in
        // onValuesChanged.
        mSubmitButton.setVisibility(ButtonHelper.isStopProblemCompleteButtonVisible() ? View.VISIBLE : View.GONE);
        // The dialog receives the stop and its checklist, holding the values entered so far.
        mSubmitButton.setOnClickListener(v ->
                ConfirmStopProblemDialogFragment.newInstance(mTourStop, mTourStop.getProblemChecklist())
                        .show(getFragmentManager(), "dialog-confirm-problem-stop"));
        // Called once so the button and the hint match the initial values. This call must come
        // after both views are looked up, because onValuesChanged uses them.
        onValuesChanged();
        return root;
    }

    @Override
    public boolean onValueUpdated(ChecklistItem ci, String newValue) {
        // The value is only stored in the item here; sending happens in onValueChanged.
        ci.setValue(newValue);
        return true;
    }

    /**
     * The report button and the compulsory hint follow the values.
     */
    @Override
    public void onValuesChanged() {
        mSubmitButton.setEnabled(ButtonHelper.isStopProblemCompleteButtonEnabled(mTourStop));
        mCompulsoryTextView.setVisibility(ButtonHelper.isCompulsoryTextVisible(mTourStop.getProblemChecklist(), mTourStop)
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onValueChanged(ChecklistItem ci, String newValue) {
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(
                Common.getLoggedInDriverId(getActivity()), DriverAction.Type.CHECKLIST_ITEM, ci.getUniqueId(),
                mTourStop.getUniqueId(), newValue)));
    }

    @Override
    public void on2ValuesChanged(ChecklistItem ci, String newValue1, String newValue2) {
        ci.setValue(newValue1);
        ci.setValue2(newValue2);
        // Both values are stored in the item, but only the first goes out in the CHECKLIST_ITEM
        // action.
        onValueChanged(ci, newValue1);
    }
}
