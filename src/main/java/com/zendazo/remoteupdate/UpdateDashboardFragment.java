/*
 * Shows the updater's dashboard: status fields, a switch between the info view and the log view,
 * and buttons that start an update check or clear the log. onCreateView binds the views and
 * registers this fragment and its UpdateLogAdapter with UpdateLogger's static hooks, which then
 * feed log entries and detail values into them; onDestroy unregisters both. The IUpdateDetailData
 * setters may be called from other threads, so each one posts its change to the UI thread and
 * shows "--" for null or empty values.
 */
package com.zendazo.remoteupdate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.helper.Common;

/**
 * Dashboard of the Updater showing the update status,
 * allows starting a manual update check and shows the update log
 */
public class UpdateDashboardFragment extends Fragment implements IAutoScrollState, IUpdateDetailData {

    /**
     * View references stay null until onCreateView, which is why the detail setters check them
     * before writing.
     */
    TextView mCntFoundUpdates;
    TextView mUpdateState;
    TextView mUpdateChannel;
    TextView mUpadteFlavor;
    TextView mUpdateAppVariant;
    Button mShowLogs;
    LinearLayout mUpdateInfoWrapper;
    LinearLayout mUpdateButtonsWrapper;
    LinearLayout mExpandContent;
    LinearLayout mBackButtonWrapper;
    Button mBackButton;
    CheckBox mAutoScrollCheckbox;
    UpdateLogAdapter mUpdateLogAdapter;
    RecyclerView mUpdateLogRecyclerView; //Initialized in onCreateView
    Button mCheckForUpdates;
    Button mClickClearLog;


    public static UpdateDashboardFragment newInstance() {

        return new UpdateDashboardFragment();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (getActivity() instanceof AppCompatActivity) {
            Common.updateActionbarTitle(getActivity(), com.solmetor.lib_string_res.R.string.ru_app_name, true);
        }

        UpdateState updateState = UpdateState.getInstance();
        UpdateLogger updateLogger = UpdateLogger.getInstance();
        // Shows the status message for the current UpdateState again each time the fragment
        // resumes.
        updateLogger.setUpdateStateToUI(this.getContext(), updateState.getState()); //Show an appropriate GUI message to the user
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.update_dashboard, container, false);

        mAutoScrollCheckbox = view.findViewById(R.id.auto_scroll_checkbox);
        mUpdateInfoWrapper = view.findViewById(R.id.update_info_wrapper);
        mUpdateButtonsWrapper = view.findViewById(R.id.button_wrapper);

        mCntFoundUpdates = view.findViewById(R.id.cnt_found_updates);
        mUpdateState = view.findViewById(R.id.update_state);
        mUpdateChannel = view.findViewById(R.id.update_channel);
        mUpadteFlavor = view.findViewById(R.id.update_flavor);
        mUpdateAppVariant = view.findViewById(R.id.update_app);
        mShowLogs = view.findViewById(R.id.show_logs);
        // The lambdas use mExpandContent and mBackButtonWrapper, which are only looked up further
        // down; this works because they run on click, after onCreateView has returned.
        mShowLogs.setOnClickListener(v -> {
                    mExpandContent.setVisibility(View.VISIBLE);
                    mBackButtonWrapper.setVisibility(View.VISIBLE);
                    mUpdateInfoWrapper.setVisibility(View.GONE);
                    mUpdateButtonsWrapper.setVisibility(View.GONE);
        });
        mBackButton = view.findViewById(R.id.show_update_details);
        mBackButton.setOnClickListener(v -> {
                    mUpdateInfoWrapper.setVisibility(View.VISIBLE);
                    mUpdateButtonsWrapper.setVisibility(View.VISIBLE);
                    mExpandContent.setVisibility(View.GONE);
                    mBackButtonWrapper.setVisibility(View.GONE);
        });
        mExpandContent = (LinearLayout)view.findViewById(R.id.expand_content);
        mBackButtonWrapper = (LinearLayout)view.findViewById(R.id.back_button_wrapper);
        // Init GUI log view
        mUpdateLogAdapter = new UpdateLogAdapter(this);
        // From here on UpdateLogger forwards update log entries to this adapter and list.
        UpdateLogger.setUpdateLogGui(mUpdateLogAdapter); //forward the log of the update process to the updateLogAdapter
        //Init recycler view of update log to show helpful logs related to update process
        mUpdateLogRecyclerView = view.findViewById(R.id.update_log);
        mUpdateLogRecyclerView.setAdapter(mUpdateLogAdapter);

