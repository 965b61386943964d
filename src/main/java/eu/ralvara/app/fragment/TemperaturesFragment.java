/*
 * Shows the temperature assets of a trailer or vehicle in a TemperatureView and lets the driver
 * act on them through dialogs. Data arrives by request and reply. Lifecycle callbacks and switch
 * listeners send TEMPERATURES requests through the hosting ServiceConnectedActivity and ignore the
 * direct response. The results come back as EventBus events, whose handlers schedule the next
 * request through Common.postDelayedUpdate and pass the data to updateUI. updateUI merges new data
 * into the held mTemperatures, chooses progress, error or content visibility, and gives the view a
 * listener whose callbacks open the detail, error-code, range, favourites, deactivation and log
 * screens. Driver choices go back to the service as DriverAction messages, and isBleSearchActive
 * tracks the start, stop and reset commands of the BLE device search across onStart and onStop.
 */
package eu.ralvara.app.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.torlerel.android.util.ResourceUtils;
import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.AlertRevokedEvent;
import eu.ralvara.app.event.DevMgrDataEvent;
import eu.ralvara.app.event.RefreshAssetEvent;
import eu.ralvara.app.event.TemperaturesEvent;
import eu.ralvara.app.helper.BleViewHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.widget.TemperatureView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.AssetTccAlarms;
import eu.ralvara.common.model.DevConnData;
import eu.ralvara.common.model.DevMgrData;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TemperatureAsset;
import eu.ralvara.common.model.TemperatureRange;
import eu.ralvara.common.model.Temperatures;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The handlers named onEventMainThread are this fragment's EventBus subscriptions. Apart from the
 * empty AlertRevokedEvent handler, each one checks isVisible before it touches the views. The host
 * activity is cast to ServiceConnectedActivity for every request, and to AppCompatActivity on
 * tablets.
 */
public class TemperaturesFragment extends EventBusFragment {
    /**
     * Log tag passed to Trace.e when building a dialog or reading a sensor range throws.
     */
    public static final String TAG = "TemperaturesFragment";

    /**
     * Latest data from a TemperaturesEvent. While it is null, updateUI shows the progress spinner.
     * After the first data arrives it is never reset to null. Later data is either merged into it
     * or replaces it. The click handlers find assets in it by the data index that the
     * TemperatureView reports.
     */
    private Temperatures mTemperatures = null;
    /**
     * Used only on non-tablet layouts, where onClickDetailIcon hands the asset to this listener
     * instead of building a dialog itself.
     */
    private OnDetailsClickedListener mDetailsListener;

    /**
     * Last device-manager snapshot from a DevMgrDataEvent. It is kept here and passed to
     * BleViewHelper to show or clear the BLE error message.
     */
    private DevMgrData mDevMgrData = null;

    /**
     * These three flags are loaded in onCreateView from SharedPreferences, with ConfigHelper
     * values as defaults, and are updated by the switch listeners. updateUI may clear
     * showCompactTempView in memory when no temperature values are available, without touching the
     * switch or the stored preference.
     */
    private boolean showCompactTempView = false;
    private boolean showZoomedTempView = false;
    private boolean enableZoomedViewToggle = false;

    /**
     * One-shot flag. It is set by every switch listener and by signal state 2. The next updateUI
     * that has assets clears it and forces the view's data-updated argument to false for that one
     * draw.
     */
    private boolean bUpdateDataFormatChange = false;
    /**
     * Its top padding is reset to fragment_top_spacer on every updateUI. It is reduced to space_2
     * when the compact view is drawn.
     */
    private LinearLayout mContentWrapper;
    private TemperatureView mTemperatureView;


    /**
     * The view container to display content.
     */
    public View mContentView;

    /**
     * The view to be shown instead of the content while loading.
     */
    public ContentLoadingProgressBar mProgressView;
    /**
     * This label exists only in the phone layout. On other layouts findViewById returns null and
     * the label code is skipped.
     */
    private TextView tempMonitorLabelSmartphone;

    /**
     * Switch to toggle the temperature view between normal and compact
     */
    private Switch compactTemperatureViewSwitch;
    /**
     * This switch is made visible only when enableZoomedViewToggle is true. Otherwise it keeps
     * whatever visibility the layout gives it.
     */
    private Switch zoomedTemperatureViewSwitch;
    /**
     * The switch may be missing from the layout, so every use checks it for null. Its checked
     * state is the driver's wish, while isBleSearchActive records what has actually been sent to
     * the service.
     */
    private Switch bleSearchActiveSwitch;

    /**
     * This flag is true only after toggleBleSearch(true) has sent a start command. onStop sets it
     * back to false while the switch stays checked. It is also passed to TemperatureView and
     * TempLogFragment, and it gates the device-list polling.
     */
    private boolean isBleSearchActive = false;

    /**
     * This wrapper shows the signal-state messages (no data, or format error). It is hidden again
     * only when data arrives with a different signal state and a non-null asset array.
     */
    private View mTemperaturesGenErrorWrapper;
    private TextView mTemperaturesGenErrorView;

    /**
     * BLUETOOTH device data error
     */
    private View ble_error_wrapper;
    /**
     * BleViewHelper uses this field together with ble_error_wrapper to show the device-manager
     * error text.
     */
    private TextView ble_error_msg;

    /**
     * Needed only on phones. A tablet opens its own detail dialog, and without a listener a phone
     * click on the detail icon does nothing.
     */
    public void setDetailsListener(OnDetailsClickedListener listener) {
        this.mDetailsListener = listener;
    }

