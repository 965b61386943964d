/*
 * Shows a PIN prompt when the BLE device connection reports a missing or wrong PIN, and lets the
 * user enter or change it. Callers push the latest error code into update, which shows or hides
 * the prompt and sets the reason text. The button opens the static requestBlePin dialog, which
 * either sends the typed PIN as a driver action and disables the button, or switches to the PIN
 * change screen. The dialog callbacks cast the context, so it must be a matching activity.
 */
package eu.ralvara.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.fragment.BlePINChangeFragment;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.connect.BleData;

public class BlePinView extends LinearLayout {


    private Button btn_enter_pin;
    private View mPinRequiredWrapper;
    private TextView pin_required_reason;
    /**
     * Holds the last code passed to update; it is null until a caller reports one.
     */
    private FleetDev.ble_error_code mErrorCode;


    /**
     * This constructor does not inflate the layout, so every view field stays null and update only
     * returns false.
     */
    public BlePinView(Context context) {
        super(context);
    }

    public BlePinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlePinView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.view_ble_pin_required), this);
        mPinRequiredWrapper = v.findViewById(R.id.pin_required_wrapper);
        btn_enter_pin = v.findViewById(R.id.btn_enter_pin);
        pin_required_reason = v.findViewById(R.id.pin_required_reason);
        mErrorCode = null;
        setPinRequiredListeners();
        // A null code takes the hide branch, so the view starts hidden.
        update(null);
    }

    /**
     * Returns true only when the prompt is shown, that is for PIN_MISSING or PIN_WRONG; any other
     * code, null included, hides the wrapper and returns false. Enabling the button here undoes
     * the disable done after a PIN was sent, so a new PIN error lets the user try again.
     */
    public boolean update(FleetDev.ble_error_code errorCode) {
        if (mPinRequiredWrapper != null && btn_enter_pin != null) {
            mErrorCode = errorCode;
            if (mErrorCode == FleetDev.ble_error_code.PIN_MISSING || mErrorCode == FleetDev.ble_error_code.PIN_WRONG) {
                mPinRequiredWrapper.setVisibility(VISIBLE);
                btn_enter_pin.setEnabled(true);
                if (mErrorCode == FleetDev.ble_error_code.PIN_WRONG) {
                    pin_required_reason.setText(getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_pin_wrong));
                } else {
                    pin_required_reason.setText(getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_pin_missing));
                }
                return true;
            } else {
                mPinRequiredWrapper.setVisibility(GONE);

            }
        }
        return false;
    }

    private void setPinRequiredListeners() {
        if (btn_enter_pin != null) {
            btn_enter_pin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestBlePin(getContext(), btn_enter_pin);
                }
            });
        }
    }

    /**
     * This method is static so other screens can open the same dialog. btn_enter_pin may be null,
     * and then nothing is disabled after sending; a null context shows no dialog.
     */
    public static void requestBlePin(Context context, Button btn_enter_pin) {
        if (context != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyleDiag);
            builder.setTitle(context.getResources().getString(com.solmetor.lib_string_res.R.string.gw_pro_enter_pin));
            final EditText input = (EditText) LayoutInflater.from(context).inflate(R.layout.view_edittext, null);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            InputFilter[] FilterArray = new InputFilter[1];
            // The typed PIN is capped at 20 characters, and the password variation and
            // transformation mask it as it is typed.
            FilterArray[0] = new InputFilter.LengthFilter(20);
            input.setFilters(FilterArray);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            builder.setView(input);
            // The change button casts the context to AppCompatActivity and puts the PIN change
            // fragment into the container view, adding it to the back stack so Back returns to the
            // previous screen.
            builder.setNegativeButton(context.getResources().getString(com.solmetor.lib_string_res.R.string.cfc_change_pin), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // replace fragment and add to backstack
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, BlePINChangeFragment.newInstance
                            ((AppCompatActivity) context), BlePINChangeFragment.LABEL).addToBackStack(BlePINChangeFragment.LABEL).commit();
                }
            });
            builder.setPositiveButton(context.getResources().getString(com.solmetor.lib_string_res.R.string.dialog_accept_changes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String code = input.getText().toString();
                    // An empty input is not sent; the user gets a short toast, and the dialog
                    // closes as it does after any button press.
                    if (!StringUtils.isEmpty(code)) {
                        ((ServiceConnectedActivity) context).sendMessage(MessageHelper.createMessage(new DriverAction(null, DriverAction.Type.DEVCONN_ACTION, BleData.Cmd.BLE_DATA_ENTER_PIN.toString(), code, null)));
                        // The PIN is sent as the value of a DEVCONN_ACTION driver action whose
                        // command is the enter-pin command name; sending it requires the context
                        // to be a ServiceConnectedActivity.
                        if (btn_enter_pin != null) {
                            // The button stays disabled until update next reports a PIN error, so
                            // the same PIN cannot be sent again before then.
                            btn_enter_pin.setEnabled(false);
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(com.solmetor.lib_string_res.R.string.gw_pro_wrong_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.show();
        }
    }

}
