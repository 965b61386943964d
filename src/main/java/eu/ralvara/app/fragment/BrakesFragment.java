/*
 * Polls the service for the brake data of one asset and draws it. onStart sends the first BRAKES
 * request. Each BrakesEvent stores the result in mBrakes and schedules the next request through
 * Common.postDelayedUpdate on the view, and onStop removes handler callbacks queued under the
 * BRAKES token. updateUI is the single drawing path: it runs when the view is created and on every
 * event while visible, and it shows a progress bar until the first data arrives.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.BrakesEvent;
import eu.ralvara.app.helper.BrakePadWearHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.BrakePadWear;
import eu.ralvara.common.model.Brakes;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Brake pad wear of a trailer or vehicle, one row per axle with its left and right wheel end; a
 * wheel end with usable data opens its detail dialog.
 */
public class BrakesFragment extends EventBusFragment {

	private ContentLoadingProgressBar mProgressView;
	private View mContentView;
	private TextView mAssetName;
	private TextView mTimestampView;
	private View mGenErrorWrapper;
	private TextView mGenErrorView;
	private ViewGroup mAxlesView;
	/**
	 * Latest data from the service; null until the first BrakesEvent, which keeps the progress bar
	 * up.
	 */
	private Brakes mBrakes;
	/**
	 * The vehicle's id when a vehicle was given, else the trailer's.
	 */
	private String mAssetId;

	private static BrakesFragment newInstance(Trailer trailer, Vehicle vehicle) {
		BrakesFragment fragment = new BrakesFragment();
		Bundle args = new Bundle();
		args.putSerializable("vehicle", vehicle);
		args.putSerializable("trailer", trailer);
		fragment.setArguments(args);
		return fragment;
	}

	public static BrakesFragment newInstance(Trailer trailer) {
		return newInstance(trailer, null);
	}

