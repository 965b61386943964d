/*
 * Loads one tour by id. onResume sends a TOUR request; the tour then arrives through a TourEvent
 * or DriverUpdatedEvent, which stores it in mTour and calls updateUI to rebuild the header, the
 * start button and the stop rows. Until a tour has arrived, the progress bar shows in place of the
 * content. The options menu depends on mTour and on a stored preference that hides finished stops;
 * toggling that option rewrites the preference and redraws. Starting the tour only sends a status
 * change, and the screen updates when the next event brings the tour back.
 */
package eu.ralvara.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.TourEvent;
import eu.ralvara.app.helper.ButtonHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import java.text.DateFormat;
import java.util.ArrayList;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * Shows one tour: its name, the number of stops, the start button while the tour is not running
 * yet, and its stops with icon, address, times and state. A stop opens StopFragment (back stack
 * entry "tourstop"). The tour is requested on every resume, so coming back from a stop shows the
 * states reached meanwhile; a TourEvent for this tour, or the driver's actual tour when it is this
 * one, redraws it.
 */
public class TourFragment extends EventBusFragment {

    /**
     * Set once from the arguments and compared case-insensitively with the ids of incoming tours.
     */
    private String mTourId;
    /**
     * Null until the first matching event. A start click needs it set, which holds because the
     * content, including the button, stays hidden while it is null.
     */
    private Tour mTour;

    private ContentLoadingProgressBar mProgressView;
    private View mContentView;
    private TextView mNameView;
    private TextView mStopCountView;
    private Button mStartButton;
    private View mStartDisabledHintView;
    private LinearLayout mStopsViewGroup;

    public static TourFragment newInstance(String tourId) {
        return newInstance(tourId, false);
    }

