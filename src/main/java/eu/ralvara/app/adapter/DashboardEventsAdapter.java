/*
 * Shows the current driver's event history as a dashboard list that can be capped to a number of
 * rows. The constructors and invalidate fetch the history from the application's driver.
 * getItemCount and getItemViewType decide how many rows exist and whether the last visible row
 * becomes an overflow row. onBindViewHolder fills either an event row (date, time, type label,
 * content, highlight state) or the overflow row. Tapping an event row opens a screen chosen by the
 * event type, in most cases only after a ConfigHelper permission check, and tapping the overflow
 * row opens the full recent-events screen.
 */
package eu.ralvara.app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.fragment.AlarmsFragment;
import eu.ralvara.app.fragment.CommunicationFragment;
import eu.ralvara.app.fragment.DrivingLicenceCheckFragment;
import eu.ralvara.app.fragment.NotificationsFragment;
import eu.ralvara.app.fragment.RecentEventsFragment;
import eu.ralvara.app.fragment.SelectTourDialogFragment;
import eu.ralvara.app.fragment.TrailerFragment;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.HistoryItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Custom adapter to display recent events in a RecyclerView.
 */
public class DashboardEventsAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies resource strings and the support FragmentManager that every click handler uses to
     * swap screens.
     */
    private FragmentActivity mActivity;
    /**
     * The list returned by the driver; when it is null, getItemCount reports 0 rows and no
     * overflow row is produced.
     */
    private ArrayList<HistoryItem> mRecentEvents;
    /**
     * Day and month with a trailing dot, so 3 July renders as "03.07."; the fixed German locale
     * keeps this layout whatever the device language is.
     */
    private final DateFormat mDateFormat = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
    /**
     * 24-hour clock, for example "14:05".
     */
    private final DateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    /**
     * maximum number of entries to show, null shows all entries
     */
    private Integer iNumItems2Show=null;

    /**
     * No cap: every history entry gets its own event row.
     */
    public DashboardEventsAdapter(FragmentActivity activity) {
        this.mActivity = activity;
        iNumItems2Show=null;
        generateActions();
    }
    /**
     * With a cap n, at most n rows are shown, and when the history is longer than n the last one
     * (position n-1) becomes the overflow row.
     */
    public DashboardEventsAdapter(FragmentActivity activity,Integer NumItems2Show) {
        this.mActivity = activity;
        iNumItems2Show=NumItems2Show;
        generateActions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_events, parent, false);
                ret = new EventViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_events_overflow, parent, false);
                ret = new OverflowViewHolder(view);
                break;
            }
        }
        return ret;
    }

    @Override
    public int getItemViewType(int i) {
        // Example: a cap of 5 and 8 events gives getItemCount 5, positions 0 to 3 as events and
        // position 4 as overflow; with exactly 5 events nothing overflows and all five rows are
        // events.
        int ret = 0;
        // if the list is longer than the number top show, display special field to do so, but only of in last entry in the top list
        if ((mRecentEvents != null) && (iNumItems2Show != null) && (mRecentEvents.size() > iNumItems2Show) && (i == iNumItems2Show-1) ) {
            ret = 1;
        }
        return ret;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder != null) {
            // Binding branches on the holder's view type, not on the position, so a holder is
            // always cast to the class that onCreateViewHolder built for it.
            switch (viewHolder.getItemViewType()) {
                case 0: {
                    final EventViewHolder holder = (EventViewHolder) viewHolder;
                    // The position is used directly as the index into the history, so when capped,
                    // event rows show entries 0 to n-2 and the entries from n-1 onward sit behind
                    // the overflow row.
                    HistoryItem recentEvent = mRecentEvents.get(position);
                    holder.mDateView.setText(mDateFormat.format(recentEvent.getDateTime()));
                    holder.mTimeView.setText(mTimeFormat.format(recentEvent.getDateTime()));

                    // Each known type gets its localized label followed by a colon, and the
                    // entry's raw content as body text.
                    if (recentEvent.getType() == HistoryItem.MESSAGE) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.message) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.TOUR) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.tour) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.JOB) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.job) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.ALARM_UNKNOWN) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.alarms_type_unknown) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.ALARM_COOLUNIT) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.alarms_type_coolunit) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.ALARM_TEMPERATURE_APP) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.SYSNOTE_UNKNOWN) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.sysnote_type_unkown) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.SYSNOTE_DLC) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.title_driving_licence_check) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.SYSNOTE_ORDERS) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.sysnote_type_orders) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.ALARM_IGURT) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.igurt_alarm_type_label) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                        // TCC Abnormal alarm with text from server: (content)
                    } else if (recentEvent.getType() == HistoryItem.ALARM_TCC_TEXT) {
                        // This branch passes the resource id straight to setText, so this label
                        // appears without the colon the other branches append.
                        holder.mTitleView.setText(com.solmetor.lib_string_res.R.string.alarm_tcc_message);
                        holder.mContentView.setText(recentEvent.getContent());
                    } else if (recentEvent.getType() == HistoryItem.SYSNOTE_TEMPALARM) {
                        holder.mTitleView.setText(mActivity.getString(com.solmetor.lib_string_res.R.string.tccalarm_sysnote_title) + ":");
                        holder.mContentView.setText(recentEvent.getContent());
                    }
                    // Highlighted events get a bold title derived from the current typeface and
                    // the others get the normal style; both cases are set because holders are
                    // recycled between highlighted and plain entries.
                    holder.mTitleView.setTypeface(Typeface.create(holder.mTitleView.getTypeface(), recentEvent.isHighlight() ? Typeface.BOLD : Typeface.NORMAL));
                    // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned
                    // across highlighted and plain rows.
                    holder.mIconView.setVisibility(recentEvent.isHighlight() ? View.VISIBLE : View.INVISIBLE);

                    // Click handling uses the same type grouping as the labels; the permission
                    // checks run inside the listeners, so they reflect the driver's configuration
                    // at tap time, not at bind time.
                    if (recentEvent.getType() == HistoryItem.MESSAGE) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the chat with the partner id last stored under
                                // "last.chat.partner.id" in the default shared preferences, or
                                // null when none was stored.
                                CommunicationFragment.show(mActivity.getSupportFragmentManager(), PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext()).getString("last.chat.partner.id", null));
                            }
                        });
                    } else if ((recentEvent.getType() == HistoryItem.TOUR) || (recentEvent.getType() == HistoryItem.JOB)) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // get current application configuration
                                final Driver driver = Application.getInstance().getDriver();
                                ConfigHelper cfghelper = new ConfigHelper(driver);

                                //get device permission
                                if (!cfghelper.viewToursEnabled()) {
                                    // Without tour permission, a short snackbar is shown on the
                                    // container view and no dialog opens.
                                    Common.showIdemColoredSnackbar(mActivity.findViewById(R.id.container), mActivity.getResources().getString(com.solmetor.lib_string_res.R.string.toast_no_permission), Snackbar.LENGTH_SHORT);
                                    return;
                                }
                                // Display current tours
                                SelectTourDialogFragment dialog = SelectTourDialogFragment.newInstance();
                                // Tours and jobs both open the same tour selection dialog.
                                dialog.show(mActivity.getSupportFragmentManager(), "dialog-select-tour");
                            }
                        });
                    } else if ((recentEvent.getType() == HistoryItem.ALARM_UNKNOWN)||
                            (recentEvent.getType() == HistoryItem.ALARM_COOLUNIT)||
                            (recentEvent.getType() == HistoryItem.ALARM_TEMPERATURE_APP)||
                            (recentEvent.getType() == HistoryItem.ALARM_IGURT)||
                            (recentEvent.getType() == HistoryItem.ALARM_TCC_TEXT)) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // get current application configuration
                                final Driver driver = Application.getInstance().getDriver();
                                ConfigHelper cfghelper = new ConfigHelper(driver);

                                //get device permission
                                if (!cfghelper.viewAlarmsEnabled()) {
                                    // Every alarm type shares the alarm-view permission; when it
                                    // is missing, a snackbar replaces the navigation.
                                    Common.showIdemColoredSnackbar(mActivity.findViewById(R.id.container), mActivity.getResources().getString(com.solmetor.lib_string_res.R.string.toast_no_permission), Snackbar.LENGTH_SHORT);
                                    return;
                                }
                                // All alarm variants land on the same alarms list.
                                AlarmsFragment.show(mActivity.getSupportFragmentManager());

                            }
                        });
                    } else if (recentEvent.getType() == HistoryItem.SYSNOTE_TEMPALARM) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //TrailerMenuItem
                                final Driver driver = Application.getInstance().getDriver();

                                // The whole back stack is popped inclusively first, so the trailer
                                // screen replaces whatever was stacked instead of landing on top
                                // of it.
                                mActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                // When the driver has no current trailer, an empty id is passed;
                                // the screen is tagged and pushed to the back stack as "trailer".
                                mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, TrailerFragment.newInstance(driver.getActualTrailer() != null ? driver.getActualTrailer().getUniqueId() : "", true), "trailer").addToBackStack("trailer").commit();

                            }
                        });
                    } else if ((recentEvent.getType() == HistoryItem.SYSNOTE_UNKNOWN) ||
                            (recentEvent.getType() == HistoryItem.SYSNOTE_ORDERS)) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // get current application configuration
                                final Driver driver = Application.getInstance().getDriver();
                                ConfigHelper cfghelper = new ConfigHelper(driver);

                                //get device permission
                                if (!cfghelper.viewSysNotificationsEnabled()) {
                                    Common.showIdemColoredSnackbar(mActivity.findViewById(R.id.container), mActivity.getResources().getString(com.solmetor.lib_string_res.R.string.toast_no_permission), Snackbar.LENGTH_SHORT);
                                    return;
                                }
                                // Unknown and order system notes open the notifications list
                                // behind the same sys-notification permission that driving-licence
                                // notes also check.
                                NotificationsFragment.show(mActivity.getSupportFragmentManager());
                            }
                        });
                    } else if (recentEvent.getType() == HistoryItem.SYSNOTE_DLC) {
                        holder.itemView.setOnClickListener((View v) -> {
                            // get current application configuration
                            final Driver driver = Application.getInstance().getDriver();
                            ConfigHelper cfghelper = new ConfigHelper(driver);

                            //get device permission
                            if (!cfghelper.viewSysNotificationsEnabled()) {
                                Common.showIdemColoredSnackbar(mActivity.findViewById(R.id.container), mActivity.getResources().getString(com.solmetor.lib_string_res.R.string.toast_no_permission), Snackbar.LENGTH_SHORT);
                                return;
                            }
                            // Driving-licence notes need that same permission but open the licence
                            // check screen instead.
                            DrivingLicenceCheckFragment.show(mActivity.getSupportFragmentManager());
                        });
                    }
                    break;
                }
                case 1:
                    // The overflow row stands for the entry at the cap position and every entry
                    // after it.
                    OverflowViewHolder holder = (OverflowViewHolder) viewHolder;
                    int newCount = 0;
                    int overflowCount = 0;
                    if ((mRecentEvents != null) && (iNumItems2Show != null)) {
                        overflowCount = mRecentEvents.size() - iNumItems2Show + 1; // +1, weil hinter dem letzten sichtbaren Eintrag noch ein Overflowtext ist
                        // Example: 8 events with a cap of 5 give overflowCount 4, and the loop
                        // scans indexes 4 to 7, counting how many of those hidden entries are
                        // highlighted.
                        if (overflowCount > 0) {
                            for (int i = iNumItems2Show-1; i < mRecentEvents.size(); i++) {
                                HistoryItem mHistoryItem = mRecentEvents.get(i);
                                if (mHistoryItem.isHighlight()) {
                                    newCount++;
                                }
                            }
                        }
                    }

                    // Two highlighted hidden entries, for example, show "(2 " plus the localized
                    // "new" word and ")"; zero hides the text entirely so the row shows no count.
                    if (newCount > 0) {
                        holder.mContentView.setText(String.format("(%d %s)", newCount, mActivity.getString(com.solmetor.lib_string_res.R.string.recent_events_new)));
                        holder.mContentView.setVisibility(View.VISIBLE);
                    } else {
                        holder.mContentView.setVisibility(View.GONE);
                    }

                    // Whenever this row type exists the history is longer than the cap, so
                    // overflowCount is then at least 2; the cleared listener covers the null list
                    // or null cap case.
                    if (overflowCount > 0) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the uncapped recent-events list in the main container, on
                                // the back stack so back returns to the dashboard.
                                mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new RecentEventsFragment(), "recentEvents").addToBackStack(null).commit();
                            }
                        });
                    } else {
                        holder.itemView.setOnClickListener(null);
                    }

                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null history gives 0 rows; a history longer than the cap is cut to the cap; otherwise
        // every entry is counted.
        int cnt = 0;
        if (mRecentEvents != null) {
            if ((iNumItems2Show != null) && (mRecentEvents.size() > iNumItems2Show)) {
                cnt = iNumItems2Show;
            } else {
                cnt = mRecentEvents.size();
            }
        }
        return cnt;
    }

    /**
     * Reload the recent events from the driver and fire a notification
     */
    public void invalidate() {
        // The history is fetched again before notifying, so item count and view types are
        // recomputed against the new list.
        generateActions();
        notifyDataSetChanged();
    }

    /**
     * Load the event history of the driver.
     */
    private void generateActions() {
        // Reads from the application's current driver, so the adapter shows whichever driver is
        // active when it is built or invalidated.
        final Driver driver = Application.getInstance().getDriver();

        // Populate list
        mRecentEvents = driver.getEventHistory();
    }


    /**
     * Holds the five views of an event row, found once per inflated view; title and content use
     * the platform ids text1 and text2.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView mDateView;
        public TextView mTimeView;
        public TextView mTitleView;
        public TextView mContentView;
        public ImageView mIconView;

        public EventViewHolder(View itemView) {
            super(itemView);
            mDateView = (TextView) itemView.findViewById(R.id.timestamp_date);
            mTimeView = (TextView) itemView.findViewById(R.id.timestamp_time);
            mTitleView = (TextView) itemView.findViewById(android.R.id.text1);
            mContentView = (TextView) itemView.findViewById(android.R.id.text2);
            mIconView = (ImageView) itemView.findViewById(android.R.id.icon);
        }
    }

    /**
     * Holds the overflow row's views; binding sets only the content text, its visibility and the
     * row click.
     */
    public class OverflowViewHolder extends RecyclerView.ViewHolder {
        public TextView mContentView;
        public ImageView mIconView;

        public OverflowViewHolder(View itemView) {
            super(itemView);
            mContentView = (TextView) itemView.findViewById(android.R.id.text2);
            mIconView = (ImageView) itemView.findViewById(android.R.id.icon);
        }
    }
}