	public static BrakesFragment newInstance(Vehicle vehicle) {
		return newInstance(null, vehicle);
	}

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		Vehicle vehicle = (Vehicle) getArguments().getSerializable("vehicle");
		Trailer trailer = (Trailer) getArguments().getSerializable("trailer");
		// Precondition: one of the two arguments must be non-null; with no vehicle the trailer is
		// dereferenced directly.
		mAssetId = vehicle != null ? vehicle.getUniqueId() : trailer.getUniqueId();
	}

	/**
	 * The first request uses a no-op reply callback and a 30000 timeout; later requests come from
	 * the delay set in the event handler.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.BRAKES, mAssetId)), message -> {}, 30000L);
	}

	@Override
	public void onStop() {
		// The view or its handler may already be gone, in which case nothing is removed.
		if (getView() != null && getView().getHandler() != null) {
			getView().getHandler().removeCallbacksAndMessages(RequestData.Type.BRAKES);
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_brakes, container, false);
		mProgressView = (ContentLoadingProgressBar) rootView.findViewById(R.id.progress);
		mContentView = rootView.findViewById(R.id.content);
		mAssetName = (TextView) rootView.findViewById(R.id.bbv_asset_name);
		mTimestampView = (TextView) rootView.findViewById(R.id.timestamp);
		mGenErrorWrapper = rootView.findViewById(R.id.bbv_general_error_wrapper);
		mGenErrorView = (TextView) rootView.findViewById(R.id.bbv_general_error);
		mAxlesView = (ViewGroup) rootView.findViewById(R.id.brakes);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateUI();
	}

	private void updateUI() {
		if (mBrakes == null) {
			mProgressView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			return;
		}
		mProgressView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
		// An empty asset name leaves the title blank rather than showing the bare title format.
		mAssetName.setText(StringUtils.isEmpty(mBrakes.getAssetName()) ? "" : getString(com.solmetor.lib_string_res.R.string.ab_title_trailer, mBrakes.getAssetName()));
		// Timestamps are shown in German day-first format with seconds, or "-" when missing.
		mTimestampView.setText(mBrakes.getTimestamp() != null ? new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.GERMANY).format(mBrakes.getTimestamp()) : "-");

		mAxlesView.removeAllViews();
		// With no wear entries at all, the axle rows give way to the no-data message.
		if (mBrakes.getBrakePadWears() == null || mBrakes.getBrakePadWears().isEmpty()) {
			mGenErrorWrapper.setVisibility(View.VISIBLE);
			mGenErrorView.setText(com.solmetor.lib_string_res.R.string.bbv_state_nodata);
			return;
		}
		mGenErrorWrapper.setVisibility(View.GONE);

		// The number of rows is the highest axle number, not the count of distinct axles. Example:
		// entries on axles 1 and 3 give three rows, and row 2 keeps its empty layout. Entries with
		// axle 0 or below are never drawn.
		int countAxis = 0;
		for (BrakePadWear brakePadWear : mBrakes.getBrakePadWears()) {
			countAxis = Math.max(countAxis, brakePadWear.getAxle());
		}
		for (int axle = 1; axle <= countAxis; axle++) {
			View axleView = LayoutInflater.from(getContext()).inflate(R.layout.view_axle_brakes, mAxlesView, false);
			((TextView) axleView.findViewById(R.id.bbv_axleTitle)).setText(getString(com.solmetor.lib_string_res.R.string.bbv_axle_title, axle));
			for (BrakePadWear brakePadWear : mBrakes.getBrakePadWears()) {
				if (brakePadWear.getAxle() != axle) {
					continue;
				}
				// Location 1 fills the first (left) slot and any other location fills the second;
				// a later entry for the same slot overwrites the earlier one.
				boolean left = brakePadWear.getLocation() == 1;
				setWheelEnd(axleView.findViewById(left ? R.id.bbv_brake1 : R.id.bbv_brake2),
						(ImageView) axleView.findViewById(left ? R.id.bbv_pad1_value_img : R.id.bbv_pad2_value_img),
						(ImageView) axleView.findViewById(left ? R.id.bbv_pad1_issue_img : R.id.bbv_pad2_issue_img),
						(TextView) axleView.findViewById(left ? R.id.bbv_pad1_value : R.id.bbv_pad2_value),
						brakePadWear, countAxis);
			}
			mAxlesView.addView(axleView);
		}
	}

	/**
	 * Wheel-end image, issue icon and the remaining pad thickness (percent, "-" when unknown).
	 */
	private void setWheelEnd(View wheelEnd, ImageView valueImage, ImageView issueImage, TextView valueText, BrakePadWear brakePadWear, int countAxis) {
		// The value shows only when the detail is enabled, the sensor reports no error and a
		// thickness exists; for example, a thickness of 42 gives "42 %". Only detail-enabled wheel
		// ends become clickable, and their dialog gets the axle count.
		BrakePadWearHelper.setBrakeImageView(getContext(), valueImage, brakePadWear, mBrakes.getTimestamp());
		BrakePadWearHelper.setBrakeIssueView(getContext(), issueImage, brakePadWear, mBrakes.getTimestamp());
		boolean valueValid = BrakePadWearHelper.isBrakeDetailEnabled(brakePadWear) && !BrakePadWearHelper.isSensorError(brakePadWear)
				&& brakePadWear.getThicknessRemaining() != null;
		valueText.setText(valueValid ? brakePadWear.getThicknessRemaining() + " %" : "-");
		if (BrakePadWearHelper.isBrakeDetailEnabled(brakePadWear)) {
			wheelEnd.setOnClickListener(v -> BrakePadWearDetailDialogFragment.newInstance(brakePadWear, countAxis, mBrakes.getTimestamp())
					.show(getActivity().getSupportFragmentManager(), "dialog"));
		}
	}

	/**
	 * Stores the data, schedules the next request and shows the data if visible.
	 */
	public void onEventMainThread(BrakesEvent brakesEvent) {
		// The next request is scheduled even when the fragment is not visible, using 30 when there
		// is no data or no interval in it. When the fragment is not visible the data is only
		// stored, and onViewCreated draws it later.
		mBrakes = brakesEvent.getBrakes();
		Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.BRAKES, mAssetId),
				mBrakes != null && mBrakes.getUpdateInterval() != null ? mBrakes.getUpdateInterval() : 30);
		if (isVisible()) {
			updateUI();
		}
	}
}
