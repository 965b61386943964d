/*
 * Lets the driver choose what happens to the coupled truck and trailer (couple another, decouple
 * or leave as is) and sends that choice as one coupling DriverAction through the hosting
 * ServiceConnectedActivity. The pending choice per side lives in mTruckAction and mTrailerAction,
 * which start at NONE. updateUI renders the Driver held by Application together with those two
 * fields. The decouple buttons and the selection dialog change the fields, and both then call
 * updateUI; the dialog does this through onSelectTruckTrailer. The static dialog helpers build a
 * pick list, a typed-name dialog or a scan request, each handed the VehicleCouplingCallback.
 * Accept reads the chosen names back from the name buttons' text, sends them and resets both
 * actions to NONE.
 */
package eu.ralvara.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.CouplingRequest;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class VehicleCouplingFragment extends EventBusFragment implements VehicleCouplingCallback {

    public static final String LABEL = "vehicle_coupling_sl";
    /**
     * The truck and trailer name buttons also hold the chosen name. onSelectTruckTrailer writes
     * into them, updateUI may overwrite them, and onSendCouplingReq reads them back when sending.
     */
    Button mButtonBack, mButtonAccept, mTruckName, mTrailerName;
    TextView mTruckNameLabel, mTrailerNameLabel, mTruckStateLabel, mTrailerStateLabel, mTruckState, mTrailerState;
    ImageView mTruckStateIcon, mTrailerStateIcon;
    ImageButton mButtonDecoupleTruck, mButtonDecoupleTrailer;
    /**
     * The root view is kept so onResume can post a re-render. progress and content are swapped in
     * updateUI once a driver is available.
     */
    View view, progress, content;
    /**
     * Choices picked but not yet sent, one per side; NONE means keep the current state. Accept is
     * enabled only while at least one of them is not NONE, and both go back to NONE after sending.
     */
    private CouplingRequest.CouplingAction mTruckAction = CouplingRequest.CouplingAction.NONE, mTrailerAction = CouplingRequest.CouplingAction.NONE;

    public static Fragment newInstance() {
        return new VehicleCouplingFragment();
    }

    /**
     * Shows the screen unless a fragment tagged vehicle_coupling is already visible. It first pops
     * any back stack entry of the same name, inclusive, and then replaces the container. This
     * keeps at most one entry of this screen on the back stack, so repeated calls do not stack
     * copies that Back would have to walk through.
     */
    public static void show(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("vehicle_coupling");
        if (fragment == null || !fragment.isVisible()) {
            //Make sure, that we have only one layer of vehicle coupling in our backstack
            fragmentManager.popBackStack("vehicle_coupling", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Show new fragment and add it to back stack
            fragmentManager.beginTransaction()
                    .replace(R.id.container, newInstance(), "vehicle_coupling")
                    .addToBackStack("vehicle_coupling")
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vehicle_coupling, container, false);

        progress = view.findViewById(R.id.progress);
        content = view.findViewById(R.id.content);

        mTruckNameLabel = view.findViewById(R.id.label_name_truck);
        mTrailerNameLabel = view.findViewById(R.id.label_name_trailer);
        mTruckStateLabel = view.findViewById(R.id.label_state_truck);
        mTrailerStateLabel = view.findViewById(R.id.label_state_trailer);
        mTruckStateIcon = view.findViewById(R.id.icon_state_truck);
        mTruckState = view.findViewById(R.id.value_state_truck);
        mTrailerState = view.findViewById(R.id.value_state_trailer);
        mTrailerStateIcon = view.findViewById(R.id.icon_state_trailer);
        mTruckName = view.findViewById(R.id.value_name_truck);
        mTrailerName = view.findViewById(R.id.value_name_trailer);
        mButtonDecoupleTruck = view.findViewById(R.id.btn_decouple_truck);
        mButtonDecoupleTrailer = view.findViewById(R.id.btn_decouple_trailer);
        mButtonAccept = view.findViewById(R.id.btn_accept);
        mButtonBack = view.findViewById(R.id.btn_back);

        // Accept stays disabled until a coupling action has been selected
        if (mButtonAccept != null) {
            mButtonAccept.setEnabled(false);

            // onSendCouplingReq reads both name buttons, so the layout is expected to contain them
            // whenever it contains Accept.
            mButtonAccept.setOnClickListener(this::onSendCouplingReq);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateUI returns early while isVisible is false, so this first render can do nothing.
        // The render posted from onResume covers that case.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = null;
        // The cast assumes the host is a MainActivity. The drawer indicator is switched off while
        // this screen is resumed.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setDrawerIndicatorEnabled(false);
            actionBar = activity.getSupportActionBar();
        }
        if (actionBar != null) {
            // The title is set only on tablet layouts; on other layouts the action bar title is
            // left as it was.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                actionBar.setTitle(com.solmetor.lib_string_res.R.string.vehicle_coupling);
            }
            actionBar.setDisplayUseLogoEnabled(false);
        }
        if (view != null) {
            // Posting defers the render until after the current message, when the view can be
            // attached and isVisible true. Because the render reads the driver again from
            // Application, it also picks up changes made while the screen was paused.
            view.post(this::updateUI);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds both rows from the current Driver plus the pending actions, and binds every click
     * listener again each time. It can be called any number of times. With no driver, or while not
     * visible, it does nothing and leaves the loading state in place.
     */
    private void updateUI() {
        Driver driver = Application.getInstance().getDriver();
        if (driver == null || !isVisible()) {
            return;
        }
        // Final copy so the listeners below can capture it. They act on this snapshot until the
        // next updateUI binds new listeners.
        final Driver driverInfo = driver;
        // Coupling can be switched off per side by configuration derived from this driver; see the
        // enabled checks in each row.
        final ConfigHelper configHelper = new ConfigHelper(driverInfo);

        // Loading Indicator is shown until we have a valid Driver
        if (progress != null && content != null) {
            progress.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }

        if (mButtonAccept != null) {
            // Example: truck DECOUPLE with trailer NONE enables Accept; both NONE disables it.
            if (mTruckAction == CouplingRequest.CouplingAction.NONE && mTrailerAction == CouplingRequest.CouplingAction.NONE) {
                mButtonAccept.setEnabled(false);
            } else {
                mButtonAccept.setEnabled(true);
            }
        }

        // These stay empty unless a branch below fills them, so with nothing coupled and nothing
        // pending the state field is cleared.
        String truckStateText = "";
        String trailerStateText = "";

        if (mTruckName != null && mButtonDecoupleTruck != null) {
            // NONE shows what is actually coupled, with the state of its last coupling request as
            // reported on the driver.
            if (mTruckAction == CouplingRequest.CouplingAction.NONE) {
                if (driverInfo.getActualVehicle() != null) {
                    mTruckName.setText(Common.getTruckText2Display(getContext(), driverInfo.getActualVehicle()));
                    truckStateText = Common.translateCouplingReqState(getContext(), driverInfo.getActualVehicle().getRequestedState());
                    Common.updateStateIcon(driverInfo.getActualVehicle().getRequestedState(), mTruckStateIcon, getContext());
                } else {
                    // With no vehicle coupled, the button invites a selection and the state text
                    // stays empty.
                    mTruckName.setText(com.solmetor.lib_string_res.R.string.select_vehicle);
                    Common.updateStateIcon(null, mTruckStateIcon, null);
                }
            } else {
                // DECOUPLE keeps the coupled vehicle's name but shows the requested action instead
                // of the stored request state. If the driver no longer has a vehicle, for example
                // after a DriverUpdatedEvent, there is nothing to decouple and the pending action
                // is dropped.
                if (mTruckAction == CouplingRequest.CouplingAction.DECOUPLE) {
                    if (driverInfo.getActualVehicle() != null) {
                        mTruckName.setText(Common.getTruckText2Display(getContext(), driverInfo.getActualVehicle()));
                        truckStateText = Common.translateCouplingAction2Request(getContext(), mTruckAction);
                    }
                    else {
                        mTruckName.setText(com.solmetor.lib_string_res.R.string.select_vehicle);
                        mTruckAction = CouplingRequest.CouplingAction.NONE;
                    }
                    Common.updateStateIcon(null, mTruckStateIcon, null);
                } else {
                    // Any other action, such as COUPLE from the dialog, leaves the button text
                    // alone, because it already holds the name written by onSelectTruckTrailer.
                    truckStateText = Common.translateCouplingAction2Request(getContext(), mTruckAction);
                    Common.updateStateIcon(null, mTruckStateIcon, null);
                }
            }
            // When enabled, the listeners are bound again so they use this render's driverInfo.
            // When disabled, both controls are off and the state text is replaced, whatever action
            // is pending.
            if (configHelper.isTruckCouplingEnabled()) {
                mTruckName.setEnabled(true);

                final VehicleCouplingFragment callback = this;
                mTruckName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This fragment is passed as the callback, so the dialog's choice comes
                        // back through onSelectTruckTrailer.
                        openSelectDialog(getActivity(), driverInfo, true, callback);
                    }
                });
                mButtonDecoupleTruck.setEnabled(true);
                mButtonDecoupleTruck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markToDecouple(true, driverInfo);
                    }
                });
            } else {
                mTruckName.setEnabled(false);
                mButtonDecoupleTruck.setEnabled(false);
                truckStateText = getResources().getString(com.solmetor.lib_string_res.R.string.coupling_disabled);
                Common.updateStateIcon(null, mTruckStateIcon, null);
            }
            if (mTruckState != null) {
                mTruckState.setText(truckStateText);
            }
        }

        if (mTrailerName != null && mButtonDecoupleTrailer != null) {
            // The trailer row follows the same three cases as the truck row, with one extra text
            // rule below.
            if (mTrailerAction == CouplingRequest.CouplingAction.NONE) {
                if (driverInfo.getActualTrailer() != null) {
                    mTrailerName.setText(Common.getTrailerText2Display(getContext(), driverInfo.getActualTrailer()));
                    trailerStateText = Common.translateCouplingReqState(getContext(), driverInfo.getActualTrailer().getRequestedState());
                    Common.updateStateIcon(driverInfo.getActualTrailer().getRequestedState(), mTrailerStateIcon, getContext());
                    // When a truck is about to be coupled and the trailer is left as is, the state
                    // text says the trailer remains coupled. It is followed by the name from
                    // getActualVehicle. If that name is empty, the request-state text is kept.
                    if (mTruckAction == CouplingRequest.CouplingAction.COUPLE) {
                        if (driverInfo.getActualVehicle() != null && !StringUtils.isEmpty(driverInfo.getActualVehicle().getName()))
                            trailerStateText = getResources().getString(com.solmetor.lib_string_res.R.string.coupling_state_remains_coupled) + " " + driverInfo.getActualVehicle().getName();
                    }
                } else {
                    mTrailerName.setText(com.solmetor.lib_string_res.R.string.select_trailer);
                    Common.updateStateIcon(null, mTrailerStateIcon, null);
                }
            } else {
                if (mTrailerAction == CouplingRequest.CouplingAction.DECOUPLE) {
                    if (driverInfo.getActualTrailer() != null) {
                        mTrailerName.setText(Common.getTrailerText2Display(getContext(), driverInfo.getActualTrailer()));
                        trailerStateText = Common.translateCouplingAction2Request(getContext(), mTrailerAction);
                    }
                    else {
                        mTrailerName.setText(com.solmetor.lib_string_res.R.string.select_trailer);
                        mTrailerAction = CouplingRequest.CouplingAction.NONE;
                    }
                    Common.updateStateIcon(null, mTrailerStateIcon, null);
                } else {
                    trailerStateText = Common.translateCouplingAction2Request(getContext(), mTrailerAction);
                    Common.updateStateIcon(null, mTrailerStateIcon, null);
                }
            }
            // Same enable and disable handling as for the truck. openSelectDialog gets isVehicle
            // false, so the trailer list is shown and the scan option can appear.
            if (configHelper.isTrailerCouplingEnabled()) {
                mTrailerName.setEnabled(true);
                final VehicleCouplingFragment callback = this;
                mTrailerName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSelectDialog(getActivity(), driverInfo, false, callback);
                    }
                });
                mButtonDecoupleTrailer.setEnabled(true);
                mButtonDecoupleTrailer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markToDecouple(false, driverInfo);
                    }
                });
            } else {
                mTrailerName.setEnabled(false);
                mButtonDecoupleTrailer.setEnabled(false);
                trailerStateText = getResources().getString(com.solmetor.lib_string_res.R.string.coupling_disabled);
                Common.updateStateIcon(null, mTrailerStateIcon, null);
            }
            if (mTrailerState != null) {
                mTrailerState.setText(trailerStateText);
            }
        }

        // Back pops the top back stack entry, which leaves this screen when it was added through
        // show.
        if (mButtonBack != null) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClick(getActivity());
                }
            });
        }
    }

    /**
     * Re-renders whenever a DriverUpdatedEvent is delivered, so the row states follow the latest
     * driver data. Nothing in this class calls it directly, hence the unused-warning suppression.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DriverUpdatedEvent event) {
        updateUI();
    }

    /**
     * For a NONE side the button text still shows the coupled vehicle, so its name is replaced by
     * null. Otherwise the text is the vehicle to decouple or the name chosen for COUPLE. The
     * actions are reset and Accept is disabled right away, without waiting for a reply. The rows
     * keep their texts until the next updateUI.
     */
    private void onSendCouplingReq(View view) {
        String truckName = mTruckName.getText().toString();
        String trailerName = mTrailerName.getText().toString();
        sendCouplingDriverAction(mTruckAction == CouplingRequest.CouplingAction.NONE ? null : truckName, mTruckAction.toString(), mTrailerAction == CouplingRequest.CouplingAction.NONE ? null : trailerName, mTrailerAction.toString());
        mTruckAction = CouplingRequest.CouplingAction.NONE;
        mTrailerAction = CouplingRequest.CouplingAction.NONE;
        mButtonAccept.setEnabled(false);
    }

    private void sendCouplingDriverAction(String truckName, String mTruckAction, String trailerName, String mTrailerAction) {
        Driver driver = Application.getInstance().getDriver();
        // The driver is read again from Application rather than from a snapshot and must not be
        // null here. The action text is the truck action's toString, an underscore, then the
        // trailer action's toString.
        DriverAction action = new DriverAction(driver.getUniqueId(), DriverAction.Type.COUPLING_REQ, mTruckAction + "_" + mTrailerAction, truckName, trailerName);

        // Send DriverAction
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        // Nothing is sent when the fragment has no activity. The host must be a
        // ServiceConnectedActivity for the cast.
        if (activity != null) {
            activity.sendMessage(MessageHelper.createMessage(action));
        }
    }

    /**
     * Pops one entry only when the back stack is not empty; with an empty stack nothing happens.
     * The activity passed in must be an AppCompatActivity.
     */
    public static void onBackClick(Activity mActivity) {
        AppCompatActivity activity = ((AppCompatActivity) mActivity);
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSelectTruckTrailer(boolean forTruck, CouplingRequest.CouplingAction action, String name) {
        if (forTruck) {
            if (action != null) {
                mTruckAction = action;
            }
            if (name != null) {
                mTruckName.setText(name);
            }
        } else {
            if (action != null) {
                mTrailerAction = action;
            }
            if (name != null) {
                mTrailerName.setText(name);
            }
        }
        updateUI();
    }

    // First dialog where user is invited to select a Trailer/Truck from a list
    public static AlertDialog.Builder openSelectDialog(final Activity activity, final Driver driverInfo, final boolean isVehicle, final VehicleCouplingCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_trailer_selection, null);
        final Button editButton = dialogView.findViewById(R.id.inputTrailerName);
        final Button scanButton = dialogView.findViewById(R.id.scanTrailerName);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The headline keeps the layout's text unless a vehicle is being selected.
        if (isVehicle) {
            TextView textView = dialogView.findViewById(R.id.headline);
            textView.setText(com.solmetor.lib_string_res.R.string.select_vehicle);
        }

        editButton.setOnClickListener(v -> openEditText(activity, isVehicle, alertDialog, callback));

        if (scanButton != null) {
            scanButton.setText(com.solmetor.lib_string_res.R.string.scan);

            // Scanning is offered only for trailers, and only when the config of the driver
            // currently held by Application enables it. INVISIBLE rather than GONE keeps the
            // button's space in the layout.
            if (!isVehicle && new ConfigHelper(Application.getInstance().getDriver()).isTrailerScanEnabled()) {
                scanButton.setVisibility(View.VISIBLE);
                scanButton.setOnClickListener(v -> {
                    // ScanHelper is added as a fragment with no container before the scan is
                    // requested. The request is tagged trailerscan and given the callback for the
                    // result. The selection dialog closes immediately. The activity must be a
                    // FragmentActivity.
                    FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                    ScanHelper mScanHelper = new ScanHelper();
                    ft.add(mScanHelper, "scan-helper").commit();
                    mScanHelper.requestScancode("trailerscan", activity, callback);
                    alertDialog.dismiss();
                });
            } else {
                scanButton.setVisibility(View.INVISIBLE);
            }
        }
        bindItemList(driverInfo, dialogView, alertDialog, isVehicle, callback, activity);
        return builder;
    }

    /**
     * A second dialog stacked over the selection dialog. OK with a non-empty name reports COUPLE
     * with that name and also closes the selection dialog. OK with empty input only closes this
     * dialog, since AlertDialog buttons dismiss by default, and the selection stays open. Cancel
     * just closes this dialog.
     */
    private static AlertDialog.Builder openEditText(final Context context, final boolean isVehicle, final AlertDialog alertDialog, final VehicleCouplingCallback callback) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_add_trailer, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogView.getContext());
        final EditText nameInput = dialogView.findViewById(R.id.name);

        builder.setTitle(context.getString(isVehicle ? com.solmetor.lib_string_res.R.string.title_add_new_vehicle : com.solmetor.lib_string_res.R.string.title_add_new_trailer))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    if (nameInput.length() > 0) {
                        callback.onSelectTruckTrailer(isVehicle, CouplingRequest.CouplingAction.COUPLE, nameInput.getText().toString());
                        alertDialog.dismiss();
                    }
                })
                .setView(dialogView).create().show();
        return builder;
    }

    /**
     * Builds the pick list. Index 0 is the decouple entry, index 1 is the coupled name when the
     * driver's entries do not contain it, and the driver's vehicles or trailers follow. Example:
     * trailers A and B with C coupled give [no vehicle, C, A, B]; with A coupled they give [no
     * vehicle, A, B].
     */
    private static void bindItemList(final Driver driverInfo, View dialogView, final AlertDialog alertDialog, final boolean isTruck, final VehicleCouplingCallback callback, final Context context) {
        List<ListItem> listItemList;
        if (isTruck) {
            listItemList = driverInfo.getVehicles();
        } else {
            listItemList = driverInfo.getTrailers();
        }
        List<ListItem> test = new ArrayList<>();
        ListItem DummyListItem = ListItem.createDummy("none", context.getString(com.solmetor.lib_string_res.R.string.no_vehicle), null);

        // Add first entry for decoupling
        test.add(0, DummyListItem);

        // Check if the coupled vehicle or trailer is not included in the entries
        boolean couplingFound = false;
        String couplingEntryName = null;
        if (driverInfo.getActualVehicle() != null) {
            couplingEntryName = driverInfo.getActualVehicle().getName();
        }
        String couplingEntryNameTrailer = null;
        if (driverInfo.getActualTrailer() != null) {
            couplingEntryNameTrailer = driverInfo.getActualTrailer().getName();
        }

        // couplingFound starts true when nothing is coupled on the relevant side. That skips the
        // search and also means the loop below never compares against a null name.
        if (!isTruck || couplingEntryName == null) {
            if (isTruck || couplingEntryNameTrailer == null) {
                couplingFound = true;
            }
        }

        if (!couplingFound) {
            // Entries are matched by description against the coupled name, with exact,
            // case-sensitive equals.
            for (ListItem listItem : listItemList) {
                String entryName = listItem.getDescription();
                if (isTruck) {
                    if (couplingEntryName.equals(entryName)) {
                        couplingFound = true;
                        break;
                    }
                } else {
                    if (couplingEntryNameTrailer.equals(entryName)) {
                        couplingFound = true;
                        break;
                    }
                }
            }
        }

        // Coupled vehicle or trailer was not found in list, so we add it.
        if (isTruck && !couplingFound && !StringUtils.isEmpty(couplingEntryName)) {
            // Empty names are never inserted. Inserting at index 1 keeps the decouple entry first.
            DummyListItem = ListItem.createDummy(couplingEntryName, couplingEntryName, null);
            test.add(1, DummyListItem);
        } else if (!isTruck && !couplingFound && !StringUtils.isEmpty(couplingEntryNameTrailer)) {
            DummyListItem = ListItem.createDummy(couplingEntryNameTrailer, couplingEntryNameTrailer, null);
            test.add(1, DummyListItem);
        }

        // Add list entries
        test.addAll(listItemList);

        final ListView listView = dialogView.findViewById(android.R.id.list);
        listView.setAdapter(createTrailerListAdapter(test, context));
        // Item click
        final String finalCouplingEntryName = couplingEntryName;
        final String finalCouplingEntryNameTrailer = couplingEntryNameTrailer;
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Whole item clicked
            ListItem listItem = (ListItem) listView.getItemAtPosition(position);

            // Position 0 is always the decouple entry, so it is handled by index. Truck: picking
            // the coupled vehicle reverts to NONE, any other name becomes COUPLE with that name,
            // and an entry without a description reports nothing. Trailer: any entry with a
            // description, the coupled one included, becomes COUPLE with that name.
            if (position > 0) {
                String newItemValue = listItem.getDescription();
                if (isTruck) {
                    if ((newItemValue == null) || (newItemValue.equals(finalCouplingEntryName))) {
                        if (newItemValue != null) {
                            callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.NONE, null);
                        }
                    } else {
                        callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.COUPLE, newItemValue);
                    }
                } else {
                    if ((newItemValue == null) || (newItemValue.equals(finalCouplingEntryNameTrailer))) {
                        if (newItemValue != null) {
                            callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.COUPLE, newItemValue);
                        }
                    } else {
                        callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.COUPLE, newItemValue);
                    }
                }
            } else {
                // The decouple entry reports DECOUPLE when that side has a non-empty coupled name,
                // otherwise NONE, so Accept stays disabled when there is nothing to decouple.
                if (isTruck) {
                    if (!StringUtils.isEmpty(finalCouplingEntryName)) {
                        callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.DECOUPLE, null);
                    } else {
                        callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.NONE, null);
                    }
                } else {
                    if (!StringUtils.isEmpty(finalCouplingEntryNameTrailer)) {
                        callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.DECOUPLE, null);
                    } else {
                        callback.onSelectTruckTrailer(isTruck, CouplingRequest.CouplingAction.NONE, null);
                    }
                }
            }
            // Dismissed on every tap, including taps that report nothing.
            alertDialog.dismiss();
        });
    }

    /**
     * ArrayAdapter first fills trailerName from each item's toString. The override replaces that
     * with the description, or with empty text for items without a unique id.
     */
    private static ListAdapter createTrailerListAdapter(final List<ListItem> listItems, Context context) {
        return new ArrayAdapter<ListItem>(context, R.layout.item_listitem_trailer, R.id.trailerName, listItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ListItem listItem = listItems.get(position);
                TextView trailerNameView = view.findViewById(R.id.trailerName);

                trailerNameView.setText(listItem.getUniqueId() != null ? listItem.getDescription() : "");

                return view;
            }
        };
    }

    /**
     * DECOUPLE is set only when that side has a non-empty coupled name; otherwise the side goes to
     * NONE. Either way this replaces any pending COUPLE on that side. driverInfo is the snapshot
     * captured when the button's listener was bound.
     */
    private void markToDecouple(boolean isTruck, final Driver driverInfo) {
        if (isTruck) {
            if (!StringUtils.isEmpty(driverInfo.getActualVehicle() != null ? driverInfo.getActualVehicle().getName() : null)) {
                mTruckAction = CouplingRequest.CouplingAction.DECOUPLE;
            } else {
                mTruckAction = CouplingRequest.CouplingAction.NONE;
            }
        } else {
            if (!StringUtils.isEmpty(driverInfo.getActualTrailer() != null ? driverInfo.getActualTrailer().getName() : null)) {
                mTrailerAction = CouplingRequest.CouplingAction.DECOUPLE;
            } else {
                mTrailerAction = CouplingRequest.CouplingAction.NONE;
            }
        }
        updateUI();
    }
}
