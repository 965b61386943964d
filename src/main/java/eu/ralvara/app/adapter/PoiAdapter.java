/*
 * Shows a searchable list of navigation destinations, with a navigate button on each row.
 * updatePois stores the full list, applyFilter stores a lower-cased query, and both rerun
 * runFilter, which derives mFilteredPois, the only list the RecyclerView reads. Tapping the button
 * hands that row's NavDest to OnPoiClickListener.
 */
package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.common.model.NavDest;
import eu.ralvara.common.model.PoiData;

import java.util.ArrayList;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder> {

	private String mFilter = null;
	private final FragmentActivity mActivity;
	private final OnPoiClickListener mOnPoiClickListener;
	private ArrayList<NavDest> mPois;
	private ArrayList<NavDest> mFilteredPois;

	public PoiAdapter(FragmentActivity activity, OnPoiClickListener onPoiClickListener){
		mActivity = activity;
		mOnPoiClickListener = onPoiClickListener;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navdest, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// Positions index the filtered list, not mPois.
		final NavDest item = mFilteredPois.get(position);
		holder.mName.setText(item.getName());

		// Builds up to three labelled lines and skips empty parts. For example, street Main 1,
		// postcode 1010, city Town and no country give "<street label>: Main 1" and then "<city
		// label>: 1010 - Town". With only a city, the dash is left out.
		String temp = "";

		if (!StringUtils.isEmpty(item.getStreet())) {
			temp += mActivity.getString(com.solmetor.lib_string_res.R.string.street) + ": " + item.getStreet();
		}

		String cityStr = "";

		if (!StringUtils.isEmpty(item.getPostcode())) {
			cityStr += item.getPostcode();
		}

		if (!StringUtils.isEmpty(item.getCity())) {
			cityStr += cityStr.length() > 0 ? " - " : "";
			cityStr += item.getCity();
		}

		if (!StringUtils.isEmpty(cityStr)) {
			temp += temp.length() > 0 ? "\n" : "";
			temp += mActivity.getString(com.solmetor.lib_string_res.R.string.city) + ": " + cityStr;
		}

		if (!StringUtils.isEmpty(item.getCountry())) {
			temp += temp.length() > 0 ? "\n" : "";
			temp += mActivity.getString(com.solmetor.lib_string_res.R.string.Country) + ": " + item.getCountry();
		}

		holder.mAddress.setText(temp);
		holder.mContact.setText(item.getContact());
		// Rows alternate between two background levels by even and odd position.
		holder.mWrapper.setBackgroundColor(ContextCompat.getColor(mActivity,position % 2 == 0 ? R.color.bg_level_2 : R.color.bg_level_3));

		holder.mNavButton.setOnClickListener(view -> mOnPoiClickListener.onPoiClicked(item));
	}
	public void applyFilter(final String mFilter) {
		// An empty or null query clears the filter. Any other query is lower-cased before it is
		// passed to containsFilter.
		this.mFilter = StringUtils.isEmpty(mFilter) ? null : mFilter.toLowerCase();
		runFilter();
	}

	/**
	 * Without a filter the full list is shown; either way the list is notified.
	 */
	private void runFilter() {
		if (mFilter == null) {
			// Without a filter, the filtered list is the same object as mPois, not a copy.
			mFilteredPois = mPois;
			notifyDataSetChanged();
			return;
		}

		ArrayList<NavDest> temp = new ArrayList<>();

		// Before the first updatePois, mPois is null, and an active filter then yields an empty
		// list rather than null.
		if (mPois != null) {
			for (NavDest item : mPois) {
				if (item.containsFilter(mFilter)) {
					temp.add(item);
				}
			}
		}

		mFilteredPois = temp;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (mFilteredPois != null) ? mFilteredPois.size() : 0;
	}

	public void updatePois(PoiData data) {
		// The current filter stays in force across updates, so new data is shown already filtered.
		mPois = data.getPois();
		runFilter();
	}

	/**
	 * Returns null while mFilteredPois is unset, for example before any data or filter has
	 * arrived. Otherwise it returns the visible count, which can be 0.
	 */
	public Integer getNumFilteredEntries() {
		if (mFilteredPois != null) return mFilteredPois.size();
		else return null;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		View mWrapper;
		TextView mName;
		TextView mAddress;
		TextView mContact;
		ImageButton mNavButton;

		public ViewHolder(View v) {
			super(v);

			mWrapper = v.findViewById(R.id.wrapper);
			mName = v.findViewById(R.id.nav_dest_name);
			mAddress = v.findViewById(R.id.nav_dest_address);
			mContact = v.findViewById(R.id.nav_dest_contact);
			mNavButton = v.findViewById(R.id.navigate_nav_dest);
		}
	}

	public interface OnPoiClickListener {
		void onPoiClicked(NavDest navDest);
	}
}
