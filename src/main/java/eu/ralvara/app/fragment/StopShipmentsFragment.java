package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Shipment;
import eu.ralvara.common.model.TourStop;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * The shipments of a stop, opened from the stop screen. Smallest form: one line with the name of
 * each shipment.
 */
public class StopShipmentsFragment extends Fragment {

    public static StopShipmentsFragment newInstance(TourStop tourStop, String tourId) {
        StopShipmentsFragment f = new StopShipmentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("stop", tourStop);
        args.putString("tour_id", tourId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shipments, container, false);
        LinearLayout shipmentsViewGroup = (LinearLayout) root.findViewById(R.id.shipments);
        TourStop tourStop = (TourStop) getArguments().getSerializable("stop");
        for (Shipment shipment : nonNullIterable(tourStop.getShipments())) {
            TextView line = new TextView(getActivity());
            line.setText(shipment.getName());
            shipmentsViewGroup.addView(line);
        }
        return root;
    }
}
