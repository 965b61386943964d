/*
 * Shows the shipments of one stop, rebuilding the RecyclerView adapter from a freshly chosen
 * ShipmentsViewModel on every redraw. The stop and the tour id come from the arguments.
 * DriverUpdatedEvent (the driver's actual tour) and TourEvent (any tour) both lead to updateStop,
 * which finds this stop by id in the new tour and redraws. The fragment is the view model's
 * DriverActionSender and stamps each action with the logged-in driver before sending it.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.TourEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.viewmodel.DriverActionSender;
import eu.ralvara.app.viewmodel.FriedspedShipmentsViewModel;
import eu.ralvara.app.viewmodel.LeclercShipmentsViewModel;
import eu.ralvara.app.viewmodel.ShipmentsViewModel;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * The shipments of a stop, opened from the stop screen: each with the state reported for it; a
 * state picked for one is sent (see ShipmentsViewModel). The list follows the stop as the tour
 * comes in again (the driver's actual tour, or a TourEvent of this tour). The "leclerc" app
 * flavor has its own view model, every other the Friedsped one.
 */
public class StopShipmentsFragment extends EventBusFragment implements DriverActionSender {

    private TourStop mTourStop;
    private String mTourId;
    private TextView mTitleView;
    private RecyclerView mShipmentsView;

    public static StopShipmentsFragment newInstance(TourStop tourStop, String tourId) {
        StopShipmentsFragment f = new StopShipmentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("stop", tourStop);
        args.putString("tour_id", tourId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTourStop = (TourStop) getArguments().getSerializable("stop");
        mTourId = getArguments().getString("tour_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shipments, container, false);
        mTitleView = (TextView) root.findViewById(R.id.shipmentlist_title);
        mShipmentsView = (RecyclerView) root.findViewById(R.id.rvShipments);
        mShipmentsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        updateUI();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
    }

    public void onEventMainThread(DriverUpdatedEvent e) {
        Driver driver = Application.getInstance().getDriver();
        // Only the actual tour is checked, and its id must equal mTourId exactly, while TourEvent
        // and stop ids are compared ignoring case.
        if (driver != null && driver.getActualTour() != null && driver.getActualTour().getUniqueId().equals(mTourId)) {
            updateStop(driver.getActualTour());
        }
    }

    public void onEventMainThread(TourEvent e) {
        if (e.getTour().getUniqueId().equalsIgnoreCase(mTourId)) {
            updateStop(e.getTour());
        }
    }

    @Override
    public void sendDriverAction(DriverAction driverAction) {
        // Overwrites whatever driver id the view model set, so every action goes out for the
        // logged-in driver.
        driverAction.setUniqueIdDriver(Common.getLoggedInDriverId(getActivity()));
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(driverAction));
    }

    private void updateStop(Tour tour) {
        for (TourStop stop : nonNullIterable(tour.getStops())) {
            // Stops are matched by id because a new tour brings new stop objects. If the stop is
            // no longer in the tour, the list stays as it was.
            if (stop.getUniqueId().equalsIgnoreCase(mTourStop.getUniqueId())) {
                mTourStop = stop;
                // Written back into the arguments so a recreated fragment starts from the latest
                // stop rather than the one it was opened with.
                getArguments().putSerializable("stop", stop);
                updateUI();
                // Returns at the first match, so a duplicate stop id causes only one redraw.
                return;
            }
        }
    }

    private void updateUI() {
        mTitleView.setText(mTourStop.getName());
        Driver driver = Application.getInstance().getDriver();
        // The view model is chosen again on every redraw, so a flavor change in the driver data
        // takes effect at the next update. Without a driver the Friedsped model is used.
        ShipmentsViewModel viewModel = driver != null && "leclerc".equals(driver.getAppFlavor())
                ? new LeclercShipmentsViewModel(mTourStop, getActivity(), this)
                : new FriedspedShipmentsViewModel(mTourStop, getActivity(), this);
        // A new adapter replaces the previous one each time rather than updating it.
        mShipmentsView.setAdapter(viewModel.getAdapter());
    }
}
