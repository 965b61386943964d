/*
 * Shows diagnostic data in a list with a timestamp, plus a maintenance button that leads to the
 * garage screen. On creation it asks the hosting ServiceConnectedActivity to refresh the asset
 * name and the logged-in driver. Data comes back through onEventMainThread. The DiagnosticsEvent
 * handler stores the Diagnose, schedules the next diagnostics request and redraws through
 * updateUI, which shows a progress bar until a Diagnose exists. The maintenance button's
 * visibility and click target depend on the driver's config and on the preference flag that
 * DeviceConfigPasswordDialogFragment stores.
 */
package eu.ralvara.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.DiagnosticsAdapter;
import eu.ralvara.app.event.DiagnosticsEvent;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Diagnose;
import eu.ralvara.common.model.RequestData;

import java.text.DateFormat;

public class DiagnosticsFragment extends EventBusFragment
{
    public static DiagnosticsFragment newInstance() {
        return new DiagnosticsFragment();
    }

    /**
     * Stays null until the first DiagnosticsEvent arrives; updateUI treats null as still loading.
     */
    private Diagnose mDiagnose;
    public View mContentView;
    public ContentLoadingProgressBar mProgressView;
    public RecyclerView mRecyclerView;
    public TextView mTimestampView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both requests cast the activity to ServiceConnectedActivity, so the fragment must be
        // hosted by one. Their reply callbacks are empty, so nothing returned to them is handled
        // here.
        super.onCreate(savedInstanceState);
        // reload asset name for diagnostics view
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.DIAGNOSTICS, "REFRESH_ASSET_NAME")), (Message msg) -> {
        }, 30000);
        //refresh driver to get correct settings for battery, bluetooth,...
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.DRIVER, Common.getLoggedInDriverId(getActivity()))), (Message msg) -> {
        }, 30000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The drawer indicator is turned off only under MainActivity, and the title is set only
        // under an AppCompatActivity.
        if (getActivity() instanceof MainActivity) {
            ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        }
        if (getActivity() instanceof AppCompatActivity) {
            Common.updateActionbarTitle(getActivity(), R.string.ab_title_diagnostics);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(eu.ralvara.app.R.layout.fragment_diagnostics, container, false);
        mContentView = contentView.findViewById(eu.ralvara.app.R.id.content);
        mProgressView = (ContentLoadingProgressBar) contentView.findViewById(eu.ralvara.app.R.id.progress);
        mRecyclerView = (RecyclerView) contentView.findViewById(android.R.id.list);
        mTimestampView = (TextView) contentView.findViewById(eu.ralvara.app.R.id.timestamp);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before updateUI runs, because updateUI casts getAdapter() to
        // DiagnosticsAdapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        DiagnosticsAdapter diagnosticsAdapter = new DiagnosticsAdapter();
        mRecyclerView.setAdapter(diagnosticsAdapter);

        // device configuration button, for button to be visible, settings of driver and customer must allow this
        ConfigHelper helper = new ConfigHelper(Application.getInstance().getDriver());
        // There are three outcomes. With config disabled, the button is hidden. With config
        // enabled and either no password required or the flag already stored, the button opens the
        // garage directly. With a password required and the flag unset, the button opens the
        // password dialog. The choice is made once per view creation, so a flag stored later takes
        // effect only when the view is next created.
        if (helper.isDeviceConfigEnabled() ) {
            view.findViewById(eu.ralvara.app.R.id.button_maintenance).setVisibility(View.VISIBLE);

            // check if password check is mandatory
            if (helper.isConfigPWRequired()) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean is_pwcheck_done = pref.getBoolean("cache.devcfg.pwdcheck", false);
                if (is_pwcheck_done) {
                    // password check was done, show config view
                    showGarageView(view);
                }
                else {
                    // show password dialog
                    view.findViewById(eu.ralvara.app.R.id.button_maintenance).setOnClickListener(v -> DeviceConfigPasswordDialogFragment.newInstance().show(getFragmentManager(), "dialog-enter-password-for-config"));
                }
            }
            else {
                // password check is desactivated, show config view
                showGarageView(view);
            }
        }
        else {
            // if device config is not enabled, do not show button
            view.findViewById(eu.ralvara.app.R.id.button_maintenance).setVisibility(View.GONE);
        }

        // While mDiagnose is still null, this shows the progress bar and hides the content.
        updateUI();
    }

    /**
     * Uses the same container, tag and back stack name as DeviceConfigPasswordDialogFragment, so
     * both paths produce the same back stack entry.
     */
    private void showGarageView(View view) {
        view.findViewById(eu.ralvara.app.R.id.button_maintenance).setOnClickListener(v -> getFragmentManager().beginTransaction().replace(eu.ralvara.app.R.id.container, new GarageFragment(), "GarageOptions").addToBackStack("GarageOptions").commit());
    }

    private void updateUI()
    {
        if (mDiagnose == null)
        {
            mProgressView.show();
            mContentView.setVisibility(View.GONE);
        }
        else
        {
            mProgressView.hide();
            mContentView.setVisibility(View.VISIBLE);
            DiagnosticsAdapter adapter = (DiagnosticsAdapter) mRecyclerView.getAdapter();
            adapter.update(mDiagnose);

            // A Diagnose without a timestamp hides the field. Otherwise the timestamp is formatted
            // with the default locale's date-time style.
            if (mDiagnose.getTimestamp() == null)
            {
                mTimestampView.setVisibility(View.GONE);
            }
            else
            {
                mTimestampView.setVisibility(View.VISIBLE);
                mTimestampView.setText(DateFormat.getDateTimeInstance().format(mDiagnose.getTimestamp()));
            }
        }
    }

    /**
     * Each event schedules the next diagnostics request after the interval this Diagnose reports,
     * so requests keep repeating as long as events arrive. The event's Diagnose must not be null,
     * since its interval is read before updateUI.
     */
    public void onEventMainThread(DiagnosticsEvent event)
    {
        mDiagnose = event.getDiagnose();
        Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.DIAGNOSTICS, null), mDiagnose.getUpdateInterval());
        updateUI();
    }

    /**
     * Redraws from the stored Diagnose only; the maintenance button is not re-evaluated when the
     * driver changes.
     */
    public void onEventMainThread(DriverUpdatedEvent event)
    {
        updateUI();
    }
}
