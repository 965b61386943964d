/*
 * The yes button passes the current activity to decouple, which reads the logged-in driver id and
 * the driver's current trailer. It then sends two messages through
 * ServiceConnectedActivity.sendMessageFromActivity: first the TRAILER_DECOUPLED action, then a
 * DRIVER request with no reply callback and a 30000 timeout. No sends nothing.
 */
package eu.ralvara.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.Application;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Trailer;

/**
 * Asks before the driver's trailer is decoupled. Yes tells the proxy and asks for the driver
 * again, whose update redraws the dashboard.
 */
public class ConfirmDecoupleTrailerDialogFragment extends DialogFragment {

    public static ConfirmDecoupleTrailerDialogFragment newInstance() {
        return new ConfirmDecoupleTrailerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(com.solmetor.lib_string_res.R.string.decouple_trailer)
                .setMessage(com.solmetor.lib_string_res.R.string.confirm_decouble_trailer_message)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.yes, (dialog, which) -> decouple(getActivity()))
                .setNegativeButton(com.solmetor.lib_string_res.R.string.no, null)
                .create();
    }

    private void decouple(Activity activity) {
        String driverId = Common.getLoggedInDriverId(activity);
        // A driver with no current trailer still sends the action, with a null id and name.
        Trailer trailer = Application.getInstance().getDriver().getActualTrailer();
        ServiceConnectedActivity.sendMessageFromActivity(activity, MessageHelper.createMessage(createAction(driverId, trailer)));
        ServiceConnectedActivity.sendMessageFromActivity(activity, MessageHelper.createMessage(
                new RequestData(RequestData.Type.DRIVER, driverId)), null, 30000);
    }

    /**
     * Builds the action from the trailer's id and name, or from nulls; it is protected, so a
     * subclass can send a different action through the same dialog.
     */
    protected DriverAction createAction(String driverId, Trailer trailer) {
        return new DriverAction(driverId, DriverAction.Type.TRAILER_DECOUPLED,
                trailer != null ? trailer.getUniqueId() : null, trailer != null ? trailer.getName() : null, null);
    }
}
