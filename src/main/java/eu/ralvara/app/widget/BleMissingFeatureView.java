/*
 * Compound view that inflates its layout into itself and toggles one wrapper's visibility from the
 * connection state of the FleetDev passed to update. The boolean result tells the caller whether
 * the panel is showing.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import eu.ralvara.app.R;
import eu.ralvara.common.model.FleetDev;

/**
 * Panel that appears while no BLE device is connected, so the device's features (PIN, service
 * activation) cannot be used.
 */
public class BleMissingFeatureView extends LinearLayout {

    /**
     * Null when the one-argument constructor was used; update checks this before touching it.
     */
    private View mMissingFeaturesWrapper;

    /**
     * This constructor skips init, so no layout is inflated. update() then does nothing and always
     * returns false.
     */
    public BleMissingFeatureView(Context context) {
        super(context);
    }

    public BleMissingFeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BleMissingFeatureView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The inflate call uses this view as the root, so the layout's children are attached to
        // this LinearLayout and v is this view itself.
        View v = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.view_ble_missing_features), this);
        mMissingFeaturesWrapper = v.findViewById(R.id.missing_features_wrapper);
        // The panel starts hidden until data about the connected device arrives.
        mMissingFeaturesWrapper.setVisibility(GONE);
    }

    /**
     * Returns true, and shows the panel, when there is no connected device or its link is down.
     */
    public boolean update(FleetDev connectedDevice) {
        if (mMissingFeaturesWrapper != null) {
            // A null device counts as disconnected, so passing null shows the panel.
            if (connectedDevice == null || !connectedDevice.isConnected()) {
                mMissingFeaturesWrapper.setVisibility(VISIBLE);
                return true;
            } else {
                mMissingFeaturesWrapper.setVisibility(GONE);
            }
        }
        return false;
    }
}