    /**
     * Both arguments are stored under the keys "vehicle" and "trailer" in the arguments bundle.
     * The public overloads pass null for the one they don't supply.
     */
    private static TemperaturesFragment newInstance(Trailer trailer, Vehicle vehicle) {
        TemperaturesFragment fragment = new TemperaturesFragment();
        // Supply the trailer to the fragment
        Bundle args = new Bundle();
        // Serializable objects are saved with the arguments, so they survive the fragment being
        // recreated.
        args.putSerializable("vehicle", vehicle);
        args.putSerializable("trailer", trailer);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The int argument is never read; it only gives this overload a different signature. The
     * vehicle argument is stored as null.
     */
    public static TemperaturesFragment newInstance(Trailer trailer, int dummyToAvoidClashingWithDeleteInstance) {
        return newInstance(trailer, null);
    }

    /**
     * The int argument is never read here either. The trailer argument is stored as null.
     */
    public static TemperaturesFragment newInstance(Vehicle vehicle, int dummyToAvoidClashingWithDeleteInstance) {
        return newInstance(null, vehicle);
    }

    /**
     * Callback for clicks on the details of a temperature asset.
     */
    public interface OnDetailsClickedListener {
        /**
         * The asset may be null, because onClickDetailIcon passes the result of getAsset(index)
         * without checking it.
         */
        void onDetailsClicked(TemperatureAsset asset);
    }

    /**
     * Each start asks once for temperatures. The reply comes back as a TemperaturesEvent, and that
     * handler then keeps the refresh cycle going.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The parameter "0" is the same value that every TEMPERATURES request in this class sends.
        RequestData request = new RequestData(RequestData.Type.TEMPERATURES, "0");

        // Send the message without observing the response since updates are delivered via an EventBus event
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(request), respMsg -> {}, 30000);

        // Restarts a BLE search that onStop stopped while the switch stayed checked. On the first
        // start, restoring the switch in onCreateView has already started the search through its
        // listener, so this call finds the flag already true and sends nothing.
        if (bleSearchActiveSwitch != null && bleSearchActiveSwitch.isChecked()) {
            toggleBleSearch(true);
        }
    }

    /**
     * While a BLE search is active, each resume asks for the current device list. The
     * DevMgrDataEvent handler then keeps polling for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This is false right after onStop, unless onStart has restarted the search first.
        if (isBleSearchActive) {
            RequestData request = new RequestData(RequestData.Type.DEVCONN_DATA, DevConnData.DataReqType.DEVICES.toString());
            // Send the message without observing the response since updates are delivered via an EventBus event
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(request), respMsg -> {}, 30000);
        }
    }

    /**
     * Stops the periodic updates, then stops the BLE search, before the superclass call.
     */
    @Override
    public void onStop() {
        // remove temperature message callbacks
        if(getView()!=null && getView().getHandler()!=null) {
            // Removes every pending callback or message whose token is the TEMPERATURES type from
            // the view's handler. A refresh that is already queued therefore cannot fire after the
            // fragment stops.
            getView().getHandler().removeCallbacksAndMessages(RequestData.Type.TEMPERATURES);
        }
        // Stopping here clears isBleSearchActive while the switch stays checked. The next onStart
        // restarts the search if the switch is still checked.
        toggleBleSearch(false);
        // toggleBleSearch(false) sends DEV_SEARCH_STOP only if a search was active. Either way it
        // leaves isBleSearchActive false.
        super.onStop();
    }

    /**
     * Binds the views, restores the three view options and the BLE switch from preferences, and
     * attaches the switch listeners. The BLE listener is attached before its switch is restored,
     * so restoring it fires the listener. The compact and zoomed switches are restored before
     * their listeners exist, so restoring them sends nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temperatures, container, false);


        try {
            // Only the phone layout contains this label.
            tempMonitorLabelSmartphone = view.findViewById(R.id.temp_monitor_page_label);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The span covers characters 0 to 3, because "Temp".length() is 4 and the end index is
        // exclusive. Only "Temp" of "TempMonitor" is drawn in primary_light.
        if (tempMonitorLabelSmartphone != null) {
            // Do code for phone
            SpannableString ss1 = new SpannableString("TempMonitor");
            ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_light)), 0, "Temp".length(), 0);
            tempMonitorLabelSmartphone.setText(ss1);
        }

        mContentWrapper = view.findViewById(R.id.content_wrapper);
        mProgressView = view.findViewById(R.id.progress);
        mContentView = view.findViewById(R.id.content);
        compactTemperatureViewSwitch = view.findViewById(R.id.compact_view);
        zoomedTemperatureViewSwitch = view.findViewById(R.id.zoomed_view);
        bleSearchActiveSwitch = view.findViewById(R.id.ble_search_active);
        ble_error_wrapper = view.findViewById(R.id.ble_error_wrapper);
        ble_error_msg = view.findViewById(R.id.ble_error_msg);
        mTemperatureView = view.findViewById(R.id.temperature_assets);
        mTemperaturesGenErrorWrapper = view.findViewById(R.id.temperatures_general_error_wrapper);
        mTemperaturesGenErrorView = view.findViewById(R.id.temperatures_general_error);

        // The ConfigHelper built from the current driver supplies the defaults. A value already
        // stored in preferences always takes precedence over them.
        ConfigHelper configHelper = new ConfigHelper(Application.getInstance().getDriver());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // The keys "compactTemperatures", "zoomedTemperatures" and "TempMonitorBleSearch" are also
        // written by the listeners below. "zoomedViewToggle" is only read here.
        showCompactTempView = pref.getBoolean("compactTemperatures", configHelper.showCompactTemperatureViewByDefault());
        showZoomedTempView = pref.getBoolean("zoomedTemperatures", configHelper.showZoomedTemperatureViewByDefault());
        enableZoomedViewToggle = pref.getBoolean("zoomedViewToggle", configHelper.enableZoomedViewToggle());
        // When the toggle is disabled, showZoomedTempView can still be true from a preference or
        // the config default. The zoomed drawing then stays on with no visible switch to turn it
        // off.
        if (enableZoomedViewToggle) {
            zoomedTemperatureViewSwitch.setVisibility(View.VISIBLE);
        }

        // Checking the switch here fires nothing, because its listener is attached further down.
        if (showCompactTempView)
            compactTemperatureViewSwitch.setChecked(true);

        if (showZoomedTempView)
            zoomedTemperatureViewSwitch.setChecked(true);

        if (bleSearchActiveSwitch != null) {
            // The switch is shown only when BLE data connection is enabled in the driver's config.
            bleSearchActiveSwitch.setVisibility(configHelper.isBleDataConnectionEnabled() ? View.VISIBLE : View.GONE);
            // The listener saves the choice synchronously with commit, sends a start or stop,
            // requests fresh temperatures, and marks the next draw for a full rebuild.
            bleSearchActiveSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)-> {
                SharedPreferences.Editor prefEditor = pref.edit();
                prefEditor.putBoolean("TempMonitorBleSearch", isChecked);
                prefEditor.commit();
                // toggleBleSearch sends a command only when the state really changes. Repeated
                // events with the same checked value send nothing.
                toggleBleSearch(isChecked);
                RequestData request = new RequestData(RequestData.Type.TEMPERATURES, "0");

                // Send the message without observing the response since updates are delivered via an EventBus event
                ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(request), respMsg -> {}, 30000);
                bUpdateDataFormatChange = true;
            });
            // The stored choice is restored only when BLE is enabled in config. The listener above
            // is already attached, so this setChecked saves the same value again, starts the
            // search, requests temperatures and sets bUpdateDataFormatChange, all before the
            // fragment has started.
            if (configHelper.isBleDataConnectionEnabled() && pref.getBoolean("TempMonitorBleSearch", false)) {
                bleSearchActiveSwitch.setChecked(true);
            }
        }

        // The new mode is not drawn here. The field changes at once, but the view is redrawn only
        // when the requested TemperaturesEvent arrives.
        compactTemperatureViewSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)-> {
                showCompactTempView = isChecked;
                SharedPreferences.Editor prefEditor = pref.edit();
                prefEditor.putBoolean("compactTemperatures", showCompactTempView);
                prefEditor.commit();
                RequestData request = new RequestData(RequestData.Type.TEMPERATURES, "0");

                // Send the message without observing the response since updates are delivered via an EventBus event
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(request), respMsg -> {}, 30000);
            // The listener marks the next draw with assets as a full rebuild rather than an
            // in-place update.
            bUpdateDataFormatChange = true;
        });

        // The zoomed listener works like the compact one: it updates the field, persists it,
        // requests data and sets the rebuild flag.
        if (zoomedTemperatureViewSwitch != null) {
            zoomedTemperatureViewSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)-> {
                    showZoomedTempView = isChecked;
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putBoolean("zoomedTemperatures", showZoomedTempView);
                    prefEditor.commit();
                    RequestData request = new RequestData(RequestData.Type.TEMPERATURES, "0");

                    // Send the message without observing the response since updates are delivered via an EventBus event
                    ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(request), respMsg -> {}, 30000);
                bUpdateDataFormatChange = true;
            });
        }

        return view;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null argument leaves mTemperatures as it is. On the first creation that shows the
        // spinner. If the fragment still holds data from an earlier view, that data is drawn again
        // at once.
        updateUI(null);
    }

    /**
     * Merges newTemperatures into the held data and sets every visibility from it. When assets
     * exist, it passes them to mTemperatureView. A null argument only redraws the held state,
     * which the click handlers use after changing expand flags.
     */
    private void updateUI(Temperatures newTemperatures) {

        boolean tempsDataUpdated = false;
        // On tablets the action bar carries the "TempMonitor" title, because the phone layout's
        // label does not exist there.
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            // Do code for tablet
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("TempMonitor");
            }
        }

