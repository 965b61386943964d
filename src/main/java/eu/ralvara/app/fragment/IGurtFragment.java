/*
 * Lists all IGurt records in a grid, with a second grid for records in alarm, and shows counts, a
 * title bar and a general error panel. onStart asks the connected service for the full list. Each
 * IGurtsEvent runs checkBT, stores the list, redraws through updateUI and schedules the next
 * request with Common.postDelayedUpdate, so the list refreshes in a loop. IGurtUpdateEvent posts
 * patch single records into the stored list by Bluetooth address. A switch sends an alarm on/off
 * request for the driver, and tapping a tile opens IGurtDetailDialogFragment with the list's
 * timeout interval.
 */
package eu.ralvara.app.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.GridSpacingItemDecoration;
import eu.ralvara.app.adapter.IGurtAdapter;
import eu.ralvara.app.event.IGurtUpdateEvent;
import eu.ralvara.app.event.IGurtsEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.IGurt;
import eu.ralvara.common.model.IGurts;
import eu.ralvara.common.model.RequestData;

import java.util.ArrayList;
import java.util.List;

public class IGurtFragment extends EventBusFragment implements IGurtAdapter.ClickCallback
{

    public ContentLoadingProgressBar mProgressView;

    public View miGurtGenErrorWrapper = null;
    private TextView miGurtGenErrorView = null;

    private Switch btnAlarmsToggle = null;

    public RecyclerView mRecyclerView = null;
    public RecyclerView mRecyclerViewAlarms = null;

    private TextView numberiGurtsLabel = null;
    private TextView numberiGurtAlarmsLabel = null;
    private TextView numberiGurtsActiveLabel = null;
    private TextView igurtMonitorLabelSmartphone = null;

    private TextView title1stLabel = null;
    private TextView title2ndLabel = null;

    private View title1stIcon = null;
    private View titleWrapper = null;

    /**
     * Request code passed to requestPermissions in checkBtPermissions.
     */
    public static final int REQUEST_BT_PERMISSIONS = 0;

    /**
     * Latest list from the service. It is null until the first IGurtsEvent; while null, updateUI
     * shows the progress bar and IGurtUpdateEvent falls back to a full request.
     */
    private IGurts mIGurts = null;
    /**
     * Alarm-only subset taken from mIGurts in updateUI and handed to the second adapter.
     */
    private IGurts mIGurtsAlarms = null;
    private IGurtAdapter mIGurtAdapter = null;
    private IGurtAdapter mIGurtAdapterAlarms = null;
    /**
     * Both counters are recounted from scratch on every updateUI call.
     */
    private int mNumberIGurt = 0;
    private int mCountAlarms = 0;
    /**
     * When non-null, updateUI shows this text in the error panel instead of the grids. It is set
     * by checkBT, or by updateUI when the list is empty.
     */
    private String mBtleErrorMsg = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    public static IGurtFragment newInstance() {
        return new IGurtFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_igurt, container, false);

