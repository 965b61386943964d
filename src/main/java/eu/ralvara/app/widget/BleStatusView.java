/*
 * Shows the BLE side of a TempLog request: a status line, a progress spinner, the connected
 * device's display name and its serial number. update is the entry point; it asks
 * BleViewHelper.tempLogHasBleState whether the log has anything to show and hides the whole
 * wrapper if not. The text is chosen on two levels: first the log interval's request state, then,
 * for the requested, error and success states, the details in the log's BLE data. In those details
 * an authentication error ranks above the TempLog transfer state. Each private getter repeats the
 * BleViewHelper check, so each can be called on its own.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.BleViewHelper;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.connect.BleData;
import eu.ralvara.common.model.connect.TempLogBLE;
import eu.ralvara.common.model.templog.TempLog;

public class BleStatusView extends LinearLayout {

    private View mBleStatusWrapper;
    private TextView current_ble_status;
    private ProgressBar progress_ble_status;
    private TextView current_device_name;
    private TextView current_device_sn;

    /**
     * Without init the child views stay null, so update returns false and changes nothing.
     */
    public BleStatusView(Context context) {
        super(context);
    }

    public BleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BleStatusView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.view_ble_status), this);
        mBleStatusWrapper = v.findViewById(R.id.ble_status_wrapper);
        current_ble_status = v.findViewById(R.id.current_ble_status);
        progress_ble_status = v.findViewById(R.id.progress_ble_status);
        current_device_name = v.findViewById(R.id.current_device_name);
        current_device_sn = v.findViewById(R.id.current_device_sn);
        update(null);
    }

    /**
     * Returns true when the wrapper is shown. Without a connected device the serial number becomes
     * an empty string, so an earlier device's serial is cleared rather than left on screen.
     */
    public boolean update(TempLog log) {
        if (mBleStatusWrapper != null && current_ble_status != null) {
            if (BleViewHelper.tempLogHasBleState(log)) {
                mBleStatusWrapper.setVisibility(VISIBLE);
                current_ble_status.setText(getBleStatusText2Display(log));
                // The spinner follows the request state and is visible only while connecting or
                // requested.
                progress_ble_status.setVisibility(getBleProgressVisibility(log));
                current_device_name.setText(getDeviceName2Display(log));
                String deviceSerialNo;
                if (log.getBleData() != null && log.getBleData().getConnectedDevice() != null) {
                    deviceSerialNo = log.getBleData().getConnectedDevice().getSerialno();
                } else {
                    deviceSerialNo = "";
                }
                current_device_sn.setText(deviceSerialNo);
                return true;
            } else {
                mBleStatusWrapper.setVisibility(GONE);
            }
        }
        return false;
    }

    /**
     * Builds the detail text from the BLE data in priority order: any authentication error other
     * than OK returns its own text at once; OK or no error falls through to the TempLog state;
     * with neither, the unknown text. Example: auth error PIN_WRONG with TempLog state
     * DATA_RECEIVED gives the wrong-PIN text, while OK with DATA_STARTED gives the receiving text.
     */
    private static String getStringFromBleState(Context context, BleData bleData) {
        FleetDev.ble_error_code bleErrorCode = null;
        if (bleData != null && bleData.getBleAuth() != null) {
            bleErrorCode = bleData.getBleAuth().getBleError();
        }
        TempLogBLE.TempLogState tempLogBleState = null;
        if (bleErrorCode != null) {
            switch (bleErrorCode) {
                // OK is the only error code that lets the TempLog state decide the text.
                case OK:
                    break;
                case NOT_CONNECTED:
                    return context.getString(com.solmetor.lib_string_res.R.string.notconnected);
                case BLE_NOT_AVAILABLE:
                    return context.getString(com.solmetor.lib_string_res.R.string.error);
                case SERVICE_NOT_ENABLED:
                    return context.getString(com.solmetor.lib_string_res.R.string.cfc_service_not_enabled_templog);
                case PIN_MISSING:
                    return context.getString(com.solmetor.lib_string_res.R.string.cfc_pin_missing);
                case PIN_WRONG:
                    return context.getString(com.solmetor.lib_string_res.R.string.cfc_pin_wrong);
                default:
                    return context.getString(com.solmetor.lib_string_res.R.string.unknown);
            }
        }
        if (bleData != null && bleData.getTempLog() != null) {
            tempLogBleState = bleData.getTempLog().getState();
        }
        if (tempLogBleState != null) {
            switch (tempLogBleState) {
                case DATA_REQUESTED:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_request_state_requesting);
                // Started and receiving share one text, so the user sees no change between these
                // two states.
                case DATA_STARTED:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_request_state_receiving);
                case DATA_RECEIVING:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_request_state_receiving);
                case DATA_RECEIVED:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_templog_state_received);
                case TIMEOUT:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.timeout);
                case ERROR:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.error);
                // Request errors and data length errors both show the data error text.
                case ERROR_REQUEST:
                case ERROR_DATA_LEN:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_templog_state_data_error);
                case ERROR_SERVICE_NOT_ENABLED:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.cfc_service_not_enabled_templog);
                // These TempLog PIN errors show the same texts as the matching auth errors above,
                // so the message does not depend on which layer reported it.
                case ERROR_PIN_MISSING:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.cfc_pin_missing);
                case ERROR_PIN_WRONG:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.cfc_pin_wrong);
                default:
                    return context.getResources().getString(com.solmetor.lib_string_res.R.string.unknown);
            }
        }
        // This line is reached when the BLE data is null, or holds no error other than OK and no
        // TempLog state.
        return context.getString(com.solmetor.lib_string_res.R.string.unknown);
    }

    /**
     * Maps the interval request state to the status line. Connecting, user action and timeout use
     * fixed texts, while requested, error and success take the detail from getStringFromBleState.
     * "-" marks a missing or unlisted request state, and "" is returned when there is no BLE state
     * at all.
     */
    private String getBleStatusText2Display(TempLog log) {
        if (BleViewHelper.tempLogHasBleState(log)) {
            if (log.getInterval() != null && log.getInterval().getReqState() != null) {
                switch (log.getInterval().getReqState()) {
                    case BLE_CONNECTING:
                        return getContext().getString(com.solmetor.lib_string_res.R.string.devconnstate_connecting);
                    case BLE_USER_INT:
                        return getContext().getString(com.solmetor.lib_string_res.R.string.templog_user_action);
                    case BLE_REQUESTED:
                        // The BLE data may be null here. getStringFromBleState then returns the
                        // unknown text.
                        return getStringFromBleState(getContext(), log.getBleData());
                    case BLE_ERROR:
                        // With no BLE data an error still shows the generic error text, not the
                        // unknown text that the requested case would give.
                        if (log.getBleData() != null) {
                            return getStringFromBleState(getContext(), log.getBleData());
                        } else {
                            return getContext().getString(com.solmetor.lib_string_res.R.string.error);
                        }
                    case BLE_TIMEOUT:
                        return getContext().getString(com.solmetor.lib_string_res.R.string.timeout);
                    case BLE_SUCCESS:
                        // Success with BLE data still shows the detail text, so an auth error
                        // recorded there wins over a plain success message; without data, the
                        // received text is shown.
                        if (log.getBleData() != null) {
                            return getStringFromBleState(getContext(), log.getBleData());
                        } else {
                            return getContext().getString(com.solmetor.lib_string_res.R.string.connect_templog_state_received);
                        }
                    default:
                        return "-";
                }
            } else {
                return "-";
            }
        } else {
            return "";
        }
    }

    /**
     * Only connecting and requested show the spinner; every other request state, a missing
     * interval and a missing BLE state hide it.
     */
    private int getBleProgressVisibility (TempLog log) {
        if (BleViewHelper.tempLogHasBleState(log)) {
            if (log.getInterval() != null && log.getInterval().getReqState() != null) {
                switch (log.getInterval().getReqState()) {
                    case BLE_CONNECTING:
                    case BLE_REQUESTED:
                        return View.VISIBLE;
                    default:
                        return View.GONE;
                }
            } else {
                return View.GONE;
            }
        } else {
            return View.GONE;
        }
    }

    /**
     * Builds the device label: the asset name followed by the licplate value in parentheses when
     * both are non-empty, so "Unit 7" and "XY 12" give "Unit 7 (XY 12)", and the name alone when
     * the licplate is empty.
     */
    private String getDeviceName2Display(TempLog log) {
        if(BleViewHelper.tempLogHasBleState(log)) {
            if (log.getBleData() != null && log.getBleData().getConnectedDevice() != null) {
                String name = log.getBleData().getConnectedDevice().getAssetName();
                String licplate;
                String outlet;
                // When the asset name is empty the licplate is never read, so a licplate on its
                // own is never shown.
                if (!StringUtils.isEmpty(name)) {
                    licplate = log.getBleData().getConnectedDevice().getLicplate();
                    if (!StringUtils.isEmpty(licplate)) {
                        outlet = name + " (" + licplate + ")";
                    } else {
                        outlet = name;
                    }
                } else {
                    outlet = log.getBleData().getConnectedDevice().getBestId4Ui(); // no asset name, fall back to best UI id
                }
                return outlet;
            }
        }
        // An empty label is returned when there is no BLE state or no connected device, which
        // clears any earlier label.
        return "";
    }

}
