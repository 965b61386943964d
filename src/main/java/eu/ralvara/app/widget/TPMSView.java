/*
 * setTires clears the view and derives the axle count from the highest axle number among the
 * tires. It inflates one axle layout per axle and fills its four tire slots through TPMSViewHelper
 * for pressure, image and issue icon, plus a formatted temperature. The orientation of the outer
 * view and of each axle is swapped for landscape, and clicks go to the optional listener with the
 * slot's axle and location.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.TPMSViewHelper;
import eu.ralvara.common.model.Tire;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The tires of an asset, one row per axle from axle 1 (spare tires on axle 0 are left to the
 * caller). Each axle has four tire slots: locations 1 to 4 with twin tires (outer left, inner
 * left, inner right, outer right), 1 and 4 without. In landscape the axles stand side by side,
 * turned by 90 degrees.
 */
public class TPMSView extends LinearLayout {

    /**
     * Index i holds the slot for location i + 1, so only tires with locations 1 to 4 are shown.
     */
    private static final int[] TIRE_SLOTS = {R.id.tire1, R.id.tire2, R.id.tire3, R.id.tire4};

    public interface OnTireClickedListener {
        void onTireClicked(int axle, int location, int rotationDegree);
    }

    public TPMSView(Context context) {
        super(context);
    }

    public TPMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the axles from the tires. A click on a tire reports its axle and location and the
     * view's rotation (90 in landscape, else 0).
     */
    public void setTires(ArrayList<Tire> tires, boolean landscape, boolean twinTires, boolean greyed, boolean unused, OnTireClickedListener listener) {
        removeAllViews();
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        // Final so that the click lambdas can capture it.
        final int rotationDegree = landscape ? 90 : 0;

        // With an empty list, or only axle 0 tires, the count stays 0 and no axle is added. Axles
        // between 1 and the maximum that have no tires still get a row of hidden slots; for
        // example, tires on axles 1 and 3 give three rows.
        int countAxles = 0;
        for (Tire tire : tires) {
            countAxles = Math.max(countAxles, tire.getAxle());
        }

        // Positive and negative patterns with whole degrees; HALF_UP turns 21.5 into +22 °C and
        // -3.5 into -4 °C.
        DecimalFormat temperatureFormat = new DecimalFormat("+0 °C;-0 °C");
        temperatureFormat.setRoundingMode(RoundingMode.HALF_UP);

        for (int axle = 1; axle <= countAxles; axle++) {
            LinearLayout axleView = (LinearLayout) inflate(getContext(), R.layout.view_axle, null);
            axleView.setOrientation(landscape ? VERTICAL : HORIZONTAL);
            ((TextView) axleView.findViewById(R.id.axleTitle)).setText(getContext().getString(com.solmetor.lib_string_res.R.string.bbv_axle_title, axle));

            for (int location = 1; location <= TIRE_SLOTS.length; location++) {
                View slot = axleView.findViewById(TIRE_SLOTS[location - 1]);
                Tire tire = null;
                // There is no break, so when two tires share an axle and location, the last one in
                // the list wins.
                for (Tire candidate : tires) {
                    if (candidate.getAxle() == axle && candidate.getLocation() == location) {
                        tire = candidate;
                    }
                }
                // without twin tires only the outer slots are used
                if (!twinTires && (location == 2 || location == 3)) {
                    slot.setVisibility(GONE);
                    continue;
                }
                if (tire == null) {
                    // INVISIBLE rather than GONE keeps the slot's space, so the remaining tires
                    // stay in their positions.
                    slot.setVisibility(INVISIBLE);
                    continue;
                }
                View tireView = slot.findViewById(R.id.tire_wrapper);
                TPMSViewHelper.setTPMSPressureText(getContext(), (TextView) slot.findViewById(R.id.tire_pressure), (TextView) slot.findViewById(R.id.tire_pressure_label), tire, greyed, false);
                TPMSViewHelper.setTPMSImageView(getContext(), tireView, tire, greyed, false);
                TPMSViewHelper.setTPMSIssueView(getContext(), (ImageView) slot.findViewById(R.id.tire_issue), tire, greyed, false);

                // Double.MAX_VALUE is treated like a missing reading and shows the placeholder
                // text.
                boolean temperatureInvalid = tire.hasSensorError() || tire.hasUnknownTemperatureState() || tire.getTemperature() == null || tire.getTemperature() == Double.MAX_VALUE;
                ((TextView) slot.findViewById(R.id.temperature)).setText(temperatureInvalid ? "-:-" : temperatureFormat.format(tire.getTemperature()));

                // Copies of the loop variables, since lambdas capture only effectively final
                // locals.
                final int tireAxle = axle;
                final int tireLocation = location;
                tireView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onTireClicked(tireAxle, tireLocation, rotationDegree);
                    }
                });
            }
            addView(axleView);
        }
    }
}
