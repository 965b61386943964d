/*
 * Shows a stop's consignments as one inflated row each inside a LinearLayout. The tour and stop
 * come in through the arguments bundle built by newInstance and are read in onCreate. onCreateView
 * finds the wrapper and fills it, and updateData can swap in new data later, redrawing only once
 * the wrapper exists. updateUI rebuilds every row from scratch on each call. setText hides any
 * field whose text comes out empty, and join drops empty parts so that no stray separators appear.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Customer;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * The consignments of a stop, shown inside the stop screen: per consignment its name and item
 * number, the customer, the address, the customer's references and the note (empty lines are
 * left out).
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
        // After the fragment is recreated, both values come from the bundle again, which
        // updateData does not write to.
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
        // Before onCreateView the wrapper is null, so the new data is only stored here and is
        // drawn when the view is created.
        if (mConsignmentsViewGroup != null) {
            updateUI();
        }
    }

    private void updateUI() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        mConsignmentsViewGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Customer consignment : nonNullIterable(mTourStop.getConsignments())) {
            // The row is not attached here because it is added explicitly at the end of the loop,
            // after its texts are set.
            View row = inflater.inflate(R.layout.item_consignment, mConsignmentsViewGroup, false);
            setText(row, R.id.consignment, join(" ", consignment.getConsignmentItemNo(), consignment.getConsignmentName()));
            setText(row, R.id.customer, join(" ", consignment.getName1(), consignment.getName2()));
            setText(row, R.id.adress, StringUtils.formatAddress(consignment.getCountry(), consignment.getZip(),
                    consignment.getTown(), consignment.getStreetAndNumber()));
            // Example: references "A1" and "" give "A1", while "A1" and "B2" give "A1 / B2".
            setText(row, R.id.referenz, join(" / ", consignment.getCustomerRef01(), consignment.getCustomerRef02()));
            setText(row, R.id.notes, consignment.getNote());
            mConsignmentsViewGroup.addView(row);
        }
    }

    private static void setText(View row, int viewId, String text) {
        TextView view = (TextView) row.findViewById(viewId);
        view.setText(text);
        // Empty text sets the view to GONE, so it takes no space; for example, a consignment
        // without a note shows no notes line.
        view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The parts that are not empty, joined by the separator.
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!StringUtils.isEmpty(part)) {
                // The separator goes only after a part already written, so empty parts never leave
                // a leading or doubled separator: join(" ", "", "X", "Y") gives "X Y".
                sb.append(sb.length() > 0 ? separator : "").append(part);
            }
        }
        return sb.toString();
    }
}