    /**
     * The flag is only kept in the arguments: nothing shows what it switches, and every caller
     * passes false.
     */
    public static TourFragment newInstance(String tourId, boolean flag) {
        TourFragment f = new TourFragment();
        Bundle args = new Bundle();
        args.putString("tour_id", tourId);
        args.putBoolean("flag", flag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mTourId = getArguments().getString("tour_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tour, container, false);
        mProgressView = (ContentLoadingProgressBar) root.findViewById(R.id.progress);
        mContentView = root.findViewById(R.id.content);
        mNameView = (TextView) root.findViewById(R.id.tour_nr);
        mStopCountView = (TextView) root.findViewById(R.id.stopcount);
        mStartButton = (Button) root.findViewById(R.id.start_tour);
        mStartDisabledHintView = root.findViewById(R.id.tourStartDisabledHint);
        mStopsViewGroup = (LinearLayout) root.findViewById(R.id.list);
        mStartButton.setOnClickListener(v -> onStartClick());
        // On first creation no tour has arrived yet, so this call shows the progress bar. When the
        // view is recreated on return from a stop, mTour is still held and the content shows at
        // once.
        updateUI();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        activity.setDrawerIndicatorEnabled(false);
        Common.updateActionbarTitle(activity, com.solmetor.lib_string_res.R.string.ab_title_tour);
        // The reply callback is empty; the screen changes only through the event handlers below.
        // The wait passed is 30000 ms.
        activity.sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TOUR, mTourId)), message -> {
        }, 30000l);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_tour, menu);
    }

    /**
     * The stops go to the navigation under the same rule as the navigate button of a stop: enabled
     * in the driver's configuration and a navigation found.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shown only once a tour is loaded, because onOptionsItemSelected reads its stops.
        // updateUI invalidates the menu, so this check runs again after every redraw.
        menu.findItem(R.id.show_stops_in_map).setVisible(mTour != null
                && new ConfigHelper(Application.getInstance().getDriver()).navigationEnabled()
                && !TextUtils.isEmpty(Common.findInstalledNavigation(getActivity())));
        // The check mark follows the stored preference, which defaults to false, each time the
        // menu is prepared.
        menu.findItem(R.id.show_only_active_stops).setChecked(isFinishedStopsFiltered());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.show_stops_in_map) {
            // Stops in a final state are left out of the list handed to the navigation.
            ArrayList<TourStop> stops = new ArrayList<>();
            for (TourStop stop : nonNullIterable(mTour.getStops())) {
                if (!stop.isInFinalState()) {
                    stops.add(stop);
                }
            }
            Common.showJobsInNavi(getActivity(), stops);
            return true;
        } else if (item.getItemId() == R.id.show_only_active_stops) {
            // The stored value is the inverse of the current check mark. apply updates the
            // in-memory preferences at once, so updateUI below already sees the new value.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                    .putBoolean(Application.Preferences.FILTER_COMPLETED_STOPS, !item.isChecked()).apply();
            item.setChecked(!item.isChecked());
            updateUI();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Defaults to false, so finished stops are shown until the option is toggled. The key is not
     * tied to a tour, so the choice applies to every tour.
     */
    private boolean isFinishedStopsFiltered() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean(Application.Preferences.FILTER_COMPLETED_STOPS, false);
    }

    /**
     * A tour with status 999 is gone: the screen closes.
     */
    public void onEventMainThread(TourEvent e) {
        // Events for other tours are ignored; the id comparison ignores case.
        if (e.getTour().getUniqueId().equalsIgnoreCase(mTourId)) {
            if (e.getTour().getStatus() == 999) {
                // Pops up to and including the entry named "tour", which also removes any stop
                // screen opened above it.
                getFragmentManager().popBackStack("tour", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
            mTour = e.getTour();
            updateUI();
        }
    }

    public void onEventMainThread(DriverUpdatedEvent e) {
        Driver d = Application.getInstance().getDriver();
        // Only the driver's actual tour is taken from this event, and only when its id matches.
        // Any other tour still needs a TourEvent.
        if (d != null && d.getActualTour() != null && d.getActualTour().getUniqueId().equalsIgnoreCase(mTourId)) {
            mTour = d.getActualTour();
            updateUI();
        }
    }

    /**
     * Starting sets the tour to status 100 (running), as the dashboard's continue action does.
     */
    private void onStartClick() {
        // Disabled at once so a second tap before the answer cannot send the action again. The
        // next updateUI sets it from the tour again.
        mStartButton.setEnabled(false);
        DriverAction da = new DriverAction();
        // The driver id comes from the logged-in driver helper, not from the application's driver
        // object.
        da.setUniqueIdDriver(Common.getLoggedInDriverId(getActivity()));
        da.setId(mTour.getUniqueId());
        da.setType(DriverAction.Type.CHANGE_OF_STATUS);
        da.setValue1("Tour");
        da.setValue2("100");
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
    }

    private void updateUI() {
        if (mTour == null) {
            mProgressView.show();
            mContentView.setVisibility(View.GONE);
            return;
        }
        mProgressView.hide();
        mContentView.setVisibility(View.VISIBLE);
        mNameView.setText(mTour.getName());
        // A tour with no stop list counts as 0 stops.
        int stopCount = mTour.getStops() != null ? mTour.getStops().size() : 0;
        mStopCountView.setText(getString(com.solmetor.lib_string_res.R.string.format_stop_count, stopCount));

        // Another tour that is running blocks the start; the driver's actual tour is the one that can be.
        Driver driver = Application.getInstance().getDriver();
        // The list holds at most the driver's actual tour, which may be this very tour.
        // ButtonHelper decides whether the button is enabled against it.
        ArrayList<Tour> tours = new ArrayList<>();
        if (driver != null && driver.getActualTour() != null) {
            tours.add(driver.getActualTour());
        }
        boolean startVisible = ButtonHelper.isTourStartButtonVisible(mTour);
        boolean startEnabled = ButtonHelper.isTourStartButtonEnabled(mTour, tours);
        mStartButton.setVisibility(startVisible ? View.VISIBLE : View.GONE);
        mStartButton.setEnabled(startEnabled);
        // The hint appears only when the button is shown but disabled; a hidden button also hides
        // the hint.
        mStartDisabledHintView.setVisibility(startVisible && !startEnabled ? View.VISIBLE : View.GONE);

        boolean hideFinished = isFinishedStopsFiltered();
        DateFormat df = android.text.format.DateFormat.getTimeFormat(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Rows are rebuilt from scratch on every call, so stops that vanished or are now filtered
        // lose their rows.
        mStopsViewGroup.removeAllViews();
        for (final TourStop stop : nonNullIterable(mTour.getStops())) {
            if (hideFinished && stop.isInFinalState()) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_tour_stop, mStopsViewGroup, false);
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(Common.getStopIcon(mTour, stop));
            ((TextView) row.findViewById(R.id.name)).setText(stop.getName());
            ((TextView) row.findViewById(R.id.address)).setText(StringUtils.formatAddress(stop.getCountry(), stop.getPostcode(), stop.getCity(), stop.getStreet()));
            ((TextView) row.findViewById(R.id.arrival)).setText(getString(com.solmetor.lib_string_res.R.string.format_arrival,
                    (stop.getArrivalPlanned() == null ? "---" : df.format(stop.getArrivalPlanned())),
                    (stop.getArrivalEta() == null ? "---" : df.format(stop.getArrivalEta()))));
            ((TextView) row.findViewById(R.id.stop_status)).setText(getStateTxtStrRes(stop.getState()));
            // Each listener captures its own stop object; a redraw replaces the rows and their
            // listeners together.
            row.setOnClickListener(v -> openStop(stop));
            mStopsViewGroup.addView(row);
        }
        // Rebuilds the options menu so onPrepareOptionsMenu sees the current mTour and preference.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * A null state, and any state not listed here, map to the open text.
     */
    private static int getStateTxtStrRes(TourStop.State state) {
        if (state == null) {
            return com.solmetor.lib_string_res.R.string.stop_state_open;
        }
        switch (state) {
            case STARTED:
                return com.solmetor.lib_string_res.R.string.stop_state_started;
            case PAUSED:
                return com.solmetor.lib_string_res.R.string.stop_state_paused;
            case COMPLETED:
                return com.solmetor.lib_string_res.R.string.stop_state_completed;
            case ERRORS:
                return com.solmetor.lib_string_res.R.string.stop_state_errors;
            case REJECTED:
                return com.solmetor.lib_string_res.R.string.stop_state_rejected;
            default:
                return com.solmetor.lib_string_res.R.string.stop_state_open;
        }
    }

    private void openStop(TourStop stop) {
        // Replaces the whole container and adds a back stack entry. Back returns here, and
        // onResume then requests the tour again.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, StopFragment.newInstance(mTour, stop), "tourstop")
                .addToBackStack("tourstop")
                .commit();
    }
}
