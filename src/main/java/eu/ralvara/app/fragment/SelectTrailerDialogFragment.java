/*
 * Builds one alert dialog with three ways to pick a trailer: a list that starts with an automatic
 * entry followed by the driver's trailers, a button that opens a second dialog for a typed name,
 * and a scan button when the driver's config enables it. Every path ends in selectTrailer, except
 * on the login screen: there a typed name goes out as LoginTrailerNameEvent, and a scan has no
 * callback. The two argument flags decide whether the dialog can be cancelled and whether the
 * choice is sent to the proxy through SelectVehicleDialogFragment.sendSelection.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.adapter.ListItemArrayAdapter;
import eu.ralvara.app.event.LoginTrailerNameEvent;
import eu.ralvara.app.event.TrailerSelectedEvent;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the driver choose a trailer: "automatic" (the box finds it), one of the driver's
 * trailers, a name typed in, or a scanned trailer code. The choice is posted as
 * TrailerSelectedEvent (a typed name on the login screen as LoginTrailerNameEvent). With
 * sendSelection it is also sent to the proxy; the login screen sends it itself after the login.
 */
public class SelectTrailerDialogFragment extends DialogFragment {

    public static SelectTrailerDialogFragment newInstance(boolean cancelable, boolean sendSelection) {
        SelectTrailerDialogFragment fragment = new SelectTrailerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelable", cancelable);
        bundle.putBoolean("send-selection", sendSelection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments in onCreate, so a recreated dialog keeps the same cancel
        // behaviour.
        setCancelable(getArguments().getBoolean("cancelable"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();
        final boolean sendSelection = getArguments().getBoolean("send-selection");
        // May be null, in which case the list holds only the automatic entry.
        Driver driver = Application.getInstance().getDriver();

        View dialogView = View.inflate(activity, R.layout.dialog_trailer_selection, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setNegativeButton(com.solmetor.lib_string_res.R.string.dialog_abort, null)
                .create();

        // The first entry stands for "automatic", then come the driver's trailers.
        final List<ListItem> trailers = new ArrayList<>();
        // The entry's position, not its description, marks the automatic choice, because the click
        // handler maps position 0 to null.
        trailers.add(ListItem.createDummy("automatic", getString(com.solmetor.lib_string_res.R.string.automatic), null));
        if (driver != null && driver.getTrailers() != null) {
            trailers.addAll(driver.getTrailers());
        }
        ListView listView = dialogView.findViewById(android.R.id.list);
        listView.setAdapter(new ListItemArrayAdapter(activity, trailers, R.drawable.ic_couple));
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Example: with trailers T1 and T2 the list is [automatic, T1, T2]; tapping position 2
            // selects T2's description, and tapping position 0 selects null.
            selectTrailer(activity, sendSelection, position > 0 ? trailers.get(position).getDescription() : null);
            alertDialog.dismiss();
        });

        // The typed-name dialog is a separate dialog that opens over the trailer dialog.
        dialogView.findViewById(R.id.inputTrailerName).setOnClickListener(v -> {
            View inputView = View.inflate(activity, R.layout.dialog_add_trailer, null);
            final EditText nameInput = inputView.findViewById(R.id.name);
            new AlertDialog.Builder(activity)
                    .setTitle(com.solmetor.lib_string_res.R.string.title_add_new_trailer)
                    .setView(inputView)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        // Empty input selects nothing.
                        if (nameInput.length() > 0) {
                            String name = nameInput.getText().toString();
                            // With sendSelection the name is handled like a list pick. Without it
                            // only LoginTrailerNameEvent is posted, and no TrailerSelectedEvent.
                            if (sendSelection) {
                                selectTrailer(activity, true, name);
                            } else {
                                EventBus.getDefault().post(new LoginTrailerNameEvent(name));
                            }
                            // Closes the outer trailer dialog; the input dialog closes through its
                            // own button.
                            alertDialog.dismiss();
                        }
                    })
                    .show();
        });

        Button scanButton = dialogView.findViewById(R.id.scanTrailerName);
        if (new ConfigHelper(driver).isTrailerScanEnabled()) {
            scanButton.setOnClickListener(v -> {
                // Without sendSelection (login) the scan has no callback: the login activity
                // hands the scanned code to the login screen as it is.
                ScanHelper scanHelper = new ScanHelper();
                // The helper fragment is added to the activity rather than to this dialog, so it
                // stays after the dismiss a few lines below.
                activity.getSupportFragmentManager().beginTransaction().add(scanHelper, "scan-helper").commit();
                scanHelper.requestScancode("trailerscan", activity,
                        sendSelection ? (forTruck, action, name) -> selectTrailer(activity, true, name) : null);
                alertDialog.dismiss();
            });
        } else {
            // INVISIBLE keeps the button's space in the layout, whereas GONE would remove it.
            scanButton.setVisibility(View.INVISIBLE);
        }
        return alertDialog;
    }

    /**
     * A null trailer stands for "automatic".
     */
    private static void selectTrailer(FragmentActivity activity, boolean sendSelection, String trailer) {
        if (sendSelection) {
            // The proxy receives the literal "automatic" for null, while the event carries null
            // itself.
            SelectVehicleDialogFragment.sendSelection(activity, "trailer", trailer != null ? trailer : "automatic");
        }
        EventBus.getDefault().post(new TrailerSelectedEvent(trailer));
    }
}
