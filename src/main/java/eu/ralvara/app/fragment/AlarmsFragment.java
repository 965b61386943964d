/*
 * Keeps the alarm list in step with the service: every resume and every NewAlarmEvent sends an
 * ALARMS request, and each AlarmsEvent refills the adapter. The selection lives in mSelectedAlarm
 * and is mirrored into the adapter. Adapter clicks and list refreshes both go through showAlarm,
 * which switches between the pick hint and the detail view. The detail's link callbacks replace
 * the container with a trailer or iGurt screen on the back stack, so back returns here.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.AlarmsAdapter;
import eu.ralvara.app.event.AlarmsEvent;
import eu.ralvara.app.event.NewAlarmEvent;
import eu.ralvara.app.helper.AlarmHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Alarm;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TccAlarm;
import eu.ralvara.common.model.Trailer;

/**
 * The alarm list and, below it, the details of the alarm picked from it. The detail's link button
 * leads to the trailer's temperatures (cool unit and temperature alarms), to the iGurt screen
 * (iGurt alarms) or to the trailer (other TCC alarms).
 */
public class AlarmsFragment extends EventBusFragment implements AlarmsAdapter.OnAlarmClickListener {

    /**
     * Serves both as the fragment tag and as the back-stack entry name used by show.
     */
    private static final String TAG = "alarms";

    private AlarmsAdapter mAdapter;
    /**
     * The alarm whose details are shown; null means none is picked and the hint is visible
     * instead.
     */
    private Alarm mSelectedAlarm;
    private View mSelectedAlarmView;
    private TextView mSelectAlarmHint;
    private TextView mNoData;

    public static AlarmsFragment newInstance() {
        return new AlarmsFragment();
    }

    /**
     * Does nothing while an alarms screen is visible; otherwise it pops any earlier alarms entry,
     * itself included, before adding a fresh one, so repeated calls do not stack up alarm screens.
     */
    public static void show(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null || !fragment.isVisible()) {
            fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().replace(R.id.container, newInstance(), TAG).addToBackStack(TAG).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarms, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.alarms_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AlarmsAdapter(getActivity(), this);
        list.setAdapter(mAdapter);
        mSelectedAlarmView = view.findViewById(R.id.selected_alarm);
        mSelectAlarmHint = (TextView) view.findViewById(R.id.select_alarm_hint);
        mNoData = (TextView) view.findViewById(R.id.noData);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        // Asked on each resume rather than once, so the list is fetched again after returning from
        // a trailer or iGurt screen.
        requestAlarms();
    }

    /**
     * Sends an ALARMS request with a null id; nothing changes here, since the list only changes
     * when an AlarmsEvent is handled.
     */
    private void requestAlarms() {
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.ALARMS, null)));
    }

    /**
     * A new list keeps the picked alarm picked while it is in the list.
     */
    public void onEventMainThread(AlarmsEvent event) {
        mAdapter.updateAlarms(event.getAlarms());
        mNoData.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // The new list holds new objects, so the pick is found again by database id. Example: with
        // dbId 5 picked, a list that still contains dbId 5 re-shows that new object; once 5 is
        // gone, showAlarm(null) brings back the hint. If ids repeat, the last match wins.
        Alarm selected = null;
        if (mSelectedAlarm != null) {
            for (Alarm alarm : event.getAlarms().getAlarms()) {
                if (alarm.getDbId().equals(mSelectedAlarm.getDbId())) {
                    selected = alarm;
                }
            }
        }
        showAlarm(selected);
    }

    /**
     * A new alarm triggers a full list request instead of being added locally.
     */
    public void onEventMainThread(NewAlarmEvent event) {
        requestAlarms();
    }

    @Override
    public void onAlarmClicked(Alarm alarm) {
        showAlarm(alarm);
    }

    /**
     * The details of the alarm, or the hint to pick one; a detail that cannot be shown is replaced
     * by the alarm's message.
     */
    private void showAlarm(Alarm alarm) {
        mSelectedAlarm = alarm;
        // The adapter highlights the picked row; all rows are redrawn so the old highlight clears.
        mAdapter.setSelectedAlarm(alarm);
        mAdapter.notifyDataSetChanged();
        mSelectAlarmHint.setVisibility(alarm == null ? View.VISIBLE : View.GONE);
        mSelectedAlarmView.setVisibility(alarm == null ? View.GONE : View.VISIBLE);
        if (alarm == null) {
            return;
        }
        // the header hides these for some kinds and never shows them again
        mSelectedAlarmView.findViewById(R.id.alarm_vehicle_label).setVisibility(View.VISIBLE);
        mSelectedAlarmView.findViewById(R.id.alarm_asset_name).setVisibility(View.VISIBLE);
        AlarmHelper.setAlarmHeaderView(getActivity(), mSelectedAlarmView, alarm);
        // Type 7 is the only alarm type whose first link opens the iGurt screen; every other type
        // opens the trailer in temperature mode. The second callback, for TCC alarms, uses
        // temperature mode only for TEMPERATURE and COOL_UNIT. The result tells whether a detail
        // could be drawn.
        boolean shown = AlarmHelper.setAlarmDetailView(getActivity(), mSelectedAlarmView, alarm,
                v -> {
                    if (alarm.getType() == 7) {
                        openIGurts();
                    } else {
                        openTrailer(true);
                    }
                },
                tccAlarm -> openTrailer(tccAlarm.getType() == TccAlarm.tccAlarmType.TEMPERATURE
                        || tccAlarm.getType() == TccAlarm.tccAlarmType.COOL_UNIT));
        TextView error = (TextView) mSelectedAlarmView.findViewById(R.id.alarm_data_error);
        // The message is set every time but is shown only when no detail was drawn.
        error.setText(alarm.getMessage());
        error.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /**
     * The screen of the driver's trailer, with its temperatures when temperatureMode is set.
     */
    private void openTrailer(boolean temperatureMode) {
        // With no current trailer, the trailer screen is opened with a null id.
        Trailer trailer = Application.getInstance().getDriver().getActualTrailer();
        getFragmentManager().beginTransaction()
                .replace(R.id.container, TrailerFragment.newInstance(trailer != null ? trailer.getUniqueId() : null, temperatureMode), "trailer")
                .addToBackStack("trailer").commit();
    }

    private void openIGurts() {
        getFragmentManager().beginTransaction().replace(R.id.container, IGurtFragment.newInstance(), "igurt")
                .addToBackStack("igurt").commit();
    }
}
