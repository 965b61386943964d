/*
 * Shows tire pressure monitoring (TPMS) data for one vehicle or trailer. The factories store the
 * asset in the arguments, and onCreate reads it back. onStart and RefreshAssetEvent request
 * TIRES_TPMS data using the asset's unique id. Each TPMSEvent stores the reply in mTpms, schedules
 * the next request and redraws through updateUI. updateUI picks one of four states: progress,
 * signal error, no timestamp, or full content. The full content covers the tire diagram, the spare
 * slots, the AirSave panel and the set-pressure table. mbIconsGrey is set from the data's age in
 * updateUI and is read later by the tire helpers and the detail dialog.
 */
package eu.ralvara.app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.RefreshAssetEvent;
import eu.ralvara.app.event.TPMSEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.TPMSViewHelper;
import eu.ralvara.app.widget.TPMSView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.AirsaveState;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TPMS;
import eu.ralvara.common.model.Tire;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TPMSFragment extends EventBusFragment {
	
	/**
	 * AirSave panel views, filled only by setAirsaveIconAndColorsAndText.
	 */
	private View airSaveContent;
	private ImageView airSaveInnerIcon;
	private ImageView airSaveOuterIcon;
	private TextView airSaveText;
	private TextView airSaveTimeStamp;
	/**
	 * These public view fields are assigned in onCreateView. findViewById returns null for ids the
	 * current layout lacks, which is why mAssetName and the title are null-checked before use.
	 */
	public TextView mAssetName = null;
	public TPMSView mTpmsView;
	public ContentLoadingProgressBar mProgressView;
	public View mTpmsContentView;
	public TextView mSetPressureTextView;
	public TextView mSetPressureWarnLowTextView;
	public TextView mSetPressureWarnHighTextView;
	public TextView mSetPressureAlertLowTextView;
	public View mSetPressureWrapper;
	public TextView mTpmsGenErrorView;
	public View mTpmsGenErrorWrapper;
	public TextView mSpare1TextView;
	public TextView mSpare1LabelView;
	public View mSpare1View;
	public ImageView mSpare1IssueView;
	public TextView mSpare2TextView;
	public TextView mSpare2LabelView;
	public View mSpare2View;
	public ImageView mSpare2IssueView;
	public View mSpare1ViewWrapper;
	public View mSpare2ViewWrapper;
	public View mContentView;
	public TextView mTpmsTitleTextView;
	public TextView mTimestampView;
	public View mTimestampWrapper;
	/**
	 * Stays null until the first TPMSEvent arrives; while it is null, updateUI shows only the
	 * progress bar.
	 */
	private TPMS mTpms;
	private Trailer mTrailer;
	private Vehicle mVehicle;
	/**
	 * True when the data is stale, missing or in a signal-error state. It is passed to
	 * TPMSViewHelper, TPMSView and the detail dialog to grey out icons.
	 */
	private boolean mbIconsGrey = false;
	/**
	 * Recomputed in each onCreateView from the current configuration.
	 */
	private boolean bIsLandscape = true;

	/**
	 * Both keys are always written, with one value null, because the public overloads pass null
	 * for the other asset. onCreate reads the same keys back.
	 */
	private static TPMSFragment newInstance(Trailer trailer, Vehicle vehicle) {
		TPMSFragment fragment = new TPMSFragment();
		Bundle args = new Bundle();
		args.putSerializable("vehicle", vehicle);
		args.putSerializable("trailer", trailer);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static TPMSFragment newInstance(Trailer trailer) {
		return newInstance(trailer, null);
	}
	
	public static TPMSFragment newInstance(Vehicle vehicle) {
		return newInstance(null, vehicle);
	}
	
	@Override
	public void onCreate(Bundle instance)
	{
		super.onCreate(instance);
		// Key strings must match those written in newInstance.
		mVehicle = (Vehicle) getArguments().getSerializable("vehicle");
		mTrailer = (Trailer) getArguments().getSerializable("trailer");
	}

	@Override
	public void onStart()
	{
		// After the superclass start, requests TIRES_TPMS data for the vehicle's id, or the
		// trailer's id when the vehicle is null. The call has a 30000 ms timeout and an empty
		// reply callback, so results arrive only through TPMSEvent.
		super.onStart();
		((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TIRES_TPMS, mVehicle != null ? mVehicle.getUniqueId() : mTrailer.getUniqueId())), message -> {}, 30000L);
	}

        @Override
        public void onStop()
        {
                // removeCallbacksAndMessages drops only entries posted with this exact token on
                // the view's handler. The null guards cover a fragment whose view was never
                // created or is detached.
                if (getView() != null && getView().getHandler() != null)
                {
                        getView().getHandler().removeCallbacksAndMessages(RequestData.Type.TIRES_TPMS);
                }

                super.onStop();
        }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tpms, container, false);

		airSaveInnerIcon = (ImageView) rootView.findViewById(R.id.tire_inner);
		airSaveOuterIcon =  (ImageView) rootView.findViewById(R.id.tire_outer);
		airSaveText = (TextView) rootView.findViewById(R.id.airsave_text);
		airSaveContent = rootView.findViewById(R.id.airsave);
		airSaveTimeStamp = (TextView) rootView.findViewById(R.id.timestamp_airsave);



		// Orientation is captured once per view creation. It drives the spare connector visibility
		// and the TPMSView layout in updateUI.
		int orientation = getActivity().getResources().getConfiguration().orientation;
		bIsLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

		mTpmsView = (TPMSView) rootView.findViewById(R.id.tpms);
		mProgressView = (ContentLoadingProgressBar) rootView.findViewById(R.id.progress);

		// findViewById returns null rather than throwing when the id is missing. The catch only
		// matters if the found view cannot be cast, and in that case the title simply stays null.
		try {
			mTpmsTitleTextView = (TextView) rootView.findViewById(R.id.tpms_page_label);
		} catch (Exception e) {
			//no issue
		}
		if (mTpmsTitleTextView != null) {
			// The span covers indices 0 to 4, so only "Tire" is tinted with primary_light and
			// "Monitor" keeps the default color.
			SpannableString spannableString = new SpannableString("TireMonitor");
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_light)), 0, 4, 0);
			mTpmsTitleTextView.setText(spannableString);
		}

		mContentView = rootView.findViewById(R.id.content);
        mAssetName = (TextView) rootView.findViewById(R.id.tpms_asset_name);
        mTimestampView = (TextView) rootView.findViewById(R.id.timestamp);
		mTimestampWrapper = rootView.findViewById(R.id.timestamp_wrapper);
		mTpmsGenErrorView = (TextView) rootView.findViewById(R.id.tpms_general_error);
		mTpmsGenErrorWrapper = rootView.findViewById(R.id.tpms_general_error_wrapper);
		mTpmsContentView = rootView.findViewById(R.id.tpms_content);
		mSpare1ViewWrapper = rootView.findViewById(R.id.spare_wrapper_1_outer);
		// Both spare slots include the same child ids, so each lookup below is scoped to its own
		// slot root to get distinct views.
		View spare1View = rootView.findViewById(R.id.spare1);

		//connectors stay invisible in landscape, gone otherwise
		View tireConnectorleft =  spare1View.findViewById(R.id.tire_connector_left);
		// INVISIBLE keeps the connector's space in landscape so the slot aligns with the axles;
		// GONE removes the space in portrait.
		if (tireConnectorleft != null)
			tireConnectorleft.setVisibility(bIsLandscape ? View.INVISIBLE: View.GONE);
		View tireConnectorRight =  spare1View.findViewById(R.id.tire_connector_right);
		if (tireConnectorRight != null)
			tireConnectorRight.setVisibility(bIsLandscape ? View.INVISIBLE: View.GONE);

		mSpare1TextView = (TextView) spare1View.findViewById(R.id.tire_pressure);
		mSpare1LabelView = (TextView) spare1View.findViewById(R.id.tire_pressure_label);
		mSpare1View = spare1View.findViewById(R.id.tire_wrapper);
		mSpare1IssueView = (ImageView) spare1View.findViewById(R.id.tire_issue);

		mSpare2ViewWrapper = rootView.findViewById(R.id.spare_wrapper_2_outer);
		View spare2View = rootView.findViewById(R.id.spare2);

		View tireConnectorleft2 =  spare2View.findViewById(R.id.tire_connector_left);
		if (tireConnectorleft2 != null)
			tireConnectorleft2.setVisibility(bIsLandscape ? View.INVISIBLE: View.GONE);
		View tireConnectorRight2 =  spare2View.findViewById(R.id.tire_connector_right);
		if (tireConnectorRight2 != null)
			tireConnectorRight2.setVisibility(bIsLandscape ? View.INVISIBLE: View.GONE);


		mSpare2TextView = (TextView) spare2View.findViewById(R.id.tire_pressure);
		mSpare2LabelView = (TextView) spare2View.findViewById(R.id.tire_pressure_label);
		mSpare2View = spare2View.findViewById(R.id.tire_wrapper);
		mSpare2IssueView = (ImageView) spare2View.findViewById(R.id.tire_issue);

		//setpressure
		mSetPressureWrapper = rootView.findViewById(R.id.tpms_set_pressure_wrapper);
		mSetPressureTextView = (TextView) rootView.findViewById(R.id.tpms_set_pressure_value);
		mSetPressureWarnLowTextView =(TextView) rootView.findViewById(R.id.tpms_warn_pressure_value_low);
		mSetPressureWarnHighTextView = (TextView) rootView.findViewById(R.id.tpms_warn_pressure_value_high);
		mSetPressureAlertLowTextView = (TextView) rootView.findViewById(R.id.tpms_alert_pressure_value_low);

		return rootView;
	}

	/**
	 * Hides the panel when the TPMS data or its AirSave state is null. Otherwise it shows the
	 * panel, writes the AirSave timestamp, tints both tire icons with one state color and sets the
	 * description text. The caller passes the outer icon as top and the inner icon as bottom; the
	 * order has no effect since both get the same filter.
	 */
	private void setAirsaveIconAndColorsAndText(View warningView,TextView timeStampView ,ImageView topImageView, ImageView bottomImageView, TextView airsaveText, TPMS tpms){

		if (tpms == null){
			warningView.setVisibility(View.GONE);
			return;
		}

		AirsaveState airsaveState = tpms.getAirsaveState();

		if (airsaveState == null){
			warningView.setVisibility(View.GONE);
			return;
		}

		warningView.setVisibility(View.VISIBLE);

		// True when the AirSave date is missing or at least 30 minutes old, or when there is no
		// timestamp view. That result forces the grey no-data color below.
		boolean bIsOlderThan30Minutes = setTimeStampView(timeStampView, airsaveState.getDate());

		int AirsaveColor = getAirSaveColor(airsaveState,bIsOlderThan30Minutes);

		topImageView.setColorFilter(AirsaveColor);
		bottomImageView.setColorFilter(AirsaveColor);

		// Any state other than the three listed falls back to the unknown description, matching
		// the no-data color in getAirSaveColor.
		switch (airsaveState.getState()) {
			case OK:
			airsaveText.setText(com.solmetor.lib_string_res.R.string.airsave_description_ok);
			break;
			case PUMPING:
			airsaveText.setText(com.solmetor.lib_string_res.R.string.airsave_description_pumping);
			break;
			case LEAKAGE_DETECED:
			airsaveText.setText(com.solmetor.lib_string_res.R.string.airsave_description_leakage_detected);
			break;
			default:
			airsaveText.setText(com.solmetor.lib_string_res.R.string.airsave_description_unknown);
			break;
		}
	}


	/**
	 * The flag is the staleness result from setTimeStampView and overrides the state color. For
	 * example, a PUMPING state dated 45 minutes ago is drawn in tire_nodata, not
	 * airsave_state_pumping.
	 */
	private int getAirSaveColor(AirsaveState airsaveState, boolean bIsNoTimestamp){

		if(bIsNoTimestamp)
			return ContextCompat.getColor(getContext(), R.color.tire_nodata);

			switch (airsaveState.getState()) {
				case OK:
				return  ContextCompat.getColor(getContext(), R.color.airsave_state_ok);

				case PUMPING:
				return  ContextCompat.getColor(getContext(), R.color.airsave_state_pumping);
				case LEAKAGE_DETECED:
				return  ContextCompat.getColor(getContext(), R.color.airsave_state_leakage_detected);

				default:
				return  ContextCompat.getColor(getContext(), R.color.tire_nodata);
			}
	}

	/**
	 * Returns true (stale) when the view is null, the date is null, or the age is at least 1800000
	 * ms (30 minutes). For example, an age of 29 minutes 59 seconds shows the formatted date in
	 * text_default and returns false. At exactly 30 minutes it shows warning text in tire_warning
	 * and returns true. The stale branch reads mTpms, so mTpms must be non-null whenever the date
	 * can be old.
	 */
	private boolean setTimeStampView(TextView timestampTextView, Date timeStamp){

			if(timestampTextView == null)
				return true;

			String timestamp;
			int color = getResources().getColor(R.color.text_default);
			boolean bIsNoTimestamp = true;

			if (timeStamp != null) {
				// Fixed German pattern and locale, so the output looks the same whatever the
				// device language.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.GERMANY);
				// Age is measured against the device clock. A date in the future gives a negative
				// age and counts as fresh.
				if (new Date().getTime() - timeStamp.getTime() < 1800000L) {
					timestamp =  dateFormat.format(timeStamp);
					bIsNoTimestamp = false;
				} else {
					color = getResources().getColor(R.color.tire_warning);
					if (mTpms.getShowDetailedTimestamp())
						timestamp= getContext().getString(com.solmetor.lib_string_res.R.string.tpms_timestamp_warning_old_short) + " " + dateFormat.format(timeStamp);
					else
						timestamp=  getContext().getString(com.solmetor.lib_string_res.R.string.tpms_timestamp_warning_old);
				}
			} else {
				color = getResources().getColor(R.color.tire_critical);
				timestamp =  getContext().getString(com.solmetor.lib_string_res.R.string.tpms_timestamp_warning_nodata);
			}
			timestampTextView.setText(timestamp);
			timestampTextView.setTextColor(color);

			return bIsNoTimestamp;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On first creation mTpms is usually null, so this shows the progress state until a
		// TPMSEvent arrives. After the view is recreated, it redraws the last stored data.
		updateUI();
	}

	/**
	 * Scans every tire. If several tires share the axle and location, the last one wins.
	 * countAxles ends as the highest axle number; tires on axles 0 to 3 give 3. The dialog opens
	 * only when a matching tire exists.
	 */
	public void onClickTireDetail(int axle, int location, int rotationDegree) {
		Tire selectedTire = null;
		int countAxles = 0;
		for (Tire tire : mTpms.getTires()) {
			if (tire.getAxle() == axle && tire.getLocation() == location) {
				selectedTire = tire;
			}
			countAxles = Math.max(countAxles, tire.getAxle());
		}
		boolean bIsTwinTire = checkTwinTires(mTpms.getTires());
		if (selectedTire != null) {
			TPMSDetailDialogFragment.newInstance(selectedTire, mbIconsGrey,bIsTwinTire,countAxles)
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Twin layout means any non-spare tire (axle above 0) sits at location 2 or 3. For example,
	 * axle 1 location 3 gives true, while axle 0 location 2 is a spare and is ignored. An empty
	 * list gives false.
	 */
	private static boolean checkTwinTires(ArrayList<Tire> tires){

		boolean bCheckTwinTires = false;
		for(Tire tire : tires){
			if (tire.getAxle() > 0 && (tire.getLocation() == 2 || (tire.getLocation() == 3 ))){
				bCheckTwinTires = true;
				break;
			}
		}
		return bCheckTwinTires;
	}

	/**
	 * set Text to @param assetName as toolbar/actionbar title or as title in field "mAssetName"
	 * @param assetName name of the asset
	 */
	private void setAssetName(String assetName){
		// On tablets the asset name goes into the action bar through the ab_title_trailer format,
		// even when the name is empty. On phones an empty name clears the field instead.
		if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
			ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionbar != null)
				actionbar.setTitle(getString(com.solmetor.lib_string_res.R.string.ab_title_trailer, assetName));
		}else {
			if (mAssetName != null)
			mAssetName.setText(StringUtils.isEmpty(assetName)? "" : getString(com.solmetor.lib_string_res.R.string.ab_title_trailer, assetName));
		}
	}


	private void updateUI() {
		// A data failure is treated like no data yet: the spinner stays and all content, including
		// AirSave, is hidden.
		if (mTpms == null || mTpms.getDataFailure()) {
			mProgressView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			airSaveContent.setVisibility(View.GONE);
			setAssetName("");
		} else {
			mProgressView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
			setAssetName(mTpms.getAssetName());

			// signal state 1: signal unavailable
			if(mTpms.getSignalState() == 1) {
				mTimestampWrapper.setVisibility(View.GONE);
				mTpmsGenErrorWrapper.setVisibility(View.VISIBLE);
				mTpmsGenErrorView.setText(getContext().getString(com.solmetor.lib_string_res.R.string.tpms_state_generror_na));
				mTpmsContentView.setVisibility(View.GONE);
				airSaveContent.setVisibility(View.GONE);
				mSetPressureWrapper.setVisibility(View.GONE);

				mbIconsGrey = true;
				return;
			}

			// signal state 2: wrong data format
			if(mTpms.getSignalState() == 2) {
				mTimestampWrapper.setVisibility(View.GONE);
				mTpmsGenErrorWrapper.setVisibility(View.VISIBLE);
				mTpmsGenErrorView.setText(getContext().getString(com.solmetor.lib_string_res.R.string.lastest_data_format_error));
				mTpmsContentView.setVisibility(View.GONE);
				airSaveContent.setVisibility(View.GONE);
				mSetPressureWrapper.setVisibility(View.GONE);

				mbIconsGrey = true;
				return;
			}
			// The AirSave panel is drawn before the main timestamp check, so it can stay visible
			// even when the branch below hides the tire content.
			setAirsaveIconAndColorsAndText(airSaveContent, airSaveTimeStamp,airSaveOuterIcon,airSaveInnerIcon, airSaveText, mTpms);

			// With no main timestamp, the tires and set pressures are hidden. mbIconsGrey keeps
			// whatever value it had before.
			if (mTpms.getTimestamp() == null) {
				mTimestampWrapper.setVisibility(View.GONE);
				mTpmsGenErrorWrapper.setVisibility(View.GONE);
				mTpmsContentView.setVisibility(View.GONE);
				mSetPressureWrapper.setVisibility(View.GONE);
				return;
			}
			mTpmsContentView.setVisibility(View.VISIBLE);

			mbIconsGrey = false;

			mTpmsGenErrorWrapper.setVisibility(View.GONE);
			mTimestampWrapper.setVisibility(View.VISIBLE);
			// Grey icons follow the data's age: with a timestamp at least 30 minutes old, every
			// tire is drawn greyed.
			mbIconsGrey = setTimeStampView(mTimestampView, mTpms.getTimestamp());

			ArrayList<Tire> tires = mTpms.getTires();

			// A null or empty tire list hides the diagram, but the set-pressure table below is
			// still filled.
			if(tires != null && !tires.isEmpty()) {

				boolean bIsTwinTire = checkTwinTires(mTpms.getTires());

				mTpmsContentView.setVisibility(View.VISIBLE);
				mTpmsView.setVisibility(View.VISIBLE);

				mTpmsView.setTires(tires, bIsLandscape,bIsTwinTire, mbIconsGrey,false, new TPMSView.OnTireClickedListener() {
					@Override
					public void onTireClicked(int axle, int location, int rotationDegree) {
						onClickTireDetail(axle, location,rotationDegree);
					}
				});

				// Twin-tire layouts remove both spare slots with GONE. Single layouts first make
				// both slots INVISIBLE, which keeps their space. A slot is shown only if a tire
				// with axle 0 at location 1 or 2 exists.
				if (!bIsTwinTire) {
					mSpare1ViewWrapper.setVisibility(View.INVISIBLE);
					mSpare2ViewWrapper.setVisibility(View.INVISIBLE);

					// Any tire on axle 4 or higher raises the value from 3 to 5. It is handed to
					// onClickTireDetail for both spares.
					int rotationDegrees = 3;
					for (Tire tire : tires) {
						if (tire.getAxle() >= 4) {
							rotationDegrees = 5;
							break;
						}
					}
					final int rotationDegree = rotationDegrees;
					for (Tire tire :	tires) {

						// Spare tires at locations other than 1 or 2 are not drawn.
						if (tire.getAxle() == 0) {// axle 0 => spare tire
							if (tire.getLocation() == 1) {
								mSpare1ViewWrapper.setVisibility(View.VISIBLE);
								TPMSViewHelper.setTPMSPressureText(getContext(), mSpare1TextView, mSpare1LabelView, tire, mbIconsGrey,false);
								TPMSViewHelper.setTPMSImageView(getContext(), mSpare1View, tire, mbIconsGrey, false);
								TPMSViewHelper.setTPMSIssueView(getContext(), mSpare1IssueView, tire, mbIconsGrey, false);
								// At click time, onClickTireDetail looks up axle 0 location 1 in
								// whatever mTpms holds then, not in this loop's tire.
								mSpare1View.setOnClickListener(view -> onClickTireDetail(0, 1, rotationDegree));
							}
							else if (tire.getLocation() == 2) {
								mSpare2ViewWrapper.setVisibility(View.VISIBLE);
								TPMSViewHelper.setTPMSPressureText(getContext(), mSpare2TextView, mSpare2LabelView,tire,mbIconsGrey,false);
								TPMSViewHelper.setTPMSImageView(getContext(), mSpare2View, tire, mbIconsGrey,false);
								TPMSViewHelper.setTPMSIssueView(getContext(), mSpare2IssueView, tire, mbIconsGrey, false);
								mSpare2View.setOnClickListener(view -> onClickTireDetail(0, 2, rotationDegree));
							}
						}
					}
				}
				else{
					mSpare1ViewWrapper.setVisibility(View.GONE);
					mSpare2ViewWrapper.setVisibility(View.GONE);
				}

			} else {
				mTpmsView.setVisibility(View.GONE);
				mTpmsContentView.setVisibility(View.GONE);
			}

			TPMS.TpmsSetPressures setPressures =  mTpms.getSetPressures();
			if (setPressures != null){
				// One decimal place, rounded half up: 2.25 becomes "2.3" and 2.24 becomes "2.2".
				// The decimal separator follows the default locale, and a null value shows "-".
				DecimalFormat precision = new DecimalFormat("0.0");
				precision.setRoundingMode(RoundingMode.HALF_UP);
				mSetPressureWrapper.setVisibility(View.VISIBLE);
				mSetPressureTextView.setText(setPressures.getSetPressure() != null?  precision.format(setPressures.getSetPressure()) : "-");
				mSetPressureWarnLowTextView.setText(setPressures.getSetPressureWarningLow() != null?  precision.format(setPressures.getSetPressureWarningLow()) : "-");
				mSetPressureWarnHighTextView.setText(setPressures.getSetPressureWarningHigh() != null?  precision.format(setPressures.getSetPressureWarningHigh()) : "-");
				mSetPressureAlertLowTextView.setText(setPressures.getSetPressureAlertLow() != null?  precision.format(setPressures.getSetPressureAlertLow()) : "-");
			} else {
				mSetPressureWrapper.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only a visible fragment reacts. A delay of 0 requests data immediately; any other value
	 * hands the request to Common.postDelayedUpdate with that delay.
	 */
	public void onEventMainThread(RefreshAssetEvent event) {
		if (isVisible()) {
			int refreshDelay = event.getRefreshDelay();
			if (refreshDelay == 0)
				((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.TIRES_TPMS, mVehicle != null ? mVehicle.getUniqueId() : mTrailer.getUniqueId())), message -> {}, 30000L);
			else
				Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.TIRES_TPMS, mVehicle != null ? mVehicle.getUniqueId() : mTrailer.getUniqueId()), refreshDelay);
		}
	}

	/** Stores the received TPMS data, schedules the next update and refreshes the UI if visible.
	 * @param tpmsEvent event carrying the TPMS data */
	public void onEventMainThread(TPMSEvent tpmsEvent) {

		// Data is stored even while the fragment is hidden, so a later onViewCreated can render
		// it. A null TPMS is accepted and schedules the next request with a delay of 10 instead of
		// the update interval.
		mTpms = tpmsEvent.getTpms();

		Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.TIRES_TPMS, mVehicle != null ? mVehicle.getUniqueId() : mTrailer.getUniqueId()), mTpms != null ? mTpms.getUpdateInterval().intValue() : 10);

		// Redraws only when visible; a hidden fragment is redrawn later through onViewCreated.
		if (isVisible()) {
			updateUI();
		}
	}
}
