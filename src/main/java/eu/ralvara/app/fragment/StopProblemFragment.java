package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * The problem report of a stop that has a problem checklist. Smallest form: the checklist items
 * are listed by name, and the report button asks for confirmation before the problem is sent.
 */
public class StopProblemFragment extends Fragment {

    public static StopProblemFragment newInstance(Tour tour, TourStop tourStop) {
        StopProblemFragment f = new StopProblemFragment();
        Bundle args = new Bundle();
        args.putSerializable("tour", tour);
        args.putSerializable("stop", tourStop);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stop_problem, container, false);
        final TourStop tourStop = (TourStop) getArguments().getSerializable("stop");
        LinearLayout checklistViewGroup = (LinearLayout) root.findViewById(R.id.problem_checklist);
        for (ChecklistItem item : nonNullIterable(tourStop.getProblemChecklist())) {
            TextView line = new TextView(getActivity());
            line.setText(item.getName());
            checklistViewGroup.addView(line);
        }
        root.findViewById(R.id.submit_problem).setOnClickListener(v ->
                ConfirmStopProblemDialogFragment.newInstance(tourStop, tourStop.getProblemChecklist())
                        .show(getFragmentManager(), "dialog-confirm-problem-stop"));
        return root;
    }
}
