/*
 * Shows the driver's tours in a dialog list and offers buttons for requesting more. Driver entries
 * with the ids "-2", "-3" and "-4" are not tours; they supply the labels for the request-all,
 * request-mine and request-by-number buttons, and every other entry goes into the list. A request
 * button opens RequestTourDialogFragment or RequestTourByNoDialogFragment and closes this dialog,
 * while tapping a tour opens a TourFragment for it. An optional tour id given at creation is
 * passed to the adapter as the highlighted tour.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.adapter.DataBindingArrayAdapter;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectTourDialogFragment extends DialogFragment {

    /**
     * Stores null under "highlighted-tour", so no tour is highlighted.
     */
    public static SelectTourDialogFragment newInstance() {
        return newInstance(null);
    }

    public static SelectTourDialogFragment newInstance(String tourId) {
        SelectTourDialogFragment fragment = new SelectTourDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("highlighted-tour", tourId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String requestAllToursLabel = null;
        String requestMyToursLabel = null;
        String requestTourByNoLabel = null;
        Driver driver = Application.getInstance().getDriver();
        // This is null when the dialog was created through the no-argument newInstance.
        String highlightedTourId = getArguments().getString("highlighted-tour");

        List<ListItem> tours = new ArrayList<ListItem>();
        // Splits the entries. For example, ids "-2", "7" and "-4" give an all-tours label, a
        // one-item list and a by-number label; no my-tours label is set, so that button is hidden.
        for (ListItem listItem : driver.getTours()) {
            if ("-2".equals(listItem.getUniqueId())) {
                // Request all tours
                requestAllToursLabel = listItem.getDescription();
            } else if ("-3".equals(listItem.getUniqueId())) {
                // Request my tours
                requestMyToursLabel = listItem.getDescription();
            } else if ("-4".equals(listItem.getUniqueId())) {
                // Request a tour by number
                requestTourByNoLabel = listItem.getDescription();
            } else {
                tours.add(listItem);
            }
        }

        DataBindingArrayAdapter adapter = new DataBindingArrayAdapter(getActivity(), tours, android.R.drawable.ic_menu_gallery, highlightedTourId);

        View requestTourDialogView = View.inflate(getContext(), R.layout.dialog_tour_selection, null);
        // The only button is back, and its null listener just closes the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(requestTourDialogView)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.back, null)
                .create();

        View requestToursByNumberWrapper = requestTourDialogView.findViewById(R.id.requestToursByNumberWrapper);
        // The wrapper and the button may be missing from the layout. The by-number row shows only
        // when a "-4" entry supplied a non-null description.
        if (requestToursByNumberWrapper != null) {
            final Button requestTourByNumberButton = (Button) requestTourDialogView.findViewById(R.id.requestTourByNumber);
            if (requestTourByNoLabel != null && requestTourByNumberButton != null) {
                requestToursByNumberWrapper.setVisibility(View.VISIBLE);
                requestTourByNumberButton.setVisibility(View.VISIBLE);
                requestTourByNumberButton.setText(requestTourByNoLabel);
                requestTourByNumberButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the number dialog, then dismisses this AlertDialog directly.
                        RequestTourByNoDialogFragment.newInstance().show(getFragmentManager(), RequestTourByNoDialogFragment.TAG);
                        alertDialog.dismiss();
                    }
                });
            } else {
                requestToursByNumberWrapper.setVisibility(View.GONE);
            }
        }
        View requestToursFromQueueWrapper = requestTourDialogView.findViewById(R.id.requestToursFromQueueWrapper);
        if (requestToursFromQueueWrapper != null) {
            // The queue section appears when StringUtils.isEmpty rejects at least one of the
            // all-tours and my-tours labels. Unlike the by-number check, this check is not a plain
            // null test.
            if (!StringUtils.isEmpty(requestAllToursLabel) || !StringUtils.isEmpty(requestMyToursLabel)) {
                requestToursFromQueueWrapper.setVisibility(View.VISIBLE);

                Button requestAllTours = (Button) requestTourDialogView.findViewById(R.id.requestAllTours);
                if (requestAllTours != null) {
                    if (!StringUtils.isEmpty(requestAllToursLabel)) {
                        requestAllTours.setVisibility(View.VISIBLE);
                        requestAllTours.setText(requestAllToursLabel);
                        requestAllTours.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "TOUR_REQ_ALL" becomes the requestType argument, and the
                                // progress dialog sends the request while it builds.
                                RequestTourDialogFragment.newInstance("TOUR_REQ_ALL").show(getFragmentManager(), RequestTourDialogFragment.TAG);
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        requestAllTours.setVisibility(View.GONE);
                    }
                }

                Button requestMyTours = (Button) requestTourDialogView.findViewById(R.id.requestMyTours);
                if (requestMyTours != null) {
                    if (!StringUtils.isEmpty(requestMyToursLabel)) {
                        requestMyTours.setVisibility(View.VISIBLE);
                        requestMyTours.setText(requestMyToursLabel);
                        requestMyTours.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "TOUR_REQ_MINE" becomes the requestType argument of the progress
                                // dialog.
                                RequestTourDialogFragment.newInstance("TOUR_REQ_MINE").show(getFragmentManager(), RequestTourDialogFragment.TAG);
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        requestMyTours.setVisibility(View.GONE);
                    }
                }

                View requestSpacer = requestTourDialogView.findViewById(R.id.requestSpacer);
                if (requestSpacer != null) {
                    // The spacer shows only when both buttons exist and both carry labels. For
                    // example, a "-2" label alone hides it.
                    if (!(requestAllTours != null && !StringUtils.isEmpty(requestAllToursLabel) &&
                            requestMyTours != null && !StringUtils.isEmpty(requestMyToursLabel))) {
                        requestSpacer.setVisibility(View.GONE);
                    } else {
                        requestSpacer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                requestToursFromQueueWrapper.setVisibility(View.GONE);
            }
        }
        // The layout must contain a ListView with android.R.id.list; the adapter and click
        // listener are set on it without a null check.
        ListView listView = (ListView) requestTourDialogView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                // Reads the item from the list view, so the position maps into the filtered tour
                // list, not into the driver's full list that includes the label entries.
                ListItem tour = (ListItem) listView.getItemAtPosition(which);
                // Pops any earlier "tour" entry first, so the back stack keeps a single one. The
                // false argument is passed as given to TourFragment.newInstance.
                getFragmentManager().popBackStackImmediate("tour", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().replace(R.id.container, TourFragment.newInstance(tour.getUniqueId(), false), "tour")
                        .addToBackStack("tour").commit();
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }
}