        btnAlarmsToggle = (Switch) view.findViewById(R.id.toggleBtn);
        // The listener sends only when the new state differs from the stored one. That way
        // updateUI calling setChecked with the stored value sends no request.
        btnAlarmsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIGurts != null) {
                    if (isChecked != mIGurts.isAlarmsEnabled()) {
                        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
                        DriverAction da = new DriverAction(Common.getLoggedInDriverId(getActivity()),
                                DriverAction.Type.TOGGLE_IGURT_ALARMS,
                                Application.getInstance().getDriver().getUniqueId(),
                                isChecked ? "request_alarms_on" : "request_alarms_off",
                                null);
                        activity.sendMessage(MessageHelper.createMessage(da));
                    }
                }
            }
        });
        // Stays disabled until updateUI has a list, since before that there is no stored state to
        // compare against.
        btnAlarmsToggle.setEnabled(false);

        mIGurtAdapter = new IGurtAdapter(null, this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid_layout);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.igurt_columns)));
        // One decoration instance with the same column count is added to both grids, so their
        // spacing matches.
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(getResources().getInteger(R.integer.igurt_columns), (int) getResources().getDimension(R.dimen.space_4), true);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mIGurtAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        mIGurtAdapterAlarms = new IGurtAdapter(null, this);
        mRecyclerViewAlarms = (RecyclerView) view.findViewById(R.id.grid_layout_alarms);
        mRecyclerViewAlarms.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.igurt_columns)));
        mRecyclerViewAlarms.addItemDecoration(decoration);
        mRecyclerViewAlarms.setAdapter(mIGurtAdapterAlarms);
        mRecyclerViewAlarms.setNestedScrollingEnabled(false);

        mProgressView = (ContentLoadingProgressBar) view.findViewById(R.id.progress);

        miGurtGenErrorWrapper = view.findViewById(R.id.igurt_general_error_wrapper);
        miGurtGenErrorView = (TextView) view.findViewById(R.id.igurt_general_error);

        // This label exists only in some layout variants; whether it was found later picks the
        // short or the long active-count text.
        try {
            igurtMonitorLabelSmartphone = (TextView) view.findViewById(R.id.igurt_page_label);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        titleWrapper = view.findViewById(R.id.igurt_title_wrapper);
        title1stLabel = (TextView) view.findViewById(R.id.igurt_title_1st);
        title2ndLabel = (TextView) view.findViewById(R.id.igurt_title_2nd);
        title1stIcon = (View) view.findViewById(R.id.igurt_title_1st_icon);

        numberiGurtsLabel = (TextView) view.findViewById(R.id.label_number_igurts_ok);
        numberiGurtAlarmsLabel = (TextView) view.findViewById(R.id.label_number_igurt_alarms);
        numberiGurtsActiveLabel= (TextView) view.findViewById(R.id.label_number_igurts_active);

        // Both start hidden; updateUI later reveals the grid, the error panel or the progress bar.
        mProgressView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        // Request the iGurt data from the service
        final ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        // The callback does nothing with the reply; the fragment redraws only from events. 30000L
        // is the value passed as the timeout of the send.
        activity.sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.IGURTS,
                Application.getInstance().getDriver().getUniqueId())),
                message -> { }, 30000L);
    }

    @Override public void onResume() {
        super.onResume();
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.igurt_label));
        ((ServiceConnectedActivity)getActivity()).setDrawerIndicatorEnabled(false);
    }

    @Override public void onClick(IGurt iGurt, String s) {
        // The dialog gets the timeout interval of the whole list, so its staleness check uses the
        // same limit as this screen.
        IGurtDetailDialogFragment dialog = IGurtDetailDialogFragment.newInstance(iGurt, mIGurts.getTimeoutInterval());
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    public void onEventMainThread(IGurtUpdateEvent event) {
        // Update single iGurt
        IGurt updatedIGurt = event.getIGurt();
        if (updatedIGurt != null) {
            if (mIGurts != null) {
                List<IGurt> igurts;
                if (mIGurts.getIGurts() != null) {
                    igurts = mIGurts.getIGurts();
                    if (igurts != null && igurts.size() > 0) {
                        // The matching record is removed and the update is appended, so an updated
                        // record moves to the end of the list. Breaking right after the remove
                        // stops the for-each loop before it iterates over the modified list.
                        for (IGurt iGurt : igurts) {
                            if (iGurt.getBtAdr().equals(updatedIGurt.getBtAdr())) {
                                igurts.remove(iGurt);
                                break;
                            }
                        }
                    }
                } else {
                    // A list object without entries gets a fresh list that holds just the update.
                    igurts = new ArrayList<IGurt>();
                }
                igurts.add(updatedIGurt);
                // setIGurts is called in both branches, so a freshly created list is stored as
                // well.
                mIGurts.setIGurts(igurts);
                updateUI();
            }
            else {
                // Without a stored list there is nothing to patch, so the full list is requested
                // instead, in the same way as onStart.
                final ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
                activity.sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.IGURTS,
                                Application.getInstance().getDriver().getUniqueId())),
                        message -> { }, 30000L);
            }
        }

    }

    public void onEventMainThread(IGurtsEvent event) {
        // checkBT runs first, so mBtleErrorMsg reflects the current Bluetooth state before
        // updateUI chooses between the grids and the error panel.
        checkBT();
        mIGurts = event.getIGurts();
        updateUI();

        // Schedules the next full request, using the list's update interval or 30 when the list or
        // its interval is missing. Each reply schedules the one after it.
        Common.postDelayedUpdate(getView(),
                new RequestData(RequestData.Type.IGURTS,
                        Application.getInstance().getDriver().getUniqueId()),
                mIGurts != null && mIGurts.getUpdateInterval() != null ? mIGurts.getUpdateInterval().intValue() : 30);
    }

    private void updateUI() {
        // Counters are reset on each call. Example: 5 records with 2 in alarm show 3 as OK, 2 as
        // alarms and 5 as active.
        mNumberIGurt = 0;
        mCountAlarms = 0;
        if (mIGurts != null) {

            // The background is reset here; the alarm branch below recolors it when any record is
            // in alarm.
            titleWrapper.setBackgroundColor(getResources().getColor(R.color.background));

            mNumberIGurt = mIGurts.getIGurts() != null ? mIGurts.getIGurts().size() : 0;

            for (int i = 0; i < mNumberIGurt; i++) {
                IGurt iGurt = mIGurts.getIGurts().get(i);
                if (iGurt.isAlarmActive()) mCountAlarms++;
            }

            // An empty list fills in the no-data text only when checkBT left no other message, so
            // a Bluetooth or permission message is shown in its place.
            if (mNumberIGurt == 0) {        // No data available
                if (mBtleErrorMsg == null) {
                    mBtleErrorMsg = getContext().getString(com.solmetor.lib_string_res.R.string.igurt_nodata);
                }
            }
            if (btnAlarmsToggle != null) {
                btnAlarmsToggle.setEnabled(true);
                btnAlarmsToggle.setChecked(mIGurts.isAlarmsEnabled());
            }

            // The error branch returns early, which leaves both grids hidden and the counters
            // shown as dashes.
            if (mBtleErrorMsg != null) {
                miGurtGenErrorWrapper.setVisibility(View.VISIBLE);
                miGurtGenErrorView.setText(mBtleErrorMsg);
                mRecyclerView.setVisibility(View.GONE);
                mRecyclerViewAlarms.setVisibility(View.GONE);

                title1stLabel.setVisibility(View.INVISIBLE);
                title1stIcon.setVisibility(View.GONE);
                title2ndLabel.setVisibility(View.GONE);

                numberiGurtsLabel.setText("-");
                numberiGurtAlarmsLabel.setText("-");
                // The short active label is used in layouts that contain the page label found in
                // onCreateView.
                if(igurtMonitorLabelSmartphone != null) {
                    numberiGurtsActiveLabel.setText("- " + getString(com.solmetor.lib_string_res.R.string.igurt_label_active_short));
                } else {
                    numberiGurtsActiveLabel.setText("- " + getString(com.solmetor.lib_string_res.R.string.igurt_label_active));
                }

                return;
            } else {
                numberiGurtsLabel.setText(Integer.toString(mNumberIGurt - mCountAlarms));
                numberiGurtAlarmsLabel.setText(Integer.toString(mCountAlarms));
                if(igurtMonitorLabelSmartphone != null) {
                    numberiGurtsActiveLabel.setText(Integer.toString(mNumberIGurt) + " " + getString(com.solmetor.lib_string_res.R.string.igurt_label_active_short));
                } else {
                    numberiGurtsActiveLabel.setText(Integer.toString(mNumberIGurt) + " " + getString(com.solmetor.lib_string_res.R.string.igurt_label_active));
                }
            }

            // With alarms, the bar shows two headings on the primary_dark color, and the alarm
            // grid gets the alarm-only subset. Without alarms, only the all-records heading
            // remains and the alarm grid is hidden.
            if (mCountAlarms > 0) {
                title1stLabel.setText(getString(com.solmetor.lib_string_res.R.string.igurt_title_alarm));
                title2ndLabel.setText(getString(com.solmetor.lib_string_res.R.string.igurt_title_all));
                titleWrapper.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                title1stIcon.setVisibility(View.VISIBLE);
                title1stLabel.setVisibility(View.VISIBLE);
                title2ndLabel.setVisibility(View.VISIBLE);
                mRecyclerViewAlarms.setVisibility(View.VISIBLE);

                mIGurtsAlarms = mIGurts.getAlarmsOnlyIGurts();
                mIGurtAdapterAlarms.setData(mIGurtsAlarms);
            } else {
                title1stLabel.setText(getString(com.solmetor.lib_string_res.R.string.igurt_title_all));
                title1stLabel.setVisibility(View.VISIBLE);
                title1stIcon.setVisibility(View.GONE);
                title2ndLabel.setVisibility(View.GONE);
                mRecyclerViewAlarms.setVisibility(View.GONE);
            }




            mRecyclerView.setVisibility(View.VISIBLE);
            miGurtGenErrorWrapper.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
            // The main grid always gets the full list, records in alarm included.
            mIGurtAdapter.setData(mIGurts);
            numberiGurtsLabel.setVisibility(View.VISIBLE);
            numberiGurtAlarmsLabel.setVisibility(View.VISIBLE);
            numberiGurtsActiveLabel.setVisibility(View.VISIBLE);

        } else {
            // No list yet: only the progress bar is made visible, and the other views keep their
            // current state.
            mProgressView.setVisibility(View.VISIBLE);
        }



    }

    /**
     * Requests the permissions only on API 23 and later, where runtime permissions exist. The
     * request is asynchronous, so the user's answer is not known when this returns.
     */
    public void checkBtPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_BT_PERMISSIONS);
        }
    }

    /**
     * Sets mBtleErrorMsg from checks made in this order: missing permission, no adapter, adapter
     * off, no BLE feature. Only when every check passes is it cleared to null. The permission
     * checks read the state at call time, so a grant from the dialog just requested is seen only
     * on a later call.
     */
    public void checkBT() {

        checkBtPermissions();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        int btSrvPermCheck = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.BLUETOOTH);
        int btAdmSrvPermCheck = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.BLUETOOTH_ADMIN);
        int locPermCheck = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);

        titleWrapper.setBackgroundColor(getResources().getColor(R.color.background));
        if(btSrvPermCheck == PackageManager.PERMISSION_GRANTED && btAdmSrvPermCheck == PackageManager.PERMISSION_GRANTED && locPermCheck == PackageManager.PERMISSION_GRANTED) {
            if (mBluetoothAdapter == null) {
                mBtleErrorMsg = getContext().getString(com.solmetor.lib_string_res.R.string.igurt_no_bt);
            } else {

                // Bluetooth must be enabled and BLE supported on the device.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBtleErrorMsg = getContext().getString(com.solmetor.lib_string_res.R.string.igurt_enable_bt);
                } else {
                    if (!isBLECompatible()) {
                        mBtleErrorMsg = getContext().getString(com.solmetor.lib_string_res.R.string.igurt_no_btle);
                    }
                    else mBtleErrorMsg = null;
                }
            }
        }
        else {
            mBtleErrorMsg = getContext().getString(com.solmetor.lib_string_res.R.string.igurt_noperm);
        }
    }

    /**
     * Reports the system feature flag for Bluetooth Low Energy through the activity's package
     * manager.
     */
    public boolean isBLECompatible() {
        return this.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

}
