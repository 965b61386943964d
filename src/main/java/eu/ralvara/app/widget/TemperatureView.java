/*
 * setTemperatures keeps one inflated card per TemperatureAsset as a child of this vertical layout,
 * reusing cards on data updates and rebuilding them otherwise. updateAsset then fills each card,
 * and createSensorRow builds one row per sensor. Every click listener captures the asset's index
 * (and, for rows, the sensor index) and calls mListener, which each setTemperatures call replaces.
 * Compact cards stop after the sensor rows.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.ralvara.app.R;
import eu.ralvara.common.model.TemperatureAsset;
import eu.ralvara.common.model.TemperatureRange;
import eu.ralvara.common.model.TemperatureSensor;
import eu.ralvara.common.model.Temperatures;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * One card per temperature asset: its sensors with their temperature ranges, the set points of
 * its chambers and, when expanded, the buttons for details, error codes, favourites, deactivating
 * all ranges and the temperature log. Clicks report the asset's index in the data.
 */
public class TemperatureView extends LinearLayout {

    public interface OnAssetClickedListener {
        void onExpandClicked(int dataIndex);

        void onExpandCoolUnitDataClicked(int dataIndex);

        void onDetailClicked(int dataIndex);

        void onErrorsClicked(int dataIndex);

        void onTempRangeClicked(int dataIndex, int sensorIndex);

        void onTempRangeFavsClicked(int dataIndex);

        void onDeactivateAllTempRangesClicked(int dataIndex);

        void onTempLogClicked(int dataIndex);
    }

    /**
     * Read at click time rather than when a listener is attached, so cards set up earlier report
     * to the listener from the latest setTemperatures call.
     */
    private OnAssetClickedListener mListener;

    public TemperatureView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * An update (dataUpdated) fills the cards shown; otherwise, or when the number of assets
     * changed, the cards are made anew. Compact cards show the temperatures only; zoomed ones show
     * them in big letters.
     */
    public void setTemperatures(Temperatures temperatures, boolean dataUpdated, boolean unused1, boolean unused2,
                                boolean compact, boolean zoomed, boolean bleSearchActive, OnAssetClickedListener listener) {
        mListener = listener;
        TemperatureAsset[] assets = temperatures.getAssets();

        // Cards are reused only when the child count matches. For example, 3 cards and 3 assets on
        // an update are refilled in place, while 4 assets force a full rebuild.
        if (!dataUpdated || getChildCount() != assets.length) {
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < assets.length; i++) {
                // With attachToRoot false, inflate returns the card itself, which addView appends,
                // so child i is the card for asset i.
                addView(inflater.inflate(compact ? R.layout.view_temperature_asset_compact : R.layout.view_temperature_asset, this, false));
            }
        }