        //Init logic of buttons
        //Button for constraint-free manual update check
        mCheckForUpdates = view.findViewById(R.id.btn_check_for_updates);
        mCheckForUpdates.setOnClickListener(v -> onClickCheckForUpdates());
        mClickClearLog = view.findViewById(R.id.btn_clear_log);
        mClickClearLog.setOnClickListener(v -> onClickClearLog());



        UpdateLogger updateLogger = UpdateLogger.getInstance();
        updateLogger.i("MainActivity","GUI started");
        //add logger for viewing Update details on GUI
        UpdateLogger.setUpdateDetailUI(this); //Show channel, flavor, ... to user just after starting the dashboard
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null detaches the adapter and this fragment from the static UpdateLogger hooks
        // that onCreateView set.
        UpdateLogger.setUpdateLogGui(null);
        UpdateLogger.setUpdateDetailUI(null);
    }

    /**
     * <h2>Checks for updates</h2>
     *
     * This function is callable manually via update dashboard by user at
     * any time. Here we don't care about respecting constraints about the
     * device and just start the update check process immediately.
     */
    public void onClickCheckForUpdates() {

        // From API 26 the service is started with startForegroundService, which requires it to
        // call startForeground shortly after it starts; below that, a plain startService is used.
        Intent serviceIntent = new Intent(getContext(), CheckService.class);

        //Android 8 (Version 26, including) and higher: start as foreground service
        if(Build.VERSION.SDK_INT>=26) {
            getContext().startForegroundService(serviceIntent);
        }
        else {
            getContext().startService(serviceIntent);
        }
    }

    public void onClickClearLog() {
        // Only clears the entries held by the adapter.
        mUpdateLogAdapter.clearLogItems();
    }

    @Override
    public boolean IsAutoScrollActivated() {
        // Current state of the auto-scroll checkbox, exposed through IAutoScrollState.
        return mAutoScrollCheckbox.isChecked();
    }

    @Override
    public void setCntUpdatesAvailable(final String value) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, since views may only be touched there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCntFoundUpdates != null) {
                    // For example, "3" is shown as is, while null or "" shows "--".
                    mCntFoundUpdates.setText(value != null && !value.isEmpty() ? value : "--");
                }
            }
        });
    }

    @Override
    public void setUpdateState(final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpdateState != null) {
                    // Same pattern as setCntUpdatesAvailable, applied to the state label.
                    mUpdateState.setText(value != null && !value.isEmpty() ? value : "--");
                }
            }
        });
    }

    @Override
    public void setUpdateChannel(final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpdateChannel != null) {
                    // Same null or empty to "--" rule for the channel label.
                    mUpdateChannel.setText(value != null && !value.isEmpty() ? value : "--");
                }
            }
        });
    }

    @Override
    public void setUpdateFlavor(final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpadteFlavor != null) {
                    // Writes into mUpadteFlavor, the view bound to R.id.update_flavor.
                    mUpadteFlavor.setText(value != null && !value.isEmpty() ? value : "--");
                }
            }
        });
    }

    @Override
    public void setUpdateApp(final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpdateAppVariant != null) {
                    // Writes into mUpdateAppVariant, the view bound to R.id.update_app.
                    mUpdateAppVariant.setText(value != null && !value.isEmpty() ? value : "--");
                }
            }
        });
    }
}