        // If the same assets came back, as judged by changeInAssetsDetected, the new values are
        // merged into the existing object instead of replacing it. tempsDataUpdated then tells the
        // view that only values changed. The expand flags set by the click handlers live on these
        // asset objects.
        if (mTemperatures != null && newTemperatures != null && mTemperatures.changeInAssetsDetected(newTemperatures) == false) {
            mTemperatures.updateData(newTemperatures);
            tempsDataUpdated = true;
        }

        // On the first data, or when the set of assets changed, the held object is replaced.
        // tempsDataUpdated stays false, so the view receives a new data set.
        if (!tempsDataUpdated && newTemperatures != null) {
            mTemperatures = newTemperatures;
        }

        // The padding is reset on every pass, so the compact padding applied further down does not
        // stick after compact mode is turned off.
        if (mContentWrapper != null)
            mContentWrapper.setPadding(0, (int) getResources().getDimension(R.dimen.fragment_top_spacer), 0, 0);

        boolean assetsAvailable = false;

        // No data yet: the spinner is shown. No click handler can run in this state, because the
        // listener is only set further down when assets exist.
        if (mTemperatures == null) {
            mProgressView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            // Together with the data-failure branch further down, this is one of two cases that
            // show the spinner and hide the content.
            assetsAvailable = false;
        } else if (!mTemperatures.getDataFailure()) {
            // signal state 1: no data
            if (mTemperatures.getSignalState() == 1) {
                mProgressView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                // In both signal states 1 and 2, the general error text is shown above whatever
                // assets exist. Those assets are still drawn when the array is non-empty.
                mTemperaturesGenErrorWrapper.setVisibility(View.VISIBLE);
                mTemperaturesGenErrorView.setText(this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_state_nodata));
                // check if data is available
                if (mTemperatures.getAssets() != null && mTemperatures.getAssets().length > 0) {
                    assetsAvailable = true;
                    mTemperatureView.setVisibility(View.VISIBLE);
                } else {
                    assetsAvailable = false;
                    mTemperatureView.setVisibility(View.GONE);
                }
            // signal state 2: latest data has an invalid format
            } else if (mTemperatures.getSignalState() == 2) {
                mProgressView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                mTemperaturesGenErrorWrapper.setVisibility(View.VISIBLE);
                mTemperaturesGenErrorView.setText(this.getContext().getString(com.solmetor.lib_string_res.R.string.lastest_data_format_error));
                // A format error forces the next draw to rebuild the view, so data in a changed
                // format is not merged into the old rows.
                bUpdateDataFormatChange = true;
                // check if data is available
                if (mTemperatures.getAssets() != null && mTemperatures.getAssets().length > 0) {
                    assetsAvailable = true;
                    mTemperatureView.setVisibility(View.VISIBLE);
                } else {
                    assetsAvailable = false;
                    mTemperatureView.setVisibility(View.GONE);
                }
            } else {
                // Null assets are treated as still loading. An empty array leaves assetsAvailable
                // false but still hides the spinner and shows the content.
                if (mTemperatures.getAssets() == null) {
                    mProgressView.setVisibility(View.VISIBLE);
                    mContentView.setVisibility(View.GONE);
                    assetsAvailable = false;
                } else {
                    // With a non-null array the result is just length > 0. For example, an empty
                    // array gives false: the content shows but no assets are drawn, and the
                    // general error is hidden.
                    assetsAvailable = (mTemperatures.getAssets() != null && mTemperatures.getAssets().length > 0);

                    mProgressView.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                    mTemperaturesGenErrorWrapper.setVisibility(View.GONE);

                }
            }
        } else {
            // A data failure looks the same to the driver as loading. The spinner is shown and no
            // assets are drawn.
            mProgressView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            assetsAvailable = false;
        }

        // Everything below runs only when at least one asset exists, so the click callbacks only
        // ever see a non-null mTemperatures.
        if (assetsAvailable) {
            // Without temperature values, compact mode is turned off for this and later draws,
            // while the compact switch stays checked.
            if (mTemperatures.getTemperatureDataAvailable() == false){
                showCompactTempView = false;
            }

            // Consumes the one-shot flag. This draw gets false as its data-updated argument even
            // after an in-place merge.
            if (bUpdateDataFormatChange) {
                bUpdateDataFormatChange = false;
                tempsDataUpdated = false;
            }

            // Compact mode narrows the top gap from fragment_top_spacer to space_2.
            if (showCompactTempView && mContentWrapper != null)
                mContentWrapper.setPadding(0, (int) getResources().getDimension(R.dimen.space_2), 0, 0);

            // The listener passes each row's data index, and the range callback also passes a
            // sensor index, to the handlers below. Those handlers find the asset again with
            // mTemperatures.getAsset.
            mTemperatureView.setTemperatures(mTemperatures, tempsDataUpdated, false, false,
                    showCompactTempView, showZoomedTempView, isBleSearchActive,
                    new TemperatureView.OnAssetClickedListener() {

                @Override
                public void onExpandClicked(int dataIndex) {
                    onClickExpandIcon(dataIndex);
                }

                @Override
                public void onExpandCoolUnitDataClicked(int dataIndex) {
                    onClickExpandIconCoolUnitData(dataIndex);
                }

                @Override
                public void onDetailClicked(int dataIndex) {
                    onClickDetailIcon(dataIndex);
                }

                @Override
                public void onErrorsClicked(int dataIndex) {
                    onClickErrorsIcon(dataIndex);
                }

                @Override
                public void onTempRangeClicked(int dataIndex, int sensorIndex) {
                        onClickTempRange(dataIndex, sensorIndex);
                }

                @Override
                public void onTempRangeFavsClicked(int dataIndex) {
                    onClickTempRangeFavs(dataIndex);
                }

                @Override
                public void onDeactivateAllTempRangesClicked(int dataIndex) {
                    onClickDeactivateTempRanges(dataIndex);
                }

                @Override
                public void onTempLogClicked(int dataIndex) {
                    onClickTempLog(dataIndex);
                }

            });

            if(showZoomedTempView) {
                mTemperatureView.setTemperatures(mTemperatures, tempsDataUpdated, false, false,
                        showCompactTempView, showZoomedTempView, isBleSearchActive, new TemperatureView.OnAssetClickedListener() {

                    @Override
                    public void onExpandClicked(int dataIndex) {
                        onClickExpandIcon(dataIndex);
                    }

                    @Override
                    public void onExpandCoolUnitDataClicked(int dataIndex) {
                        onClickExpandIconCoolUnitData(dataIndex);
                    }

                    @Override
                    public void onDetailClicked(int dataIndex) {
                        onClickDetailIcon(dataIndex);
                    }

                    @Override
                    public void onErrorsClicked(int dataIndex) {
                        onClickErrorsIcon(dataIndex);
                    }

                    @Override
                    public void onTempRangeClicked(int dataIndex, int sensorIndex) {
                        onClickTempRange(dataIndex, sensorIndex);
                    }

                    @Override
                    public void onTempRangeFavsClicked(int dataIndex) {
                        onClickTempRangeFavs(dataIndex);
                    }

                    @Override
                    public void onDeactivateAllTempRangesClicked(int dataIndex) {
                        onClickDeactivateTempRanges(dataIndex);
                    }

                    @Override
                    public void onTempLogClicked(int dataIndex) {
                        onClickTempLog(dataIndex);
                    }

                });
            }

        }

    }

    /**
     * Flips the asset's main expand flag and redraws from the held data. If there is no data or no
     * asset, it only redraws.
     */
    public void onClickExpandIcon(int index) {

        if (mTemperatures != null) {
            TemperatureAsset curAsset = mTemperatures.getAsset(index);

            if (curAsset != null) {
                // Toggle expansion state
                curAsset.setUiIsExpanded(!curAsset.getUiIsExpanded());
            }
        }

        // Now redraw the list
        updateUI(null);
    }

    /**
     * This method works like onClickExpandIcon but flips the separate expand flag for the
     * cooling-unit data block.
     */
    public void onClickExpandIconCoolUnitData(int index) {

        if (mTemperatures != null) {
            TemperatureAsset curAsset = mTemperatures.getAsset(index);

            if (curAsset != null) {
                // Toggle expansion state
                curAsset.setCoolUnitDataUiIsExpanded(!curAsset.getCoolUnitDataUiIsExpanded());
            }
        }

        // Now redraw the list
        updateUI(null);
    }

    /**
     * Builds one row of the error-code dialog: an icon, the type label in the given color
     * resource, and the code text with its description. It returns null if the root, label or code
     * is null. The caller passes lowercased codes, so the prefix checks below see lowercase
     * letters.
     */
    private View buildErrorMsgView(ViewGroup root, String typeLabel, int color, String errorCode) {

        View errorViewRetval = null;

        if (root == null || typeLabel == null || errorCode == null)
            return errorViewRetval;

        // The row is inflated against root without being attached. The caller adds it with
        // addView.
        errorViewRetval = LayoutInflater.from(this.getContext()).inflate(R.layout.item_temperature_details_errormsg, root, false);

        ImageView typeIcon = (ImageView) errorViewRetval.findViewById(R.id.type_icon);

        // On versions strictly above M the themed Resources.getDrawable is used. M itself and
        // older versions go through VectorDrawableCompat. This alarm icon is only a first value
        // and may be replaced below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            typeIcon.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.icn_status_reefer_mitsubishi_alarm, this.getContext().getTheme()));
        } else {
            typeIcon.setImageDrawable(VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.icn_status_reefer_mitsubishi_alarm, this.getContext().getTheme()));
        }

        // icon name prefix and length of the code prefix depending on the refrigerator unit manufacturer
        String errorCodePrefix = null;
        int errorCodePrefixLength = 1;
        // The order of these checks matters. Codes starting "trs" must be tested before the plain
        // "t" check, or they would take the "t" prefix and a one-character strip. A code that
        // matches none of them keeps a null prefix and a prefix length of 1.
        if (errorCode.startsWith("c")) {
            errorCodePrefix = "icn_status_carrier";
        } else if (errorCode.startsWith("trs")) {
            errorCodePrefix = "icn_status_trs";
            errorCodePrefixLength = 3;
        } else if (errorCode.startsWith("t")) {
            errorCodePrefix = "icn_status_thermoking";
        } else if (errorCode.startsWith("m")) {
            errorCodePrefix = "icn_status_reefer_mitsubishi";
        } else if (errorCode.startsWith("fb")) {
            errorCodePrefix = "icn_status_frioblock";
            errorCodePrefixLength = 2;
        }

        String resIdStr = null;
        // The label is compared with the same localized strings that onClickErrorsIcon passes in.
        // The suffix "_alarm", "_warning" or "_info" is chosen to match. Any other label leaves
        // resIdStr null and the generic icon is used.
        if (typeLabel.equals(this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_alarm))) {
            resIdStr = errorCodePrefix + "_alarm";
        } else if (typeLabel.equals(this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_warning))) {
            resIdStr = errorCodePrefix + "_warning";
        } else if (typeLabel.equals(this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_info))) {
            resIdStr = errorCodePrefix + "_info";
        }

        int resId = 0;
        if (resIdStr != null) {
            // getIdentifier returns 0 when no drawable has that name, which sends the code to the
            // generic icon below.
            resId = getResources().getIdentifier(resIdStr, "drawable", this.getContext().getPackageName());
        }

        if (resId != 0) {
            // Use specific error image for given refrigerator unit id (if available)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                typeIcon.setImageDrawable(this.getContext().getResources().getDrawable(resId, this.getContext().getTheme()));
            } else {
                typeIcon.setImageDrawable(VectorDrawableCompat.create(this.getContext().getResources(), resId, this.getContext().getTheme()));
            }
        } else {
            // use generic error image
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_info_white));
            // The color is a resource id, as passed by onClickErrorsIcon (R.color.coolunit_alarm
            // and so on), so it has to be resolved with getColor.
            typeIcon.setColorFilter(getResources().getColor(color));
        }

        TextView typeView = (TextView) errorViewRetval.findViewById(R.id.type_label);
        typeView.setText(typeLabel);
        // The type label always takes the row color, whichever icon was chosen.
        typeView.setTextColor(getResources().getColor(color));

        // For codes starting with "c", numbers 141 to 222 all become "c141", and 232 to 249 all
        // become "c232", so one string resource covers each band. For example, "c150" becomes
        // "c141". A code such as "cx" makes Integer.valueOf throw; onClickErrorsIcon catches that,
        // logs it and shows no dialog.
        if (errorCode.startsWith("c")) {
            int temp = Integer.valueOf(errorCode.substring(1));
            if (temp >= 141 && temp <= 222)
                errorCode = "c141";
            else if (temp >= 232 && temp <= 249)
                errorCode = "c232";
        }

        // The code, possibly rewritten above, is appended to fixed resource-name prefixes. For
        // example, "m17" looks up "temperatures_alarm_m17" and "temperatures_alarm_info_m17".
        String errorMsgResIdStr = "temperatures_alarm_" + errorCode;
        String errorMsgDetailResIdStr = "temperatures_alarm_info_" + errorCode;

        TextView errorMsg = (TextView) errorViewRetval.findViewById(R.id.errormsg);
        int errorMsgResId = getResources().getIdentifier(errorMsgResIdStr, "string", this.getContext().getPackageName());
        if (errorMsgResId != 0) {
            // The prefix is cut off for display. For example, "trs12" shows "12 - …", and "c150"
            // shows "141 - …" because of the band rewrite. A missing message resource shows the
            // "unknown" text after the same number.
            errorMsg.setText(errorCode.substring(errorCodePrefixLength) + " - " + this.getContext().getString(errorMsgResId));
        } else {
            errorMsg.setText(errorCode.substring(errorCodePrefixLength) + " - " + this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_alarm_unkown));
        }

        TextView errorMsgDetail = (TextView) errorViewRetval.findViewById(R.id.errormsg_detail);
        int errorMsgDetailResId = getResources().getIdentifier(errorMsgDetailResIdStr, "string", this.getContext().getPackageName());
        if (errorMsgDetailResId != 0) {
            errorMsgDetail.setText(this.getContext().getString(errorMsgDetailResId));
        } else {
            // A missing detail resource shows "-".
            errorMsgDetail.setText("-");
        }

        return errorViewRetval;
    }


    /**
     * On tablets this builds a detail dialog for the asset here. On phones it hands the asset to
     * mDetailsListener. mTemperatures must be non-null; that holds because only TemperatureView
     * callbacks call this, and updateUI sets the listener only when assets exist.
     */
    public void onClickDetailIcon(int index) {
        TemperatureAsset curAsset = mTemperatures.getAsset(index);

        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            // Do code for tablet

            if (curAsset != null) {
                // Any exception while building or sizing the dialog is logged, and no dialog
                // appears.
                try {
                    View dialogView = View.inflate(this.getContext(), R.layout.dialog_temperature_details, null);

                    // The pattern always shows a sign and one decimal, with HALF_UP rounding. For
                    // example, 4.25 becomes "+4.3 °C" and -18.04 becomes "-18.0 °C".
                    DecimalFormat df = new DecimalFormat("+0.0 \u00B0C;-0.0 \u00B0C");
                    df.setRoundingMode(RoundingMode.HALF_UP);

                    TextView titleText = (TextView) dialogView.findViewById(R.id.title);
                    if (titleText != null) {
                        titleText.setText(TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_title) + " "
                                + curAsset.getDisplayName());
                    }

                    TextView ambientText = (TextView) dialogView.findViewById(R.id.ambient_temperature);
                    if (ambientText != null) {
                        Double ambientTemp = curAsset.getAmbientTemperature();
                        // A null value shows "-". Every optional field in this dialog follows the
                        // same rule.
                        ambientText.setText(ambientTemp != null ? df.format(ambientTemp) : "-");
                    }

                    TextView pwrModeText = (TextView) dialogView.findViewById(R.id.pwrmode);
                    if (pwrModeText != null) {
                        // A Boolean with three outcomes: true shows the electric text, false the
                        // diesel text, and null "-".
                        Boolean pwrMode = curAsset.getPowerElectric();
                        String pwrModeString = "-";
                        if (pwrMode != null) {
                            pwrModeString = pwrMode.booleanValue() ? TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_powermode_electric) : TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_powermode_diesel);
                        }
                        pwrModeText.setText(pwrModeString);
                    }

                    TextView runModeText = (TextView) dialogView.findViewById(R.id.runmode);
                    if (runModeText != null) {
                        Boolean runMode = curAsset.getRunContinuous();
                        String runModeString = "-";
                        if (runMode != null) {
                            runModeString = runMode.booleanValue() ? TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_runmode_cont) : TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_runmode_startstop);
                        }
                        runModeText.setText(runModeString);
                    }

                    // The hour counters are shown as plain integers, without formatting.
                    TextView hoursDieselValue = (TextView) dialogView.findViewById(R.id.hours_diesel);
                    if (hoursDieselValue != null) {
                        Integer durationDiesel = curAsset.getDurationDiesel();
                        hoursDieselValue.setText(durationDiesel != null ? durationDiesel.toString() : "-");
                    }

                    TextView hoursTotalValue = (TextView) dialogView.findViewById(R.id.hours_total);
                    if (hoursTotalValue != null) {
                        Integer durationTotal = curAsset.getDurationTotal();
                        hoursTotalValue.setText(durationTotal != null ? durationTotal.toString() : "-");
                    }

                    TextView hoursStandbyValue = (TextView) dialogView.findViewById(R.id.hours_standby);
                    if (hoursStandbyValue != null) {
                        Integer durationStandby = curAsset.getDurationStandby();
                        hoursStandbyValue.setText(durationStandby != null ? durationStandby.toString() : "-");
                    }

                    // Add compartment data
                    {
                        ViewGroup layoutChambers = (ViewGroup) dialogView.findViewById(R.id.chambers_list);

                        // Each array holds one entry per chamber, at index chamber − 1. An array
                        // may be null, or shorter than the three chambers shown.
                        Double[] supplyAirTemps = curAsset.getSupplyAirTemperatures();
                        Double[] returnAirTemps = curAsset.getReturnAirTemperatures();
                        Double[] evaporatorTemps = curAsset.getEvaporatorTemperatures();
                        Integer[] opModes = curAsset.getOperatingModes();

                        // Exactly three chamber rows are built, numbered 1 to 3, whatever the
                        // array lengths.
                        for (int iComp = 1; iComp <= 3; iComp++) {
                            View comp = LayoutInflater.from(TemperaturesFragment.this.getContext()).inflate(R.layout.item_temperature_details_chamber, layoutChambers, false);
                            {
                                // A chamber counts as present if any of the four arrays has a
                                // non-null value at index iComp − 1. For example, if the supply
                                // array has length 2 and the others are null, chamber 3 is shown
                                // as not available.
                                boolean compAvailable = ((supplyAirTemps != null && supplyAirTemps.length >= iComp) && supplyAirTemps[iComp - 1] != null)
                                        || ((returnAirTemps != null && returnAirTemps.length >= iComp) && returnAirTemps[iComp - 1] != null)
                                        || ((evaporatorTemps != null && evaporatorTemps.length >= iComp) && evaporatorTemps[iComp - 1] != null)
                                        || ((opModes != null && opModes.length >= iComp) && opModes[iComp - 1] != null);

                                if (compAvailable) {
                                    TextView compLabel = comp.findViewById(R.id.chamber_label);
                                    if (compLabel != null) {
                                        // "%02d" pads the number, so chamber 1 is labelled "01".
                                        String label = String.format("%02d", iComp);
                                        compLabel.setText(label);
                                    }

                                    // return air temperature
                                    {
                                        TextView tempView = comp.findViewById(R.id.chamber_return_air);
                                        if (tempView != null) {
                                            // Each value has its own length and null check, so a
                                            // present chamber can still show "-" for a single
                                            // missing reading.
                                            if (returnAirTemps != null && returnAirTemps.length >= iComp && returnAirTemps[iComp - 1] != null) {
                                                tempView.setText(df.format(returnAirTemps[iComp - 1]));
                                            } else {
                                                tempView.setText("-");
                                            }
                                        }
                                    }

                                    // supply air temperature
                                    {
                                        TextView tempView = comp.findViewById(R.id.chamber_supply_air);
                                        if (tempView != null) {
                                            if (supplyAirTemps != null && supplyAirTemps.length >= iComp && supplyAirTemps[iComp - 1] != null) {
                                                tempView.setText(df.format(supplyAirTemps[iComp - 1]));
                                            } else {
                                                tempView.setText("-");
                                            }
                                        }
                                    }


                                    // evaporator coil temperature
                                    {
                                        TextView tempView = comp.findViewById(R.id.chamber_evaporator_coil);
                                        if (tempView != null) {
                                            if (evaporatorTemps != null && evaporatorTemps.length >= iComp && evaporatorTemps[iComp - 1] != null) {
                                                tempView.setText(df.format(evaporatorTemps[iComp - 1]));
                                            } else {
                                                tempView.setText("-");
                                            }
                                        }
                                    }


                                    // operating mode
                                    {
                                        TextView modeView = comp.findViewById(R.id.chamber_mode);
                                        if (modeView != null) {
                                            String modeString = "-";
                                            if (opModes != null && opModes.length >= iComp && opModes[iComp - 1] != null) {

                                                // Modes 0 to 5 map to the power-off, cooling,
                                                // heating, defrost, standby and pretrip strings. Any
                                                // other number is shown as the raw value.
                                                int opMode = opModes[iComp - 1].intValue();
                                                if (opMode == 0) {
                                                    modeString = TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_power_off);
                                                } else if (opMode == 1) {
                                                    modeString = TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_cooling);
                                                } else if (opMode == 2) {
                                                    modeString = TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_heating);
                                                } else if (opMode == 3) {
                                                    modeString = TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_defrost);
                                                } else if (opMode == 4) {
                                                    modeString = TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_standby);
                                                } else if (opMode == 5) {
                                                    modeString = TemperaturesFragment.this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_pretrip);
                                                } else {
                                                    modeString = opModes[iComp - 1].toString();
                                                }
                                            }
                                            modeView.setText(modeString);
                                        }
                                    }
                                } else {
                                    // Komp nicht vorhanden
                                    TextView compLabel = comp.findViewById(R.id.chamber_label_na);
                                    if (compLabel != null) {
                                        String label = String.format("%02d", iComp);
                                        compLabel.setText(label);
                                    }
                                    // The not-available row shows only its label wrapper and hides
                                    // both the temperature and mode wrappers.
                                    comp.findViewById(R.id.chamber_na_wrapper).setVisibility(View.VISIBLE);
                                    comp.findViewById(R.id.chamber_temps_wrapper).setVisibility(View.GONE);
                                    comp.findViewById(R.id.chamber_mode_wrapper).setVisibility(View.GONE);

                                }

                                // Every chamber row is added, available or not, so the list always
                                // has three entries.
                                layoutChambers.addView(comp);
                            }
                        }
                    }

                    // The positive button has no listener, so it only closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(this.getContext())
                            .setView(dialogView)
                            .setPositiveButton(com.solmetor.lib_string_res.R.string.accepted, null)
                            .create();
                    dialog.show();

                    // The window attributes are copied and only the width is changed, so the other
                    // values the dialog already has are kept. This happens after show().
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    // widen the dialog on tablets (convert dip to pixel)
                    layoutParams.width = ResourceUtils.convertDIPToPixels(getActivity(), 800);
                    dialog.getWindow().setAttributes(layoutParams);


                } catch(Exception e)
                {
                    Trace.e(TAG, "exception trying to display temperature asset details", e);
                }

            }

        } else {
            // On phones nothing happens when no listener has been set.
            if (mDetailsListener != null) {
                mDetailsListener.onDetailsClicked(curAsset);
            }
        }
    }

    /**
     * Lists the asset's alarm, warning and info codes in that order, in a dialog. If all three
     * lists are null or empty, the dialog shows the no-data view instead. Any exception, including
     * one thrown by buildErrorMsgView, is logged, and no dialog appears.
     */
    public void onClickErrorsIcon(int index) {
        try {
            TemperatureAsset curAsset = mTemperatures.getAsset(index);
            if (curAsset != null) {
                ArrayList<String> alarms = curAsset.getAlarmMsgs();
                ArrayList<String> warnings = curAsset.getWarningMsgs();
                ArrayList<String> infos = curAsset.getInfoMsgs();

                // A null list counts as 0. For example, 2 alarms, a null warning list and 1 info
                // give 3.
                Integer countErrors = (alarms != null ? alarms.size() : 0) + (warnings != null ? warnings.size() : 0) + (infos != null ? infos.size() : 0);

                View dialogView = View.inflate(this.getContext(), R.layout.dialog_temperature_errorcodes, null);

                View dialogContent = dialogView.findViewById(R.id.content);
                View dialogContentNoData = dialogView.findViewById(R.id.noData);

                // Set Title
                TextView titleText = (TextView) dialogView.findViewById(R.id.title);
                if (titleText != null) {
                    // The title is the asset type and display name, joined by ": ".
                    titleText.setText(curAsset.getAssetType() + ": " + curAsset.getDisplayName());
                }

                if (countErrors > 0)
                {
                    dialogContent.setVisibility(View.VISIBLE);
                    dialogContentNoData.setVisibility(View.GONE);

                    ViewGroup listView = (ViewGroup) dialogView.findViewById(R.id.errormsgs_list);

                    if (alarms != null) {
                        // Each code is lowercased before it is passed on, because
                        // buildErrorMsgView matches its prefixes in lowercase. Each type passes
                        // its own label string and color resource.
                        for (int i = 0; i < alarms.size(); i++)
                            listView.addView(buildErrorMsgView(listView, this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_alarm), R.color.coolunit_alarm, alarms.get(i).toLowerCase()));
                    }

                    if (warnings != null) {
                        for (int i = 0; i < warnings.size(); i++)
                            listView.addView(buildErrorMsgView(listView, this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_warning), R.color.coolunit_warning, warnings.get(i).toLowerCase()));
                    }

                    if (infos != null) {
                        for (int i = 0; i < infos.size(); i++)
                            listView.addView(buildErrorMsgView(listView, this.getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_info), R.color.coolunit_info, infos.get(i).toLowerCase()));
                    }
                }
                else
                {
                    dialogContent.setVisibility(View.GONE);
                    dialogContentNoData.setVisibility(View.VISIBLE);
                }

                // The dialog is shown directly from the builder. Its only button closes it.
                new AlertDialog.Builder(this.getContext())
                        .setView(dialogView)
                        .setPositiveButton(com.solmetor.lib_string_res.R.string.accepted, null)
                        .show();
            }
        } catch(Exception e)
        {
            Trace.e(TAG, "exception trying to display temperature asset error codes", e);
        }

    }

    /**
     * List entry of a temperature range; selectedRangeId is the currently selected alarm range id
     * (extracted from the one used for the selected sensor)
     */
    public static class TempRangeListItem {
        /**
         * The range that this row draws, and whose id is sent when the row is tapped.
         */
        public final TemperatureRange tempRange;
        /**
         * The id of the sensor's current range when the list was built. The adapter compares
         * against the captured local selectedTempRangeID, not this field.
         */
        public final String selectedRangeId;

        public TempRangeListItem(TemperatureRange tempRange, String selectedTempRangeId) {
            this.tempRange = tempRange;
            this.selectedRangeId = selectedTempRangeId;
        }

        /**
         * ArrayAdapter fills android.R.id.text1 from toString, so the list label is getName4List.
         */
        @Override
        public String toString() {
            return tempRange.getName4List();
        }
    }

    /**
     * Shows the ranges that can be chosen for one sensor of one asset, and sends
     * SET_TEMPERATURE_RANGE for the row the driver taps. The method returns without showing a
     * dialog when the list it needs is null or the sensor's current range can't be read.
     */
    public void onClickTempRange(final int idxAsset, final int idxSensor) {
        final TemperatureAsset asset = mTemperatures.getAsset(idxAsset);
        // This is evaluated before the guard below, so the asset at idxAsset must be non-null.
        final ArrayList<TemperatureRange> possibleTccAlarmRanges = asset.getPossibleTccAlarmRanges(idxSensor);
        final TemperatureRange[] temperatureRanges = mTemperatures.getTemperatureRanges();

        // The range list used is chosen by useTccAlarmRanges. With it, the asset's possible TCC
        // ranges for this sensor must exist. Without it, the global temperature ranges must exist.
        if (mTemperatures.useTccAlarmRanges() && possibleTccAlarmRanges == null
                || !mTemperatures.useTccAlarmRanges() && temperatureRanges == null) {
            Trace.e(TAG, "onClickTempRange: tempRanges == null");
            return;
        }

        DecimalFormat df = new DecimalFormat("+0.0 \u00B0C;-0.0 \u00B0C");
        df.setRoundingMode(RoundingMode.HALF_UP);

        String selectedTempRangeID;
        try {
            // Any failure here aborts with a log entry: null sensors, an index past the end, or a
            // sensor with no range.
            selectedTempRangeID = asset.getTemperatureSensors()[idxSensor].getTemperatureRange()
                    .getId();
        } catch (Exception e) {
            Trace.e(TAG, "onClickTempRange: exception getting sensor specific range" + e);
            return;
        }


        final TempRangeListItem[] tempRangeListItems;
        int nextItem = 0;
        if (possibleTccAlarmRanges != null) {
            // One slot more than the number of ranges, for the "none" entry at the end. For
            // example, 3 possible ranges give 4 items, with "none" at index 3.
            tempRangeListItems = new TempRangeListItem[possibleTccAlarmRanges.size() + 1];
            for (TemperatureRange range : possibleTccAlarmRanges) {
                tempRangeListItems[nextItem++] = new TempRangeListItem(range, selectedTempRangeID);
            }
            // add the  'no selection' one
            TemperatureRange none = new TemperatureRange(null);
            none.setName(getActivity().getResources().getString(com.solmetor.lib_string_res.R.string.temprange_none_alttext));
            none.setTemperatures(null, null);
            none.setType(TemperatureRange.RangeType.NONE);
            tempRangeListItems[nextItem] = new TempRangeListItem(none, selectedTempRangeID);
        } else {
            // The global ranges are listed without a "none" entry.
            tempRangeListItems = new TempRangeListItem[temperatureRanges.length];
            for (TemperatureRange range : temperatureRanges) {
                tempRangeListItems[nextItem++] = new TempRangeListItem(range, selectedTempRangeID);
            }
        }

        ArrayAdapter<TempRangeListItem> adapter = new ArrayAdapter<TempRangeListItem>(
                this.getContext(), R.layout.item_temperature_range, android.R.id.text1, tempRangeListItems) {
            // Fills the min/max slots and the selection marker for each row, on top of the text
            // that ArrayAdapter sets.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = super.getView(position, convertView, parent);

                TemperatureRange tempRange = tempRangeListItems[position].tempRange;
                View minSlot = itemView.findViewById(R.id.temprange_wrapper_min);
                // Both slots are hidden when the range has neither bound, as in the "none" entry.
                // When only one bound exists, both slots show and the missing one reads "-".
                if (tempRange.getMinTemperature() == null && tempRange.getMaxTemperature() == null) {
                    minSlot.setVisibility(View.GONE);
                } else {
                    minSlot.setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.temprange_min)).setText(tempRange.getMinTemperature() != null ? df.format(tempRange.getMinTemperature()) : "-");
                }

                View maxSlot = itemView.findViewById(R.id.temprange_wrapper_max);
                if (tempRange.getMinTemperature() == null && tempRange.getMaxTemperature() == null) {
                    maxSlot.setVisibility(View.GONE);
                } else {
                    maxSlot.setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.temprange_max)).setText(tempRange.getMaxTemperature() != null ? df.format(tempRange.getMaxTemperature()) : "-");
                }

                // set the background of the bar as per selection marker
                View selectedBar = itemView.findViewById(R.id.selectedMarker);
                if (selectedBar != null) {
                    // The marker is colored only when a current range id exists. The matching row
                    // is blue and the others dark grey.
                    if (!StringUtils.isEmpty(selectedTempRangeID)) {
                        if (selectedTempRangeID.equals(tempRange.getId())) {
                            selectedBar.setBackgroundColor(getContext().getResources().getColor(R.color.content_blue));
                        } else {
                            selectedBar.setBackgroundColor(getContext().getResources().getColor(R.color.content_darkgrey));
                        }
                    }
                }

                return itemView;
            }
        };

        View dialogView = View.inflate(this.getContext(), R.layout.dialog_temperature_rangeselction, null);

        // The button only closes the dialog. A choice is made by tapping a row.
        final AlertDialog dialog = new AlertDialog.Builder(this.getContext())
                .setView(dialogView)
                                .setPositiveButton(com.solmetor.lib_string_res.R.string.accepted, null)
                                .create();

        final ListView listView = (ListView) dialogView.findViewById(android.R.id.list);
                        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The item comes from the adapter, so its position matches tempRangeListItems.
                    TemperatureRange sel = ((TempRangeListItem)listView.getItemAtPosition(position)).tempRange;

                    // asset/sensorIndex : create readerIdx * 6 + sensorIdx for set_temp_range
                    final int sensorIndex = (mTemperatures.getAsset(idxAsset).getAssetReaderIdx() * 6) + idxSensor +1;

                    ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                            new DriverAction(null,
                                             DriverAction.Type.SET_TEMPERATURE_RANGE,
                                             sel.getId(),
                                             mTemperatures.getAsset(Integer.valueOf(idxAsset)).getAssetName(),
                                             Integer.toString(sensorIndex),
                                             null,
                                             mTemperatures.getAsset(Integer.valueOf(idxAsset)).getAssetId())));

                    // The dialog closes right after the action is sent. No reply is awaited.
                    dialog.dismiss();

                }
                        });


        dialog.show();
    }

    /**
     * Offers two favourite actions for one asset. SET_FAVS is enabled only when the asset has
     * favourite alarms, and SAVE_CUR only when it has possible alarms. A disabled action has no
     * click listener and a greyed icon.
     */
    private void onClickTempRangeFavs(int idxAsset) {

        View dialogView = View
                .inflate(this.getContext(), R.layout.dialog_temperature_allranges,
                        null);

        // The dialog has only a Back button. The actions are the two rows themselves, and each one
        // closes the dialog after sending.
        final AlertDialog dialog = new AlertDialog.Builder(this.getContext())
                .setView(dialogView)
                                .setNegativeButton(com.solmetor.lib_string_res.R.string.back, null)
                                .setPositiveButton(null, null)
                                .create();

        View favSet = dialogView.findViewById(R.id.set_favs);
        ImageView favStar = (ImageView)dialogView.findViewById(R.id.set_favs_icon);
        if (favSet != null) {
            if (mTemperatures.getAsset(idxAsset).hasFavoriteAlarms() == true) {
                favSet.setEnabled(true);
                // The icon color shows the enabled state: favs_enabled or favs_disabled.
                colorImage4State( favStar, R.drawable.ic_fav_star, R.color.favs_enabled);

                favSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                                new DriverAction(
                                        null,
                                        DriverAction.Type.SET_TEMP_RANGE_FAVS,
                                        AssetTccAlarms.FavoriteCmds.SET_FAVS.toString(),
                                        mTemperatures.getAsset(Integer.valueOf(idxAsset)).getAssetId(),
                                        null)));
                        dialog.dismiss();
                    }
                });
            } else {
                favSet.setEnabled(false);
                colorImage4State( favStar, R.drawable.ic_fav_star, R.color.favs_disabled);
            }
        }

        View favSaveCur = dialogView.findViewById(R.id.save_cur);
        ImageView favSaveCurIcon = (ImageView)dialogView.findViewById(R.id.save_cur_icon);
        if (favSaveCur != null) {
            if (mTemperatures.getAsset(idxAsset).hasPossibleAlarms() == true) {
                favSaveCur.setEnabled(true);
                colorImage4State( favSaveCurIcon, R.drawable.ic_save_favs, R.color.favs_enabled);

                favSaveCur.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {

                        // A toast confirms the save before the action is sent, without waiting for
                        // the service.
                        Toast.makeText(TemperaturesFragment.this.getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.msg_temp_favs_saved), Toast.LENGTH_LONG).show();

                        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                                new DriverAction(
                                        null,
                                        DriverAction.Type.SET_TEMP_RANGE_FAVS,
                                        AssetTccAlarms.FavoriteCmds.SAVE_CUR.toString(),
                                        mTemperatures.getAsset(Integer.valueOf(idxAsset)).getAssetId(),
                                        null)));
                        dialog.dismiss();
                    }
                });
            } else {
                favSaveCur.setEnabled(false);
                colorImage4State( favSaveCurIcon, R.drawable.ic_save_favs, R.color.favs_disabled);
            }
        }


        dialog.show();

    }

    /**
     * Loads the drawable, tints it with SRC_IN so its shape keeps the color resource's color, and
     * sets it on the icon. It returns early when the icon is null, the drawable is null, or
     * colorID is 0.
     */
    private void colorImage4State(ImageView icon, int drawableID, int colorID) {

        Drawable favStar = getResources().getDrawable(drawableID);
        if (icon == null || favStar == null || colorID == 0) {
            return;
        }
        // set color
        favStar.mutate().setColorFilter(getResources().getColor(colorID), PorterDuff.Mode.SRC_IN);
        icon.setImageDrawable(favStar);

    }

    /**
     * Asks for confirmation first. Only the positive button sends the CLEAR_ALL favourites command
     * for the asset. Abort just closes the dialog.
     */
    public void onClickDeactivateTempRanges(final int idxAsset) {

        // ask user if he wants to continue!

        new AlertDialog.Builder(this.getContext(), R.style.AlertDialogTheme)
                .setTitle(getResources().getString(com.solmetor.lib_string_res.R.string.deactivate_temp_ranges))
                .setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.dialog_please_confirm))
                .setPositiveButton(com.solmetor.lib_string_res.R.string.accepted, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int what) {

                        // The toast is shown before the command is sent, and does not depend on
                        // its result.
                        Toast.makeText(TemperaturesFragment.this.getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.temp_ranges_deactivated_toast_text), Toast.LENGTH_LONG).show();

                        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                                new DriverAction(
                                        null,
                                        DriverAction.Type.SET_TEMP_RANGE_FAVS,
                                        AssetTccAlarms.FavoriteCmds.CLEAR_ALL.toString(),
                                        mTemperatures.getAsset(Integer.valueOf(idxAsset)).getAssetId(),
                                        null)));

                    }
                })
                .setNegativeButton(com.solmetor.lib_string_res.R.string.dialog_abort, null)
                .create()
                .show();
    }


    /**
     * Open the temperature log fragment for the given asset
     * @param dataIndex
     */
    private void onClickTempLog(int dataIndex) {
        // A null asset or a detached activity does nothing.
        TemperatureAsset curAsset = mTemperatures.getAsset(dataIndex);
        if(curAsset != null)
        {
            FragmentActivity ft = getActivity();
            if(ft != null)
            {
                // The log is treated as within the detail history range when the asset's
                // connection type is LATEST_DATA or BOTH.
                boolean isWithinDetailHistoryTimeRange = curAsset.getConnType() == TemperatureAsset.AssetConnectionType.LATEST_DATA || curAsset.getConnType() == TemperatureAsset.AssetConnectionType.BOTH;

                // Replacing the container with a back-stack entry stops this fragment, so onStop
                // stops any BLE search. The log fragment receives isBleSearchActive as it was
                // before that stop.
                ft.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TempLogFragment.newInstance(
                                curAsset.getAssetType(),
                                curAsset.getAssetName(),
                                curAsset.getAssetId(),
                                dataIndex,
                                curAsset.getObuSerialNumber(),
                                curAsset.getConnType(),
                                curAsset.getBtAddress(),
                                isWithinDetailHistoryTimeRange,
                                isBleSearchActive),
                                "tempLog")
                        .addToBackStack("tempLog")
                        .commit();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Handle Temperature Data events
    //
    //////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unused")
    public void onEventMainThread(TemperaturesEvent event) {
        // Every reply schedules the next TEMPERATURES request, even when the fragment is not
        // visible. The interval comes from the data, or is 30 when the data is null. This
        // self-renewing chain is what keeps the values fresh until onStop removes the pending
        // callbacks.
        Temperatures temperatures = event.getTemperatures();
        RequestData request = new RequestData(RequestData.Type.TEMPERATURES, String.format("%d", 0));
        Common.postDelayedUpdate(getView(), request, temperatures != null ? temperatures.getUpdateInterval() : 30);
        // The view is redrawn only while the fragment is visible. A hidden fragment drops the
        // data, and a later null redraw shows the older held values.
        if (this.isVisible())
            updateUI(temperatures);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshAssetEvent event) {
        // A refresh request is ignored while the fragment is not visible.
        if (this.isVisible()) {
            int delay = event.getRefreshDelay();
            // A delay of 0 sends the request at once, with the same timeout as the other requests
            // (30*1000 here, 30000 elsewhere). Any other delay is passed to
            // Common.postDelayedUpdate.
            if (delay == 0) {
                RequestData request = new RequestData(RequestData.Type.TEMPERATURES, "0");
                ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(request), respMsg -> {}, 30*1000);
            } else {
                RequestData request = new RequestData(RequestData.Type.TEMPERATURES, "0");
                Common.postDelayedUpdate(getView(), request, delay);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AlertRevokedEvent event) {
    }

    /**
     * Sends only the commands a state change needs, then records the new state. From inactive,
     * true sends DEV_SEARCH_START and then DEV_LIST_RESET. From active, false sends
     * DEV_SEARCH_STOP. The same state as before sends nothing. The host activity must be attached,
     * because getActivity() is cast and used directly.
     */
    private void toggleBleSearch(boolean trigger) {
        // only submit start or stop if state changes...
        if (trigger) {
            if (!isBleSearchActive) {
                DriverAction da = new DriverAction(null, DriverAction.Type.DEVCONN_ACTION, DevConnData.Cmd.DEV_SEARCH_START.toString(), null, null);
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
            }
        }
        else {
            if (isBleSearchActive) {
                DriverAction da = new DriverAction(null, DriverAction.Type.DEVCONN_ACTION, DevConnData.Cmd.DEV_SEARCH_STOP.toString(), null, null);
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
            }
        }
        // whenever search is activated at first reset device list...
        if (trigger != isBleSearchActive) {
            if (trigger) {
                DriverAction da = new DriverAction(null, DriverAction.Type.DEVCONN_ACTION, DevConnData.Cmd.DEV_LIST_RESET.toString(), null, null);
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
            }
        }
        // Set even when nothing was sent, so the flag always matches the last requested state.
        isBleSearchActive = trigger;
    }

    /**
     * BLE Device / Dev Manager related event
     * @param event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DevMgrDataEvent event)
    {
        // While the fragment is visible, each device-manager event updates the BLE error text.
        // During an active search it also schedules the next device-list request with a delay of
        // 10, so polling continues as long as events keep arriving.
        if (this.isVisible())
        {
            mDevMgrData = event.getDevMgrData();
            // The error helper receives the search flag, so it can show a different state when no
            // search is running.
            BleViewHelper.updateBleErrorMessage(getContext(), ble_error_wrapper, ble_error_msg, mDevMgrData, isBleSearchActive);
            if (isBleSearchActive) {
                RequestData request = new RequestData(RequestData.Type.DEVCONN_DATA, DevConnData.DataReqType.DEVICES.toString());
                Common.postDelayedUpdate(getView(), request, 10);
            }
        }
    }
}
