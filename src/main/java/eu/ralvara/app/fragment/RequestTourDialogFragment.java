/*
 * Sends a tour request to the connected service as soon as the dialog is built, then shows a
 * titled dialog with a progress spinner. The request kind comes from the "requestType" argument
 * and defaults to "TOUR_REQ_ALL".
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;

public class RequestTourDialogFragment extends DialogFragment {

    public static final String TAG = "RTDF";

    public static RequestTourDialogFragment newInstance(String type) {
        RequestTourDialogFragment fragment = new RequestTourDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("requestType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The driver must be non-null here, and its unique id is both the first and third action
        // argument. The dialog is rebuilt when the fragment is recreated, so onCreateDialog runs
        // again then and sends the request again.
        Driver driver = Application.getInstance().getDriver();

        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        activity.sendMessage(MessageHelper.createMessage(new DriverAction(driver.getUniqueId(), DriverAction.Type.REQUEST_TOURS_FROM_SERVER,
                driver.getUniqueId(), getArguments().getString("requestType", "TOUR_REQ_ALL"), null)));

        FragmentActivity context = getActivity();
        // The four 20 values are the left, top, right and bottom spacing around the progress bar.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.tour_request_running)
                .setView(new ProgressBar(context), 20, 20, 20, 20).create();
        return dialog;
    }
}
