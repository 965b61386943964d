package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Customer;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * The consignments of a stop, shown inside the stop screen. Smallest form: one line with the
 * name of each consignment.
 */
public class ConsignmentsFragment extends Fragment {

    private Tour mTour;
    private TourStop mTourStop;
    private LinearLayout mConsignmentsViewGroup;

    public static ConsignmentsFragment newInstance(Tour tour, TourStop tourStop, boolean editable) {
        ConsignmentsFragment f = new ConsignmentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("tour", tour);
        args.putSerializable("stop", tourStop);
        args.putBoolean("editable", editable);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTour = (Tour) getArguments().getSerializable("tour");
        mTourStop = (TourStop) getArguments().getSerializable("stop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consignments, container, false);
        mConsignmentsViewGroup = (LinearLayout) root.findViewById(R.id.consignments_wrapper);
        updateUI();
        return root;
    }

    public void updateData(Tour tour, TourStop tourStop) {
        mTour = tour;
        mTourStop = tourStop;
        if (mConsignmentsViewGroup != null) {
            updateUI();
        }
    }

    private void updateUI() {
        mConsignmentsViewGroup.removeAllViews();
        for (Customer consignment : nonNullIterable(mTourStop.getConsignments())) {
            TextView line = new TextView(getActivity());
            line.setText(consignment.getConsignmentName());
            mConsignmentsViewGroup.addView(line);
        }
    }
}
