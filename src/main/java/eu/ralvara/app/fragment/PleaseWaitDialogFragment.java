/*
 * Shows a non-cancelable, indeterminate spinner dialog with the localized please-wait text, and
 * offers a static helper that dismisses such a dialog by its fragment tag without throwing.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solmetor.lib_string_res.R;

/**
 * A simple DialogFragment for FragmentActivities
 */
public class PleaseWaitDialogFragment extends DialogFragment {

    /**
     * Looks up the fragment by tag and dismisses it while allowing state loss, so it works after
     * the activity state is saved. An unknown tag does nothing, and any exception, such as a
     * failed cast when the tag belongs to another fragment type, is only logged.
     */
    public static void safeDismiss(FragmentManager fm, String tag) {
        try {
            PleaseWaitDialogFragment f = (PleaseWaitDialogFragment) fm.findFragmentByTag(tag);
            if (f != null) {
                f.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.w("Idem App", "Error dismissing waiting dialog", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
