/*
 * Builds an AlertDialog list from the strings stored in the arguments. A tap maps its index back
 * to the same list, extracts the number with Common.extractPhoneNumber and hands it to
 * Common.call.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.helper.Common;

import java.util.ArrayList;

/**
 * Lets the driver choose whom to call. The entries are display labels; the number in the chosen
 * one is dialled.
 */
public class CallDialogFragment extends DialogFragment {

    public static CallDialogFragment newInstance(ArrayList<String> phoneNumbers) {
        CallDialogFragment fragment = new CallDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("phone_numbers", phoneNumbers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list must be non-null, as it is turned into an array; the array keeps its order, so
        // the tapped index matches the list.
        final ArrayList<String> phoneNumbers = getArguments().getStringArrayList("phone_numbers");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.call)
                .setItems(phoneNumbers.toArray(new String[0]), (dialog, which) ->
                        Common.call(getActivity(), Common.extractPhoneNumber(phoneNumbers.get(which))))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
