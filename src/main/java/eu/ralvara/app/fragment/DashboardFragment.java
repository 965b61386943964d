/*
 * Shows the logged-in driver's dashboard: the driver's name, the selected vehicle and trailer with
 * their coupling state, a grid of actions, recent events, eco-response ranking and a driving-times
 * area. onCreateView looks up the views, onViewCreated sets up the lists and binds the driver held
 * by Application if there is one, and onResume asks the service for driver data again. Updates
 * arrive through onEventMainThread handlers: a DriverUpdatedEvent re-runs bindDriver, vehicle and
 * trailer events refresh their rows only when they match the driver's current or only item, and
 * eco-response events fill the ranking fields. Every request goes through the hosting activity
 * cast to ServiceConnectedActivity, so the fragment must be attached to one.
 */
package eu.ralvara.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.DashboardActionAdapter;
import eu.ralvara.app.adapter.DashboardEventsAdapter;
import eu.ralvara.app.adapter.GridSpacingItemDecoration;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.EcoresponseEvent;
import eu.ralvara.app.event.TourEvent;
import eu.ralvara.app.event.TrailerEvent;
import eu.ralvara.app.event.TrailerSelectedEvent;
import eu.ralvara.app.event.VehicleEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.CouplingRequest;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.DrivingTimeSL;
import eu.ralvara.common.model.ListItem;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

public class DashboardFragment extends EventBusFragment {

    public TextView mNameTextView;
    public TextView mSelectedVehicleView;
    public TextView mSelectedTrailerView;
    public TextView mSelectedTrailerLabelView;
    public ImageView mAvatarView;
    public View mDriverDetailsView;
    private ImageView btnRequestOrLogout;
    public ContentLoadingProgressBar mDriverProgressView;
    public ContentLoadingProgressBar mActionsProgressView;
    public RecyclerView mActionRecyclerView;
    public ContentLoadingProgressBar mRecentEventsProgressView;
    public RecyclerView mRecentEventsRecyclerView;
    public TextView mRecentEventsNAView;
    public TextView mEcoResponseRankingView;
    public TextView mEcoResponsePointsView;
    public View mEcoGroup;
    public FrameLayout mDrivingTimesView;
    public ImageView mSelectedVehiclePictureView;
    public ImageView mSelectedTrailerPictureView;
    private ImageView mTruckStateIcon, mTrailerStateIcon;

    /**
     * Caps the recent-events list when that list has wrap_content height; bindDriver passes this
     * to DashboardEventsAdapter, and passes null (no cap) for any other height.
     */
    private final Integer MAX_NUM_RECENT_EVENT_ENTRIES_SMARTPHONE = 3;

