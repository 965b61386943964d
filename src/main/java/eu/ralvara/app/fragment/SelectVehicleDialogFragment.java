/*
 * Shows the driver's vehicles as a list dialog, and a tap passes the chosen vehicle's description
 * to sendSelection. SelectTrailerDialogFragment uses the same method for trailers. sendSelection
 * sends two messages in order: the selection change, then a request for the driver.
 */
package eu.ralvara.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.ListItemArrayAdapter;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;

/**
 * Lists the driver's vehicles. Picking one makes it the driver's vehicle.
 */
public class SelectVehicleDialogFragment extends DialogFragment {

    public static SelectVehicleDialogFragment newInstance(boolean cancelable) {
        SelectVehicleDialogFragment fragment = new SelectVehicleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments().getBoolean("cancelable"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Precondition: a driver is cached. Its vehicle list both feeds the adapter and resolves
        // the tapped index, so the index maps straight to the entry shown.
        final Driver driver = Application.getInstance().getDriver();

        // A tap on a list item closes an AlertDialog on its own, so the listener does not dismiss
        // it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(com.solmetor.lib_string_res.R.string.select_vehicle)
                .setAdapter(new ListItemArrayAdapter(getActivity(), driver.getVehicles(), R.drawable.ic_dashboard_select_vehicle),
                        (dialog, which) -> sendSelection(getActivity(), "vehicle", driver.getVehicles().get(which).getDescription()))
                .setNegativeButton(com.solmetor.lib_string_res.R.string.dialog_abort, null)
                .create();
    }

    /**
     * Tells the proxy the driver's new item ("vehicle" or "trailer") by its name, as the login
     * does for the trailer, and asks for the driver again: the driver update redraws the screens.
     */
    static void sendSelection(Activity activity, String item, String name) {
        // The same logged-in driver id serves as the sender and as the id of the changed object in
        // the action.
        String driverId = Common.getLoggedInDriverId(activity);
        ServiceConnectedActivity.sendMessageFromActivity(activity, MessageHelper.createMessage(
                new DriverAction(driverId, DriverAction.Type.SELECTED_DRIVER_ITEM_CHANGED, driverId, item, name)));
        // The driver request is sent second, after the change message, with a null second argument
        // and a 30000 timeout argument.
        ServiceConnectedActivity.sendMessageFromActivity(activity, MessageHelper.createMessage(
                new RequestData(RequestData.Type.DRIVER, driverId)), null, 30000);
    }
}
