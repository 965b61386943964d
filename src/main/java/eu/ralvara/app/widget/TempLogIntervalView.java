/*
 * A compound view in which the user picks the start and end of a temperature-log interval, either
 * with date and time pickers or with preset buttons, and then requests the log over BLE or from
 * the cloud. Every constructor runs init, which inflates the layout, wires the listeners, sets a
 * default interval and hides both request buttons; initAsset later reveals them according to the
 * cloud and BLE flags and the connection type. A request wraps the interval's epoch millis in a
 * DriverAction message sent through the hosting ServiceConnectedActivity. Buttons stay disabled
 * after a request until updateData supplies a TempLogInterval whose request state re-enables them.
 */
package eu.ralvara.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.TemperatureAsset;
import eu.ralvara.common.model.templog.TempLog;
import eu.ralvara.common.model.templog.TempLogInterval;
import eu.ralvara.common.model.templog.TempLogResultsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TempLogIntervalView extends LinearLayout{

	/**
	 * Bounds of the interval. They are non-null from init onward, because initDates runs there;
	 * presets and pickers replace them with new instances.
	 */
	private Date mStart;
	private Date mEnd;
	private Button mBtnReqTempLogBle;
	private Button mBtnReqTempLogCloud;
	private TextView startDate;
	private TextView startTime;
	private TextView endDate;
	private TextView endTime;
	/**
	 * Last value passed to updateData. It is null until then, which keeps both request buttons
	 * disabled in updateState.
	 */
	private TempLogInterval tempLogInterval;
	private View viewWrapper;
    private View infoWrapper;
    private TextView varInfoText;
	private TempLogResultsListener mTempLogResultsListener = null;
	private String assetId = null;
	private String btAddress = null;
	/**
	 * Set by initAsset. They drive button visibility, the enabled state and which info text is
	 * shown.
	 */
	private boolean enableCloud = false, enableBle = false, isConnectApp = false;
	private TemperatureAsset.AssetConnectionType connType = null;
	private ImageView icExpand;

	private View filterContent;
	/**
	 * Held so that a tap while a picker already exists reuses it; each dismiss listener or button
	 * callback sets it back to null.
	 */
	private DatePickerDialog mDatepickerDialog = null;
	private AlertDialog mTimepickerDialog = null;
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	private final SimpleDateFormat stf = new SimpleDateFormat("HH:mm",Locale.getDefault());

	public TempLogIntervalView(Context context) {
		super(context);
		init(context);
	}
	public TempLogIntervalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public TempLogIntervalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Uses the buttons looked up in init, which every constructor runs.
	 */
	public void initAsset(String assetId, String btAddress, TemperatureAsset.AssetConnectionType connType, boolean isEnabledCloud, boolean isEnabledBle, boolean isConnectApp){
		this.assetId = assetId;
        this.btAddress = btAddress;
        this.connType = connType;
		enableCloud = isEnabledCloud;
		enableBle = isEnabledBle;
		this.isConnectApp = isConnectApp;

		// INVISIBLE keeps the buttons' layout space. The BLE button also needs the asset's
		// connection type to be BLE_DATA or BOTH.
		mBtnReqTempLogCloud.setVisibility(isEnabledCloud ? VISIBLE : INVISIBLE);
		mBtnReqTempLogBle.setVisibility(isEnabledBle && (connType == TemperatureAsset.AssetConnectionType.BLE_DATA ||
				connType == TemperatureAsset.AssetConnectionType.BOTH) ? VISIBLE : INVISIBLE);

		// Re-evaluates the enabled state with the new flags; with no TempLogInterval yet, both
		// buttons stay disabled.
		updateState(false);
        updateInfo();
	}

	public void setTempLogResultsListener(TempLogResultsListener mTempLogResultsListener) {
		this.mTempLogResultsListener = mTempLogResultsListener;
	}

	/**
	 * Runs from every constructor; it must finish before initAsset, which dereferences both
	 * request buttons unconditionally.
	 */
	private void init(final Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_temp_log_filter, this);
        icExpand = rootView.findViewById(R.id.ic_expand);
        filterContent = rootView.findViewById(R.id.temp_log_time_filter_content);
        icExpand.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_expand_up, null));
        // The current visibility is passed as "expanded", so a visible filter collapses and a
        // hidden one expands.
        icExpand.setOnClickListener(v -> setViewVisibilityExpandIcon(filterContent, icExpand, (filterContent.getVisibility() == View.VISIBLE)));
		this.viewWrapper = rootView.findViewById(R.id.view_wrapper_interval);
		this.startDate = rootView.findViewById(R.id.start_date);
		this.startTime = rootView.findViewById(R.id.start_time);
		this.endDate = rootView.findViewById(R.id.end_date);
		this.endTime = rootView.findViewById(R.id.end_time);
		View viewStartDate = rootView.findViewById(R.id.view_start_date);
		View viewStartTime = rootView.findViewById(R.id.view_start_time);
		View viewEndDate = rootView.findViewById(R.id.view_end_date);
		View viewEndTime = rootView.findViewById(R.id.view_end_time);
		rootView.findViewById(R.id.update_end_time).setOnClickListener(v -> setEndTimeNow());
		// Flag 1 selects the start; the pickers treat any other value, here 2, as the end.
		viewStartDate.setOnClickListener(v -> showDatePicker(1));
		viewStartTime.setOnClickListener(v -> showTimePicker(1));
		viewEndDate.setOnClickListener(v -> showDatePicker(2));
		viewEndTime.setOnClickListener(v -> showTimePicker(2));

		Button yesBtn = rootView.findViewById(R.id.btn_yesterday);
		Button last12Btn = rootView.findViewById(R.id.btn_last_12h);
		Button last24Btn = rootView.findViewById(R.id.btn_last_24h);
		// Each preset first clears the listener's shown results, then replaces both bounds and
		// refreshes the text views.
		yesBtn.setOnClickListener(v -> {
            callResultListener();
            setTimeRangeYesterday();
        });
		last12Btn.setOnClickListener(v -> {
            callResultListener();
            setTimeLast12h();
        });
		last24Btn.setOnClickListener(v -> {
            callResultListener();
            setTimeLast24h();
        });
		this.mBtnReqTempLogBle = rootView.findViewById(R.id.btn_req_templog);

		if (this.mBtnReqTempLogBle != null) {
			this.mBtnReqTempLogBle.setOnClickListener(v -> sendRequestAfterHint(context, true));
		}

		this.mBtnReqTempLogCloud = rootView.findViewById(R.id.btn_load_data_cloud);
		if (this.mBtnReqTempLogCloud != null) {
			this.mBtnReqTempLogCloud.setOnClickListener(v -> {
                callResultListener();
                sendRequestAfterHint(context, false);
            });
		}

        infoWrapper = rootView.findViewById(R.id.info_wrapper);
        if (infoWrapper != null){
            varInfoText = rootView.findViewById(R.id.var_info_text);
            infoWrapper.setOnClickListener(v -> openInfoDialog());
            updateInfo();
        }

		// Both request buttons stay hidden until initAsset decides their visibility.
		this.mBtnReqTempLogBle.setVisibility(INVISIBLE);
		this.mBtnReqTempLogCloud.setVisibility(INVISIBLE);
		this.viewWrapper.setVisibility(VISIBLE);

		// Must come before updateUi, whose updateStartEndTimeViews formats mStart and mEnd.
		initDates();

		updateUi();
	}

	/**
	 * When expanded is true the content becomes GONE and the down icon is shown; otherwise the
	 * content becomes visible with the up icon.
	 */
	private void setViewVisibilityExpandIcon(View view, ImageView imageView, boolean expanded){
		if(expanded) {
			view.setVisibility(View.GONE);
			imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_down, null));
		} else {
			view.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
		}
	}

    private void sendRequestAfterHint(Context context, boolean ble) {
        // With showMessage false the check still toasts ordering or future-time problems, but not
        // the too-long one. It returns true for spans over 1440 minutes, and then the request is
        // sent only if the user confirms. Both branches collapse the filter and force the buttons
        // disabled.
        if (checkDatePickerResult(false)){
            new AlertDialog.Builder(context, R.style.AlertDialogStyleDiag).setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.connect_warning_time_too_long))
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        if (ble)
                            sendDataRequestBle();
                        else
                            sendDataRequestCloud();
                        updateState(true);
                        setViewVisibilityExpandIcon(filterContent, icExpand, true);
                    }).setNegativeButton(android.R.string.no, null).create().show();
        } else {
            if (ble)
                sendDataRequestBle();
            else
                sendDataRequestCloud();
            setViewVisibilityExpandIcon(filterContent, icExpand, true);
            updateState(true);
        }
    }

	/**
	 * Passing true disables both buttons whatever the state; callers use it right after sending a
	 * request, so a second request waits for updateData. Pending states disable both buttons.
	 * Finished states enable cloud per enableCloud, and BLE only with a known btAddress and
	 * enableBle.
	 */
	private void updateState(boolean tmpState) {
		if (mBtnReqTempLogCloud == null || mBtnReqTempLogBle == null)
			return;
		if(tempLogInterval == null || tempLogInterval.getReqState() == null || tmpState){
			mBtnReqTempLogCloud.setEnabled(false);
			mBtnReqTempLogBle.setEnabled(false);
		}else{
			switch (tempLogInterval.getReqState()) {
				case BLE_CONNECTING:
				case BLE_USER_INT:
				case BLE_REQUESTED:
				case CLOUD_REQUESTED:
					mBtnReqTempLogCloud.setEnabled(false);
					mBtnReqTempLogBle.setEnabled(false);
					break;

				case NONE:
				case CLOUD_SUCCESS:
				case CLOUD_TIMEOUT:
				case CLOUD_ERROR:
				case BLE_SUCCESS:
				case BLE_TIMEOUT:
				case BLE_ERROR:
					mBtnReqTempLogCloud.setEnabled(this.enableCloud);
					mBtnReqTempLogBle.setEnabled(btAddress != null && enableBle);
					break;

				default:
					mBtnReqTempLogCloud.setEnabled(false);
					mBtnReqTempLogBle.setEnabled(false);
					break;
			}
		}
	}

	private void updateStartEndTimeViews() {
		startDate.setText(sdf.format(mStart));
		startTime.setText(stf.format(mStart));
		endDate.setText(sdf.format(mEnd));
		endTime.setText(stf.format(mEnd));
	}

	private void setEndTimeNow() {
		mEnd = new Date();
		updateStartEndTimeViews();
	}

	/**
	 * Calendar.add rolls over month and year boundaries. For any time on day N, the range is day
	 * N-1 from 00:00:00.000 to 23:59:59.999 in the default time zone.
	 */
	private void setTimeRangeYesterday() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		mStart = cal.getTime();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		mEnd = cal.getTime();
		updateStartEndTimeViews();
	}

	private void setTimeLast12h() {
		mEnd = new Date();
		// 1000 * 60 * 60 * 12 = 43,200,000 ms. mEnd is read from the clock first, so the span can
		// only come out slightly shorter than 12 hours.
		mStart = new Date( System.currentTimeMillis() - 1000l * 60l * 60l * 12l);
		updateStartEndTimeViews();
	}

	private void setTimeLast24h() {
		mEnd = new Date();
		mStart = new Date( System.currentTimeMillis() - 1000l * 60l * 60l * 24l);
		updateStartEndTimeViews();
	}

	private void sendDataRequestBle() {
		if (mTempLogResultsListener != null)
			mTempLogResultsListener.clearResults();
		// The command name, the start and end as decimal epoch-millisecond strings, and btAddress
		// as the target go into the action. The cast on the next line throws ClassCastException
		// unless the context is a ServiceConnectedActivity.
		DriverAction driverAction = new DriverAction(null, DriverAction.Type.REQUEST_TEMP_LOG, TempLog.Cmd.TEMPLOG_BLE_REQ.toString(), Long.toString(mStart.getTime()), Long.toString(mEnd.getTime()), null, btAddress);
		((ServiceConnectedActivity) getContext()).sendMessage(MessageHelper.createMessage(driverAction));
	}

    private void sendDataRequestCloud() {
        callResultListener();
        // Same message layout as the BLE request, but with the cloud command and assetId as the
        // target.
        DriverAction driverAction = new DriverAction(null, DriverAction.Type.REQUEST_TEMP_LOG, TempLog.Cmd.TEMPLOG_CLOUD_REQ.toString(), Long.toString(mStart.getTime()), Long.toString(mEnd.getTime()), null, assetId);
        ((ServiceConnectedActivity) getContext()).sendMessage(MessageHelper.createMessage(driverAction));
    }

	/**
	 * The deprecated setters zero only hours and minutes; seconds and millis keep the current
	 * values. At 14:07:33.120 the start becomes 00:00:33.120 today and the end is the current
	 * time.
	 */
	public void initDates() {
		mStart = new Date();
		mStart.setHours(0);
		mStart.setMinutes(0);
		mEnd = new Date();
	}

	/**
	 *
	 * @param startEndFlag 1 == DateStart, otherwise DateEnd
	 */
	private void showDatePicker(final int startEndFlag) {
		Calendar startCalendar = java.util.Calendar.getInstance();
		// Date.getYear counts from 1900, hence the +1900; getMonth is zero-based like
		// Calendar.MONTH. The picker opens on the chosen bound's date.
		startCalendar.set(mStart.getYear()+1900, mStart.getMonth(), mStart.getDate(), mStart.getHours(), mStart.getMinutes());
		Calendar endCalendar = java.util.Calendar.getInstance();
		endCalendar.set(mEnd.getYear()+1900, mEnd.getMonth(), mEnd.getDate(), mEnd.getHours(), mEnd.getMinutes());
		final Calendar cal = (startEndFlag==1)?startCalendar:endCalendar;
		if (mDatepickerDialog == null) {
			mDatepickerDialog = new DatePickerDialog(getContext(), (view, year, monthOfYear, dayOfMonth) -> {
                if (startEndFlag == 1) {
                    Calendar startCal = java.util.Calendar.getInstance();
                    startCal.setTime(mStart);
                    // Only year, month and day change; hour, minute, second and millis carry over
                    // from the old bound.
                    startCal.set(year, monthOfYear, dayOfMonth);
                    mStart = startCal.getTime();
                    startDate.setText(sdf.format(mStart));
                } else {
                    Calendar endCal = java.util.Calendar.getInstance();
                    endCal.setTime(mEnd);
                    endCal.set(year, monthOfYear, dayOfMonth);
                    mEnd = endCal.getTime();
                    endDate.setText(sdf.format(mEnd));
                }
                // Warnings, including the too-long span, appear only as toasts; the result is
                // ignored and the new value is kept even if invalid.
                checkDatePickerResult(true);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			mDatepickerDialog.setOnDismissListener(dialog -> mDatepickerDialog = null);
		}

		mDatepickerDialog.show();
	}

	/**
	 *
	 * @param startEndFlag 1 == DateStart, otherwise DateEnd
	 */
	private void showTimePicker(final int startEndFlag) {
		final View dialogView = View.inflate(getContext(), R.layout.view_timepicker_spinner, null);
		TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
		final TimePicker timePicker = dialogView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// setHour and setMinute exist from API 23; on older versions the picker opens at its own
		// default time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (startEndFlag == 1) {
				timePicker.setHour(mStart.getHours());
				timePicker.setMinute(mStart.getMinutes());
			} else {
				timePicker.setHour(mEnd.getHours());
				timePicker.setMinute(mEnd.getMinutes());
			}
		}
		dialogTitle.setText((startEndFlag == 1) ? getResources().getString(com.solmetor.lib_string_res.R.string.connect_label_select_start) :
            getResources().getString(com.solmetor.lib_string_res.R.string.connect_label_select_end_time));

		// The dialog is built only when none is held. setCancelable(false) forces the user through
		// one of the two buttons, each of which clears the reference so the next tap builds a
		// fresh dialog.
		if (mTimepickerDialog == null) {
			mTimepickerDialog = new AlertDialog.Builder(getContext())
            .setView(dialogView)
            .setPositiveButton(com.solmetor.lib_string_res.R.string.gw_pro_diag_state_ok, (dialog, which) -> {
                int hour;
                int minute;
                // Below API 23 the older getCurrentHour and getCurrentMinute supply the values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                if (startEndFlag == 1) {
                    Calendar startCal = java.util.Calendar.getInstance();
                    startCal.setTime(mStart);
                    // Only hour and minute are replaced; the date, seconds and millis of the bound
                    // are kept.
                    startCal.set(Calendar.HOUR_OF_DAY, hour);
                    startCal.set(Calendar.MINUTE, minute);
                    mStart = startCal.getTime();
                    startTime.setText(stf.format(mStart));
                } else {
                    Calendar endCal = java.util.Calendar.getInstance();
                    endCal.setTime(mEnd);
                    endCal.set(Calendar.HOUR_OF_DAY, hour);
                    endCal.set(Calendar.MINUTE, minute);
                    mEnd = endCal.getTime();
                    endTime.setText(stf.format(mEnd));
                }
                checkDatePickerResult(true);
                mTimepickerDialog = null;
            }).setNegativeButton(com.solmetor.lib_string_res.R.string.dialog_abort, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mTimepickerDialog = null;
                }
            }).setCancelable(false)
            .create();
		}

		mTimepickerDialog.show();
	}

	/**
	 * All warnings are non-blocking toasts; the return value reflects only the span limit.
	 */
	private Boolean checkDatePickerResult(Boolean showMessage){
		boolean overMaxTimeRange = false;
		Date currentDate = new Date();
		if (mStart.getTime() > mEnd.getTime())
			Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.connect_warning_end_before_start), Toast.LENGTH_LONG).show();

		if (mStart.getTime() > currentDate.getTime())
			Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.connect_warning_start_in_future), Toast.LENGTH_LONG).show();
		if (mEnd.getTime() > currentDate.getTime())
			Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.connect_warning_end_time_in_future), Toast.LENGTH_LONG).show();
		// Whole minutes, truncated. The 24-hour preset gives 1439 or 1440, so it stays within the
		// limit; yesterday's range gives 1439. An end before the start gives a negative value and
		// never exceeds the limit.
		int diffInMin = (int) ((mEnd.getTime() - mStart.getTime()) / (60 * 1000));

		if (diffInMin > 1440){
			overMaxTimeRange = true;
			if (showMessage){
				Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.connect_warning_request_time_too_long), Toast.LENGTH_LONG).show();
			}
		}

		return overMaxTimeRange;
	}

	/**
	 * Refreshes all four text views and re-evaluates the buttons from the current tempLogInterval.
	 */
	private void updateUi() {
		viewWrapper.setVisibility(View.VISIBLE);
		updateStartEndTimeViews();
		updateState(false);
	}

	/**
	 * Stores the latest request state, which updateState maps to the buttons' enabled state;
	 * always returns true.
	 */
	public boolean updateData(TempLogInterval tempLogInterval) {
		this.tempLogInterval = tempLogInterval;
		updateUi();
		return true;
	}

	public void callResultListener(){
		if (mTempLogResultsListener != null)
			mTempLogResultsListener.clearResults();
	}

    /**
     * The info row is hidden in the connect app or without a text view. For BOTH it is shown when
     * both paths are available, when btAddress is missing (text depends on enableBle) or when
     * cloud is disabled, and hidden otherwise. LATEST_DATA and BLE_DATA always show their text;
     * any other or null type hides it. init calls this before initAsset, when connType is still
     * null.
     */
    private void updateInfo(){
        if (infoWrapper != null){
            boolean setVisible = false;
            if (varInfoText != null && !isConnectApp) {
                if (connType == TemperatureAsset.AssetConnectionType.BOTH){
                    if (enableBle && btAddress != null && enableCloud) {
                        varInfoText.setText(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_ble_and_cloud));
                        setVisible = true;
                    } else if (btAddress == null) {
                        if (enableBle)
                            varInfoText.setText(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_ble_req_not_possible));
                        else
                            varInfoText.setText(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_ble_search_disabled));
                        setVisible = true;
                    } else if (!enableCloud) {
                        varInfoText.setText(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_cloud_req_not_possible));
                        setVisible = true;
                    }
                } else if (connType == TemperatureAsset.AssetConnectionType.LATEST_DATA){
                    varInfoText.setText(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_ble_not_supported));
                    setVisible = true;
                } else if (connType == TemperatureAsset.AssetConnectionType.BLE_DATA){
                    varInfoText.setText(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_only_ble_request));
                    setVisible = true;
                }
            }
            infoWrapper.setVisibility(setVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void openInfoDialog() {
        // Shows the full info text; the positive button only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(com.solmetor.lib_string_res.R.string.temperatures_details_label_info));
        builder.setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.templog_info_fulltext));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }

}
