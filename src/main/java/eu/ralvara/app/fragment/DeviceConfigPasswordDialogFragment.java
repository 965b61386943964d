/*
 * Asks for a password before the device configuration (garage) screen opens. onCreateDialog
 * inflates a custom layout, keeps its views in fields and wires the abort button to closeDialog
 * and the check button to checkPassword. A correct entry stores a boolean flag in the default
 * shared preferences, replaces the container with a GarageFragment on the back stack and dismisses
 * the dialog. A wrong entry shows an error and clears the field.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.R;

/**
 * Shows a dialog with option to enter a password
 */
public class DeviceConfigPasswordDialogFragment extends DialogFragment {

    /**
     * These are set in onCreateDialog and stay null until it has run, which both button handlers
     * rely on.
     */
    EditText pw_entered;
    AlertDialog pw_dialog;
    TextView description, errormsg;
    Button btn_abort, btn_checkpw;


    public static DeviceConfigPasswordDialogFragment newInstance() {
        return new DeviceConfigPasswordDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = View.inflate(getActivity(), R.layout.dialog_tbc_password_open_config, null);
        description  =  view.findViewById(R.id.pw_description);
        pw_entered  =  view.findViewById(R.id.config_pw);
        errormsg   =  view.findViewById(R.id.error_msg);
        btn_abort  =  view.findViewById(R.id.btn_abort);
        btn_checkpw =  view.findViewById(R.id.btn_check_pw);

        pw_entered.setHint(getContext().getString(com.solmetor.lib_string_res.R.string.devcfg_password_dialog_hint));

        btn_abort.setOnClickListener(v -> closeDialog());
        btn_checkpw.setOnClickListener(v -> checkPassword());

        // The builder adds no buttons of its own, so the layout's buttons are the only way to
        // close the dialog apart from dismissing it from outside.
        pw_dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        return pw_dialog;
    }


    /**
     * The preference key written here is the one DiagnosticsFragment reads to decide whether the
     * maintenance button can skip this dialog.
     */
    public void checkPassword() {
        if(pw_entered.getText().toString().equals("itconfig")) {
            // write preference to mem
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("cache.devcfg.pwdcheck", true).apply();

            // show device config fragment
            getFragmentManager().beginTransaction().replace(R.id.container, new GarageFragment(), "GarageOptions").addToBackStack("GarageOptions").commit();

            // dismiss dialog
            pw_dialog.dismiss();
        }
        else {
            // After a mismatch the dialog stays open and the field is emptied, so the next try
            // starts from blank input.
            errormsg.setText(getContext().getString(com.solmetor.lib_string_res.R.string.devcfg_password_dialog_error));
            pw_entered.setText("");
        }
    }


    public void closeDialog() {
        pw_dialog.dismiss();
    }
}
