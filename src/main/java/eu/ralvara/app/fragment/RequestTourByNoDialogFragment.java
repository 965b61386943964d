/*
 * Asks the user for a tour number and, on OK, sends a REQUEST_TOURS_FROM_SERVER driver action of
 * kind "TOUR_REQ_BY_NO" that carries the number to the connected service. The host activity is
 * captured in onActivityCreated and used when OK is pressed; cancel sends nothing.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;

public class RequestTourByNoDialogFragment extends DialogFragment {

    public static final String TAG = "RTBNDF";
    /**
     * Set in onActivityCreated. The OK handler relies on it being set by the time the user presses
     * the button.
     */
    private ServiceConnectedActivity mActivity;

    public static RequestTourByNoDialogFragment newInstance() {
        return new RequestTourByNoDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mActivity = (ServiceConnectedActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_enter_tourno, null);
        final EditText tournumberET = (EditText) view.findViewById(R.id.tournumber);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(com.solmetor.lib_string_res.R.string.tourreq_by_number))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // An empty field sends nothing, and the dialog simply closes.
                        if (tournumberET.length() > 0) {

                            String driverId = null;
                            // If the application instance or its driver is null, the resulting
                            // NullPointerException leaves driverId null, so nothing is sent.
                            try {
                                driverId = Application.getInstance().getDriver().getUniqueId();
                            } catch (NullPointerException ignored) {
                            }
                            // An empty driver id also skips sending. The driver id fills both the
                            // first and third action arguments, and the message is sent with a
                            // null reply callback.
                            if (driverId != null && !driverId.equals("")) {
                                String tourno = tournumberET.getText().toString();
                                mActivity.sendMessage(MessageHelper.createMessage(new DriverAction(driverId, DriverAction.Type.REQUEST_TOURS_FROM_SERVER,
                                        driverId, "TOUR_REQ_BY_NO", tourno)), null);
                            }

                        }
                    }
                })
                .setView(view)
                .create();

        return dialog;
    }
}
