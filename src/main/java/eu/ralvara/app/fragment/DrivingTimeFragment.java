/*
 * Shows a driver's driving, break and working times from a DrivingTimeSL snapshot, in either a day
 * view or a week view. onResume sends an INIT request the first time and UPDATE requests after
 * that, through the hosting ServiceConnectedActivity. Data arrives in onEventMainThread, which
 * stores it in mDrivingTimeSLData, redraws through updateUI and hands a further UPDATE request to
 * Common.postDelayedUpdate. updateUI fills almost every view from the stored snapshot and the
 * current clock, and shows a progress view until a snapshot exists. The refresh and logout buttons
 * send DriverAction messages back through the same activity.
 */
package eu.ralvara.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DrivingTimesEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.DrivingTime;
import eu.ralvara.common.model.DrivingTimeSL;
import eu.ralvara.common.model.RequestData;

import java.math.RoundingMode;
import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * The host must be a ServiceConnectedActivity that is also an AppCompatActivity. onResume,
 * requestRefresh and onClearDriverDataClick cast getActivity() to these types without checks, so
 * any other host throws ClassCastException.
 */
public class DrivingTimeFragment extends EventBusFragment {

    public static final String LABEL = "driving_time_sl";

    public TextView mNextRefresh;
    public TextView mTimestampView;
    public TextView mDrivingTimeGeneralError;
    TextView mTimeOfMeasurement;
    public View mTimestampWrapper;
    TextView mValuesToday;
    TextView mValuesCurrentWeek;
    /**
     * Chooses the branch of updateUI: false draws the day rows, true draws the week rows. Only the
     * two tab click listeners in onViewCreated change it.
     */
    Boolean mShowWeekInfo = false;
    /**
     * The latest snapshot from onEventMainThread. While it is null, updateUI only shows the
     * progress view. It is kept on the fragment instance, so it outlives view recreation.
     */
    DrivingTimeSL mDrivingTimeSLData = null;
    /**
     * Countdown text built by refreshCountDown and copied into mNextRefresh by updateUI. It is
     * rebuilt on every redraw, so it stays fixed between redraws.
     */
    String mCountdown2update = null;
    Button mButtonLogout;
    View mButtonRefresh;
    View mHintOldDataView;
    View mDrivingHintView;
    View mBreakHintView;
    View mWorkingHintView;
    View progress;
    View content;
    TextView mDrivingLabel1;
    TextView mDrivingValue1;
    View mDriving1bView;
    TextView mDrivingLabel1b;
    TextView mDrivingValue1b;
    View mDriving1cView;
    TextView mDrivingLabel1c;
    TextView mDrivingValue1c;

    TextView mDrivingTimeConstraint;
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
    TextView mWorkingLabel1b;
    TextView mWorkingValue1b;
    TextView mWorkingLabel2;
    TextView mWorkingValue2;
    TextView mWorkingLabel3;
    TextView mWorkingValue3;
    TextView mWorkingOffset;
    View mWorkingOffsetView;
    TextView mDrivingHint;
    TextView mBreakHint;
    TextView mWorkingHint;
    TextView mTimestampOldData;
    TextView mTextOldData;
    TextView mWarningOldData;
    ImageView timeIcon;

    TextView mDriverName;

    ImageView statusIcon;
    /**
     * Chooses whether mDriverName shows the driver name (true) or the raw driver id (false), when
     * that value is present. The driver-name click listener toggles it.
     */
    Boolean bShowDriverName = true;

    /**
     * Makes onResume send INIT only on the first resume of this instance and UPDATE on every later
     * one.
     */
    boolean bFirstRequest = true;

    View mWorkingWrapper1b;
    View mBreakValue1View;
    View mBreakValue2View;
    View mBreakValue3View;
    View mBreakWorkingValue2View;
    View mBreakWorkingValue3View;

    /**
     * Builds a fresh instance with no arguments, so every field starts at its declared default.
     */
    public static Fragment newInstance() { return new DrivingTimeFragment(); }

