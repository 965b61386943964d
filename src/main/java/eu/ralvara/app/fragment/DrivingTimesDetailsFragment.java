/*
 * Shows a driver's remaining and used driving, break and working times on one screen, with a day
 * view and a week view, built from DrivingTime snapshots. When the view is created, the fragment
 * asks the connected service for driving-time data. Each DrivingTimesEvent then stores its
 * snapshot in mDrivingTimeData, flags stale data, projects the stored minutes forward by the time
 * since the request, redraws through updateUI and schedules the next request. updateUI reads the
 * shared snapshot and the mShowWeekInfo toggle, then rewrites the same label/value views with day
 * or week content. Because updateUI dereferences the view fields that onCreateView assigns, it
 * must not run before onCreateView.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DrivingTimesEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DrivingTime;
import eu.ralvara.common.model.RequestData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DrivingTimesDetailsFragment extends EventBusFragment {

    /**
     * The two views are switched against each other in updateUI. progress shows while a driver
     * exists but no usable snapshot is stored, and content shows once one is.
     */
    View progress;
    View content;

    TextView mDriverName;
    TextView mValuesToday;
    TextView mValuesCurrentWeek;
    /**
     * Chooses which set of values updateUI writes: false gives the day/block view and true the
     * week view. Only the click listeners on the two tab labels change it, and it is kept across
     * redraws, so a new snapshot is drawn in whichever view was last chosen.
     */
    Boolean mShowWeekInfo = false;

    /**
     * Both views reuse each label/value pair below with different meanings. updateUI must
     * therefore set or hide every one of them in each branch, or text, colour or visibility left
     * by the other view stays on screen.
     */
    TextView mDrivingLabel1;
    TextView mDrivingValue1;

    TextView mDrivingLabel1b;
    TextView mDrivingValue1b;

    TextView mDrivingLabel1c;
    TextView mDrivingValue1c;

    TextView mDrivingLabel2;
    TextView mDrivingValue2;

    TextView mDrivingLabel2a;
    TextView mDrivingValue2a;

    TextView mBreakLabel1;
    TextView mBreakValue1;

    TextView mBreakLabel2;
    TextView mBreakValue2;

    TextView mBreakLabel3;
    TextView mBreakValue3;

    TextView mWorkingLabel0;
    TextView mWorkingValue0;

    TextView mWorkingLabel0a;
    TextView mWorkingValue0a;

    TextView mWorkingLabel1;
    TextView mWorkingValue1;

    /**
     * Wrapper around pair 1b. It is made visible only by the day branch and hidden by the week
     * branch.
     */
    View mWorkingWrapper1b;
    TextView mWorkingLabel1b;
    TextView mWorkingValue1b;

    TextView mWorkingLabel2;
    TextView mWorkingValue2;

    TextView mWorkingLabel3;
    TextView mWorkingValue3;

    /**
     * The offset text and its wrapper. The wrapper is shown only in the day view, and only when
     * the TCO-to-OBU offset is two minutes or more.
     */
    TextView mWorkingOffset;
    View mWorkingOffsetView;

    TextView mDrivingHint;
    TextView mBreakHint;
    TextView mWorkingHint;
    /**
     * These three texts form the old-data hint. They are written in onEventMainThread rather than
     * updateUI, so switching between day and week does not change them.
     */
    TextView mTextOldData;
    TextView mTimestampOldData;
    TextView mWarningOldData;
    TextView mDrivingTimeConstraint;
    View mDrivingHintView;
    View mBreakHintView;
    View mWorkingHintView;
    View mHintOldDataView;

    /**
     * onEventMainThread switches this icon between the warning drawable and the clock drawable
     * depending on how old the data is.
     */
    ImageView timeIcon;

    /**
     * Row wrappers that each branch of updateUI shows or hides. For example, the driving 1b/1c
     * rows exist only in the day view.
     */
    View mDriving1bView;
    View mDriving1cView;
    View mBreakValue1View;
    View mBreakValue2View;
    View mBreakValue3View;
    View mBreakWorkingValue2View;
    View mBreakWorkingValue3View;

    /**
     * The latest snapshot from a DrivingTimesEvent. It is null until the first event, and while it
     * is null updateUI shows progress. onEventMainThread changes it in place through updateTimes
     * before drawing, so the drawn values are projected, not raw.
     */
    DrivingTime mDrivingTimeData = null;

    /**
     * Takes no arguments because all displayed data arrives later through events.
     */
    public static Fragment newInstance() {
        return new DrivingTimesDetailsFragment();
    }

    /**
     * Inflates the layout and caches every view that updateUI and onEventMainThread touch later.
     * Nothing is drawn here; the first updateUI call happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the main view
        View mainView = inflater.inflate(R.layout.fragment_driving_times_details, container, false);

        progress = mainView.findViewById(R.id.progress);
        content = mainView.findViewById(R.id.content);

        mDriverName = mainView.findViewById(R.id.driver_name);
        mValuesToday = mainView.findViewById(R.id.label_day);
        mValuesCurrentWeek = mainView.findViewById(R.id.label_week);

        mDrivingLabel1 = mainView.findViewById(R.id.label_driving_1);
        mDrivingValue1 = mainView.findViewById(R.id.value_driving_1);

        mDrivingLabel1b = mainView.findViewById(R.id.label_driving_1b);
        mDrivingValue1b = mainView.findViewById(R.id.value_driving_1b);

        mDrivingLabel1c = mainView.findViewById(R.id.label_driving_1c);
        mDrivingValue1c = mainView.findViewById(R.id.value_driving_1c);

        mDrivingLabel2 = mainView.findViewById(R.id.label_driving_2);
        mDrivingValue2 = mainView.findViewById(R.id.value_driving_2);

        mDrivingLabel2a = mainView.findViewById(R.id.label_driving_2a);
        mDrivingValue2a = mainView.findViewById(R.id.value_driving_2a);

        mBreakLabel1 = mainView.findViewById(R.id.label_break_1);
        mBreakValue1 = mainView.findViewById(R.id.value_break_1);

        mBreakLabel2 = mainView.findViewById(R.id.label_break_2);
        mBreakValue2 = mainView.findViewById(R.id.value_break_2);

        mBreakLabel3 = mainView.findViewById(R.id.label_break_3);
        mBreakValue3 = mainView.findViewById(R.id.value_break_3);

        mWorkingLabel0 = mainView.findViewById(R.id.label_working_0);
        mWorkingValue0 = mainView.findViewById(R.id.value_working_0);

        mWorkingLabel0a = mainView.findViewById(R.id.label_working_0a);
        mWorkingValue0a = mainView.findViewById(R.id.value_working_0a);

        mWorkingLabel1 = mainView.findViewById(R.id.label_working_1);
        mWorkingValue1 = mainView.findViewById(R.id.value_working_1);

        mWorkingWrapper1b = mainView.findViewById(R.id.wrapper_working_value1b);
        mWorkingLabel1b = mainView.findViewById(R.id.label_working_1b);
        mWorkingValue1b = mainView.findViewById(R.id.value_working_1b);

        mWorkingLabel2 = mainView.findViewById(R.id.label_working_2);
        mWorkingValue2 = mainView.findViewById(R.id.value_working_2);

        mWorkingLabel3 = mainView.findViewById(R.id.label_working_3);
        mWorkingValue3 = mainView.findViewById(R.id.value_working_3);

        mWorkingOffset = mainView.findViewById(R.id.offset_time);
        mWorkingOffsetView = mainView.findViewById(R.id.offset_time_wrapper);
        mDrivingHint = mainView.findViewById(R.id.hint_driving_time);
        mBreakHint = mainView.findViewById(R.id.hint_break);
        mWorkingHint = mainView.findViewById(R.id.hint_working_time);
        mTextOldData = mainView.findViewById(R.id.old_data_text);
        mTimestampOldData = mainView.findViewById(R.id.timestamp_old_data_text);
        mWarningOldData = mainView.findViewById(R.id.old_data_text_warning);
        mDrivingTimeConstraint = mainView.findViewById(R.id.constraint_driving_time);

        mDrivingHintView = mainView.findViewById(R.id.info_driving_time);
        mBreakHintView = mainView.findViewById(R.id.info_break);
        mWorkingHintView = mainView.findViewById(R.id.info_working_time);

        mHintOldDataView = mainView.findViewById(R.id.old_data_view);
        timeIcon = mainView.findViewById(R.id.ic_time);

        mDriving1bView = mainView.findViewById(R.id.driving_1b_wrapper);
        mDriving1cView = mainView.findViewById(R.id.driving_1c_wrapper);
        mBreakValue1View = mainView.findViewById(R.id.wrapper_break_value1);
        mBreakValue2View = mainView.findViewById(R.id.wrapper_break_value2);
        mBreakValue3View = mainView.findViewById(R.id.wrapper_break_value3);
        mBreakWorkingValue2View = mainView.findViewById(R.id.wrapper_working_value2);
        mBreakWorkingValue3View = mainView.findViewById(R.id.wrapper_working_value3);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tab click only flips mShowWeekInfo and redraws from the stored snapshot. It does not
        // request fresh data.
        mValuesToday.setOnClickListener(v -> {
            mShowWeekInfo = false;
            updateUI();
        });

        mValuesCurrentWeek.setOnClickListener(v -> {
            mShowWeekInfo = true;
            updateUI();
        });

        // With no snapshot yet, this draw shows the progress view. If this fragment instance still
        // holds mDrivingTimeData from an earlier view, those values appear at once. The request
        // that follows needs a driver to be set, because getDriver() is dereferenced without a
        // check. Its reply callback does nothing, so the screen is filled only when
        // onEventMainThread stores a snapshot.
        updateUI();

        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.DRIVINGTIMES, Application.getInstance().getDriver().getUniqueId())), response -> {
        }, 30000L);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the drawer indicator is disabled and the action bar adjusted
        // each time the fragment comes back. The casts require the hosting activity to be both a
        // ServiceConnectedActivity and an AppCompatActivity.
        super.onResume();

        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The title is set only when the is_tablet resource is true. On other devices the
            // action bar keeps its current title, and only the logo is turned off.
            if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
                actionBar.setTitle(com.solmetor.lib_string_res.R.string.title_rlz);
            }

            actionBar.setDisplayUseLogoEnabled(false);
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
     * Redraws the screen from mDrivingTimeData and mShowWeekInfo. There are three outcomes: a
     * usable snapshot fills the content, a driver without a usable snapshot shows progress, and no
     * driver leaves every view as it was. Every value goes through calcDisplayTimeFromMinutes or
     * formatShiftDate after a null check, and null shows the asset_not_available string.
     */
    private void updateUI() {

        Driver driver = Application.getInstance().getDriver();
        // getDataFailure must be exactly Boolean.FALSE. A null failure flag counts as failure and
        // leads to the progress branch, like a true flag does.
        if( driver != null && mDrivingTimeData != null && Boolean.FALSE.equals(mDrivingTimeData.getDataFailure())) {

            if (progress != null && content != null) {
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }

            // The driver name wins over the card number. The card number gets a "#" prefix, and
            // with neither present the label is set to an empty string, which clears any earlier
            // name.
            String currentLabel = "";
            if(!TextUtils.isEmpty(driver.getName())) {
                currentLabel += driver.getName();
            } else if(!TextUtils.isEmpty(driver.getDriverCardNumber())) {
                currentLabel = "#" + driver.getDriverCardNumber();
            }

            mDriverName.setText(currentLabel);

            // Week branch: shows weekly and two-week remaining driving and working times, and
            // hides the rows that make sense only for the current day or block.
            if (mShowWeekInfo) {

                mDrivingLabel1.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_driving_time_week));
                mDrivingValue1.setText(mDrivingTimeData.getDrivingTimeWeekLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getDrivingTimeWeekLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                // Zero or negative remaining time switches to the alarm colour; for example, -5
                // minutes left is drawn in content_alarm. A null value keeps the default colour
                // next to the not-available text.
                mDrivingValue1.setTextColor(mDrivingTimeData.getDrivingTimeWeekLeft() != null && mDrivingTimeData.getDrivingTimeWeekLeft() <= 0 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));

                mDrivingLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_driving_time_2_weeks));
                mDrivingValue2.setText(mDrivingTimeData.getDrivingTime2WeeksLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getDrivingTime2WeeksLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mDrivingValue2.setTextColor(mDrivingTimeData.getDrivingTime2WeeksLeft() != null && mDrivingTimeData.getDrivingTime2WeeksLeft() <= 0 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));

                // These day-only rows are hidden here and made visible again by the day branch. A
                // new row added to the day branch needs a matching hide here.
                mDriving1bView.setVisibility(View.GONE);
                mDriving1cView.setVisibility(View.GONE);
                mDrivingLabel2a.setVisibility(View.GONE);
                mDrivingValue2a.setVisibility(View.GONE);
                mDrivingTimeConstraint.setVisibility(View.GONE);
                mDrivingHintView.setVisibility(View.GONE);

                mBreakValue1View.setVisibility(View.GONE);
                mBreakValue2View.setVisibility(View.GONE);
                mBreakValue3View.setVisibility(View.GONE);
                mBreakHintView.setVisibility(View.VISIBLE);

                // The null check comes first because a switch on a null Integer throws
                // NullPointerException. Counts 0 to 3 each have their own string, and any other
                // count, such as 4 or -1, falls to the rest no-data hint.
                if (mDrivingTimeData.getRestTimeReductionLeft() != null) {
                    switch (mDrivingTimeData.getRestTimeReductionLeft()) {
                        case 0:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_zero_reductions_possible));
                            break;
                        case 1:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_one_reduction_possible_short));
                            break;
                        case 2:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_two_reductions_possible));
                            break;
                        case 3:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_three_reductions_possible));
                            break;
                        default:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                            break;
                    }
                } else {
                    mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                }

                // The block working rows 0 and 0a have no week meaning, so both labels and values
                // are hidden individually. The day branch makes them visible again.
                mWorkingLabel0.setVisibility(View.GONE);
                mWorkingValue0.setVisibility(View.GONE);
                mWorkingLabel0a.setVisibility(View.GONE);
                mWorkingValue0a.setVisibility(View.GONE);

                mWorkingLabel1.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_working_time_week_used));
                mWorkingValue1.setText(mDrivingTimeData.getWorkTimeWeek() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getWorkTimeWeek()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                // The colour is reset explicitly because the day branch may have left the alarm
                // colour on this view for a today sum above 600 minutes.
                mWorkingValue1.setTextColor(getResources().getColor(R.color.text_default));
                mWorkingWrapper1b.setVisibility(View.GONE);

                mWorkingLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_working_time_this_week));
                mWorkingValue2.setText(mDrivingTimeData.getWorkTimeWeekLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getWorkTimeWeekLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                // Week values are written into rows 2 and 3 while their wrappers are hidden. Only
                // the day branch shows these wrappers, for the shift start and end.
                mBreakWorkingValue2View.setVisibility(View.GONE);

                mWorkingLabel3.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_working_time_current_two_weeks));
                mWorkingValue3.setText(mDrivingTimeData.getWorkTime2WeeksLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getWorkTime2WeeksLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mBreakWorkingValue3View.setVisibility(View.GONE);

                mWorkingOffsetView.setVisibility(View.GONE);
                mWorkingHintView.setVisibility(View.GONE);

                // The selected tab gets tertiary and the other gets secondary; the day branch
                // swaps these two colours.
                mValuesToday.setBackgroundColor(getResources().getColor(R.color.secondary));
                mValuesCurrentWeek.setBackgroundColor(getResources().getColor(R.color.tertiary));
            } else {

                // Day branch: shows block and daily driving, breaks, rests and working sums, plus
                // shift times, constraint and offset.
                mDrivingLabel1.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_block_driving_time_remaining));
                mDrivingValue1.setText(mDrivingTimeData.getBlockDrivingTimeLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getBlockDrivingTimeLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mDrivingValue1.setTextColor(mDrivingTimeData.getBlockDrivingTimeLeft() != null && mDrivingTimeData.getBlockDrivingTimeLeft() <= 0 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));

                // The 1b and 1c rows show used and remaining combined work-and-drive time for the
                // block. Unlike the driving values, they never switch to the alarm colour.
                mDrivingLabel1b.setText(getResources().getString(com.solmetor.lib_string_res.R.string.label_block_work_drv_used));
                mDrivingValue1b.setText(mDrivingTimeData.getBlockWorkDriveUsed() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getBlockWorkDriveUsed()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mDriving1bView.setVisibility(View.VISIBLE);

                mDrivingLabel1c.setText(getResources().getString(com.solmetor.lib_string_res.R.string.label_block_work_drv_left));
                mDrivingValue1c.setText(mDrivingTimeData.getBlockWorkDriveLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getBlockWorkDriveLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mDriving1cView.setVisibility(View.VISIBLE);

                mDrivingLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_day_driving_time_remaining));
                mDrivingValue2.setText(mDrivingTimeData.getDrivingTimeTodayLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getDrivingTimeTodayLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mDrivingValue2.setTextColor(mDrivingTimeData.getDrivingTimeTodayLeft() != null && mDrivingTimeData.getDrivingTimeTodayLeft() <= 0 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));

                mDrivingLabel2a.setText(getResources().getString(com.solmetor.lib_string_res.R.string.drv_times_drv_work_today_left));
                mDrivingValue2a.setText(mDrivingTimeData.getDayWorkDrvLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getDayWorkDrvLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mDrivingValue2a.setTextColor(mDrivingTimeData.getDayWorkDrvLeft() != null && mDrivingTimeData.getDayWorkDrvLeft() <= 0 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));
                mDrivingLabel2a.setVisibility(View.VISIBLE);
                mDrivingValue2a.setVisibility(View.VISIBLE);

                mDrivingHintView.setVisibility(View.VISIBLE);
                // Remaining driving-time extensions are mapped to a hint: 0, 1 and 2 each select
                // their own string. Null and any other count show the driving no-data hint.
                if (mDrivingTimeData.getAddDrivingTimeLeft() != null) {
                    switch (mDrivingTimeData.getAddDrivingTimeLeft()) {
                        case 0:
                            mDrivingHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_two_driving_time_extensions_possible));
                            break;
                        case 1:
                            mDrivingHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_one_driving_time_extensions_possible));
                            break;
                        case 2:
                            mDrivingHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_all_driving_time_extensions_possible));
                            break;
                        default:
                            mDrivingHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_driving_no_data));
                            break;
                    }
                } else {
                    mDrivingHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_driving_no_data));
                }

                // Null and UNKNOWN hide the constraint line. getConstraintText is therefore called
                // only with a known value, which also keeps its enum switch from receiving null.
                if(mDrivingTimeData.getDrivingTimeConstraint() != null && !mDrivingTimeData.getDrivingTimeConstraint().equals(DrivingTime.DrivingTimeConstraint.UNKNOWN)) {

                    mDrivingTimeConstraint.setVisibility(View.VISIBLE);
                    mDrivingTimeConstraint.setText(getConstraintText(mDrivingTimeData.getDrivingTimeConstraint()));
                }
                else {

                    mDrivingTimeConstraint.setVisibility(View.GONE);
                }

                mBreakLabel1.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_break_times));
                // A negative remaining break is clamped to zero before formatting. For example,
                // -20 after projection is shown as 0 hours 0 minutes, not as a negative time.
                mBreakValue1.setText(mDrivingTimeData.getBlockBreakTimeLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getBlockBreakTimeLeft() > 0 ? mDrivingTimeData.getBlockBreakTimeLeft() : 0) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_rest_times));
                mBreakValue2.setText(mDrivingTimeData.getRestTimeDay() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getRestTimeDay()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakLabel3.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_day_rest_time));
                String dayTime;
                if (mDrivingTimeData.getDayRestTimeLeft() != null) {
                    // The same clamp applies to remaining daily rest, so a value of 0 or below is
                    // shown as 0 hours 0 minutes.
                    dayTime = mDrivingTimeData.getDayRestTimeLeft() > 0 ? calcDisplayTimeFromMinutes(mDrivingTimeData.getDayRestTimeLeft()) : calcDisplayTimeFromMinutes(0);
                } else {
                    dayTime = getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available);
                }
                mBreakValue3.setText(dayTime);

                // work status 3: resting
                mBreakValue1View.setVisibility(View.VISIBLE);
                // The remaining-rest rows 2 and 3 are shown only while the TCO work status is 3. A
                // null status hides both, while row 1 (break) is always shown in the day view.
                mBreakValue2View.setVisibility(mDrivingTimeData.getTCOWorkStatus() != null && mDrivingTimeData.getTCOWorkStatus().intValue() == 3 ? View.VISIBLE : View.GONE);
                mBreakValue3View.setVisibility(mDrivingTimeData.getTCOWorkStatus() != null && mDrivingTimeData.getTCOWorkStatus().intValue() == 3 ? View.VISIBLE : View.GONE);
                mBreakHintView.setVisibility(View.VISIBLE);

                // This mapping from reduction count to hint is the same as in the week branch.
                // Changing one without the other makes the two views disagree.
                if (mDrivingTimeData.getRestTimeReductionLeft() != null) {
                    switch (mDrivingTimeData.getRestTimeReductionLeft()) {
                        case 0:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_zero_reductions_possible));
                            break;
                        case 1:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_one_reduction_possible_short));
                            break;
                        case 2:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_two_reductions_possible));
                            break;
                        case 3:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_three_reductions_possible));
                            break;
                        default:
                            mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                            break;
                    }
                } else {
                    mBreakHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                }

                mWorkingLabel0.setVisibility(View.VISIBLE);
                mWorkingValue0.setVisibility(View.VISIBLE);
                mWorkingLabel0.setText(getResources().getString(com.solmetor.lib_string_res.R.string.label_block_working_time_used));
                mWorkingValue0.setText(mDrivingTimeData.getBlockWorkTimeLeft() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getBlockWorkTimeLeft()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mWorkingLabel0a.setVisibility(View.VISIBLE);
                mWorkingValue0a.setVisibility(View.VISIBLE);
                mWorkingLabel0a.setText(getResources().getString(com.solmetor.lib_string_res.R.string.drv_times_block_work_used));
                mWorkingValue0a.setText(mDrivingTimeData.getBlockWorkUsed() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getBlockWorkUsed()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mWorkingLabel1.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_sum_working_time_today));
                mWorkingValue1.setText(mDrivingTimeData.getSumWorkTimeToday() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getSumWorkTimeToday()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                // The alarm colour applies only above 600 minutes (10 hours): a sum of 600 keeps
                // the default colour, and 601 turns to alarm.
                mWorkingValue1.setTextColor(mDrivingTimeData.getSumWorkTimeToday() != null && mDrivingTimeData.getSumWorkTimeToday() > 10 * 60 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));
                mWorkingWrapper1b.setVisibility(View.VISIBLE);

                mWorkingLabel1b.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_sum_day_driving_and_work));
                mWorkingValue1b.setText(mDrivingTimeData.getSumWorkTimeAndDriveToday() != null ? calcDisplayTimeFromMinutes(mDrivingTimeData.getSumWorkTimeAndDriveToday()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                // The combined work-and-drive sum uses the same 600-minute limit as the working
                // sum above.
                mWorkingValue1b.setTextColor(mDrivingTimeData.getSumWorkTimeAndDriveToday() != null && mDrivingTimeData.getSumWorkTimeAndDriveToday() > 10 * 60 ? getResources().getColor(R.color.content_alarm) : getResources().getColor(R.color.text_default));

                mWorkingLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_shift_start));
                // Shift start and end go through formatShiftDate. That method treats the value as
                // seconds and adds the absolute TCO-to-OBU offset before formatting.
                mWorkingValue2.setText(mDrivingTimeData.getShiftStart() != null ? formatShiftDate(mDrivingTimeData.getShiftStart()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakWorkingValue2View.setVisibility(View.VISIBLE);

                mWorkingLabel3.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_shift_end));
                mWorkingValue3.setText(mDrivingTimeData.getShiftEnd() != null ? formatShiftDate(mDrivingTimeData.getShiftEnd()) : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mBreakWorkingValue3View.setVisibility(View.VISIBLE);

                // Offsets of 120 seconds or more in either direction are shown; 119 or -119 hides
                // the row. The offset is in seconds, since it is divided by 60 to give the
                // displayed minutes.
                if (mDrivingTimeData.getOffsetTCOToOBUTime() != null && Math.abs(mDrivingTimeData.getOffsetTCOToOBUTime()) >= 120f) {
                    // Rounds to whole minutes by adding 0.5 before the int cast. For example, 150
                    // s gives 2.5 + 0.5 = 3.0, shown as 3, and 130 s gives about 2.67, shown as 2.
                    int offset = (int) (mDrivingTimeData.getOffsetTCOToOBUTime() / 60f + 0.5);
                    mWorkingOffset.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_offset_warning) + " " + offset + " " + getResources().getString(com.solmetor.lib_string_res.R.string.minutes));
                    mWorkingOffsetView.setVisibility(View.VISIBLE);
                } else {
                    mWorkingOffsetView.setVisibility(View.GONE);
                }

                mWorkingHintView.setVisibility(View.VISIBLE);
                mWorkingHint.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_working));

                mValuesToday.setBackgroundColor(getResources().getColor(R.color.tertiary));
                mValuesCurrentWeek.setBackgroundColor(getResources().getColor(R.color.secondary));
            }
        } else if (driver != null) {
            if (progress != null && content != null) {
                progress.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a new snapshot. It stores the snapshot, updates the old-data hint, projects the
     * counters forward by the whole minutes since the request, redraws, and schedules the next
     * request. event.getDrivingTimes() must not be null, because its timestamp is read before any
     * check. A driver must be set, because the follow-up request dereferences getDriver()
     * directly.
     */
    public void onEventMainThread(DrivingTimesEvent event) {

        // The new snapshot replaces the old one entirely. Any projection made on the previous
        // snapshot is discarded rather than added up.
        mDrivingTimeData = event.getDrivingTimes();

        int elapsedTimeInMinutes = 0;

        // With no request timestamp, the old-data hint keeps its previous state and no projection
        // is applied, because elapsedTimeInMinutes stays 0.
        if(mDrivingTimeData.getTimestampDataRequest() != null) {

            // The 30-minute test runs before the one-minute test, so very old data gets the
            // warning icon and text. At 31 or more whole minutes the warning shows, at 2 to 30 the
            // clock icon shows without the warning, and below that the hint is hidden.
            if (isDataOlderThan30Min(mDrivingTimeData.getTimestampDataRequest())) {

                timeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_warning_old_driving_time));
                mTextOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_data_old_1));
                // Both stale branches show getTcoStateSince, not the request timestamp, using a
                // fixed pattern and the German locale.
                mTimestampOldData.setText(new SimpleDateFormat("dd.MM.yyyy   HH:mm", Locale.GERMANY).format(mDrivingTimeData.getTcoStateSince()));
                mWarningOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_data_old_3));
                mWarningOldData.setVisibility(View.VISIBLE);
                mHintOldDataView.setVisibility(View.VISIBLE);

            } else if(isDataOlderThanOneMin(mDrivingTimeData.getTimestampDataRequest())) {

                timeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_measure_time));
                mTextOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_data_old_1));
                mTimestampOldData.setText(new SimpleDateFormat("dd.MM.yyyy   HH:mm", Locale.GERMANY).format(mDrivingTimeData.getTcoStateSince()));
                mWarningOldData.setVisibility(View.GONE);
                mHintOldDataView.setVisibility(View.VISIBLE);

            } else {

                mHintOldDataView.setVisibility(View.GONE);

            }

            long now = new Date().getTime();
            // Elapsed time is truncated to whole minutes, so 119 s gives 1 and 59 s gives 0. A
            // request timestamp in the future gives a negative value, which the check below skips.
            elapsedTimeInMinutes = (int) ((now - mDrivingTimeData.getTimestampDataRequest()) / (60 * 1000));
        }

        // This runs after the age block, so it overwrites the hint text chosen there. The hint's
        // visibility stays as the age block set it, so the sync text appears only when the hint is
        // already visible.
        if(mDrivingTimeData.getTCOWorkStatus() != mDrivingTimeData.getOBUWorkStatus()) {
            mTextOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_data_sync));
        }

        // Projection changes the stored snapshot in place, so the following updateUI draws the
        // adjusted values. When elapsed minutes are 0 the values are drawn as received.
        if(elapsedTimeInMinutes > 0) {
            updateTimes(elapsedTimeInMinutes);
        }

        updateUI();

        View view = getView();

        RequestData req = new RequestData(RequestData.Type.DRIVINGTIMES, Application.getInstance().getDriver().getUniqueId());
        // Schedules the next request through Common.postDelayedUpdate with the current view. It
        // falls back to 30 when the snapshot gives no update interval.
        Common.postDelayedUpdate(view, req, mDrivingTimeData != null && mDrivingTimeData.getUpdateInterval() != null ? mDrivingTimeData.getUpdateInterval() : 30);
    }

    /**
     * Applies the elapsed minutes to the day and week counters according to the TCO work status. A
     * null status becomes 0, which matches no case, so nothing changes.
     */
    private void updateTimes(int elapsedTimeInMinutes) {
        updateDayTimesInternal(elapsedTimeInMinutes, mDrivingTimeData.getTCOWorkStatus() != null ? mDrivingTimeData.getTCOWorkStatus().intValue() : 0);
        updateWeekTimesInternal(elapsedTimeInMinutes, mDrivingTimeData.getTCOWorkStatus() != null ? mDrivingTimeData.getTCOWorkStatus().intValue() : 0);
    }

    // work states: 2 = working, 3 = resting, 4 = driving
    private void updateDayTimesInternal(int elapsedTimeInMinutes, int currentWorkState) {

        // While working, the elapsed minutes are added to today's sums. While resting, they are
        // subtracted from the remaining break and daily rest. While driving, they are subtracted
        // from the remaining block and daily driving and added to the combined work-and-drive sum.
        // Other states change nothing, and null fields stay null. Example: driving, 5 minutes
        // elapsed, 120 block minutes left becomes 115.
        switch (currentWorkState) {
            case 2:

                if (mDrivingTimeData.getSumWorkTimeToday() != null) {
                    mDrivingTimeData.setSumWorkTimeToday(mDrivingTimeData.getSumWorkTimeToday() + elapsedTimeInMinutes);
                }
                if (mDrivingTimeData.getSumWorkTimeAndDriveToday() != null) {
                    mDrivingTimeData.setSumWorkTimeAndDriveToday(mDrivingTimeData.getSumWorkTimeAndDriveToday() + elapsedTimeInMinutes);
                }

                break;
            case 3:

                if (mDrivingTimeData.getBlockBreakTimeLeft() != null) {
                    mDrivingTimeData.setBlockBreakTimeLeft(mDrivingTimeData.getBlockBreakTimeLeft() - elapsedTimeInMinutes);
                }
                if (mDrivingTimeData.getDayRestTimeLeft() != null) {
                    mDrivingTimeData.setDayRestTimeLeft(mDrivingTimeData.getDayRestTimeLeft() - elapsedTimeInMinutes);
                }
                break;
            case 4:

                if (mDrivingTimeData.getBlockDrivingTimeLeft() != null) {
                    mDrivingTimeData.setBlockDrivingTimeLeft(mDrivingTimeData.getBlockDrivingTimeLeft() - elapsedTimeInMinutes);
                }
                if (mDrivingTimeData.getDrivingTimeTodayLeft() != null) {
                    mDrivingTimeData.setDrivingTimeTodayLeft(mDrivingTimeData.getDrivingTimeTodayLeft() - elapsedTimeInMinutes);
                }

                if (mDrivingTimeData.getSumWorkTimeAndDriveToday() != null) {
                    mDrivingTimeData.setSumWorkTimeAndDriveToday(mDrivingTimeData.getSumWorkTimeAndDriveToday() + elapsedTimeInMinutes);
                }

                break;
        }
    }

    /**
     * Week counterpart of the day projection. Resting has no weekly effect here. Driving also
     * counts toward WorkTimeWeek: for example, 3 minutes of driving turns 2000 week minutes left
     * into 1997 and 500 worked week minutes into 503.
     */
    private void updateWeekTimesInternal(int elapsedTimeInMinutes, int currentWorkState) {

        switch (currentWorkState) {
            case 2:

                if (mDrivingTimeData.getWorkTimeWeek() != null) {
                    mDrivingTimeData.setWorkTimeWeek(mDrivingTimeData.getWorkTimeWeek() + elapsedTimeInMinutes);
                }
                if (mDrivingTimeData.getWorkTimeWeekLeft() != null) {
                    mDrivingTimeData.setWorkTimeWeekLeft(mDrivingTimeData.getWorkTimeWeekLeft() - elapsedTimeInMinutes);
                }
                if (mDrivingTimeData.getWorkTime2WeeksLeft() != null) {
                    mDrivingTimeData.setWorkTime2WeeksLeft(mDrivingTimeData.getWorkTime2WeeksLeft() - elapsedTimeInMinutes);
                }

                break;
            case 4:

                if (mDrivingTimeData.getDrivingTimeWeekLeft() != null) {
                    mDrivingTimeData.setDrivingTimeWeekLeft(mDrivingTimeData.getDrivingTimeWeekLeft() - elapsedTimeInMinutes);
                }
                if (mDrivingTimeData.getDrivingTime2WeeksLeft() != null) {
                    mDrivingTimeData.setDrivingTime2WeeksLeft(mDrivingTimeData.getDrivingTime2WeeksLeft() - elapsedTimeInMinutes);
                }

                if (mDrivingTimeData.getWorkTimeWeek() != null) {
                    mDrivingTimeData.setWorkTimeWeek(mDrivingTimeData.getWorkTimeWeek() + elapsedTimeInMinutes);
                }

                break;
        }
    }

    /**
     * Computes age in whole minutes through truncating division and is true only from 31 whole
     * minutes, so 30 min 59 s gives false. A timestamp in the future gives a negative age and
     * false. A null timestamp would fail on unboxing, which is why the caller checks for null
     * first.
     */
    private Boolean isDataOlderThan30Min(Long timestamp) {

        Long mills = Long.valueOf(System.currentTimeMillis()) - timestamp;

        Long seconds = mills / 1000;
        Long minutes = seconds / 60;

        return (minutes > 30);
    }

    /**
     * Same calculation as the 30-minute check, with a lower threshold: true only from 2 whole
     * minutes, so 1 min 59 s gives false.
     */
    private Boolean isDataOlderThanOneMin(Long timestamp) {

        Long mills = Long.valueOf(System.currentTimeMillis()) - timestamp;

        Long seconds = mills / 1000;
        Long minutes = seconds / 60;

        return (minutes > 1);
    }

    /**
     * Maps a known constraint to its string. Any enum value without a case, such as UNKNOWN,
     * returns an empty string. The caller must not pass null, because a switch on a null enum
     * throws NullPointerException.
     */
    private String getConstraintText(DrivingTime.DrivingTimeConstraint constraintId) {
        String constraintText = "";

        switch (constraintId) {
            case BLOCK:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_block);
                break;
            case DAY:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_day);
                break;
            case WEEK:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_week);
                break;
            case DOUBLE_WEEK:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_double_week);
                break;
            case BLOCK_WORK:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_block_work);
                break;
            case DAY_WORK:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_work_time_day);
                break;
            case SHIFT_END:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_shift_end);
                break;
            case WEEK_REST:
                constraintText = getResources().getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_week_rest);
                break;
            default:
                break;
        }

        return constraintText;

    }

    /**
     * Formats minutes as hours and minutes with localized unit strings, for example 135 becomes "2
     * h   15 min" with the units from resources. The parameter must not be null, since it is
     * unboxed at once; every caller checks for null first.
     */
    private String calcDisplayTimeFromMinutes(Integer minutesInput) {
        String displayTime = "";

        int hours = minutesInput / 60;
        int minutes = minutesInput % 60;

        // Java division truncates toward zero, so -75 gives hours -1 and minutes -15. Math.abs
        // strips both signs and one leading "- " marks the whole value, giving "- 1 h   15 min".
        // For -30, hours is 0 and the output is "- 0 h   30 min".
        if (minutesInput < 0) {
            displayTime = "- " + Math.abs(hours) + " " + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_hour) + "   " + Math.abs(minutes) + " " + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
        } else {
            displayTime = hours + " " + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_hour) + "   " + minutes + " " + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
        }

        return displayTime;
    }

    /**
     * Turns a shift time given in seconds into date text, after shifting it by the absolute
     * TCO-to-OBU offset. The offset is read from mDrivingTimeData, so this must run while a
     * snapshot is stored.
     */
    private String formatShiftDate(Long input) {

        String shiftDate;

        long offset = 0;
        if (mDrivingTimeData.getOffsetTCOToOBUTime() != null)
            offset = Math.abs(mDrivingTimeData.getOffsetTCOToOBUTime());

        // Seconds are converted to milliseconds, and the offset magnitude is added the same way.
        // For example, an offset of -150 or 150 adds 150000 ms, since only its absolute value is
        // used.
        input = input * 1000;
        input += (offset * 1000);

        Date date = new Date(input);
        // A new formatter is created on each call with a fixed pattern and the German locale,
        // matching the old-data timestamp format in onEventMainThread.
        SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy   HH:mm", Locale.GERMANY);

        shiftDate = df2.format(date);

        return shiftDate;
    }

}
