/*
 * Shows alarms in a RecyclerView, one row per alarm with date, time, preview text, type icon and a
 * look that depends on the alarm state. updateAlarms supplies the list and redraws it. Until then
 * getItemCount reports zero, so no row binds. setSelectedAlarm only stores the row index of the
 * chosen alarm, and onBindViewHolder paints that row with the highlight colour. Each row click
 * hands the alarm bound to that row to the listener given to the constructor.
 */
package eu.ralvara.app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.AlarmHelper;
import eu.ralvara.common.model.Alarm;
import eu.ralvara.common.model.Alarms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * AlarmsAdapter that takes an array list of alarms and generates a RecyclerView (recycleable)
 *
 */

public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolder> {

    /**
     * Receives the alarm of a tapped row; every bound row's click listener calls it.
     */
    public interface OnAlarmClickListener {
        // if we enter this method, the activity has to go to the
        // current context and display the associated alarm
        void onAlarmClicked(Alarm alarm);
    }

    /**
     * List taken from the last updateAlarms call; null before the first call.
     */
    private ArrayList<Alarm> mAlarmList;
    private FragmentActivity mActivity;
    /**
     * Day and month only, without the year: an alarm on 5 March shows as "05.03.".
     */
    private final DateFormat mDateFormat = new SimpleDateFormat("dd.MM.", Locale.US);
    /**
     * Row position of the selected alarm, or -1 for none. Because it is a position, after
     * updateAlarms it marks whatever alarm now sits at that index until setSelectedAlarm runs
     * again.
     */
    private int mIdxSelectedAlarm = -1;
    private OnAlarmClickListener mOnAlarmClickListener;

    /**
     * Looks up the child views of one row layout once, so binding a recycled row needs no further
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mTypeIcon;
        TextView mTitleView;
        TextView AssetName;
        TextView mContentView;
        TextView mDateView;
        TextView mTimeView;
        ImageView mStateIcon;
        View mStatusBar;

        public ViewHolder(View v) {
            super(v);
            mTypeIcon = (ImageView) v.findViewById(R.id.alarm_type_icon);
            mTitleView = (TextView) v.findViewById(R.id.alarm_title);
            AssetName = (TextView) v.findViewById(R.id.alarm_asset_name);
            mContentView = (TextView) v.findViewById(R.id.alarm_message);
            mDateView = (TextView) v.findViewById(R.id.timestamp_date);
            mTimeView = (TextView) v.findViewById(R.id.timestamp_time);
            mStateIcon = (ImageView) v.findViewById(R.id.alarm_state_icon);
            mStatusBar = v.findViewById(R.id.state_bar);
        }
    }

    public AlarmsAdapter(FragmentActivity activity, OnAlarmClickListener onAlarmClickListener) {
        mActivity = activity;
        mOnAlarmClickListener = onAlarmClickListener;
    }

    /**
     * Resets to -1 first, then compares database ids over the whole list. With duplicate ids the
     * last match wins, and a null alarm or no match leaves -1. It only stores the index, so a row
     * shows the new highlight the next time it binds.
     */
    public void setSelectedAlarm(Alarm alarm) {
        mIdxSelectedAlarm = -1;
        if(alarm != null) {
            int idx = 0;
            for (final Alarm a : mAlarmList) {
                if (alarm.getDbId().equals(a.getDbId())) {
                    mIdxSelectedAlarm = idx;
                }
                idx++;
            }
        }
    }

    @Override
    public AlarmsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_alarmlist_entry, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlarmsAdapter.ViewHolder holder, int position) {
        final Alarm alarm = mAlarmList.get(position);

        holder.mDateView.setText(mDateFormat.format(alarm.getTimestamp()));

        // Built on every bind; 24-hour hours and minutes, so 2:05 pm shows as 14:05.
        DateFormat df_time = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        String time_text = df_time.format(alarm.getTimestamp());

        holder.mTimeView.setText(time_text);

        // AlarmHelper fills the title, message and type icon from the alarm.
        AlarmHelper.setAlarmPreviewView(mActivity, holder.mTitleView, holder.mContentView, holder.mTypeIcon, alarm);

        // state 3: alarm has been checked
        if (alarm.getState() != 3) {
            // Set fonts
            holder.mStatusBar.setBackgroundColor(mActivity.getResources().getColor(R.color.content_alarm));
            // Both branches set the same three properties, so a recycled row never keeps the look
            // of its previous alarm. Here the current typeface family is kept and bold is added.
            holder.mTitleView.setTypeface(holder.mTitleView.getTypeface(), Typeface.BOLD);
            holder.mStateIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_alarm_new));

        } else {
            // Reset fonts and actualize state icon
            holder.mStatusBar.setBackgroundColor(mActivity.getResources().getColor(R.color.content_darkgrey));
            // Typeface.create with NORMAL removes the bold that an unchecked alarm may have left
            // on this recycled row.
            holder.mTitleView.setTypeface(Typeface.create(holder.mTitleView.getTypeface(), Typeface.NORMAL));
            holder.mStateIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_alarm_new_checked));
        }



        // Compared by position, so the highlight follows the index stored by setSelectedAlarm.
        if (mIdxSelectedAlarm == position) {
            // selected item (in bigger view) gets highlighted
            holder.itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.highlight_selected_item));
        } else {
            // non-selected items get the normal background color
            holder.itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.label_bg));
        }

        // The lambda captures this bind's alarm, so a recycled row reports the alarm it currently
        // shows.
        holder.itemView.setOnClickListener(v -> {
            mOnAlarmClickListener.onAlarmClicked(alarm);
        });
    }

    @Override
    public int getItemCount() {
        return mAlarmList != null ? mAlarmList.size() : 0;
    }

    /**
     * Replaces the whole list and redraws every row; alarms must not be null. The selected index
     * is not recomputed here.
     */
    public void updateAlarms(Alarms alarms) {
        this.mAlarmList = alarms.getAlarms();
        notifyDataSetChanged();
    }
}
