/*
 * update decides from a BLE error code and the device's auth state whether service activation is
 * missing. When it is, it shows a wrapper with a message and a start button. The button replaces
 * the activity's container fragment with the activation screen and pushes it onto the back stack,
 * so Back returns here. init ends with update(null, null), so the panel starts hidden.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.ralvara.app.R;
import eu.ralvara.app.fragment.BleServiceActivationFragment;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.connect.BleAuth;

/**
 * Panel that appears while the connected BLE device's service is not activated. Its button opens
 * the service activation screen.
 */
public class BleServiceActivationView extends LinearLayout {

    /**
     * All three views stay null when the one-argument constructor is used; update checks only the
     * wrapper.
     */
    private View mServiceActivationWrapper;
    private TextView mContentServiceActivation;
    private Button btn_start_service_activation;

    /**
     * This constructor skips init, so no layout is inflated. update() then does nothing and always
     * returns false.
     */
    public BleServiceActivationView(Context context) {
        super(context);
    }

    public BleServiceActivationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BleServiceActivationView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.view_ble_service_activation), this);
        mServiceActivationWrapper = v.findViewById(R.id.wrapper_service_activation);
        mContentServiceActivation = v.findViewById(R.id.content_service_activation);
        btn_start_service_activation = v.findViewById(R.id.btn_start_service_activation);
        btn_start_service_activation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace fragment and add to backstack
                AppCompatActivity activity = (AppCompatActivity) getContext();
                // LABEL serves as both the fragment tag and the back stack entry name, and the
                // replacement targets R.id.container in the hosting activity's layout.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, BleServiceActivationFragment.newInstance(), BleServiceActivationFragment.LABEL)
                        .addToBackStack(BleServiceActivationFragment.LABEL)
                        .commit();
            }
        });
        // With both arguments null, notActivated is false and the wrapper is set to GONE.
        update(null, null);
    }

    /**
     * Returns true when the panel is shown: the device reports its service as not enabled, or
     * waits for activation. While an activation runs the button is disabled.
     */
    public boolean update(FleetDev.ble_error_code errorCode, BleAuth bleAuth) {
        if (mServiceActivationWrapper != null) {
            // Either condition is enough: the error code alone shows the panel even when bleAuth
            // is null.
            boolean notActivated = errorCode == FleetDev.ble_error_code.SERVICE_NOT_ENABLED
                    || (bleAuth != null && bleAuth.getServState() == BleAuth.service_state.WAIT4ACT);
            if (notActivated) {
                // With a null bleAuth the activation counts as not running, so the button stays
                // enabled and the not-enabled text is shown.
                boolean running = bleAuth != null && bleAuth.getActState() == BleAuth.activation_state.RUNNING;
                mContentServiceActivation.setText(running ? com.solmetor.lib_string_res.R.string.cfc_ble_service_act_running
                        : com.solmetor.lib_string_res.R.string.cfc_service_not_enabled_templog);
                btn_start_service_activation.setEnabled(!running);
                mServiceActivationWrapper.setVisibility(VISIBLE);
                return true;
            } else {
                mServiceActivationWrapper.setVisibility(GONE);
            }
        }
        return false;
    }
}
