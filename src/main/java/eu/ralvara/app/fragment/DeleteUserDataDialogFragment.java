/*
 * Builds a dialog with checkboxes for tours, messages, alarm messages and system notes, and sends
 * one DELETE_USER_DATA driver action listing the checked categories. The static
 * createDeleteUserDataDialog does all of the work. The context passed to it must be a
 * ServiceConnectedActivity, because the delete handler casts it to send the message.
 */
package eu.ralvara.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;

public class DeleteUserDataDialogFragment extends DialogFragment {

    public static DeleteUserDataDialogFragment newInstance () {
        return new DeleteUserDataDialogFragment();
    }

    public static AlertDialog createDeleteUserDataDialog (Context context) {
        AlertDialog.Builder mDeleteUserDataDialogBuilder = new AlertDialog.Builder(context);

        View dialogView = View.inflate(context, R.layout.dialog_delete_user_data, null);
        // The dialog is created before the buttons are wired so that both click handlers can
        // capture it and dismiss it.
        AlertDialog mDeleteUserDataDialog = mDeleteUserDataDialogBuilder.setView(dialogView).create();

        CheckBox checkboxTour = dialogView.findViewById(R.id.checkbox_tour);
        CheckBox checkboxMessages = dialogView.findViewById(R.id.checkbox_messages);
        CheckBox checkboxAlarmMessages = dialogView.findViewById(R.id.checkbox_alarm_messages);
        CheckBox checkboxSystemNotes = dialogView.findViewById(R.id.checkbox_system_notes);

        Button btnDelete = dialogView.findViewById(R.id.delete);
        Button btnCancel = dialogView.findViewById(R.id.cancel);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated list with a trailing comma. Example: with tours and
                // alarms checked the value is "tours,alarms,".
                String userDataToDelete = "";
                if (checkboxTour.isChecked()) userDataToDelete += "tours,";
                if (checkboxMessages.isChecked()) userDataToDelete += "messages,";
                if (checkboxAlarmMessages.isChecked()) userDataToDelete += "alarms,";
                if (checkboxSystemNotes.isChecked()) userDataToDelete += "sysNotes,";
                // When nothing is checked, no message is sent, but the dialog still closes below.
                if (!userDataToDelete.isEmpty()) {
                    DriverAction driverAction = new DriverAction();
                    driverAction.setType(DriverAction.Type.DELETE_USER_DATA);
                    driverAction.setValue1(userDataToDelete);
                    ((ServiceConnectedActivity)context).sendMessage(MessageHelper.createMessage(driverAction));
                }
                mDeleteUserDataDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteUserDataDialog.dismiss();
            }
        });
        return mDeleteUserDataDialog;
    }
}
