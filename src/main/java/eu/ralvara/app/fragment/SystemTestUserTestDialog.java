/*
 * Builds a confirm-and-start dialog for one system test from two arguments, the serialized
 * SystemTest and its index. The title, description and optional preconditions come from the test.
 * The start button sends a SYSTEM_TESTS driver action through the hosting ServiceConnectedActivity
 * and then closes the dialog; cancel only closes it.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solmetor.app.android.core.test.SystemTest;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;

/**
 * A system test that needs the driver: shows what the test does and what must be prepared, and
 * starts it when the driver is ready. The result comes with the next system tests data.
 */
public class SystemTestUserTestDialog extends DialogFragment {

    /**
     * The test and index go into the fragment arguments so the framework can rebuild the dialog
     * later. onCreateDialog reads them back under the same keys, "test" and "index".
     */
    public static SystemTestUserTestDialog newInstance(SystemTest test, int testIndex) {
        SystemTestUserTestDialog dialog = new SystemTestUserTestDialog();
        Bundle args = new Bundle();
        args.putSerializable("test", test);
        args.putInt("index", testIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SystemTest test = (SystemTest) getArguments().getSerializable("test");
        final int testIndex = getArguments().getInt("index");

        View view = View.inflate(getActivity(), R.layout.dialog_system_test, null);
        ((TextView) view.findViewById(R.id.title)).setText(test.getId());
        ((TextView) view.findViewById(R.id.description)).setText(test.getDescription());
        TextView preconditions = view.findViewById(R.id.content);
        if (test.getPreconditions() != null) {
            preconditions.setText(test.getPreconditions());
        } else {
            // With no preconditions the view is removed from the layout rather than left empty, so
            // no blank gap remains.
            preconditions.setVisibility(View.GONE);
        }
        // The host is cast to ServiceConnectedActivity, so the dialog may only be shown from such
        // an activity. The driver's unique id is read from the application when the button is
        // clicked, not when the dialog is built.
        view.findViewById(R.id.start).setOnClickListener(v -> {
            // Started like any other single test: the zero-based index as text.
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(
                    Application.getInstance().getDriver().getUniqueId(), DriverAction.Type.SYSTEM_TESTS,
                    Integer.toString(testIndex), null, null, null, null)));
            // Dismissed right after sending; the dialog does not wait for the test to run.
            dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyleDiag)
                .setView(view)
                .create();
    }
}