    /**
     * Opens the details screen in R.id.container under a fixed tag. A call made while the screen
     * is already visible does nothing, so repeated calls do not stack copies.
     */
    public static void show(FragmentManager fm) {
        // This tag serves as both the fragment tag and the back stack entry name, which lets
        // findFragmentByTag and popBackStack address the same screen.
        final String TAG = "driving_time_details";

        // show driving time details only if currently not visible
        Fragment fragment = fm.findFragmentByTag(TAG);
        // A fragment that exists but is not visible, for example one buried in the back stack,
        // counts as absent. Popping inclusively removes that old entry and anything above it
        // before the new instance is pushed.
        if(fragment == null || !fragment.isVisible()) {
            // clear back stack if it exists
            fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // show driving time details
            fm.beginTransaction().replace(R.id.container, newInstance(), TAG).addToBackStack(TAG).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_driving_time, container, false);

        // Each lookup expects an id in fragment_driving_time. A missing id leaves its field null.
        // Only some fields, such as progress, content and mButtonLogout, are null-checked where
        // used; the rest are dereferenced directly in updateUI.
        mTimestampView = v.findViewById(R.id.timestamp);
        mTimeOfMeasurement = v.findViewById(R.id.time_of_measurement);
        mTimestampWrapper = v.findViewById(R.id.timestamp_wrapper);
        mDrivingTimeGeneralError = v.findViewById(R.id.driving_time_general_error);
        mNextRefresh = v.findViewById(R.id.next_refresh);
        mButtonLogout = v.findViewById(R.id.btn_logout);
        mButtonRefresh = v.findViewById(R.id.button_refresh);

        progress = v.findViewById(R.id.progress);
        content = v.findViewById(R.id.content);
        mDriverName = v.findViewById(R.id.driver_name);

        mValuesToday =  v.findViewById(R.id.label_day);
        mValuesCurrentWeek =  v.findViewById(R.id.label_week);

        mDrivingLabel1 =  v.findViewById(R.id.label_driving_1);
        mDrivingValue1 =  v.findViewById(R.id.value_driving_1);
        mDrivingLabel1b =  v.findViewById(R.id.label_driving_1b);
        mDrivingValue1b =  v.findViewById(R.id.value_driving_1b);
        mDrivingLabel1c =  v.findViewById(R.id.label_driving_1c);
        mDrivingValue1c =  v.findViewById(R.id.value_driving_1c);


        mDrivingLabel2 =  v.findViewById(R.id.label_driving_2);
        mDrivingValue2 =  v.findViewById(R.id.value_driving_2);
        mDrivingLabel2a =  v.findViewById(R.id.label_driving_2a);
        mDrivingValue2a =  v.findViewById(R.id.value_driving_2a);


        mBreakLabel1 =  v.findViewById(R.id.label_break_1);
        mBreakValue1 =  v.findViewById(R.id.value_break_1);
        mBreakLabel2 =  v.findViewById(R.id.label_break_2);
        mBreakValue2 =  v.findViewById(R.id.value_break_2);
        mBreakLabel3 =  v.findViewById(R.id.label_break_3);
        mBreakValue3 =  v.findViewById(R.id.value_break_3);

        mWorkingLabel0 =  v.findViewById(R.id.label_working_0);
        mWorkingValue0 =  v.findViewById(R.id.value_working_0);

        mWorkingLabel0a =  v.findViewById(R.id.label_working_0a);
        mWorkingValue0a =  v.findViewById(R.id.value_working_0a);

        mWorkingLabel1 =  v.findViewById(R.id.label_working_1);
        mWorkingValue1 =  v.findViewById(R.id.value_working_1);

        mWorkingWrapper1b =  v.findViewById(R.id.wrapper_working_value1b);
        mWorkingLabel1b =  v.findViewById(R.id.label_working_1b);
        mWorkingValue1b =  v.findViewById(R.id.value_working_1b);

        mWorkingLabel2 =  v.findViewById(R.id.label_working_2);
        mWorkingValue2 =  v.findViewById(R.id.value_working_2);

        mWorkingLabel3 =  v.findViewById(R.id.label_working_3);
        mWorkingValue3 =  v.findViewById(R.id.value_working_3);

        mWorkingOffset =  v.findViewById(R.id.offset_time);
        mWorkingOffsetView =  v.findViewById(R.id.offset_time_wrapper);

        mDrivingHint =  v.findViewById(R.id.hint_driving_time);
        mBreakHint =  v.findViewById(R.id.hint_break);
        mWorkingHint =  v.findViewById(R.id.hint_working_time);

        mTextOldData =  v.findViewById(R.id.old_data_text);
        mTimestampOldData =  v.findViewById(R.id.timestamp_old_data_text);
        mWarningOldData = v.findViewById(R.id.old_data_text_warning);
        mDrivingTimeConstraint = v.findViewById(R.id.constraint_driving_time);

        mDrivingHintView = v.findViewById(R.id.info_driving_time);
        mBreakHintView = v.findViewById(R.id.info_break);
        mWorkingHintView = v.findViewById(R.id.info_working_time);

        mHintOldDataView = v.findViewById(R.id.old_data_view);
        timeIcon = v.findViewById(R.id.ic_time);

        statusIcon = v.findViewById(R.id.status_icon);

        mDriving1bView = v.findViewById(R.id.driving_1b_wrapper);
        mDriving1cView = v.findViewById(R.id.driving_1c_wrapper);

        mBreakValue1View = v.findViewById(R.id.wrapper_break_value1);
        mBreakValue2View = v.findViewById(R.id.wrapper_break_value2);
        mBreakValue3View = v.findViewById(R.id.wrapper_break_value3);
        mBreakWorkingValue2View = v.findViewById(R.id.wrapper_working_value2);
        mBreakWorkingValue3View = v.findViewById(R.id.wrapper_working_value3);

        // On layouts flagged as smartphone, the separate time-of-measurement line is hidden.
        if (getResources().getBoolean(R.bool.isSmartphone)) {
            mTimeOfMeasurement.setVisibility(View.GONE);
        }

        // First refresh listener; onViewCreated replaces it before the user can tap.
        if (mButtonRefresh != null) {
            mButtonRefresh.setOnClickListener(viewClicked -> requestRefresh());
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tabs only flip mShowWeekInfo and redraw from the stored snapshot. No request is
        // sent, so switching views is instant and works offline.
        mValuesToday.setOnClickListener(view1 -> {
            mShowWeekInfo = false;
            updateUI();
        });

        mValuesCurrentWeek.setOnClickListener(view1 -> {
            mShowWeekInfo = true;
            updateUI();
        });

        // Replaces the listener set in onCreateView, so until a snapshot with an update time
        // arrives, a tap only redraws. updateUI sets requestRefresh again once mTimestampWrapper
        // is shown for such a snapshot.
        mButtonRefresh.setOnClickListener(view12 -> {
            updateUI();
        });

        // The toggle does not redraw by itself; the new choice shows up at the next updateUI call.
        if (mDriverName != null) {
            mDriverName.setOnClickListener(view2 -> bShowDriverName = !bShowDriverName);
        }

        // Draws right away. A recreated view of an instance that already holds a snapshot shows
        // the data at once; otherwise it shows the progress view.
        updateUI();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from another screen also triggers a new data request.
        super.onResume();

        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // The title is set only on tablets; on other devices the action bar keeps the title
            // set elsewhere.
            if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
                actionBar.setTitle(com.solmetor.lib_string_res.R.string.title_rlz);
            }
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // The first resume asks for full data (INIT); later resumes ask only for an UPDATE.
        DrivingTimeSL.DataRequests request = bFirstRequest ? DrivingTimeSL.DataRequests.INIT : DrivingTimeSL.DataRequests.UPDATE;
        // The request travels as a message through the activity, with an empty result callback and
        // 30000 as the last argument. Driving-time data reaches this screen only through
        // onEventMainThread.
        RequestData requestRLZ = new RequestData(RequestData.Type.DRIVINGTIMES, request.toString());

        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(requestRLZ), result -> {

        }, 30000);

