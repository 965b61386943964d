/*
 * Lets the user type or scan a 12-character activation code and sends it to the connected device
 * through the hosting ServiceConnectedActivity, which every handler here casts to. Each edit is
 * checked with ActivationCodeUtil and sent as a set-code action: an empty string when invalid, the
 * code itself when valid. The activate button sends a separate authorisation action. onResume asks
 * for a state snapshot, and each BleDataEvent stores the device data, redraws the UI and schedules
 * the next state request. updateUi switches between a success panel showing a default PIN and the
 * code-entry panel with its per-state messages.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;

import com.torlerel.rt.core.util.ActivationCodeUtil;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.BleDataEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.connect.BleAuth;
import eu.ralvara.common.model.connect.BleData;

public class BleServiceActivationFragment extends EventBusFragment {
    /**
     * Latest device data from the most recent BleDataEvent. It is null before the first event and
     * when an event carries no data. updateUi reads it, and so does the text watcher, which
     * compares typed text against the code the device already holds.
     */
    private BleData mBleData = null;
    public static String LABEL = "bleSvrAct";
    EditText editTextActivationCode;
    Button btn_activate;
    TextView hintCodeNotValid;
    TextView requestFailedMessage;
    TextView codeNotAcceptedMessage;
    TextView codeInUseMessage;
    TextView codeHasWrongTypeMessage;
    TextView noConnectivityMessage;
    ImageButton scanQr;
    View scan_qr_wrapper;
    View success_wrapper;
    TextView activation_running;
    TextView defaultPIN;
    Button btn_change_pin;
    private ContentLoadingProgressBar statusProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.fragment_ble_service_activation, container, false);
        scanQr = view.findViewById(R.id.scan_qr_for_pin_change);
        editTextActivationCode = view.findViewById(R.id.editTextActivationCodePinChange);
        btn_activate = view.findViewById(R.id.btn_activate);
        hintCodeNotValid = view.findViewById(R.id.codeNotValidMessageConnect);
        requestFailedMessage = view.findViewById(R.id.requestFailedMessage);
        codeNotAcceptedMessage = view.findViewById(R.id.codeNotAcceptedMessage);
        codeInUseMessage = view.findViewById(R.id.codeInUseMessage);
        codeHasWrongTypeMessage = view.findViewById(R.id.codeHasWrongTypeMessage);
        noConnectivityMessage = view.findViewById(R.id.noConnectivityMessage);
        activation_running = view.findViewById(R.id.activation_running);
        statusProgress = view.findViewById(R.id.status_progress);
        scan_qr_wrapper = view.findViewById(R.id.scan_qr_wrapper);
        success_wrapper = view.findViewById(R.id.success_wrapper);
        defaultPIN = view.findViewById(R.id.defaultPIN);
        btn_change_pin = view.findViewById(R.id.btn_change_pin);

        // Stays disabled until checkQrCodeInput accepts a 12-character code, whether typed or
        // written into the field by updateQrCode.
        btn_activate.setEnabled(false);
        editTextActivationCode.addTextChangedListener(new BindingTextWatcher());

        scanQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is added as a fragment with no container under the tag "scan-helper",
                // then asked for a scan with the request key "connect_scan_qr".
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ScanHelper scanHelper = new ScanHelper();
                ft.add(scanHelper, "scan-helper").commit();
                scanHelper.requestScancode("connect_scan_qr", getActivity());
            }
        });
        btn_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ServiceConnectedActivity) getContext()).sendMessage(MessageHelper.createMessage(
                        new DriverAction(null, DriverAction.Type.DEVCONN_ACTION, BleData.Cmd.BLE_DATA_AUTH_SERVICES.toString(),
                                editTextActivationCode.getText().toString(), null
                        )));
                // Sending the activation command shows the progress views and locks the code field
                // and scan button; later state events go through updateUi and toggleQrUi, which
                // set the progress views and scan button again.
                activation_running.setVisibility(View.VISIBLE);
                statusProgress.setVisibility(View.VISIBLE);
                editTextActivationCode.setEnabled(false);
                scanQr.setEnabled(false);
            }
        });
        btn_change_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                if (activity != null) {
                    // Pops the topmost back-stack entry first, so the PIN change fragment replaces
                    // it instead of being stacked above it.
                    activity.getSupportFragmentManager().popBackStackImmediate(null, 0);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, BlePINChangeFragment.newInstance(activity), BlePINChangeFragment.LABEL)
                            .addToBackStack(BlePINChangeFragment.LABEL)
                            .commit();
                }
            }
        });
        return view;
    }

    public static BleServiceActivationFragment newInstance() {
        return new BleServiceActivationFragment();
    }

    @Override
    public void onResume() {
        // Every resume requests a fresh state snapshot. Its reply arrives as a BleDataEvent, and
        // onEventMainThread then keeps requesting further snapshots. The callback passed with the
        // request does nothing.
        Common.updateActionbarTitle(getActivity(), getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_act_title_short), true);
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(
                RequestData.Type.BLE_DATA_REQ,
                BleData.DataReqType.STATEDATA.toString())), (message) -> {
        }, 30 * 1000);
        super.onResume();
    }

    /**
     * Returns true only for a non-null 12-character code that ActivationCodeUtil.checkCode
     * accepts; that case enables activation and hides the invalid hint. A rejected 12-character
     * code disables activation and shows the hint. Any other length changes no view and returns
     * false, so an 11-character prefix typed on the way to a full code shows no error.
     */
    private boolean checkQrCodeInput(String qrCode) {
        boolean validCode = false;
        if (qrCode != null && qrCode.length() == 12) {
            if (!ActivationCodeUtil.checkCode(qrCode)) {
                btn_activate.setEnabled(false);
                hintCodeNotValid.setVisibility(View.VISIBLE);
            } else {
                validCode = true;
                btn_activate.setEnabled(true);
                hintCodeNotValid.setVisibility(View.GONE);
            }
        }
        return validCode;
    }


    /**
     * The UI is redrawn only while the fragment's view exists, but the next request is scheduled
     * either way. Its delay is the update interval the device supplied, or 5 when the event, its
     * data or the interval is null.
     */
    public void onEventMainThread(BleDataEvent e) {
        if (getView() != null) {
            mBleData = (e != null) ? e.getBleData() : null;
            updateUi();
        }
        // Continue polling with updated update interval
        Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.BLE_DATA_REQ,
                BleData.DataReqType.STATEDATA.toString()), (e != null && e.getBleData() != null && e.getBleData().getUpdateInterval() != null) ? e.getBleData().getUpdateInterval() : 5);
    }

    /**
     * With no BleAuth, no view changes. Otherwise, for any case that is not a successful
     * activation with SIGNALS_TEMPLOG, the code-entry panel is shown. If a code is stored without
     * a code error, RUNNING shows progress with both controls disabled, and other states copy the
     * device code into the field and enable activation. With no code or with a code error, the
     * message matching the activation state is shown.
     */
    public void updateUi() {
        if (mBleData != null) {
            mBleData.getErrorCode();
        }
        BleAuth bleAuth = mBleData != null ? mBleData.getBleAuth() : null;

        // The success panel needs activation OK, service OK and SIGNALS_TEMPLOG together. If both
        // outer conditions hold but the service state is not OK, neither wrapper changes.
        if (bleAuth != null && (bleAuth.getServValue() == BleAuth.service_value.SIGNALS_TEMPLOG && bleAuth.getActState() == BleAuth.activation_state.OK)) {

            if (bleAuth.getActState() == BleAuth.activation_state.OK && bleAuth.getServState() == BleAuth.service_state.OK && bleAuth.getServValue() == BleAuth.service_value.SIGNALS_TEMPLOG) {
                // The default PIN is the second half of a 12-character code: substring(6) keeps
                // indices 6 to 11. A code of any other length, or no code, clears the field.
                if (bleAuth.hasQrCode() && bleAuth.getQrCode().length() == 12)
                    defaultPIN.setText(bleAuth.getQrCode().substring(6));
                else defaultPIN.setText("");
                btn_change_pin.setEnabled(true);
                success_wrapper.setVisibility(View.VISIBLE);
                scan_qr_wrapper.setVisibility(View.GONE);
            }

        } else if (bleAuth != null) {
            success_wrapper.setVisibility(View.GONE);
            scan_qr_wrapper.setVisibility(View.VISIBLE);

            if (bleAuth.hasQrCode() && !bleAuth.hasQrCodeError()) {
                if (!bleAuth.hasQrCode()) {
                    hintCodeNotValid.setVisibility(View.GONE);
                    codeNotAcceptedMessage.setVisibility(View.GONE);
                    codeInUseMessage.setVisibility(View.GONE);
                    codeHasWrongTypeMessage.setVisibility(View.GONE);
                    requestFailedMessage.setVisibility(View.GONE);
                    noConnectivityMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK_NOCONN ? View.VISIBLE : View.GONE);
                    toggleQrUi(true, false, false);
                } else if (bleAuth.getActState() == BleAuth.activation_state.RUNNING) {
                    codeNotAcceptedMessage.setVisibility(View.GONE);
                    codeInUseMessage.setVisibility(View.GONE);
                    codeHasWrongTypeMessage.setVisibility(View.GONE);
                    requestFailedMessage.setVisibility(View.GONE);
                    toggleQrUi(false, false, true);
                } else {
                    // updateQrCode may enable or disable the activate button through
                    // checkQrCodeInput. toggleQrUi runs after it and overrides that, so activation
                    // ends up enabled.
                    updateQrCode(bleAuth);
                    codeNotAcceptedMessage.setVisibility(View.GONE);
                    codeInUseMessage.setVisibility(View.GONE);
                    codeHasWrongTypeMessage.setVisibility(View.GONE);
                    requestFailedMessage.setVisibility(View.GONE);
                    noConnectivityMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK_NOCONN ? View.VISIBLE : View.GONE);
                    toggleQrUi(true, true, false);
                }
                // show the message matching the current activation state
            } else {
                // Each message is tied to a different activation state, so at most one of the five
                // is visible. For states such as OK or RUNNING, all five are hidden.
                codeNotAcceptedMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK_CODE_NOT_FOUND ? View.VISIBLE : View.GONE);
                codeInUseMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK_WRONG_CODE ? View.VISIBLE : View.GONE);
                codeHasWrongTypeMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK_WRONG_TYPE ? View.VISIBLE : View.GONE);
                requestFailedMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK ? View.VISIBLE : View.GONE);
                noConnectivityMessage.setVisibility(bleAuth.getActState() == BleAuth.activation_state.NOK_NOCONN ? View.VISIBLE : View.GONE);
                toggleQrUi(true, false, false);
            }
        }
    }

    /**
     * Writes the device's code into the field only when it differs from the text shown, so an
     * unchanged code leaves the text and cursor alone. Setting the text triggers
     * BindingTextWatcher. It compares against the code in mBleData, which is the same code here,
     * so nothing is sent back to the device.
     */
    private void updateQrCode(BleAuth bleAuth) {
        String qrCodeUi = editTextActivationCode.getText().toString();
        if (qrCodeUi == null || !qrCodeUi.equals(bleAuth.getQrCode())) {
            editTextActivationCode.setText(bleAuth.hasQrCode() ? bleAuth.getQrCode() : "");
            checkQrCodeInput(bleAuth.getQrCode());
        }
    }

    /**
     * The progress label and bar share the activationRunning flag. The scan button takes
     * codeFieldEnabled and the activate button takes activateEnabled.
     */
    private void toggleQrUi(boolean codeFieldEnabled, boolean activateEnabled, boolean activationRunning) {
        activation_running.setVisibility(activationRunning ? View.VISIBLE : View.GONE);
        statusProgress.setVisibility(activationRunning ? View.VISIBLE : View.GONE);
        scanQr.setEnabled(codeFieldEnabled);
        btn_activate.setEnabled(activateEnabled);
    }

    /**
     * Only afterTextChanged acts, once per edit of the code field.
     */
    private final class BindingTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String qrCode = s.toString();
            String currentQrCode = (mBleData != null && mBleData.getBleAuth() != null) ? mBleData.getBleAuth().getQrCode() : null;
            // Text equal to the device's current code is not sent, which stops the echo when
            // updateQrCode writes the device value. Any other text is validated and sent: an
            // invalid or incomplete code goes as an empty string, a valid one as typed. Example:
            // each of the first 11 keystrokes of a valid code sends an empty string, and the 12th
            // sends the full code.
            if (qrCode != null && !qrCode.equals(currentQrCode)) {
                boolean validCode = checkQrCodeInput(qrCode);
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(
                        Application.getInstance().getDriver().getUniqueId(),
                        DriverAction.Type.DEVCONN_ACTION,
                        BleData.Cmd.BLE_DATA_AUTH_SET_QR.toString(), !validCode ? "" : qrCode, null, null, null)));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}
