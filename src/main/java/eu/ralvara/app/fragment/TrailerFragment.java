/*
 * Picks its subject in onCreate: the trailer id from the arguments or, when that is empty, the
 * driver's actual vehicle. onViewCreated either builds the tabs at once or sends a TRAILER or
 * VEHICLE request; the first matching TrailerEvent or VehicleEvent stores the object and builds
 * the tabs. setupTabs rebuilds the tab strip, restores the chosen tab and attaches the selection
 * listener, and showTab swaps in the child page for a position. The fragment also listens to the
 * temperatures page and its details page to open and close the details.
 */
package eu.ralvara.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.TrailerEvent;
import eu.ralvara.app.event.VehicleEvent;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TemperatureAsset;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

/**
 * The driver's trailer in tabs: temperatures, tyres and brake pad wear. Without a trailer it shows
 * the driver's vehicle; with neither, the temperatures only. The last tab chosen is kept per kind
 * of asset; the temperature mode opens the temperatures.
 */
public class TrailerFragment extends EventBusFragment implements TemperatureDetailsFragment.OnTemperatureAssetGoneListener,
        TemperaturesFragment.OnDetailsClickedListener {

    /**
     * Positions in the tab strip. The brake tab is position 2 and is reached through the else
     * branch of showTab.
     */
    private static final int TAB_TEMPERATURES = 0;
    private static final int TAB_TIRES = 1;

    private String mTrailerId;
    /**
     * Only set when no trailer id is given and the driver has an actual vehicle.
     */
    private String mVehicleId;
    private boolean mTemperatureMode;
    private Trailer mTrailer;
    private Vehicle mVehicle;
    private TabLayout mTabs;

    public static TrailerFragment newInstance(String trailerUniqueId, boolean temperatureMode) {
        TrailerFragment fragment = new TrailerFragment();
        Bundle args = new Bundle();
        args.putString("trailer", trailerUniqueId);
        args.putBoolean("temperatureMode", temperatureMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrailerId = getArguments().getString("trailer");
        mTemperatureMode = getArguments().getBoolean("temperatureMode");
        Driver driver = Application.getInstance().getDriver();
        if (StringUtils.isEmpty(mTrailerId) && driver != null && driver.getActualVehicle() != null) {
            mVehicleId = driver.getActualVehicle().getUniqueId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_tabs, container, false);
        mTabs = view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs are built at once when an object is already held (the view was recreated) or when
        // there is no id to request. With no object, only the temperatures tab exists.
        if (mTrailer != null || mVehicle != null || (StringUtils.isEmpty(mTrailerId) && StringUtils.isEmpty(mVehicleId))) {
            setupTabs();
        } else if (!StringUtils.isEmpty(mTrailerId)) {
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TRAILER, mTrailerId)), message -> {}, 30000);
        } else {
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.VEHICLE, mVehicleId)), message -> {}, 30000);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TrailerEvent event) {
        // Only the first matching trailer is taken; later events for it do not rebuild the tabs.
        if (mTrailer == null && event.getTrailer() != null && event.getTrailer().getUniqueId() != null
                && event.getTrailer().getUniqueId().equals(mTrailerId)) {
            mTrailer = event.getTrailer();
            setupTabs();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(VehicleEvent event) {
        // A vehicle is ignored once a trailer is held, so the trailer takes precedence.
        if (mTrailer == null && mVehicle == null && event.getVehicle() != null && event.getVehicle().getUniqueId() != null
                && event.getVehicle().getUniqueId().equals(mVehicleId)) {
            mVehicle = event.getVehicle();
            setupTabs();
        }
    }

    private String lastTabPreference() {
        // The vehicle key is used only for a vehicle without a trailer. The trailer key serves
        // both the trailer case and the temperatures-only case.
        return mTrailer == null && mVehicle != null ? Application.Preferences.LAST_VEHICLE_TAB : Application.Preferences.LAST_TRAILER_TAB;
    }

    private void setupTabs() {
        // The old listener is removed before the tabs, so clearing and reselecting tabs neither
        // writes the preference nor swaps pages.
        mTabs.clearOnTabSelectedListeners();
        mTabs.removeAllTabs();
        addTab(com.solmetor.lib_string_res.R.string.label_tempmonitor, R.drawable.ic_temperature_icon);
        if (mTrailer != null || mVehicle != null) {
            addTab(com.solmetor.lib_string_res.R.string.alert_type_tire, R.drawable.ic_tire_monitor);
            addTab(com.solmetor.lib_string_res.R.string.alert_type_brake, R.drawable.ic_brakepad_monitor);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int tab = mTemperatureMode ? TAB_TEMPERATURES : pref.getInt(lastTabPreference(), TAB_TEMPERATURES);
        // A stored index can be out of range. For example, 2 is saved while a trailer was shown,
        // and now only the temperatures tab exists under the same key; it then falls back to 0.
        if (tab < 0 || tab >= mTabs.getTabCount()) {
            tab = TAB_TEMPERATURES;
        }
        // The listener is not attached yet, so this select writes no preference; the page is shown
        // by the explicit showTab call that follows.
        mTabs.getTabAt(tab).select();
        showTab(tab);

        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pref.edit().putInt(lastTabPreference(), tab.getPosition()).apply();
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void addTab(int title, int icon) {
        TabLayout.Tab tab = mTabs.newTab().setCustomView(R.layout.tab_with_icon);
        ((TextView) tab.getCustomView().findViewById(R.id.title)).setText(title);
        ((ImageView) tab.getCustomView().findViewById(R.id.icon)).setImageResource(icon);
        // Added unselected, so nothing is selected until setupTabs picks a tab.
        mTabs.addTab(tab, false);
    }

    /**
     * Puts the page of the tab into the tab content, unless it is there already.
     */
    private void showTab(int position) {
        String tag = "tab" + position;
        // The tag "tab" plus the position tells whether the current child already shows this tab.
        // For example, running setupTabs again with tab 1 shown keeps the existing TPMS page.
        Fragment page = getChildFragmentManager().findFragmentById(R.id.tab_content);
        if (page == null || !tag.equals(page.getTag())) {
            if (position == TAB_TEMPERATURES) {
                // With neither trailer nor vehicle, both fields are null and the trailer overload
                // receives null.
                page = mTrailer == null && mVehicle != null ? TemperaturesFragment.newInstance(mVehicle, 0) : TemperaturesFragment.newInstance(mTrailer, 0);
            } else if (position == TAB_TIRES) {
                page = mTrailer != null ? TPMSFragment.newInstance(mTrailer) : TPMSFragment.newInstance(mVehicle);
            } else {
                page = mTrailer != null ? BrakesFragment.newInstance(mTrailer) : BrakesFragment.newInstance(mVehicle);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.tab_content, page, tag).commit();
        }
        // The details listener is set again on every call, including for a page that already
        // existed.
        if (page instanceof TemperaturesFragment) {
            ((TemperaturesFragment) page).setDetailsListener(this);
        }
    }

    /**
     * Phones show the details of a temperature asset on a page of their own.
     */
    @Override
    public void onDetailsClicked(TemperatureAsset asset) {
        if (asset == null) {
            return;
        }
        TemperatureDetailsFragment details = TemperatureDetailsFragment.newInstance(asset);
        details.setTemperatureGoneListener(this);
        // The activity's fragment manager is used rather than the child one, so the details
        // replace this whole screen and Back returns to it.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, details, "temperatureDetails")
                .addToBackStack("temperatureDetails")
                .commit();
    }

    /**
     * The asset of the details page is no longer in the data: back to the tabs.
     */
    @Override
    public void onTempsGone() {
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
