/*
 * Drives a screen for changing a BLE device PIN, talking to a bound service only through messages
 * sent via ServiceConnectedActivity and reacting to BleDataEvent state snapshots. Each event
 * stores the latest BleData, refreshes the missing-features, PIN and service-activation widgets,
 * and then chooses between the activation-code section and the new-PIN section. While the device
 * reports PIN_MISSING or PIN_WRONG and activation is not OK, the user types or scans a
 * 12-character activation code, which is checked locally and passed to the service. Otherwise, two
 * matching PIN fields enable a save button that sends the PIN. After every event a delayed
 * STATEDATA request is posted, and once the service reports the PIN as CHANGED the screen resets
 * the change state and pops the back stack.
 */
package eu.ralvara.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;

import com.torlerel.rt.core.util.ActivationCodeUtil;
import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.BleDataEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.app.widget.BleMissingFeatureView;
import eu.ralvara.app.widget.BlePinView;
import eu.ralvara.app.widget.BleServiceActivationView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.connect.BleAuth;
import eu.ralvara.common.model.connect.BleData;

public class BlePINChangeFragment extends EventBusFragment {
	public static String LABEL = "changePIN";
	private BleMissingFeatureView mBleMissingFeaturesView;
	private BlePinView mBlePinView;
	private BleServiceActivationView mBleServiceActivationView;
	LinearLayout content_pin_change;
	LinearLayout scanQrWrapper;
	LinearLayout newPinWrapper;
	ImageButton scanQr;
	EditText editTextActivationCode;
	EditText pin1;
	EditText pin2;
	LinearLayout hintPinDifferent;
	TextView pin_changing_state_msg;
	Button savePIN;
	Button validateQrButton;
	TextView hintCodeNotValid;
	TextView requestFailedMessage;
	TextView codeNotAcceptedMessage;
	TextView codeInUseMessage;
	TextView codeHasWrongTypeMessage;
	TextView noConnectivityMessage;
	TextView codeValidationHint;
	private ContentLoadingProgressBar statusProgress;
	/**
	 * Latest snapshot from the most recent BleDataEvent, or null before the first event arrives.
	 * Every view-update and readiness check reads this field, so their results reflect only the
	 * last event.
	 */
	private BleData mBleData = null;

	public static BlePINChangeFragment newInstance(Activity activity) {
		// The cast requires the caller to be a ServiceConnectedActivity; any other Activity throws
		// ClassCastException here.
		final ServiceConnectedActivity serviceConnectedActivity = (ServiceConnectedActivity) activity;

		// Tells the service to reset the PIN-change state before the fragment is returned. The
		// same command is sent again once a CHANGED pin state is observed.
		serviceConnectedActivity.sendMessage(MessageHelper.createMessage(
				new DriverAction(null, DriverAction.Type.DEVCONN_ACTION, BleData.Cmd.BLE_DATA_AUTH_RESET_PINCHANGE
						.toString(), null, null)));
		return new BlePINChangeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_ble_change_pin, container, false);
		mBleMissingFeaturesView = view.findViewById(R.id.ble_missing_features_view);
		mBlePinView = view.findViewById(R.id.ble_pin_view);
		mBleServiceActivationView = view.findViewById(R.id.ble_service_activation_view);
		content_pin_change = view.findViewById(R.id.content_pin_change);
		scanQrWrapper = view.findViewById(R.id.scan_qr_wrapper);
		newPinWrapper = view.findViewById(R.id.new_pin_wrapper);
		scanQr = view.findViewById(R.id.scan_qr_for_pin_change);
		editTextActivationCode = view.findViewById(R.id.editTextActivationCodePinChange);
		pin1 = view.findViewById(R.id.pin_1);
		pin2 = view.findViewById(R.id.pin_2);
		hintPinDifferent = view.findViewById(R.id.hint_pin_different);
		pin_changing_state_msg = view.findViewById(R.id.pin_changing_state_msg);
		savePIN = view.findViewById(R.id.save_pin);
		validateQrButton = view.findViewById(R.id.validate_qr);
		hintCodeNotValid = view.findViewById(R.id.codeNotValidMessageConnect);
		requestFailedMessage = view.findViewById(R.id.requestFailedMessage);
		codeNotAcceptedMessage = view.findViewById(R.id.codeNotAcceptedMessage);
		codeInUseMessage = view.findViewById(R.id.codeInUseMessage);
		codeHasWrongTypeMessage = view.findViewById(R.id.codeHasWrongTypeMessage);
		noConnectivityMessage = view.findViewById(R.id.noConnectivityMessage);
		codeValidationHint = view.findViewById(R.id.codeValidationHint);
		statusProgress = view.findViewById(R.id.status_progress);

