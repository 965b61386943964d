/*
 * Shows a tail lift's state on screen and lets the driver lock or unlock the lift's control. Lift
 * data arrives as a LiftDataEvent in onEventMainThread and is stored in mTailLift. updateUI draws
 * that data and returns the interval that Common.postDelayedUpdate uses to ask for the data again,
 * so each event schedules the next request. The lock toggle sends a DriverAction and records when
 * it did so in mLastTimeLockedStateChanged. updateUI reads that time to hold the toggle off for a
 * short delay and to ask for data sooner. Every view field is bound in onCreateView before the
 * first updateUI call, and later calls depend on that binding.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.gridlayout.widget.GridLayout;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.LiftDataEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.LiftData;
import eu.ralvara.common.model.RequestData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TailLiftFragment extends EventBusFragment {

    /**
     * The view fields are bound once in onCreateView. updateUI and lockTailLiftToggle write to
     * them without null checks, so neither may run before that binding.
     */
    public View mContentView;
    private GridLayout mGridLayout;
    public TextView mTailLiftGenErrorView;
    public TextView mTimestampView;
    public View mTimestampWrapper;
    public ContentLoadingProgressBar mProgressView;
    public View mLockTailLiftWrapper;
    public ImageView mLockTailLiftImage;
    public TextView mLockTailLiftLabel;
    public TextView mLiftManufacturer;
    public TextView mLiftPosition;
    public TextView mLiftControl;
    public TextView mLiftClass;
    public ImageView mLiftServiceImage;
    public TextView mLiftService;
    public TextView mLiftOperatingHours;
    public TextView mLiftOperatingCycles;
    public TextView mLiftHardware;
    public TextView mLiftSoftware;
    public TextView mLiftSerialNumber;
    public TextView mLiftTime;
    /**
     * Age in milliseconds that the data timestamp may reach before updateUI draws it in the alarm
     * colour. updateUI compares it against the current time on each redraw.
     */
    final int TIMESTAMP_OLD_WARNING_THRESHOLD = 300000; // 5 minutes
    /**
     * Milliseconds after a lock or unlock command during which updateUI leaves the toggle without
     * a click listener, shows grey icons and returns FAST_REFRESH.
     */
    final int DISABLE_LOCK_TOGGLE_DELAY_MS = 3000; // 3 sec
    /**
     * Latest lift data taken from a LiftDataEvent. Null means none has arrived, and updateUI then
     * shows only the progress view.
     */
    private LiftData mTailLift;
    /**
     * These are the intervals updateUI can return in place of the lift's own update interval.
     * FAST_REFRESH applies inside the toggle delay, and DEFAULT_REFRESH applies while mTailLift is
     * null.
     */
    final int FAST_REFRESH = 3;
    final int DEFAULT_REFRESH = 10;

    public TextView mAssetName = null;

    /**
     * Set by lockTailLiftToggle just before it redraws. It stays null until the first toggle, and
     * while it is null the toggle is always clickable once data is shown.
     */
    private Date mLastTimeLockedStateChanged = null;

    public static TailLiftFragment newInstance() {
        return new TailLiftFragment();
    }

    public TailLiftFragment() {
    }

    /**
     * Inflates the layout, binds every field, then draws with no data so the progress view is
     * visible until the first LiftDataEvent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tail_lift, container, false);
        TextView titleView = null;
        // findViewById gives null for a missing id, and the cast is inside the try. If the view
        // has another type, the exception is printed, titleView stays null and the title is left
        // unstyled.
        try {
            titleView = (TextView) rootView.findViewById(R.id.tail_lift_data_page_label);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(R.color.primary_light));
            titleView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_title));
        }
        mGridLayout = rootView.findViewById(R.id.outer_grid);
        mProgressView = rootView.findViewById(R.id.progress);
        mContentView = rootView.findViewById(R.id.content);
        mAssetName = rootView.findViewById(R.id.tail_lift_asset_name);
        mTimestampView = rootView.findViewById(R.id.timestamp);
        mTimestampWrapper = rootView.findViewById(R.id.timestamp_wrapper);
        mTailLiftGenErrorView = rootView.findViewById(R.id.tail_lift_general_error);
        mLockTailLiftWrapper = rootView.findViewById(R.id.lock_tail_lift_wrapper);
        mLockTailLiftImage = rootView.findViewById(R.id.lock_tail_lift);
        mLockTailLiftLabel = rootView.findViewById(R.id.lock_tail_lift_label);
        mLiftManufacturer = rootView.findViewById(R.id.tail_lift_manufacturer);
        mLiftPosition = rootView.findViewById(R.id.tail_lift_position);
        mLiftControl = rootView.findViewById(R.id.tail_lift_control);
        mLiftClass = rootView.findViewById(R.id.tail_lift_class);
        mLiftServiceImage = rootView.findViewById(R.id.highlight_tail_lift_service);
        mLiftService = rootView.findViewById(R.id.text_tail_lift_service);
        mLiftOperatingHours = rootView.findViewById(R.id.tail_lift_operating_hours);
        mLiftOperatingCycles = rootView.findViewById(R.id.tail_lift_operating_cycles);
        mLiftHardware = rootView.findViewById(R.id.tail_lift_hardware_version);
        mLiftSoftware = rootView.findViewById(R.id.tail_lift_software_version);
        mLiftSerialNumber = rootView.findViewById(R.id.tail_lift_serial_number);
        mLiftTime = rootView.findViewById(R.id.tail_lift_time);
        // Clearing the data here means a recreated view starts on the progress view again. The
        // interval updateUI returns is dropped at this point.
        mTailLift = null;
        updateUI();
        return rootView;
    }

    /**
     * Runs only from the click listener that updateUI installs. It does nothing until lift data
     * exists, because the command is chosen from the last reported lock state.
     */
    private void lockTailLiftToggle() {
        if (mTailLift != null) {
            Boolean locked = mTailLift.isControlLocked();
            // The time is stamped before updateUI runs below, so that updateUI finds a change less
            // than DISABLE_LOCK_TOGGLE_DELAY_MS old. The stamp is set even when the state is null
            // and no command goes out, so the toggle is still held off for the delay.
            mLastTimeLockedStateChanged = new Date();
            // The command sent is the opposite of the last reported state. If the lock state is
            // null, no command is sent and the icon is left unchanged.
            if (Boolean.TRUE.equals(locked)) {
                mLockTailLiftImage.setImageResource(R.drawable.ic_lock_tail_lift_grey);
                mLockTailLiftLabel.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_unlock));
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(Common.getLoggedInDriverId(getActivity()),
                        DriverAction.Type.LIFT_DATA_LOCK_UNLOCK,
                        Application.getInstance().getDriver().getUniqueId(),
                        "unlock", null)));
            } else if (Boolean.FALSE.equals(locked)) {
                mLockTailLiftImage.setImageResource(R.drawable.ic_unlock_tail_lift_grey);
                mLockTailLiftLabel.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_lock));
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(Common.getLoggedInDriverId(getActivity()),
                        DriverAction.Type.LIFT_DATA_LOCK_UNLOCK,
                        Application.getInstance().getDriver().getUniqueId(),
                        "lock", null)));
            }
            // Redraws at once, which takes the toggle's listener off for the delay, and asks for
            // the lift's data again after FAST_REFRESH.
            Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.LIFT_DATA,
                    Application.getInstance().getDriver().getUniqueId()), updateUI());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        updateUI();
    }

    @Override
    public void onStart() {
        // Asks for lift data each time the fragment starts. The reply callback is empty, so the
        // data appears only when a LiftDataEvent reaches onEventMainThread, which also schedules
        // the following request.
        super.onStart();
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.LIFT_DATA,
                Application.getInstance().getDriver().getUniqueId())), (rsp) -> {
        }, 30000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title and drawer indicator are set on every resume, because the hosting
        // activity may change them while this fragment is away.
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.tail_lift_title));
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
    }

    /**
     * Redraws all views from mTailLift and returns the interval to wait before the next data
     * request. Three cases are shown: no data (progress), a reported data failure (general error)
     * and normal data (content).
     */
    public int updateUI() {
        // Both formatters are created on each call, so no formatter instance is shared between
        // calls.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.GERMANY);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        // Stays DEFAULT_REFRESH only when mTailLift is null. Otherwise the lift's own interval is
        // used, or FAST_REFRESH inside the toggle delay.
        int interval = DEFAULT_REFRESH;
        if (mTailLift != null) {
            interval = mTailLift.getUpdateInterval();
            mProgressView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mTailLiftGenErrorView.setVisibility(View.GONE);
            // When getDataFailure is true, none of the fields below are refreshed and they keep
            // whatever an earlier call wrote.
            if (mTailLift.getDataFailure() == false) {
                mTailLiftGenErrorView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);

                Boolean locked = mTailLift.isControlLocked();
                boolean disableToggle = false;
                // For example, with a toggle at time t and a redraw at t+1200 ms, 1200 < 3000, so
                // the listener is removed and the icon is grey. At t+3500 ms the listener is set
                // again.
                if (mLastTimeLockedStateChanged != null && (mLastTimeLockedStateChanged != null && new Date().getTime() - mLastTimeLockedStateChanged.getTime() < DISABLE_LOCK_TOGGLE_DELAY_MS)) {
                    disableToggle = true;
                    interval = FAST_REFRESH;
                    mLockTailLiftWrapper.setOnClickListener(null);
                } else {
                    mLockTailLiftWrapper.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            lockTailLiftToggle();
                        }
                    });
                }
                // A null lock state shows a grey lock icon with the unknown label. The listener
                // set above is still attached, but lockTailLiftToggle sends nothing in that state.
                if (Boolean.TRUE.equals(locked)) {
                    mLockTailLiftImage.setImageResource(disableToggle ? R.drawable.ic_lock_tail_lift_grey : R.drawable.ic_lock_tail_lift);
                    mLockTailLiftLabel.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_unlock));
                    mLiftControl.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_locked));
                } else if (Boolean.FALSE.equals(locked)) {
                    mLockTailLiftImage.setImageResource(disableToggle ? R.drawable.ic_unlock_tail_lift_grey : R.drawable.ic_unlock_tail_lift);
                    mLockTailLiftLabel.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_lock));
                    mLiftControl.setText(getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_unlocked));
                } else {
                    mLockTailLiftImage.setImageResource(R.drawable.ic_lock_tail_lift_grey);
                    mLockTailLiftLabel.setText(getResources().getString(com.solmetor.lib_string_res.R.string.unknown));
                    mLiftControl.setText("---");
                }

                if (mTailLift.getTimestamp() != null) {
                    // For example, data stamped 6 minutes ago is 360000 ms old, which is more than
                    // 300000, so the text turns to the alarm colour. At 4 minutes it stays in the
                    // default colour.
                    if ((new Date().getTime() - mTailLift.getTimestamp().getTime()) > TIMESTAMP_OLD_WARNING_THRESHOLD) {
                        mTimestampView.setTextColor(getResources().getColor(R.color.content_alarm));
                    } else {
                        mTimestampView.setTextColor(getResources().getColor(R.color.text_default));
                    }
                    mTimestampView.setText(format.format(mTailLift.getTimestamp()));
                } else {
                    mTimestampView.setText("---");
                }
                // Null, empty and "-1" all count as no value and show "---". Any other string goes
                // to the lookup, which never receives null.
                if (mTailLift.getVendorName() != null && !mTailLift.getVendorName().equals("") && !mTailLift.getVendorName().equals("-1")) {
                    String tailLiftVendor = getTailLiftManufacturer(mTailLift.getVendorName());
                    mLiftManufacturer.setText(tailLiftVendor);
                } else {
                    mLiftManufacturer.setText("---");
                }
                if (mTailLift.getPosition_state() != null && !mTailLift.getPosition_state().equals("") && !mTailLift.getPosition_state().equals("-1")) {
                    String tailLiftPosition = getTailLiftPosition(mTailLift.getPosition_state());
                    mLiftPosition.setText(tailLiftPosition);
                } else {
                    mLiftPosition.setText("---");
                }
                if (mTailLift.getControl_state() != null && !mTailLift.getControl_state().equals("") && !mTailLift.getControl_state().equals("-1")) {
                    String tailLiftControl = getTailLiftControl(mTailLift.getControl_state());
                    mLiftControl.setText(tailLiftControl);
                } else {
                    mLiftControl.setText("---");
                }
                if (mTailLift.getLift_type() != null && !mTailLift.getLift_type().equals("") && !mTailLift.getLift_type().equals("-1")) {
                    String tailLiftClass = getTailLiftClass(mTailLift.getLift_type());
                    mLiftClass.setText(tailLiftClass);
                } else {
                    mLiftClass.setText("---");
                }
                // checkTimeToNextService chooses the indicator from the date. Without a date, the
                // indicator is hidden and its padding is removed.
                if (mTailLift.getTimestampMaintenance() != null) {
                    checkTimeToNextService(mTailLift.getTimestampMaintenance());
                    mLiftService.setText(dayFormat.format(mTailLift.getTimestampMaintenance()));
                } else {
                    mLiftService.setText("---");
                    mLiftServiceImage.setVisibility(android.view.View.GONE);
                    mLiftService.setPadding(0, 0, 0, 0);
                }
                if (mTailLift.getOperatingHours() != null) {
                    mLiftOperatingHours.setText(mTailLift.getOperatingHours().toString());
                } else {
                    mLiftOperatingHours.setText("---");
                }
                if (mTailLift.getOperatingCycles() != null) {
                    mLiftOperatingCycles.setText(mTailLift.getOperatingCycles().toString());
                } else {
                    mLiftOperatingCycles.setText("---");
                }
                if (mTailLift.getHwVersion() != null && !mTailLift.getHwVersion().equals("")) {
                    mLiftHardware.setText(mTailLift.getHwVersion());
                } else {
                    mLiftHardware.setText("---");
                }
                if (mTailLift.getSwVersion() != null && !mTailLift.getSwVersion().equals("")) {
                    mLiftSoftware.setText(mTailLift.getSwVersion());
                } else {
                    mLiftSoftware.setText("---");
                }
                if (mTailLift.getSerialNr() != null && !mTailLift.getSerialNr().equals("")) {
                    mLiftSerialNumber.setText(mTailLift.getSerialNr());
                } else {
                    mLiftSerialNumber.setText("---");
                }
                if (mTailLift.getTimestampDataCollected() != null) {
                    mLiftTime.setText(format.format(mTailLift.getTimestampDataCollected()));
                } else {
                    mLiftTime.setText("---");
                }
                // shade visible grid rows alternately, two cells per row
                int indexL = 0;
                boolean shaded = true;
                View rowL, rowR;
                // Children are read in pairs as the left and right cells of one row, and only the
                // left cell's visibility decides whether the pair is coloured. For example, with
                // six children and the second pair hidden, the first pair gets A and the third
                // pair gets B. Hidden pairs keep their old background.
                while (indexL < mGridLayout.getChildCount()) {
                    rowL = mGridLayout.getChildAt(indexL++);
                    rowR = mGridLayout.getChildAt(indexL++);
                    // With an odd child count, the last getChildAt goes past the end and returns
                    // null, so the lone cell is left uncoloured.
                    if (rowL == null || rowR == null) break;
                    if (rowL.getVisibility() == View.VISIBLE) {
                        if (shaded) {
                            rowL.setBackgroundColor(getResources().getColor(R.color.ebs_bg_A));
                            rowR.setBackgroundColor(getResources().getColor(R.color.ebs_bg_A));
                        } else {
                            rowL.setBackgroundColor(getResources().getColor(R.color.ebs_bg_B));
                            rowR.setBackgroundColor(getResources().getColor(R.color.ebs_bg_B));
                        }
                        shaded = !shaded;
                    }
                }
            } else {
                // A data failure still leaves interval at the lift's update interval, so requests
                // keep coming at the normal rate.
                mTailLiftGenErrorView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                mContentView.setVisibility(View.GONE);
            }
        } else {
            // No data yet: only the progress view is shown.
            mProgressView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            mTailLiftGenErrorView.setVisibility(View.GONE);
        }
        return interval;
    }

    /**
     * Sets the service indicator from the number of days until the given date, and counts part of
     * a day as a whole day. The result is red below 10 days, amber below 30 days, and hidden from
     * 30 days on.
     */
    private void checkTimeToNextService(Date dateOfNextService) {
        Calendar cal = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTime(dateOfNextService);
        // 86,400,000 fits in an int. The difference of the two times is a long, so the division is
        // done in long and then narrowed.
        int millisPerDay = 1000 * 60 * 60 * 24;
        // plus 1 day
        int daysToService = (int) (((date.getTimeInMillis() - cal.getTimeInMillis())
                / millisPerDay) + 1);
        if (daysToService < 10) {
            mLiftServiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ebs_light_red));
            mLiftServiceImage.setVisibility(View.VISIBLE);
        } else if (daysToService < 30) {
            mLiftServiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ebs_light_amber));
            mLiftServiceImage.setVisibility(View.VISIBLE);
        } else if (daysToService >= 30) {
            mLiftServiceImage.setVisibility(View.GONE);
            mLiftService.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Stores the data even when the fragment is not visible, so the next draw uses it. It always
     * schedules another LIFT_DATA request, which keeps the polling going.
     */
    public void onEventMainThread(LiftDataEvent event) {
        int interval = DEFAULT_REFRESH;
        mTailLift = event.getLiftData();
        if (mTailLift != null)
            interval = mTailLift.getUpdateInterval();
        // When the fragment is not visible, nothing is drawn. The lift's interval is then used
        // directly, so FAST_REFRESH and the toggle delay do not apply.
        if (isVisible()) {
            interval = updateUI();
        }
        // The interval comes from updateUI when visible, otherwise from the lift data, and is
        // DEFAULT_REFRESH when the event holds no data.
        Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.LIFT_DATA,
                Application.getInstance().getDriver().getUniqueId()), interval);
    }

    /**
     * Only the code "947" maps to a named manufacturer. Any other code gives the unknown string
     * followed by the code in parentheses and a trailing space, for example "12" gives unknown + "
     * (12) ". Switching on a null String throws, so callers must pass a non-null value.
     */
    public String getTailLiftManufacturer(String manufacturer) {
        String result = null;
        switch (manufacturer) {
            case "947":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_lift_manufacturer_baer);
                break;
            default:
                result = getResources().getString(com.solmetor.lib_string_res.R.string.unknown) + " (" + manufacturer + ") ";
                break;
        }
        return result;
    }

    /**
     * Position codes "1" to "9" each map to one position string. Anything else gives the unknown
     * string with the code appended, as in getTailLiftManufacturer.
     */
    public String getTailLiftPosition(String position) {
        String result = null;
        switch (position) {
            case "1":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_driving);
                break;
            case "2":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_working);
                break;
            case "3":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_closed);
                break;
            case "4":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_open);
                break;
            case "5":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_floorbed_height);
                break;
            case "6":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_ground);
                break;
            case "7":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_between_height_and_ground);
                break;
            case "8":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_stowed);
                break;
            case "9":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_position_not_stowed);
                break;
            default:
                result = getResources().getString(com.solmetor.lib_string_res.R.string.unknown) + " (" + position + ") ";
                break;
        }
        return result;
    }

    /**
     * Only "0" (locked) and "1" (unlocked) are named. Other codes, including "-1" if passed here,
     * give the unknown string with the code appended.
     */
    public String getTailLiftControl(String control) {
        String result = null;
        switch (control) {
            case "0":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_control_locked);
                break;
            case "1":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_control_unlocked);
                break;
            default:
                result = getResources().getString(com.solmetor.lib_string_res.R.string.unknown) + " (" + control + ") ";
        }
        return result;
    }

    /**
     * Lift class codes "1" to "7" map to the class names. Other values give the unknown string
     * with the code appended, and a null argument would throw in the switch.
     */
    public String getTailLiftClass(String type) {
        String result = null;
        switch (type) {
            case "1":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_parallelarmlift);
                break;
            case "2":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_railgatelift);
                break;
            case "3":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_columnlift);
                break;
            case "4":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_cantileverlift);
                break;
            case "5":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_tuckunderlift);
                break;
            case "6":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_single_sliderlift);
                break;
            case "7":
                result = getResources().getString(com.solmetor.lib_string_res.R.string.tail_class_double_sliderlift);
                break;
            default:
                result = getResources().getString(com.solmetor.lib_string_res.R.string.unknown) + " (" + type + ") ";
                break;
        }
        return result;
    }
}