        // Cleared after the send, so a second onResume on the same instance always sends UPDATE.
        bFirstRequest = false;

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
     * Formats an epoch-millisecond timestamp as "yyyy MM dd HH:mm:ss" in the device's default
     * locale and time zone. For example, 0 in a UTC zone gives "1970 01 01 00:00:00".
     */
    public String convertDrivingTimeDataRequest(long timestamp){

        Date timestampDate = new Date(timestamp);
        String pattern = "yyyy MM dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat(pattern);
        String timestampString = simpleDateFormat.format(timestampDate);

        return timestampString;
    }

    /**
     * Redraws every view from mDrivingTimeSLData. The order is: countdown, freshness hint, status
     * icon, timestamp colour, driver name, logout button, then either the day rows or the week
     * rows. Each branch sets the visibility of every row it touches, because the views keep their
     * last state between calls.
     */
    private void updateUI() {

        if (mDrivingTimeSLData != null) {

            // Must run before mNextRefresh is set below, so that it shows the countdown computed
            // for this redraw.
            refreshCountDown();

            // The formats are built on each call with Locale.GERMANY. Day, month and time
            // therefore always appear in this fixed pattern, whatever the device locale.
            DateFormat dTOF = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.GERMANY);
            DateFormat dDF = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
            DateFormat dTF = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);

            // The same update time is rendered three ways: time of day for the age check, date
            // plus time for display, and date alone for the today check. Each is null when the
            // snapshot has no update time.
            String sTime = mDrivingTimeSLData.getAdObuUpdateTime() != null ? dTF.format(mDrivingTimeSLData.getAdObuUpdateTime()) : null;
            String sTimeOfMeasurement = mDrivingTimeSLData.getAdObuUpdateTime() != null ? dTOF.format(mDrivingTimeSLData.getAdObuUpdateTime()) : null;
            String sDate = mDrivingTimeSLData.getAdObuUpdateTime() != null ? dDF.format(mDrivingTimeSLData.getAdObuUpdateTime()) : null;

            // Parsing back only the HH:mm:ss part drops the date, so lastUpdate is a time of day.
            // It matches currentSystemTime below, which is built the same way.
            Time lastUpdateTime = sTime != null ? Time.valueOf(sTime) : null;
            // 0 marks "no update time", and the freshness checks below skip it.
            long lastUpdate = lastUpdateTime != null ? lastUpdateTime.getTime() : 0;