    private ImageView mLogoDashboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Later code null-checks only the driver details, the request/logout button and the
        // vehicle and trailer text views, so those may be absent from the inflated layout; the
        // rest are used without checks and must exist.
        mNameTextView = (TextView) view.findViewById(R.id.name);
        mSelectedVehicleView = (TextView) view.findViewById(R.id.selected_vehicle);
        mSelectedTrailerView = (TextView) view.findViewById(R.id.selected_trailer);
        mSelectedTrailerLabelView = (TextView) view.findViewById(R.id.label_trailer);
        mDriverDetailsView = view.findViewById(R.id.driver_details);
        btnRequestOrLogout = view.findViewById(R.id.btn_logout);
        mActionsProgressView = (ContentLoadingProgressBar) view.findViewById(R.id.progress_actions);
        mActionRecyclerView = (RecyclerView) view.findViewById(R.id.actions);
        mRecentEventsProgressView = (ContentLoadingProgressBar) view.findViewById(R.id.progress_broadcast);
        mRecentEventsRecyclerView = (RecyclerView) view.findViewById(R.id.recent_events);
        mRecentEventsNAView = (TextView) view.findViewById(R.id.recent_events_na);
        mEcoResponseRankingView = (TextView) view.findViewById(R.id.ecoresponse_ranking);
        mEcoResponsePointsView = (TextView) view.findViewById(R.id.ecoresponse_points);
        mEcoGroup = view.findViewById(R.id.group_eco);
        mDrivingTimesView = (FrameLayout) view.findViewById(R.id.container_top_right);
        mTruckStateIcon = view.findViewById(R.id.icon_state_truck_dashboard);
        mTrailerStateIcon = view.findViewById(R.id.icon_state_trailer_dashboard);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // We want to order the actions like a matrix
        final int spacingInPixels = 4;
        // The decoration below is given the same column count of 2, and it must stay equal to this
        // span count.
        mActionRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false));
        mActionRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, false));

        // With wrap_content height the list is sized to all of its rows, so turning off nested
        // scrolling leaves scrolling to the enclosing container.
        if (mActionRecyclerView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Disable nested scrolling for wrap_content height
            mActionRecyclerView.setNestedScrollingEnabled(false);
        }
        // The same wrap_content test is repeated in bindDriver, where it decides whether the
        // recent-events adapter gets the 3-entry cap.
        mRecentEventsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (mRecentEventsRecyclerView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mRecentEventsRecyclerView.setNestedScrollingEnabled(false);
        }

        mEcoGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEcoGroupClick();
            }
        });
        // Hidden until bindDriver shows it, which it does only when the driver's config enables
        // eco assist.
        mEcoGroup.setVisibility(View.GONE);

        if (mDriverDetailsView != null) {
            if (Common.isFleetboardHub()) {
                mDriverDetailsView.setVisibility(View.GONE);
            }
            else {
                mDriverDetailsView.setVisibility(View.VISIBLE);
            }
        }

        // When no driver is held yet, nothing is bound and the progress bars keep showing, because
        // bindDriver is the only place that hides them.
        Driver driver = Application.getInstance().getDriver();
        if (driver != null) {
            ConfigHelper config = new ConfigHelper(driver);
            bindDriver(driver, config);
        }

        mDrivingTimesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDrivingTimesClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and sends a DRIVER request for the logged-in driver id; the reply
        // callback only logs, so the screen changes only through the event handlers below.
        Common.updateActionbarTitle(getActivity(), com.solmetor.lib_string_res.R.string.ab_title_dashboard);
        ((ServiceConnectedActivity)getActivity()).setDrawerIndicatorEnabled(true);
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.DRIVER,
                Common.getLoggedInDriverId(getActivity()))), message -> {
            // 11: ACK, 9: response
            if (message.what == 11) {
                Log.d("Idem App", "Received ACK for dashboard driver request");
            }
            else if (message.what == 9) {
                Log.d("Idem App", "Received the response for dashboard driver request");
            }
        }, 30000);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(VehicleEvent vehicleEvent) {
        Driver actualDriver = Application.getInstance().getDriver();
        // Assumes Application already holds a driver, since actualDriver is dereferenced without a
        // null check. Example: the driver has no actual vehicle and a vehicle list of [V1]; an
        // event for V1 passes the second branch and updates the row, while an event for V2 is
        // ignored.
        if ((actualDriver.getActualVehicle() != null && actualDriver.getActualVehicle().getUniqueId() != null) &&
                (actualDriver.getActualVehicle().getUniqueId().equals(vehicleEvent.getVehicle().getUniqueId()))) {
            updateSelectedVehicle(vehicleEvent.getVehicle());
        }
        else if (actualDriver.getVehicles() != null && actualDriver.getVehicles().size() == 1) {
            // Vehicle not assigned to driver yet, but it is the driver's only vehicle
            if (actualDriver.getVehicles().get(0).getUniqueId().equals(vehicleEvent.getVehicle().getUniqueId())) {
                updateSelectedVehicle(vehicleEvent.getVehicle());
            }
        }
    }

    /**
     * Accepts null, which bindDriver passes when the driver has no actual vehicle; the coupling
     * state is then null as well. A DECOUPLE_SUCCESS state replaces the vehicle text with the
     * decouple-success string, and the state icon is always updated from the same state.
     */
    private void updateSelectedVehicle(Vehicle vehicle)
    {
        if (mSelectedVehicleView != null) {
            String veSelected = Common.getTruckText2Display(getContext(), vehicle);
            CouplingRequest.CouplingRequestState couplingState = vehicle!=null ? vehicle.getRequestedState() : null;
            if(couplingState == CouplingRequest.CouplingRequestState.DECOUPLE_SUCCESS ){
                veSelected = getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_de_success);
            }
            mSelectedVehicleView.setText(veSelected);
            Common.updateStateIcon(couplingState, mTruckStateIcon, getContext());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DriverUpdatedEvent driverUpdatedEvent) {
        // Only bind when the view exists
        if (getView() != null) {

            Driver driver = Application.getInstance().getDriver();
            ConfigHelper config = new ConfigHelper(driver);
            bindDriver(driver, config);
            // The reply callback is empty; the ranking fields are filled only by the
            // EcoresponseEvent handler.
            if (config.viewEcoAssistEnabled()) {
                // Get the eco response data for the driver
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.ECO_RESPONSE, driver.getUniqueId())),
                        message -> {
                        }, 30000);
            }
        }
    }

    /**
     * Chooses the name by precedence: the driver's name, otherwise "#" followed by the card
     * number, otherwise an empty string. Example: a driver with no name and card number 1234 shows
     * "#1234" and counts as a valid name.
     */
    private void bindDriver(Driver driver, ConfigHelper config) {
        String name = "";
        boolean validName = false;
        if (!TextUtils.isEmpty(driver.getName())) {
            validName = true;
            name += driver.getName();
        }
        else if (!TextUtils.isEmpty(driver.getDriverCardNumber())) {
            validName = true;
            name = "#" + driver.getDriverCardNumber();
        }

        // getDimension returns pixels, which is why the size is set with COMPLEX_UNIT_PX below. A
        // name of 21 or more characters gets the medium size, and a name of 20 or fewer gets the
        // large size.
        int defaultTextSize = name.length() > 20 ?
                (int) getResources().getDimension(R.dimen.text_size_medium) :
                (int) getResources().getDimension(R.dimen.text_size_large);

        mNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        mNameTextView.setText(name);

        // Visibility depends only on the truck-driver-id setting, while the icon and action depend
        // on the name. A valid name gets the exit icon and a confirmation dialog that sends
        // CLEAR_DATA. A null name with no card number gets the refresh icon and sends
        // REFRESH_REQUEST. The last case is a non-null but empty name with no card number, which
        // leaves the button disabled.
        if (btnRequestOrLogout != null) {
            btnRequestOrLogout.setVisibility(config.isDriverIdFromTruckEnabled() ?
                    View.VISIBLE : View.GONE);
            if (validName) {
                btnRequestOrLogout.setImageDrawable(getResources().getDrawable(R.drawable.ic_exit_rlz));
                btnRequestOrLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialog =
                                new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                        alertDialog.setTitle(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_driver_data));
                        // The second paragraph of the message depends on whether the driving-time
                        // setting named SL is enabled in the config.
                        alertDialog.setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_question) + "\n\n" +
                                (config.isDrivingTimeSlEnabled() ? getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_hint) : getResources().getString(com.solmetor.lib_string_res.R.string.drvname_reset_hint)));

                        alertDialog.setPositiveButton(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onClearDriverDataClick();
                            }
                        });

                        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });

                        alertDialog.show();
                    }
                });
                btnRequestOrLogout.setEnabled(true);
            }
            else if (driver.getName() == null && !validName) {
                btnRequestOrLogout.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh));
                btnRequestOrLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getContext(), getResources()
                                .getString(com.solmetor.lib_string_res.R.string.rlz_searching_driver), Toast.LENGTH_LONG).show();
                        onRequestDriverDataClick();
                    }
                });
                btnRequestOrLogout.setEnabled(true);
            }
            else {
                btnRequestOrLogout.setEnabled(false);
            }
        }
        mEcoGroup.setVisibility(config.viewEcoAssistEnabled() ? View.VISIBLE : View.GONE);

        // set adapter for list of dashboard actions
        mActionRecyclerView.setAdapter(new DashboardActionAdapter(getActivity()));
        ((DashboardActionAdapter) mActionRecyclerView.getAdapter()).invalidate();

        // set adapter for list of recent events (broadcasts)
        mRecentEventsRecyclerView.setAdapter(new DashboardEventsAdapter(getActivity(),
                (mRecentEventsRecyclerView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
                        ? MAX_NUM_RECENT_EVENT_ENTRIES_SMARTPHONE : null));
        ((DashboardEventsAdapter) mRecentEventsRecyclerView.getAdapter()).invalidate();

        // This may pass null, which clears the vehicle row to the text Common returns for no
        // vehicle.
        updateSelectedVehicle(driver.getActualVehicle());

        // If no vehicle is assigned yet, but the driver has exactly one vehicle
        if (driver.getActualVehicle() == null && driver.getVehicles() != null && driver.getVehicles().size() == 1) {
            String selectedVehicle = driver.getVehicles().get(0).getUniqueId();
            ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.VEHICLE,
                    selectedVehicle)), message -> {
            }, 30000);
        }

        // The trailer row follows the same pattern as the vehicle row, including the request below
        // for a driver's only trailer.
        updateSelectedTrailer(driver.getActualTrailer());

        // If no trailer is assigned yet, but the driver has exactly one trailer
        if (driver.getActualTrailer() == null && driver.getTrailers() != null && driver.getTrailers().size() == 1) {
            String selectedTrailer = driver.getTrailers().get(0).getUniqueId();
            ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TRAILER,
                    selectedTrailer)), message -> {
            }, 30000);
        }

        // Progress bars are hidden only here, so they keep showing until the first successful
        // bind.
        mActionsProgressView.hide();
        mActionRecyclerView.setVisibility(View.VISIBLE);
        mRecentEventsProgressView.hide();
        // A count of 0 or less shows the not-available text in place of the list.
        if (driver.getNumRecentEvents() > 0) {
            mRecentEventsNAView.setVisibility(View.GONE);
            mRecentEventsRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            mRecentEventsNAView.setVisibility(View.VISIBLE);
            mRecentEventsRecyclerView.setVisibility(View.GONE);
        }

        // The work-state fragment goes into container_top_right, which is the same frame that
        // carries the driving-times click listener. The tag lookup keeps repeated binds from
        // adding it again.
        if (config.workstateViewEnabled()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragmentWS = fragmentManager.findFragmentByTag("workstate");
            if (fragmentWS == null) {
                Log.d("TESTT", "replacing workstate view");
                fragmentManager.beginTransaction().replace(R.id.container_top_right, new WorkStateFragment(), "workstate")
                .commit();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EcoresponseEvent ecoresponseEvent) {
        if (ecoresponseEvent.getEcoresponse() != null) {
            // A null or zero ranking shows "-". A ranking of 5 shows "5".
            int ranking = ecoresponseEvent.getEcoresponse().getEcoresponseRanking() != null ? ecoresponseEvent.getEcoresponse().getEcoresponseRanking() : 0;
            String rankingString = ranking > 0 ? String.valueOf(ranking) : "-";
            mEcoResponseRankingView.setText(rankingString);
            double points = ecoresponseEvent.getEcoresponse().getEcoresponseRankingScore() != null ? ecoresponseEvent.getEcoresponse().getEcoresponseRankingScore() : 0;
            // Points are truncated to an int for display, so 87.6 shows "87". A null or zero score
            // shows "-".
            String pointsString = points > 0 ? String.valueOf((int)points) : "-";
            mEcoResponsePointsView.setText(pointsString);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TrailerSelectedEvent trailerSelectedEvent) {
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TRAILER,
                trailerSelectedEvent.getTrailer())), message -> {
        }, 30000);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TrailerEvent trailerEvent) {
        Driver actualDriver = Application.getInstance().getDriver();
        // Unlike the vehicle handler, this one tolerates a missing driver. It accepts an event
        // that matches the actual trailer, or one that matches the driver's only trailer when the
        // list has exactly one entry.
        if ((actualDriver != null && actualDriver.getActualTrailer() != null) &&
                (actualDriver.getActualTrailer().getUniqueId() != null) &&
                (actualDriver.getActualTrailer().getUniqueId().equals(trailerEvent.getTrailer().getUniqueId()))) {
            updateSelectedTrailer(trailerEvent.getTrailer());
        }
        // Trailer not assigned to driver yet, but it is the driver's only trailer
        else if ((actualDriver != null && actualDriver.getTrailers() != null) && (actualDriver.getTrailers().size() == 1)) {
            if (actualDriver.getTrailers().get(0).getUniqueId().equals(trailerEvent.getTrailer().getUniqueId())) {
                updateSelectedTrailer(trailerEvent.getTrailer());
            }
        }
    }

    private void updateSelectedTrailer(Trailer trailer)
    {
        // Returns early when the layout lacks the trailer views or no driver is held, leaving the
        // row as it was.
        if (mSelectedTrailerView == null || mSelectedTrailerLabelView == null) {
            return;
        }

        Driver actualDriver = Application.getInstance().getDriver();
        if (actualDriver == null) {
            return;
        }
        ConfigHelper config = new ConfigHelper(actualDriver);


        // With both trailers and the temperature-monitor button disabled, the row and its label
        // become INVISIBLE, so they still take up their space in the layout.
        if (!config.trailersEnabled() && !config.viewTempMonitorActBtnEnabled()) {

            mSelectedTrailerView.setVisibility(View.INVISIBLE);
            mSelectedTrailerLabelView.setVisibility(View.INVISIBLE);
        } else {
            // The value is shown only when the driver has an actual trailer. In the single-trailer
            // case with no actual trailer, the text is set below but stays invisible.
            mSelectedTrailerView.setVisibility(actualDriver.getActualTrailer() != null ? View.VISIBLE : View.INVISIBLE);
            mSelectedTrailerLabelView.setVisibility(View.VISIBLE);
            CouplingRequest.CouplingRequestState couplingState = trailer!=null ? trailer.getRequestedState() : null;
            String teSelected = Common.getTrailerText2Display(getContext(), trailer);
            if (couplingState == CouplingRequest.CouplingRequestState.DECOUPLE_SUCCESS){
                teSelected = getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_de_success);
            }
            mSelectedTrailerView.setText(teSelected);
            Common.updateStateIcon(couplingState, mTrailerStateIcon, getContext());
        }
    }

    public void onEventMainThread(TourEvent tourEvent) {

    }

    public void onEcoGroupClick() {
        // Replaces the content of R.id.container with the eco-response screen and adds it to the
        // back stack, so Back returns to the dashboard.
        getFragmentManager().beginTransaction().replace(R.id.container,
                EcoResponseFragment.newInstance(), "ecoresponse").addToBackStack("ecoresponse")
                .commit();

    }

    //If DrivingTime Feature activated go to DrivingTime screen, else show a toast
    private void onDrivingTimesClick(){
        // The config is rebuilt from the current driver at click time, so the check reflects the
        // latest driver data.
        final Driver driver = Application.getInstance().getDriver();
        ConfigHelper config = new ConfigHelper(driver);

        if (config.isDrivingTimesEnabled()) {
            getFragmentManager().beginTransaction().replace(R.id.container,
                    DrivingTimeFragment.newInstance(), "driving_times").addToBackStack("driving_times")
            .commit();
        } else
            Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.rlz_feature_not_activated_toast), Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a CLEAR_DATA driving-time action for the logged-in driver id with no reply callback;
     * the user confirms it first in the dialog built in bindDriver.
     */
    private void onClearDriverDataClick(){
        final Driver driver = Application.getInstance().getDriver();

        ((ServiceConnectedActivity) getActivity()).sendMessage(
                MessageHelper.createMessage(new DriverAction(
                        Common.getLoggedInDriverId(getActivity()),
                        DriverAction.Type.DRIVING_TIME_DETAILS,
                        DrivingTimeSL.DriverActions.CLEAR_DATA.toString(),
                        null, null))

        );
    }

    /**
     * Sends a REFRESH_REQUEST driving-time action for the logged-in driver id; bindDriver offers
     * it only when the driver has neither a name nor a card number.
     */
    private void onRequestDriverDataClick(){
        ((ServiceConnectedActivity) getActivity()).sendMessage(
                MessageHelper.createMessage(new DriverAction(
                        Common.getLoggedInDriverId(getActivity()),
                        DriverAction.Type.DRIVING_TIME_DETAILS,
                        DrivingTimeSL.DriverActions.REFRESH_REQUEST.toString(),
                        null, null))

        );
    }
}