		// Stays disabled until checkQrCodeInput accepts a 12-character code or a state event
		// enables it through toggleQrUi.
		validateQrButton.setEnabled(false);
		editTextActivationCode.addTextChangedListener(new BindingTextWatcher());

		pin1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Caps each PIN field at 20 characters; both fields use the same limit, so matching input
		// cannot be cut off differently.
		pin1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		pin1.setTransformationMethod(PasswordTransformationMethod.getInstance());

		pin2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pin2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		pin2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Starts with code entry visible and the new-PIN section hidden; the first BleDataEvent
		// decides which section stays shown.
		scanQrWrapper.setVisibility(View.VISIBLE);
		newPinWrapper.setVisibility(View.GONE);
		scanQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
				// Scanning only runs while the fragment is attached to an AppCompatActivity. The
				// ScanHelper is added under the "scan-helper" tag before the scan is requested
				// with the "connect_scan_qr" key.
				if (appCompatActivity != null) {
					FragmentTransaction transaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
					ScanHelper scanHelper = new ScanHelper();

					transaction.add(scanHelper, "scan-helper").commit();
					scanHelper.requestScancode("connect_scan_qr", appCompatActivity);
				}
			}
		});
		validateQrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceConnectedActivity serviceConnectedActivity = (ServiceConnectedActivity) getContext();

				if (serviceConnectedActivity != null) {
					// Sends the code exactly as it appears in the field. Afterwards the field and
					// the scan button are locked and the progress hint is shown, until a later
					// state event resets them through toggleQrUi.
					serviceConnectedActivity.sendMessage(MessageHelper.createMessage(
							new DriverAction(null, DriverAction.Type.DEVCONN_ACTION,
									BleData.Cmd.BLE_DATA_AUTH_CHECK_QR.toString(),
									editTextActivationCode.getText().toString(), null)));
				}
				codeValidationHint.setVisibility(View.VISIBLE);
				statusProgress.setVisibility(View.VISIBLE);
				editTextActivationCode.setEnabled(false);
				scanQr.setEnabled(false);
			}
		});

		// Cleared before the watcher is attached, so this reset does not trigger
		// updateSavePINButtonAndHint.
		pin1.setText(null);
		pin1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke in either PIN field re-evaluates the save button. If the stored
				// state already says CHANGED, this also fires the toast and the back-stack pop.
				updateSavePINButtonAndHint();
			}
		});

		pin2.setText(null);
		pin2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSavePINButtonAndHint();
			}
		});
		savePIN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin = getPin2Use();
				// Sends only when both fields match and the stored state allows saving. The button
				// is disabled afterwards in either case and is enabled again only by
				// updateSavePINButtonAndHint.
				if (isReady2SavePin(pin)) {
					ServiceConnectedActivity serviceConnectedActivity = (ServiceConnectedActivity) getContext();

					if (serviceConnectedActivity != null) {
						serviceConnectedActivity.sendMessage(MessageHelper.createMessage(
								new DriverAction(null, DriverAction.Type.DEVCONN_ACTION,
										BleData.Cmd.BLE_DATA_AUTH_PIN.toString(), pin, null)));
					}
				}
				savePIN.setEnabled(false);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		ServiceConnectedActivity serviceConnectedActivity = (ServiceConnectedActivity) getContext();

		if (serviceConnectedActivity != null) {
			Common.updateActionbarTitle(serviceConnectedActivity, serviceConnectedActivity.getResources().getString(
					com.solmetor.lib_string_res.R.string.cfc_change_pin), true);
			serviceConnectedActivity.setDrawerIndicatorEnabled(false);
			// Asks for a fresh state snapshot on every resume; the response callback is empty, so
			// the result arrives only as a BleDataEvent.
			serviceConnectedActivity.sendMessage(MessageHelper.createMessage(
					new RequestData(RequestData.Type.BLE_DATA_REQ, BleData.DataReqType.STATEDATA.toString())),
					response -> {
					}, 30000);
		}
		super.onResume();
	}

	/**
	 * Returns true only for a 12-character code that ActivationCodeUtil.checkCode accepts. Any
	 * other length, or null, returns false without touching the validate button or the hint. For
	 * example, 11 characters leave both exactly as they were.
	 */
	private boolean checkQrCodeInput(String qrCode) {
		boolean codeValid = false;

		// activation codes are 12 characters long
		if(qrCode != null && qrCode.length() == 12) {
			boolean qrCodeCorrect = ActivationCodeUtil.checkCode(qrCode);

			if (!qrCodeCorrect) {
				validateQrButton.setEnabled(false);
				hintCodeNotValid.setVisibility(View.VISIBLE);
			} else {
				validateQrButton.setEnabled(true);
				hintCodeNotValid.setVisibility(View.GONE);
				codeValid = true;
			}
		}
		return codeValid;
	}

	/**
	 * Returns pin1 when it is non-empty and equal to pin2, otherwise null. For example,
	 * "1234"/"1234" gives "1234", while "1234"/"123" or ""/"" gives null.
	 */
	private String getPin2Use() {
		String pin1Str = pin1.getText().toString();
		String pin2Str = pin2.getText().toString();
		String pin2Use = null;

		if (!StringUtils.isEmpty(pin1Str) && pin1Str.equals(pin2Str)) {
			pin2Use = pin1Str;
		}
		return pin2Use;
	}

	private boolean isPinInputAvailable() {
		String pin1Str = pin1.getText().toString();
		String pin2Str = pin2.getText().toString();
		// True as soon as either field holds text. It is used only to decide whether to show the
		// mismatch hint.
		return !(StringUtils.isEmpty(pin1Str) && StringUtils.isEmpty(pin2Str));
	}

	/**
	 * Requires a stored snapshot and a non-null PIN. It then passes when the error code is neither
	 * PIN_MISSING nor PIN_WRONG, or when activation is OK.
	 */
	private boolean isReady2SavePin(String recvPin) {
		boolean pinOrPinMissingReceived = mBleData != null && mBleData.getErrorCode() != FleetDev.ble_error_code.PIN_MISSING &&
				mBleData.getErrorCode() != FleetDev.ble_error_code.PIN_WRONG;
		boolean actOK = mBleData != null && mBleData.getBleAuth() != null && mBleData.getBleAuth().getActState()
				== BleAuth.activation_state.OK;

		return (pinOrPinMissingReceived || actOK) && recvPin != null;
	}

	/**
	 * Does nothing until a snapshot with BleAuth exists. The pin state is checked in this order:
	 * CHANGING locks saving and shows the progress message; CHANGED finishes the flow; any other
	 * state follows isReady2SavePin.
	 */
	private void updateSavePINButtonAndHint() {
		BleAuth cAuth = null;

		if (mBleData != null) {
			cAuth = mBleData.getBleAuth();
		}

		if (cAuth != null) {
			if (cAuth.getPinState() == BleAuth.pin_state.CHANGING) {
				pin_changing_state_msg.setVisibility(View.VISIBLE);
				hintPinDifferent.setVisibility(View.GONE);
				savePIN.setEnabled(false);
			} else {
				if (cAuth.getPinState() == BleAuth.pin_state.CHANGED) {
					pin_changing_state_msg.setVisibility(View.GONE);
					hintPinDifferent.setVisibility(View.GONE);
					savePIN.setEnabled(false);
					try {
						ServiceConnectedActivity serviceConnectedActivity = (ServiceConnectedActivity) getActivity();

						if (serviceConnectedActivity != null) {
							Toast.makeText(serviceConnectedActivity, com.solmetor.lib_string_res.R.string.cfc_pin_changed, Toast.LENGTH_LONG).show();
							// Resets the change state on the service before leaving the screen,
							// matching the reset sent in newInstance.
							serviceConnectedActivity.sendMessage(MessageHelper.createMessage(
									new DriverAction(null, DriverAction.Type.DEVCONN_ACTION,
											BleData.Cmd.BLE_DATA_AUTH_RESET_PINCHANGE.toString(), null, null)));
							serviceConnectedActivity.getSupportFragmentManager().popBackStackImmediate(null, 0);
						}
					} catch (Exception exception) {
					}
				} else {
					if (isReady2SavePin(getPin2Use())) {
						savePIN.setEnabled(true);
						hintPinDifferent.setVisibility(View.GONE);
					} else {
						savePIN.setEnabled(false);
						// The mismatch hint is only ever shown here and never hidden in this
						// branch. With both fields empty, an earlier hint keeps whatever
						// visibility it had.
						if(isPinInputAvailable()) {
							hintPinDifferent.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	public void onEventMainThread(BleDataEvent event) {
		if (getView() != null) {
			// A null event clears the stored snapshot, and the view updates then run against null
			// data.
			mBleData = event != null ? event.getBleData() : null;
			boolean featuresAreMissing = updateFeaturesMissingView(mBleData);

			updatePinView(featuresAreMissing);
			updateServiceActivationView(featuresAreMissing);
			updatePinChangeView(featuresAreMissing);
		}
		// Runs even when the view is gone and schedules the next STATEDATA request. The delay is
		// the snapshot's update interval, or 5 when the event, its data or the interval is null.
		Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.BLE_DATA_REQ, BleData
						.DataReqType.STATEDATA.toString()),
				event != null && event.getBleData() != null && event.getBleData().getUpdateInterval() != null ?
						event.getBleData().getUpdateInterval() : 5);
	}

	public void updatePinChangeView(boolean featuresAreMissing) {
		if (featuresAreMissing) {
			content_pin_change.setVisibility(View.GONE);
		} else {
			content_pin_change.setVisibility(View.VISIBLE);
		}

		FleetDev.ble_error_code errorCode = mBleData != null ? mBleData.getErrorCode() : null;
		BleAuth cAuth = mBleData != null ? mBleData.getBleAuth() : null;

		// Because && binds tighter than ||, the code section is chosen when features are missing,
		// or when the error is PIN_MISSING or PIN_WRONG while BleAuth exists and activation is not
		// OK. Every other case falls to the new-PIN section.
		if (featuresAreMissing ||
				(errorCode == FleetDev.ble_error_code.PIN_MISSING || errorCode == FleetDev.ble_error_code.PIN_WRONG) &&
						cAuth != null && cAuth.getActState() != BleAuth.activation_state.OK) {

			// With features missing, only the outer container is hidden and the inner sections
			// keep their last state.
			if (!featuresAreMissing) {
				scanQrWrapper.setVisibility(View.VISIBLE);
				newPinWrapper.setVisibility(View.GONE);
				if (cAuth.hasQrCode() && !cAuth.hasQrCodeError()) {
					if (!cAuth.hasQrCode()) {
						scanQrWrapper.setVisibility(View.VISIBLE);
						newPinWrapper.setVisibility(View.GONE);
						hintCodeNotValid.setVisibility(View.GONE);
						codeNotAcceptedMessage.setVisibility(View.GONE);
						codeInUseMessage.setVisibility(View.GONE);
						codeHasWrongTypeMessage.setVisibility(View.GONE);
						requestFailedMessage.setVisibility(View.GONE);
						noConnectivityMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK_NOCONN
								? View.VISIBLE : View.GONE);
						toggleQrUi(true, false, false);
					} else {
						// While the service is validating, scan and validate are disabled and the
						// progress hint is shown.
						if (cAuth.getActState() == BleAuth.activation_state.RUNNING) {
							codeNotAcceptedMessage.setVisibility(View.GONE);
							codeInUseMessage.setVisibility(View.GONE);
							codeHasWrongTypeMessage.setVisibility(View.GONE);
							requestFailedMessage.setVisibility(View.GONE);
							toggleQrUi(false, false, true);
						} else {
							updateQrCode(cAuth);
							codeNotAcceptedMessage.setVisibility(View.GONE);
							codeInUseMessage.setVisibility(View.GONE);
							codeHasWrongTypeMessage.setVisibility(View.GONE);
							requestFailedMessage.setVisibility(View.GONE);
							noConnectivityMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK_NOCONN
									? View.VISIBLE : View.GONE);
							// A code is stored and the service is not busy, so both scanning and
							// validating are allowed again.
							toggleQrUi(true, true, false);
						}
					}
				} else {
					// No code is stored, or the stored code has an error. At most one message
					// becomes visible, chosen by matching the activation state:
					// NOK_CODE_NOT_FOUND, NOK_WRONG_CODE, NOK_WRONG_TYPE, NOK or NOK_NOCONN. Only
					// scanning is enabled.
					scanQrWrapper.setVisibility(View.VISIBLE);
					newPinWrapper.setVisibility(View.GONE);
					codeNotAcceptedMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK_CODE_NOT_FOUND ?
							View.VISIBLE : View.GONE);
					codeInUseMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK_WRONG_CODE ?
							View.VISIBLE : View.GONE);
					codeHasWrongTypeMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK_WRONG_TYPE ?
							View.VISIBLE : View.GONE);
					requestFailedMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK ?
							View.VISIBLE : View.GONE);
					noConnectivityMessage.setVisibility(cAuth.getActState() == BleAuth.activation_state.NOK_NOCONN
							? View.VISIBLE : View.GONE);
					toggleQrUi(true, false, false);
				}
			}
		} else {
			updateQrCode(cAuth);
			scanQrWrapper.setVisibility(View.GONE);
			newPinWrapper.setVisibility(View.VISIBLE);
			updateSavePINButtonAndHint();
		}
	}

	private void updateQrCode(BleAuth cAuth) {
		String qrCodeInput = editTextActivationCode.getText().toString();
		// Rewrites the field only when it differs from the service's code. After the write, the
		// field equals the stored code, so BindingTextWatcher does not send it back as a new
		// SET_QR. A null stored code never matches and leads to checkQrCodeInput(null), which
		// returns false.
		if (cAuth != null && !qrCodeInput.equals(cAuth.getQrCode())) {
			editTextActivationCode.setText(cAuth.hasQrCode() ? cAuth.getQrCode() : "");
			checkQrCodeInput(cAuth.getQrCode());
		}
	}

	/**
	 * Sets the code-entry controls in one step: running shows the hint and spinner, and the two
	 * flags enable the scan and validate buttons.
	 */
	private void toggleQrUi(boolean scanState, boolean validateState, boolean running) {
		codeValidationHint.setVisibility(running ? View.VISIBLE : View.GONE);
		statusProgress.setVisibility(running ? View.VISIBLE : View.GONE);
		scanQr.setEnabled(scanState);
		validateQrButton.setEnabled(validateState);
	}

	/**
	 * Returns the widget's result, or false when the widget or the data is missing. That result is
	 * the featuresAreMissing flag every later update uses.
	 */
	public boolean updateFeaturesMissingView(BleData bleData) {
		if (mBleMissingFeaturesView != null && bleData != null) {
			return mBleMissingFeaturesView.update(bleData.getConnectedDevice());
		}
		return false;
	}

	public boolean updatePinView(boolean retFM) {
		if (retFM && mBlePinView != null) {
			mBlePinView.update(null);
		} else if (mBlePinView != null) {
			FleetDev.ble_error_code errorCode = mBleData != null ? mBleData.getErrorCode() : null;
			BleAuth cAuth = mBleData != null ? mBleData.getBleAuth() : null;
			// Uses the same PIN_MISSING/PIN_WRONG with non-OK activation test as
			// updatePinChangeView. The widget gets an error code only in that case and is cleared
			// otherwise.
			if (retFM || (errorCode != FleetDev.ble_error_code.PIN_MISSING && errorCode != FleetDev.ble_error_code.PIN_WRONG) ||
					(cAuth == null || cAuth.getActState() == BleAuth.activation_state.OK)) {
				mBlePinView.update(null);
			} else {
				return mBlePinView.update(errorCode);
			}

		}
		return false;
	}

	public boolean updateServiceActivationView(boolean retFM) {
		// Without a snapshot the widget is left untouched. With missing features it is cleared
		// through null arguments.
		if (mBleServiceActivationView != null && mBleData != null) {
			if (!retFM) {
				return mBleServiceActivationView.update(mBleData.getErrorCode(), mBleData.getBleAuth());
			} else {
				mBleServiceActivationView.update(null, null);
			}
		}
		return false;
	}

	/**
	 * Runs on every change to the activation code field, including changes made by updateQrCode.
	 */
	private final class BindingTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String editable = s.toString();
			BleAuth cAuth = null;

			if (mBleData != null && mBleData.getBleAuth() != null) {
				cAuth = mBleData.getBleAuth();
			}
			// Skips text that already equals the service's stored code. Any other text is sent
			// with BLE_DATA_AUTH_SET_QR, but only when it passes checkQrCodeInput; otherwise an
			// empty string is sent. For example, typing the fifth character sends "", and a valid
			// twelfth character sends the full code.
			if (!editable.equals(cAuth != null ? cAuth.getQrCode() : null)) {
				boolean inputCorrect = checkQrCodeInput(editable);
				ServiceConnectedActivity serviceConnectedActivity = (ServiceConnectedActivity) getContext();

				if (serviceConnectedActivity != null) {
					serviceConnectedActivity.sendMessage(MessageHelper.createMessage(
							new DriverAction(Application.getInstance().getDriver().getUniqueId(),
									DriverAction.Type.DEVCONN_ACTION, BleData.Cmd.BLE_DATA_AUTH_SET_QR.toString(),
									!inputCorrect ? "" : editable, null, null, null)));
				}
			}
		}
	}
}