            // The old-data hint is only touched when an update time exists. Without one, it keeps
            // whatever visibility it had before.
            if (mDrivingTimeSLData.getAdObuUpdateTime() != null ) {
                // Check for date
                if (isDateNotTodaysDate(sDate)) {

                    // Reached when the measurement date differs from today's date. The warning
                    // icon and the extra warning line are both shown.
                    timeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_warning_old_driving_time));
                    mTextOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_data_old_1));
                    mTimestampOldData.setText(sTimeOfMeasurement);
                    mWarningOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_data_old_3));
                    mWarningOldData.setVisibility(View.VISIBLE);
                    mHintOldDataView.setVisibility(View.VISIBLE);

                } else if (isDataOlderThanOneMin(mDrivingTimeSLData.getAdObuUpdateTime().getTime())){

                    // Reached when the date is today but the data is old enough for
                    // isDataOlderThanOneMin. The hint uses the plain measurement icon and hides
                    // the warning line that the previous case may have made visible.
                    timeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_measure_time));
                    mTextOldData.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_hint_data_old_1));
                    mTimestampOldData.setText(sTimeOfMeasurement);
                    mWarningOldData.setVisibility(View.GONE);
                    mHintOldDataView.setVisibility(View.VISIBLE);
                } else {
                    // Data from today that isOlderThanOneMin rejects is treated as current, so no
                    // hint is shown.
                    mHintOldDataView.setVisibility(View.GONE);
                }
            }

            // Set drive / rest / work icon
            if (mDrivingTimeSLData.getAdTcoState() != null) {
                // The state is matched against exact, case-sensitive strings. Any other value, or
                // null, hides the icon instead of showing a stale one.
                if (mDrivingTimeSLData.getAdTcoState().equals("DRIVE")) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rlz_drive));
                } else if (mDrivingTimeSLData.getAdTcoState().equals("REST")) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rlz_rest));
                } else if (mDrivingTimeSLData.getAdTcoState().equals("WORK")) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rlz_work));
                } else if (mDrivingTimeSLData.getAdTcoState().equals("DRIVER_AVAILABLE")) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rlz_stand_by));
                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            } else {
                statusIcon.setVisibility(View.GONE);
            }

            // "-" is only a fallback here, because refreshCountDown has just set the field.
            mNextRefresh.setText(mCountdown2update == null ? "-" : mCountdown2update);

            // time of day passed since the last update
            Date getCurrentTime = new Date();
            // Formatting now as HH:mm:ss and parsing it back gives the same date-free time of day
            // as lastUpdate, so the two can be subtracted.
            Time currentTime = Time.valueOf(dTF.format(getCurrentTime));
            long currentSystemTime = currentTime.getTime();
            // Example: measured at 10:00:00 and now 10:25:00 gives 1,500,000 ms, which falls in
            // the 20 to 40 minute band below. When the stored time of day is later than now, the
            // difference is negative and passes the first test.
            long lastReceivedTimePast = currentSystemTime - lastUpdate;

            if (mDrivingTimeSLData.getAdObuUpdateTime() != null) {
                // 1.200.000 ms = 20 mins
                mTimestampWrapper.setVisibility(View.VISIBLE);
                // The manual refresh is wired up only once a snapshot with an update time has been
                // drawn.
                mButtonRefresh.setOnClickListener(v -> requestRefresh());

                // data shown is fresh enough
                if (lastUpdate != 0 && lastReceivedTimePast <= 1200000) {
                    // Within 20 minutes, the timestamp is shown plainly in the default colour.
                    mTimestampView.setText(sTimeOfMeasurement);
                    mTimestampView.setTextColor(getResources().getColor(R.color.text_default));

                } else {
                    // Bands: above 1,200,000 ms up to 2,400,000 ms (40 min), a short "old" prefix
                    // is added before the timestamp. Above 2,400,000 ms, the timestamp is replaced
                    // by a warning text alone.
                    if (lastUpdate != 0 && lastReceivedTimePast > 1200000 && lastReceivedTimePast <= 2400000) {
                        mTimestampView.setText(getContext()
                                .getString(com.solmetor.lib_string_res.R.string.ebs_timestamp_warning_old_short) + " " + sTimeOfMeasurement);
                    } else if (lastUpdate != 0 && lastReceivedTimePast > 2400000){
                        mTimestampView.setText(getContext()
                                .getString(com.solmetor.lib_string_res.R.string.tpms_timestamp_warning_old));
                    }
                    // The warning colour applies to every case that missed the fresh test,
                    // including both bands.
                    mTimestampView.setTextColor(getResources().getColor(R.color.ebs_warning));
                }
            } else {
                // With no update time, the wrapper is still shown and the general error line is
                // hidden. The timestamp text keeps its previous content.
                mTimestampWrapper.setVisibility(View.VISIBLE);
                mDrivingTimeGeneralError.setVisibility(View.GONE);
            }

            // A snapshot exists, so the loading view gives way to the content. This mirrors the
            // else branch at the end of the method.
            if (progress != null && content != null) {
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }

            // Fallback label: the driver name when present, else "#" followed by the driver id,
            // else empty.
            String drvName = "";
            boolean bHasKnownDriver = false;

            if (!TextUtils.isEmpty(mDrivingTimeSLData.getDriverName())) {
                drvName += mDrivingTimeSLData.getDriverName();
            } else if (!TextUtils.isEmpty(mDrivingTimeSLData.getBdDrvId())) {
                drvName += "#" + mDrivingTimeSLData.getBdDrvId();
            }

            // Only a driver id makes the driver known. A name without an id leaves the logout
            // button disabled.
            if (!TextUtils.isEmpty(mDrivingTimeSLData.getBdDrvId())) {
                bHasKnownDriver = true;
            }

            // The toggle chooses name or raw id. When the chosen value is empty, the fallback is
            // shown. For example, with no name and id "123", true shows "#123" and false shows
            // "123".
            if (bShowDriverName && !TextUtils.isEmpty(mDrivingTimeSLData.getDriverName())) {
                mDriverName.setText(mDrivingTimeSLData.getDriverName());
            } else if (!bShowDriverName && !TextUtils.isEmpty(mDrivingTimeSLData.getBdDrvId())) {
                mDriverName.setText(mDrivingTimeSLData.getBdDrvId());
            } else {
                mDriverName.setText(drvName);
            }

            // The logout button only changes when the application has a current Driver. Otherwise
            // it keeps its layout default.
            Driver driver = Application.getInstance().getDriver();
            if (driver != null) {
                ConfigHelper conf = new ConfigHelper(driver);
                if (mButtonLogout != null) {
                    // Visibility follows the driver config flag, while enabling below follows
                    // whether the snapshot has a driver id. A visible button can therefore be
                    // disabled.
                    mButtonLogout.setVisibility(conf.isDriverIdFromTruckEnabled() ? View.VISIBLE : View.GONE);
                    if (bHasKnownDriver) {
                        // The confirmation listener is attached only for a known driver. For an
                        // unknown driver the button is disabled, so it cannot fire.
                        mButtonLogout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ask before clearing the driver data
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                                alertDialogBuilder.setTitle(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_driver_data));
                                alertDialogBuilder.setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_question)
                                    + "\n\n"
                                    + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_hint));

                                // Only the positive button clears the data, through
                                // onClearDriverDataClick. That method also leaves this screen.
                                alertDialogBuilder.setPositiveButton(
                                        getResources().getString(com.solmetor.lib_string_res.R.string.rlz_reset_now),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onClearDriverDataClick();
                                            }
                                        });
                                // The negative button has an empty handler, and the dialog just
                                // closes.
                                alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                alertDialogBuilder.show();

                            }
                        });
                        // Re-enabled on every redraw, because an earlier snapshot without a driver
                        // id may have disabled it.
                        mButtonLogout.setEnabled(true);
                    } else {
                        mButtonLogout.setEnabled(false);
                    }
                }
            }

            // day values, unless the week view is selected
            if (!mShowWeekInfo) {

                // Day view: block and day driving values, breaks and rests, working time, shift
                // times and the clock offset.
                mDrivingLabel1.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_block_driving_time_remaining));
                // Repeated pattern for each value row: formatted hours and minutes from seconds,
                // or the not-available text when the field is null.
                mDrivingValue1.setText(mDrivingTimeSLData.getAdTcoBlockDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoBlockDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                // A remaining time of zero or less turns red. A null value keeps the default
                // colour.
                mDrivingValue1.setTextColor((mDrivingTimeSLData.getAdTcoBlockDrvLeft() != null &&
                        mDrivingTimeSLData.getAdTcoBlockDrvLeft() <= 0) ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));

                mDrivingLabel1b.setText(getResources().getString(com.solmetor.lib_string_res.R.string.label_block_work_drv_used));
                mDrivingValue1b.setText(mDrivingTimeSLData.getAdTcoBlockDrvUsed() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoBlockDrvUsed()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                // These rows are hidden in the week branch, so they must be shown again here when
                // switching back.
                mDriving1bView.setVisibility(View.VISIBLE);

                mDrivingLabel1c.setText(getResources().getString(com.solmetor.lib_string_res.R.string.label_block_work_drv_left));
                mDrivingValue1c.setText(mDrivingTimeSLData.getAdTcoBlockWorkDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoBlockWorkDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mDriving1cView.setVisibility(View.VISIBLE);


                mDrivingLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_day_driving_time_remaining));
                mDrivingValue2.setText(mDrivingTimeSLData.getAdTcoDayDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoDayDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mDrivingValue2.setTextColor(mDrivingTimeSLData.getAdTcoDayDrvLeft() != null &&
                        mDrivingTimeSLData.getAdTcoDayDrvLeft() <= 0 ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));

                mDrivingLabel2a.setText(getResources().getString(com.solmetor.lib_string_res.R.string.drv_times_drv_work_today_left));
                mDrivingValue2a.setText(mDrivingTimeSLData.getAdTcoDayWorkDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoDayWorkDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mDrivingValue2a.setTextColor(mDrivingTimeSLData.getAdTcoDayWorkDrvLeft() != null &&
                        mDrivingTimeSLData.getAdTcoDayWorkDrvLeft() <= 0 ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));

                mDrivingLabel2a.setVisibility(View.VISIBLE);
                mDrivingValue2a.setVisibility(View.VISIBLE);


                mDrivingHintView.setVisibility(View.VISIBLE);

                // The count selects one of three texts for 0, 1 and 2. Any other value, or null,
                // shows the no-data text.
                if (mDrivingTimeSLData.getAdTcoAddDrvLeft() != null) {
                    switch (mDrivingTimeSLData.getAdTcoAddDrvLeft().intValue()) {
                        case 0:
                            mDrivingHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_two_driving_time_extensions_possible));
                            break;
                        case 1:
                            mDrivingHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_one_driving_time_extensions_possible));
                            break;
                        case 2:
                            mDrivingHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_all_driving_time_extensions_possible));
                            break;
                        default:
                            mDrivingHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_hint_driving_no_data));
                            break;
                    }
                } else {
                    mDrivingHint.setText(getResources()
                            .getString(com.solmetor.lib_string_res.R.string.rlz_hint_driving_no_data));
                }

                // The constraint line is shown only for a known constraint. UNKNOWN and null hide
                // it, so getConstraintText never receives null.
                if (mDrivingTimeSLData.getAdTcoDrivingTimeConstraint() != null &&
                        !mDrivingTimeSLData.getAdTcoDrivingTimeConstraint()
                                .equals(DrivingTimeSL.DrivingTimeSLConstraint.UNKNOWN)) {

                    mDrivingTimeConstraint.setVisibility(View.VISIBLE);
                    mDrivingTimeConstraint.setText(getConstraintText(mDrivingTimeSLData
                        .getAdTcoDrivingTimeConstraint()));
                } else {
                    mDrivingTimeConstraint.setVisibility(View.GONE);
                }

                mBreakLabel1.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_break_times));
                // Negative break times are clamped to 0 before formatting, so the row never shows
                // a minus sign. The same clamp applies to the day rest row below.
                mBreakValue1.setText( mDrivingTimeSLData.getAdTcoBlockBreakLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoBlockBreakLeft() > 0 ?
                                mDrivingTimeSLData.getAdTcoBlockBreakLeft() : 0) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));


                mBreakLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_rest_times));
                mBreakValue2.setText(mDrivingTimeSLData.getAdTcoDayRest() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoDayRest()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakLabel3.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_day_rest_time));
                mBreakValue3.setText(mDrivingTimeSLData.getAdTcoDayRestLeft() != null ?
                        mDrivingTimeSLData.getAdTcoDayRestLeft() > 0 ?
                                calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoDayRestLeft())
                        : calcDisplayTimeFromSeconds(0L) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakValue1View.setVisibility(View.VISIBLE);
                // The rest rows are shown only when getBdTcoState() equals 3. The break row above
                // is always shown in the day view.
                mBreakValue2View.setVisibility(mDrivingTimeSLData.getBdTcoState() != null &&
                        mDrivingTimeSLData.getBdTcoState() == 3 ? View.VISIBLE : View.GONE);
                mBreakValue3View.setVisibility(mDrivingTimeSLData.getBdTcoState() != null &&
                        mDrivingTimeSLData.getBdTcoState() == 3 ? View.VISIBLE : View.GONE);

                mBreakHintView.setVisibility(View.VISIBLE);

                // Rest reductions: 0 to 3 each have their own text, and anything else, or null,
                // shows the no-data text. The week branch repeats this switch.
                if (mDrivingTimeSLData.getAdTcoReduceRestLeft() != null) {
                    switch (mDrivingTimeSLData.getAdTcoReduceRestLeft().intValue()) {
                        case 0:
                            mBreakHint.setText(getResources()
                                .getString(com.solmetor.lib_string_res.R.string.rlz_label_zero_reductions_possible));
                            break;
                        case 1:
                            mBreakHint.setText(getResources()
                                .getString(com.solmetor.lib_string_res.R.string.rlz_label_one_reduction_possible_short));
                            break;
                        case 2:
                            mBreakHint.setText(getResources()
                                .getString(com.solmetor.lib_string_res.R.string.rlz_label_two_reductions_possible));
                            break;
                        case 3:
                            mBreakHint.setText(getResources()
                                .getString(com.solmetor.lib_string_res.R.string.rlz_label_three_reductions_possible));
                            break;
                        default:
                            mBreakHint.setText(getResources()
                                .getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                            break;
                    }
                } else {
                    mBreakHint.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                }

                mWorkingLabel0.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.label_block_working_time_used));
                // The row shows the raw block value, not the processed one.
                mWorkingValue0.setText(mDrivingTimeSLData.getAdTcoBlockWorkLeftRaw() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoBlockWorkLeftRaw()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mWorkingLabel0.setVisibility(View.VISIBLE);
                mWorkingValue0.setVisibility(View.VISIBLE);

                mWorkingLabel0a.setText(getResources().getString(com.solmetor.lib_string_res.R.string.drv_times_block_work_used));
                mWorkingValue0a.setText(mDrivingTimeSLData.getAdTcoBlockWorkUsed() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoBlockWorkUsed()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mWorkingLabel0a.setVisibility(View.VISIBLE);
                mWorkingValue0a.setVisibility(View.VISIBLE);

                mWorkingLabel1.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_sum_working_time_today));
                mWorkingValue1.setText(mDrivingTimeSLData.getAdTcoDayWork() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoDayWork()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                // The alarm color applies once the value is above 10 hours. A null value keeps the
                // default color.
                mWorkingValue1.setTextColor(mDrivingTimeSLData.getAdTcoDayWork() != null &&
                        mDrivingTimeSLData.getAdTcoDayWork() > 10 * 60 * 60 ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));

                // This wrapper is hidden in the week view and restored here.
                mWorkingWrapper1b.setVisibility(View.VISIBLE);
                mWorkingLabel1b.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_sum_day_driving_and_work));
                mWorkingValue1b.setText(mDrivingTimeSLData.getAdTcoDayWorkDrv() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoDayWorkDrv()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                // Same 36,000-second limit as the row above. For example, 36,060 turns red, while
                // exactly 36,000 stays default.
                mWorkingValue1b.setTextColor(mDrivingTimeSLData.getAdTcoDayWorkDrv() != null &&
                        mDrivingTimeSLData.getAdTcoDayWorkDrv() > 10 * 60 * 60 ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));


                mWorkingLabel2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_shift_start));

                // Shift start and end use the full date-and-time pattern. A missing value shows
                // the not-available text.
                String shiftStart = mDrivingTimeSLData.getAdTcoShiftStart() != null ?
                        dTOF.format(mDrivingTimeSLData.getAdTcoShiftStart()) : null;
                mWorkingValue2.setText(shiftStart != null
                        ? shiftStart
                        :  getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mBreakWorkingValue2View.setVisibility(View.VISIBLE);

                mWorkingLabel3.setText(getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_shift_end));
                String shiftEnd = mDrivingTimeSLData.getAdTcoShiftEnd() != null ?
                        dTOF.format(mDrivingTimeSLData.getAdTcoShiftEnd()) : null;
                mWorkingValue3.setText(shiftEnd != null
                        ? shiftEnd
                        : getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));
                mBreakWorkingValue3View.setVisibility(View.VISIBLE);

                // The value is divided by 60 and shown with the minutes label, so it is read as
                // seconds. Offsets under 120 in either direction hide the warning.
                if (mDrivingTimeSLData.getAdTcoBoxOffset() != null &&
                    Math.abs(mDrivingTimeSLData.getAdTcoBoxOffset()) >= 120) {

                    // Adding 0.5 before the int cast is meant to round to the nearest minute.
                    // Negative offsets keep their sign in the text.
                    int offset = (int) (mDrivingTimeSLData.getAdTcoBoxOffset() / 60 + 0.5);

                    mWorkingOffset.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_offset_warning)
                        + " "
                        + offset
                        + " "
                        + getResources().getString(com.solmetor.lib_string_res.R.string.minutes));
                    mWorkingOffsetView.setVisibility(View.VISIBLE);
                } else {
                    mWorkingOffsetView.setVisibility(View.GONE);
                }

                mWorkingHintView.setVisibility(View.VISIBLE);
                mWorkingHint.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_hint_working));

                // The selected tab gets the tertiary colour and the other one the secondary
                // colour. The week branch swaps them.
                mValuesToday.setBackgroundColor(getResources().getColor(R.color.tertiary));
                mValuesCurrentWeek.setBackgroundColor(getResources().getColor(R.color.secondary));

            } else {
                // Week view: it reuses the first and second driving rows for the week and two-week
                // remainders and hides the day-only rows.
                mDrivingLabel1.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_driving_time_week));
                mDrivingValue1.setText(mDrivingTimeSLData.getAdTcoWeekDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoWeekDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mDrivingValue1.setTextColor(mDrivingTimeSLData.getAdTcoWeekDrvLeft() != null &&
                        mDrivingTimeSLData.getAdTcoWeekDrvLeft() <= 0 ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));

                mDrivingLabel2.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_driving_time_2_weeks));
                mDrivingValue2.setText(mDrivingTimeSLData.getAdTco2WeekDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTco2WeekDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mDrivingValue2.setTextColor(mDrivingTimeSLData.getAdTco2WeekDrvLeft() != null &&
                        mDrivingTimeSLData.getAdTco2WeekDrvLeft() <= 0 ?
                        getResources().getColor(R.color.content_alarm) :
                        getResources().getColor(R.color.text_default));

                // Every row the day branch makes visible is hidden here, except the break hint.
                // Otherwise the rows would keep their day content after a switch.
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

                // Same reduction texts as the day view, because the break hint stays visible in
                // both views.
                if (mDrivingTimeSLData.getAdTcoReduceRestLeft() != null) {
                    switch (mDrivingTimeSLData.getAdTcoReduceRestLeft().intValue()) {
                        case 0:
                            mBreakHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_zero_reductions_possible));
                            break;
                        case 1:
                            mBreakHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_one_reduction_possible_short));
                            break;
                        case 2:
                            mBreakHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_two_reductions_possible));
                            break;
                        case 3:
                            mBreakHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_label_three_reductions_possible));
                            break;
                        default:
                            mBreakHint.setText(getResources()
                                    .getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                            break;
                    }
                } else {
                    mBreakHint.setText(getResources()
                            .getString(com.solmetor.lib_string_res.R.string.rlz_hint_rest_no_data));
                }

                mWorkingLabel0.setVisibility(View.GONE);
                mWorkingValue0.setVisibility(View.GONE);

                mWorkingLabel0a.setVisibility(View.GONE);
                mWorkingValue0a.setVisibility(View.GONE);

                mWorkingLabel1.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_working_time_week_used));
                mWorkingValue1.setText(mDrivingTimeSLData.getAdTcoWeekWork() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoWeekWork()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                // Resets the colour, because the day branch may have left this view red for a day
                // total above 10 hours.
                mWorkingValue1.setTextColor(getResources().getColor(R.color.text_default));

                mWorkingWrapper1b.setVisibility(View.GONE);

                mWorkingLabel2.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_working_time_this_week));
                mWorkingValue2.setText(mDrivingTimeSLData.getAdTcoWeekDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTcoWeekDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakWorkingValue2View.setVisibility(View.GONE);

                mWorkingLabel3.setText(getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_remaining_working_time_current_two_weeks));
                mWorkingValue3.setText(mDrivingTimeSLData.getAdTco2WeekDrvLeft() != null ?
                        calcDisplayTimeFromSeconds(mDrivingTimeSLData.getAdTco2WeekDrvLeft()) :
                        getResources().getString(com.solmetor.lib_string_res.R.string.asset_not_available));

                mBreakWorkingValue3View.setVisibility(View.GONE);

                mWorkingOffsetView.setVisibility(View.GONE);

                mWorkingHintView.setVisibility(View.GONE);

                mValuesToday.setBackgroundColor(getResources().getColor(R.color.secondary));
                mValuesCurrentWeek.setBackgroundColor(getResources().getColor(R.color.tertiary));

            }

        } else {
            // Progressbar auf "Daten werden geladen"

            if (progress != null && content != null) {
                // Still loading: the progress view is shown until onEventMainThread delivers the
                // first snapshot.
                progress.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds the countdown text from the snapshot's next update time. The method needs a non-null
     * mDrivingTimeSLData, which updateUI makes sure of.
     */
    private void refreshCountDown() {
        // A missing next update time ends in "-" further down.
        Long nextUpdateTime = mDrivingTimeSLData.getNextUpdateTime() != null ?
                mDrivingTimeSLData.getNextUpdateTime() : null;

        Date currentDate = new Date();
        long currentTime = currentDate.getTime();

        if (nextUpdateTime != null) {
            if (currentTime < nextUpdateTime) {
                // The "#" pattern with RoundingMode.UP prints whole minutes rounded up, so the
                // countdown never understates the wait.
                DecimalFormat df = new DecimalFormat("#");
                df.setRoundingMode(RoundingMode.UP);
                double timeDifference = nextUpdateTime - currentTime;
                // Under 20,000 ms the refresh-now text is shown instead of a minute count. For
                // example, exactly 20,000 ms gives 0.33 minutes, which rounds up to "1".
                if (timeDifference < 20000) {
                    mCountdown2update = getContext().getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_refresh_now);
                } else {
                    // Example: 150,000 ms left is 2.5 minutes, so the text is "3" followed by the
                    // minute label.
                    String time2RefreshString = df.format(timeDifference / 1000 / 60) + " "
                        + getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
                    mCountdown2update = time2RefreshString;
                }

            } else {
                // Once the next update time has passed, the loading text is shown until a new
                // snapshot resets the time.
                mCountdown2update = getContext().getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlz_refresh_loading);
            }
        } else {
            mCountdown2update = "-";
        }
    }

    /**
     * Receives each new snapshot. It replaces the stored data, redraws, and then queues the next
     * UPDATE request.
     */
    public void onEventMainThread(DrivingTimesEvent event) {

        // The snapshot is replaced wholesale, so every field comes from the newest event. A null
        // snapshot puts the screen back into its loading state.
        mDrivingTimeSLData = event.getDrivingTimesSl();

        updateUI();

        // Each received event hands another UPDATE request, the current view and 10 to
        // Common.postDelayedUpdate.
        RequestData request = new RequestData(RequestData.Type.DRIVINGTIMES,
                DrivingTimeSL.DataRequests.UPDATE.toString());
        // schedule the next update request
        Common.postDelayedUpdate(getView(), request, 10);
    }

    // If date of message not today's -> different color
    private Boolean isDateNotTodaysDate(String sDate) {
        // Compares date strings in the same dd.MM.yyyy pattern used in updateUI. A null sDate
        // never equals today's string, so it counts as not today.
        DateFormat dDF = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        if (!Objects.equals(sDate, dDF.format(new Date()))) {
            return true;
        } else {
            return false;
        }
    }

    // If age of message older than 1 min-> different color
    private Boolean isDataOlderThanOneMin(Long lastUpdate) {
        // Integer division floors to whole minutes, and the test is strictly greater than 1. For
        // example, 119,999 ms gives 1 (false) and 120,000 ms gives 2 (true).
        Long currentSystemTime = System.currentTimeMillis();
        Long lastReceivedTimePast = currentSystemTime - lastUpdate;
        Long lastReceivedInMins = lastReceivedTimePast / 1000 / 60;

        return lastReceivedInMins > 1;
    }

    /**
     * Maps each known constraint to its label. The caller filters out null and UNKNOWN first,
     * because a switch on a null enum throws NullPointerException.
     */
    private String getConstraintText(DrivingTimeSL.DrivingTimeSLConstraint constraint) {
        switch (constraint) {
            case BLOCK:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_block);

            case DAY:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_day);

            case WEEK:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_week);

            case DOUBLE_WEEK:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_double_week);

            case BLOCK_WORK:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_block_work);

            case DAY_WORK:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_work_time_day);

            case SHIFT_END:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_shift_end);

            case WEEK_REST:
                return getResources()
                        .getString(com.solmetor.lib_string_res.R.string.rlu_driving_constraint_week_rest);

            // Unlisted constraints, UNKNOWN included, give an empty string.
            default:
                return "";
        }
    }

    /**
     * Formats seconds as hours and minutes with the unit labels, dropping leftover seconds. For
     * example, 3725 s is 62 minutes, shown as "1 h   2 min" with the resource labels. A null
     * argument throws on unboxing, so callers check for null first.
     */
    private String calcDisplayTimeFromSeconds(Long seconds) {
        long totalMinutes = seconds / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        // The sign is printed once, in front, and both parts are shown as absolute values. For
        // example, -3725 s gives "- 1 h   2 min". Values between -59 and -1 s round to 0 minutes
        // and print without a minus.
        if (totalMinutes < 0) {
            return "- " + Math.abs(hours) + " "
                    + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_hour)
                    + "   "
                    + Math.abs(minutes) + " "
                    + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
        } else {
            return hours + " "
                    + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_hour)
                    + "   "
                    + minutes + " "
                    + getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
        }
    }

    /**
     * Asks the service for a manual refresh of the driving times, on behalf of the logged-in
     * driver id.
     */
    private void requestRefresh() {

        // A placeholder until the next updateUI puts a computed countdown back in place.
        mNextRefresh.setText("...");

        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                new DriverAction(Common.getLoggedInDriverId(getActivity()),
                        DriverAction.Type.DRIVING_TIME_DETAILS,
                        DrivingTimeSL.DriverActions.REFRESH_REQUEST.toString(),
                        null, null)
        ));
    }

    /**
     * Sends CLEAR_DATA for the logged-in driver and then leaves the screen.
     */
    private void onClearDriverDataClick() {

        Application.getInstance().getDriver();

        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                new DriverAction(Common.getLoggedInDriverId(getActivity()),
                        DriverAction.Type.DRIVING_TIME_DETAILS,
                        DrivingTimeSL.DriverActions.CLEAR_DATA.toString(),
                        null, null)
        ));

        // Pops only when the back stack has an entry, as it does when the screen was opened
        // through show.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }
}
