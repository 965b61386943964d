/*
 * Shows the details of one temperature asset and keeps them current while the fragment is started.
 * The asset comes in as a serialized argument from newInstance, is read in onCreate and is written
 * into the inflated layout by updateUi. onStart sends a TEMPERATURES request through the hosting
 * ServiceConnectedActivity. Each TemperaturesEvent hands a new TEMPERATURES request and the update
 * interval to Common.postDelayedUpdate, swaps in the asset with the same display name, and then
 * either redraws the view or calls the gone listener. onStop removes handler callbacks and
 * messages tagged with the TEMPERATURES type.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.rt.core.Trace;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.TemperaturesEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TemperatureAsset;
import eu.ralvara.common.model.Temperatures;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TemperatureDetailsFragment extends EventBusFragment {
    private static final String TAG = "TemperatureDetailsFragment";
    /**
     * Bundle key under which newInstance stores the asset and onCreate reads it back.
     */
    private static final String ARG_ASSET = "param1";

    /**
     * Called from onEventMainThread only when an update no longer holds an asset with the shown
     * display name.
     */
    private OnTemperatureAssetGoneListener mGoneListener;
    /**
     * Asset being displayed; each event replaces it with the entry that has the same display name.
     */
    private TemperatureAsset mTemperatureAsset;
    /**
     * Asset display names from the previous update, in order; it is null until the first event, so
     * the first update never shows the change toast.
     */
    private List<String> mAssetNames;

    /**
     * The parameter is typed as TrailerFragment but is stored in the listener interface field.
     */
    public void setTemperatureGoneListener(TrailerFragment onTemperatureAssetGoneListener) {
        mGoneListener = onTemperatureAssetGoneListener;
    }

    public void showToast(String string) {
        Toast toast = Toast.makeText(getActivity(), string, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Stores the asset as a Serializable argument, so onCreate can read it back from getArguments.
     */
    public static TemperatureDetailsFragment newInstance(TemperatureAsset asset) {
        TemperatureDetailsFragment fragment = new TemperatureDetailsFragment();
        Bundle argument = new Bundle();
        argument.putSerializable(ARG_ASSET, asset);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mTemperatureAsset stays null, and updateUi then returns the layout
            // unfilled.
            mTemperatureAsset = (TemperatureAsset) getArguments().getSerializable(ARG_ASSET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temperature_details, container, false);

        TextView tempMonitor = (TextView) view.findViewById(R.id.temp_monitor_page_label);
        if (tempMonitor != null) {
            SpannableString styledString = new SpannableString("TempMonitor");
            // Colours only the range 0 to 4, the "Temp" part of "TempMonitor"; "Monitor" keeps the
            // default colour.
            styledString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_light)), 0, "Temp".length(), 0);
            tempMonitor.setText(styledString);
        }
        // updateUi fills the fields and returns the same view.
        return updateUi(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        RequestData data = new RequestData(RequestData.Type.TEMPERATURES, "0");
        // The reply callback does nothing; the screen changes only in onEventMainThread, which
        // reuses the same type and id "0".
        Message msg = MessageHelper.createMessage(data);
        ((ServiceConnectedActivity) getActivity()).sendMessage(msg, message -> {
        }, 30000);
    }

    @Override
    public void onStop() {
        // After the view is detached, the view or its handler can be null, so both are checked
        // before removing.
        if (getView() != null && getView().getHandler() != null) {
            // Only callbacks and messages posted with the TEMPERATURES type as their token are
            // removed.
            getView().getHandler().removeCallbacksAndMessages(RequestData.Type.TEMPERATURES);
        }
        super.onStop();
    }

    private View updateUi(View view) {
        // Any exception while filling views is logged and swallowed, so the view may be left
        // partly updated.
        try {
            if (mTemperatureAsset != null) {
                // Uses separate positive and negative patterns, so the sign is always shown. With
                // HALF_UP, 3.25 gives "+3.3 °C" and 0.0 gives "+0.0 °C".
                DecimalFormat df = new DecimalFormat("+0.0 °C;-0.0 °C");
                df.setRoundingMode(RoundingMode.HALF_UP);

                TextView title = view.findViewById(R.id.title);
                if (title != null) {
                    title.setText(getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_details_title) + " " + mTemperatureAsset.getDisplayName());
                }

                TextView ambientTemp = view.findViewById(R.id.ambient_temperature);
                if (ambientTemp != null) {
                    Double val = mTemperatureAsset.getAmbientTemperature();
                    // A missing reading shows "-" instead of a formatted temperature.
                    String resVal = val != null ? df.format(val) : "-";
                    ambientTemp.setText(resVal);
                }

                TextView powerMode = view.findViewById(R.id.pwrmode);
                if (powerMode != null) {
                    Boolean val = mTemperatureAsset.getPowerElectric();
                    // Three states: true shows the electric string, false the diesel string, null
                    // "-".
                    String resVal = val != null ? val ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_powermode_electric) : getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_powermode_diesel) : "-";
                    powerMode.setText(resVal);
                }

                TextView runMode = view.findViewById(R.id.runmode);
                if (runMode != null) {
                    Boolean val = mTemperatureAsset.getRunContinuous();
                    // Three states: true shows continuous run, false start/stop, null "-".
                    String resVal = val != null ? val ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_runmode_cont) : getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_runmode_startstop) : "-";
                    runMode.setText(resVal);
                }

                TextView dieselHours = view.findViewById(R.id.hours_diesel);
                if (dieselHours != null) {
                    Integer val = mTemperatureAsset.getDurationDiesel();
                    // The duration is shown as a plain integer with no unit or formatting.
                    String resVal = val != null ? val.toString() : "-";
                    dieselHours.setText(resVal);
                }

                TextView totalHours = view.findViewById(R.id.hours_total);
                if (totalHours != null) {
                    Integer val = mTemperatureAsset.getDurationTotal();
                    String resVal = val != null ? val.toString() : "-";
                    totalHours.setText(resVal);
                }

                TextView standbyHours = view.findViewById(R.id.hours_standby);
                if (standbyHours != null) {
                    Integer val = mTemperatureAsset.getDurationStandby();
                    String resVal = val != null ? val.toString() : "-";
                    standbyHours.setText(resVal);
                }

                ViewGroup chamberTempList = view.findViewById(R.id.chambers_list);

                // Each array is indexed by chamber number minus one and may be null, shorter than
                // three, or hold null entries. Each access below checks all three cases.
                Double[] supplyTemps = mTemperatureAsset.getSupplyAirTemperatures();
                Double[] returnTemps = mTemperatureAsset.getReturnAirTemperatures();
                Double[] evaporatorCoilTemps = mTemperatureAsset.getEvaporatorTemperatures();
                Integer[] operationModes = mTemperatureAsset.getOperatingModes();

                // Always three chamber rows; existing rows are reused, missing ones inflated
                for (int ch = 1; ch <= 3; ch++) {
                    View tempChamberView;
                    // Reusing the child at index ch-1 lets updateUi run again on the same view
                    // without adding duplicate rows; only missing rows are inflated and appended.
                    if (ch - 1 < chamberTempList.getChildCount()) {
                        tempChamberView = chamberTempList.getChildAt(ch - 1);
                    } else {
                        tempChamberView = LayoutInflater.from(getContext()).inflate(R.layout.item_temperature_details_chamber, chamberTempList, false);
                        chamberTempList.addView(tempChamberView);
                    }

                    // A chamber counts as available if any of the four arrays has a non-null entry
                    // for it. For example, supply temperatures [5.0] with the other arrays null
                    // shows chamber 1 with values and marks chambers 2 and 3 as unavailable.
                    boolean valuesAvailableForChamber = (supplyTemps != null && supplyTemps.length >= ch && supplyTemps[ch-1] != null)
                                                     || (returnTemps != null && returnTemps.length >= ch && returnTemps[ch-1] != null)
                                                     || (evaporatorCoilTemps != null && evaporatorCoilTemps.length >= ch && evaporatorCoilTemps[ch-1] != null)
                                                     || (operationModes != null && operationModes.length >= ch && operationModes[ch-1] != null);
                    if (valuesAvailableForChamber) {
                        tempChamberView.findViewById(R.id.chamber_na_wrapper).setVisibility(View.GONE);
                        tempChamberView.findViewById(R.id.chamber_temps_wrapper).setVisibility(View.VISIBLE);
                        tempChamberView.findViewById(R.id.chamber_mode_wrapper).setVisibility(View.VISIBLE);

                        TextView tempLabel = tempChamberView.findViewById(R.id.chamber_label);
                        if (tempLabel != null) {
                            // Zero-padded chamber number, giving "01" to "03".
                            tempLabel.setText(String.format("%02d", ch));
                        }

                        TextView tempValue = tempChamberView.findViewById(R.id.chamber_return_air);
                        if (tempValue != null) {
                            String resVal = returnTemps != null && returnTemps.length >= ch && returnTemps[ch-1] != null ? df.format(returnTemps[ch-1]) : "-";
                            tempValue.setText(resVal);
                        }

                        tempValue = tempChamberView.findViewById(R.id.chamber_supply_air);
                        if (tempValue != null) {
                            String resVal = supplyTemps != null && supplyTemps.length >= ch && supplyTemps[ch-1] != null ? df.format(supplyTemps[ch-1]) : "-";
                            tempValue.setText(resVal);
                        }

                        tempValue = tempChamberView.findViewById(R.id.chamber_evaporator_coil);
                        if (tempValue != null) {
                            String resVal = evaporatorCoilTemps != null && evaporatorCoilTemps.length >= ch && evaporatorCoilTemps[ch-1] != null ? df.format(evaporatorCoilTemps[ch-1]) : "-";
                            tempValue.setText(resVal);
                        }

                        tempValue = tempChamberView.findViewById(R.id.chamber_mode);
                        if (tempValue != null) {
                            String resVal = "-";

                            // Mode codes 0 to 5 map to localized names, and any other code is
                            // shown as its number. For example, 7 shows "7"; a missing entry keeps
                            // "-".
                            if (operationModes != null && operationModes.length >= ch && operationModes[ch-1] != null) {
                                int mode = operationModes[ch-1];
                                resVal = mode == 0 ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_power_off) :
                                        mode == 1 ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_cooling) :
                                                mode == 2 ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_heating) :
                                                        mode == 3 ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_defrost) :
                                                                mode == 4 ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_standby) :
                                                                        mode == 5 ? getContext().getString(com.solmetor.lib_string_res.R.string.temperatures_value_opmode_pretrip) :
                                                                                operationModes[ch - 1].toString();
                            }

                            tempValue.setText(resVal);
                        }
                    } else {
                        // The unavailable state has its own label view, which gets the same padded
                        // number.
                        TextView tempLabel = tempChamberView.findViewById(R.id.chamber_label_na);
                        if (tempLabel != null) {
                            tempLabel.setText(String.format("%02d", ch));
                        }
                        tempChamberView.findViewById(R.id.chamber_na_wrapper).setVisibility(View.VISIBLE);
                        tempChamberView.findViewById(R.id.chamber_temps_wrapper).setVisibility(View.GONE);
                        tempChamberView.findViewById(R.id.chamber_mode_wrapper).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Logged through Trace and not rethrown, so the partly filled view is still returned.
            Trace.e(TAG, "exception trying to display temperature asset details", e);
        }

        return view;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TemperaturesEvent event) {
        Temperatures temperatures = event.getTemperatures();

        String msgId = String.format("%d", 0);
        RequestData data = new RequestData(RequestData.Type.TEMPERATURES, msgId);
        // Scheduling comes before the null check, so updates keep being requested even after an
        // empty result. A null result falls back to an interval of 30.
        Common.postDelayedUpdate(getView(), data, temperatures != null ? temperatures.getUpdateInterval() : 30);
        if (temperatures == null) {
            return;
        }

        List<String> assetNames = new ArrayList<>();
        // Each asset's display name is read and compared below, so entries are expected to be
        // non-null.
        TemperatureAsset[] assets = temperatures.getAssets();
        boolean stillThere = false;

        // Refresh the shown asset from the new data, matched by display name
        for (TemperatureAsset asset : assets) {
            // Names are collected in response order, for the change check after the loop.
            assetNames.add(asset.getDisplayName());

            // If two assets share a display name, the later one wins.
            if (asset.getDisplayName().equals(mTemperatureAsset.getDisplayName())) {
                stillThere = true;
                mTemperatureAsset = asset;
            }
        }

        // List equality depends on order, so a pure reordering also shows the toast; the first
        // event is skipped because mAssetNames is still null.
        if (mAssetNames != null && !mAssetNames.equals(assetNames)) {
            showToast(getContext().getString(com.solmetor.lib_string_res.R.string.asset_changed_toast_message));
        }

        // Saved for comparison with the next update.
        mAssetNames = assetNames;

        if (stillThere) {
            // Redraws into the current view, reusing the chamber rows created earlier.
            updateUi(getView());
        } else {
            // The shown asset is gone from the update, so the host is notified and the view is not
            // redrawn.
            mGoneListener.onTempsGone();
        }
    }

    /**
     * Implemented by the host that registers through setTemperatureGoneListener.
     */
    interface OnTemperatureAssetGoneListener {
        void onTempsGone();
    }
}