        for (int i = 0; i < assets.length; i++) {
            // Index i is both the child position and the dataIndex passed to every click callback.
            updateAsset(getChildAt(i), assets[i], i, compact, zoomed, bleSearchActive);
        }
    }

    private void updateAsset(View card, TemperatureAsset asset, final int dataIndex, boolean compact, boolean zoomed, boolean bleSearchActive) {
        // One decimal with sign; HALF_UP formats -18.25 as -18.3 °C and 4.0 as +4.0 °C.
        DecimalFormat df = new DecimalFormat("+0.0 \u00B0C;-0.0 \u00B0C");
        df.setRoundingMode(RoundingMode.HALF_UP);

        ((TextView) card.findViewById(R.id.tempasset_type)).setText(asset.getAssetTypeString() != null ? asset.getAssetTypeString() : "");
        ((TextView) card.findViewById(R.id.tempasset_id_name)).setText(asset.getDisplayName());

        // the data of this asset can come through the Bluetooth search
        View tempSource = card.findViewById(R.id.tempasset_icon_tempsrc);
        // The null check lets layouts without this icon pass. The icon shows only while a BLE
        // search runs and the asset's connection type is set and is not LATEST_DATA.
        if (tempSource != null) {
            tempSource.setVisibility(bleSearchActive && asset.getConnType() != null
                    && asset.getConnType() != TemperatureAsset.AssetConnectionType.LATEST_DATA ? VISIBLE : GONE);
        }

        // sensors
        ViewGroup sensorList = card.findViewById(R.id.tempasset_temps_grid);
        // Cleared first because a reused card still holds the rows of the previous fill.
        sensorList.removeAllViews();
        TemperatureSensor[] sensors = asset.getTemperatureSensors();
        // A null sensor array leaves the grid empty.
        if (sensors != null) {
            for (int s = 0; s < sensors.length; s++) {
                sensorList.addView(createSensorRow(sensorList, sensors[s], dataIndex, s, compact, zoomed, df));
            }
        }

        // Compact cards return here, so their set points, expand state and button listeners are
        // never touched.
        if (compact) {
            return;
        }

        // set points of the chambers
        ViewGroup setpointList = card.findViewById(R.id.setpoints);
        setpointList.removeAllViews();
        Double[] setpoints = asset.getSetpoints();
        if (setpoints != null) {
            // Chambers are numbered from 1 with two digits, so index 0 shows 01 between the
            // chamber and set point texts; a null set point shows "-".
            for (int ch = 0; ch < setpoints.length; ch++) {
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_temperature_setpoint, setpointList, false);
                ((TextView) row.findViewById(R.id.setpoint_label)).setText(getContext().getString(com.solmetor.lib_string_res.R.string.chamber) + " " + String.format("%02d", ch + 1)
                        + " " + getContext().getString(com.solmetor.lib_string_res.R.string.temp_log_setpoint));
                ((TextView) row.findViewById(R.id.setpoint)).setText(setpoints[ch] != null ? df.format(setpoints[ch]) : "-");
                setpointList.addView(row);
            }
        }

        // expanded: the actions of the asset
        ImageView expandIcon = card.findViewById(R.id.temperature_icon_expand);
        // The icon and the visibility of assetdata_wrap both follow the asset's expanded flag. The
        // listener only reports the click, so the view changes only after the flag changes and
        // setTemperatures runs again.
        expandIcon.setImageResource(asset.getUiIsExpanded() ? R.drawable.ic_expand_up : R.drawable.ic_expand_down);
        expandIcon.setOnClickListener(v -> mListener.onExpandClicked(dataIndex));
        card.findViewById(R.id.assetdata_wrap).setVisibility(asset.getUiIsExpanded() ? VISIBLE : GONE);

        // Listeners are set again on every fill, replacing those of the previous fill on a reused
        // card.
        card.findViewById(R.id.detailsBtn).setOnClickListener(v -> mListener.onDetailClicked(dataIndex));
        card.findViewById(R.id.errorCodesBtn).setOnClickListener(v -> mListener.onErrorsClicked(dataIndex));
        card.findViewById(R.id.tempasset_favs).setOnClickListener(v -> mListener.onTempRangeFavsClicked(dataIndex));
        card.findViewById(R.id.clear_all_icon).setOnClickListener(v -> mListener.onDeactivateAllTempRangesClicked(dataIndex));
        card.findViewById(R.id.temp_log_btn_wrapper).setOnClickListener(v -> mListener.onTempLogClicked(dataIndex));
    }

    /**
     * Sensor name and temperature (red outside its range); unless compact also the range, and a
     * click on the row chooses another range.
     */
    private View createSensorRow(ViewGroup parent, TemperatureSensor sensor, final int dataIndex, final int sensorIndex,
                                 boolean compact, boolean zoomed, DecimalFormat df) {
        View row = LayoutInflater.from(getContext()).inflate(zoomed ? R.layout.item_chamber_temperature_extended_big
                : R.layout.item_chamber_temperature_extended, parent, false);
        // The range may be null; it drives both the warning colour and the range texts below.
        TemperatureRange range = sensor.getTemperatureRange();
        Double temperature = sensor.getTemperature();

        ((TextView) row.findViewById(R.id.label)).setText(sensor.getName());
        TextView tempView = row.findViewById(R.id.temp);
        tempView.setText(temperature != null ? df.format(temperature) : "-");
        // Each bound is checked only when it is set. With a range of 2.0 to 8.0, 8.5 is out of
        // range; with only a maximum of 8.0, -30.0 is in range.
        boolean outOfRange = temperature != null && range != null
                && ((range.getMinTemperature() != null && temperature < range.getMinTemperature())
                || (range.getMaxTemperature() != null && temperature > range.getMaxTemperature()));
        tempView.setTextColor(ContextCompat.getColor(getContext(), outOfRange ? R.color.temperature_warning : R.color.text_default));

        TextView rangeName = row.findViewById(R.id.temperRangeName);
        TextView rangeMin = row.findViewById(R.id.temperRangeMin);
        TextView rangeMax = row.findViewById(R.id.temperRangeMax);
        // Compact rows hide the range texts and get no click listener.
        if (compact) {
            rangeName.setVisibility(GONE);
            rangeMin.setVisibility(GONE);
            rangeMax.setVisibility(GONE);
            return row;
        }
        // A range counts as none when it is missing, of type NONE, or has a null or empty id; then
        // the none text is shown and min and max stay empty.
        boolean noRange = range == null || range.getType() == TemperatureRange.RangeType.NONE || range.getId() == null || range.getId().isEmpty();
        rangeName.setText(noRange ? getContext().getString(com.solmetor.lib_string_res.R.string.temprange_none_alttext) : range.getName4List());
        rangeMin.setText(!noRange && range.getMinTemperature() != null ? df.format(range.getMinTemperature()) : "");
        rangeMax.setText(!noRange && range.getMaxTemperature() != null ? df.format(range.getMaxTemperature()) : "");
        // The row reports both its asset index and its sensor index, so the caller can tell which
        // sensor's range was tapped.
        row.setOnClickListener(v -> mListener.onTempRangeClicked(dataIndex, sensorIndex));
        return row;
    }
}
