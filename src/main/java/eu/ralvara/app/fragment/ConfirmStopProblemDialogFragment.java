/*
 * Only the stop is read back from the arguments. On yes, a DriverAction is filled by setters with
 * the logged-in driver, the stop's id and the CHANGE_OF_STATUS type, then sent through the host,
 * which must be a ServiceConnectedActivity. The back stack is then popped up to and including the
 * "problem" entry; when no such entry exists, nothing is popped. No closes the dialog without
 * sending.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.TourStop;

import java.util.ArrayList;

/**
 * Asks before a problem is reported for a stop; confirmed, the report goes out as a stop status
 * change "PROBLEM". The checklist is that of the problem screen, or null for a direct report.
 * Smallest form: the checklist itself is not sent here.
 */
public class ConfirmStopProblemDialogFragment extends DialogFragment {

    /**
     * The checklist may be null; both values are stored as Serializable arguments, so they survive
     * re-creation of the dialog.
     */
    public static ConfirmStopProblemDialogFragment newInstance(TourStop tourStop, ArrayList<ChecklistItem> problemChecklist) {
        ConfirmStopProblemDialogFragment fragment = new ConfirmStopProblemDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stop", tourStop);
        bundle.putSerializable("checklist", problemChecklist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built; the yes handler uses this captured stop.
        final TourStop tourStop = (TourStop) getArguments().getSerializable("stop");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_please_confirm)
                .setMessage(R.string.confirm_stop_problem)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    DriverAction da = new DriverAction();
                    da.setUniqueIdDriver(Common.getLoggedInDriverId(getActivity()));
                    da.setId(tourStop.getUniqueId());
                    da.setType(DriverAction.Type.CHANGE_OF_STATUS);
                    // value1 names the kind of object whose status changes, and value2 gives the
                    // new status.
                    da.setValue1("Stop");
                    da.setValue2("PROBLEM");
                    ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
                    // back from the problem screen to the stop, if the report came from there
                    getFragmentManager().popBackStack("problem", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }
}
