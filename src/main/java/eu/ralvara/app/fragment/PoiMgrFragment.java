/*
 * Shows a filterable list of points of interest, and tapping an entry starts navigation to it. On
 * resume the fragment asks the connected service for POI data. The reply arrives through the
 * PoiDataEvent handler, which stores it in mPoiData and redraws through updateUI, and a
 * NewPoiDataEvent makes the fragment ask again. Filter edits run through applyFilter to the
 * adapter, and the refresh button sends a driver action asking for an update. The flavor string is
 * set at creation, kept in saved state, and picks the tablet action-bar title.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.PoiAdapter;
import eu.ralvara.app.event.NewPoiDataEvent;
import eu.ralvara.app.event.PoiDataEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.PoiData;
import eu.ralvara.common.model.RequestData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PoiMgrFragment extends EventBusFragment {
    public static final String LABEL = "poi_mgr";

    private EditText mFilter;
    private TextView mNumEntries;
    private TextView mRefreshDate;
    private ImageButton refresh_btn;
    private RecyclerView mPoiRecyclerView;
    private TextView mNoDataTextView;
    private View mContentWrapper;

    private PoiAdapter mPoiAdapter = null;
    private PoiData mPoiData = null;
    private String flavor = null;

    public static Fragment newInstance(String flavor) {
        PoiMgrFragment fragment = new PoiMgrFragment();
        fragment.setFlavor(flavor);
        return fragment;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }
    /**
     * Replaces the container content with a new instance tagged LABEL unless one is already
     * visible. Popping the back stack up to and including LABEL first leaves at most one such
     * entry on the stack.
     */
    public static void show(FragmentManager fragmentManager, String flavor) {
        Fragment fragment = fragmentManager.findFragmentByTag(LABEL);
        if (fragment == null || !fragment.isVisible()) {
            fragmentManager.popBackStack(LABEL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.container, PoiMgrFragment.newInstance(flavor), LABEL).addToBackStack(LABEL).commit();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_mgr, container, false);
        mContentWrapper = view.findViewById(R.id.content_wrapper);
        mFilter = (EditText) view.findViewById(R.id.filter);
        refresh_btn = (ImageButton) view.findViewById(R.id.refresh_btn);
        mNoDataTextView = (TextView) view.findViewById(R.id.noData);
        mNumEntries = (TextView) view.findViewById(R.id.num_entries);
        mRefreshDate = (TextView) view.findViewById(R.id.last_refresh_date);
        mPoiRecyclerView = (RecyclerView) view.findViewById(R.id.poi_entries_list);

        // Restores flavor after recreation, because a fragment rebuilt by the system is created
        // through its no-argument constructor, not through newInstance, so setFlavor is never
        // called.
        if (savedInstanceState != null) {
            flavor = savedInstanceState.getString("flavor", null);
        }

        return view;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("flavor", flavor);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Repeats the restore from onCreateView; both read the key that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            flavor = savedInstanceState.getString("flavor", null);
        }

        if (refresh_btn != null) {
            refresh_btn.setOnClickListener(view1 -> requestDataRefresh());
        }

        mPoiRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // A POI with both latitude and longitude navigates by coordinates. If either is null,
        // navigation falls back to country, street, city and postcode.
        mPoiAdapter = new PoiAdapter(getActivity(), poi -> {
            if (poi.getLat() != null && poi.getLng() != null) {
                Common.launchNavigation(getActivity(), poi.getLat(), poi.getLng());
            } else {
                Common.launchNavigation(getActivity(), poi.getCountry(), poi.getStreet(), poi.getCity(), poi.getPostcode());
            }
        });
        mPoiRecyclerView.setAdapter(mPoiAdapter);

        if (mFilter != null) {
            mFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Refilters on every text change; applyFilter does nothing until data with a
                    // POI list has arrived.
                    applyFilter();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Draws the current state at once. Before any data arrives, this shows the no-data text
        // and hides the refresh button.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        if (activity != null) {
            activity.setDrawerIndicatorEnabled(false);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // The title is set only on tablets, and the flavor "bartels" selects a different
                // title string.
                if(getResources().getBoolean(R.bool.is_tablet)) {
                    if ("bartels".equals(flavor)) {
                        actionBar.setTitle(com.solmetor.lib_string_res.R.string.poi_list_title_bela);
                    } else {
                        actionBar.setTitle(com.solmetor.lib_string_res.R.string.poi_list_title);
                    }
                }
                actionBar.setDisplayUseLogoEnabled(false);
            }
            // Requests POI data with the "init" argument and 30000 as the last argument. The reply
            // callback is empty, so the list is filled only by the PoiDataEvent handler.
            Message requestDataMessage = MessageHelper.createMessage(new RequestData(RequestData.Type.POI_DATA, "init"));
            activity.sendMessage(requestDataMessage, response -> {
            }, 30000);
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
     * Formats epoch milliseconds as day.month.year hour:minute in the default time zone; for
     * example, 0 in a UTC zone gives 01.01.1970 00:00.
     */
    public String convertTimeDataRequest(long timestamp) {
        java.util.Date time = new java.util.Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return format.format(time);
    }

    private void applyFilter() {
        // Skipped while there is no data or no POI list; afterwards the count label shows the
        // filtered and total numbers.
        if (mPoiAdapter != null && mPoiData != null && mPoiData.getPois() != null) {
            mPoiAdapter.applyFilter(mFilter.getText().toString());
            updateNumEntriesView(mPoiData.getPois().size(), mPoiAdapter.getNumFilteredEntries());
        }
    }

    private void updateUI() {
        if (refresh_btn != null) {
            // The button is visible only when the current data allows a manual refresh; null data
            // hides it.
            refresh_btn.setVisibility(mPoiData != null && mPoiData.isManualRefreshAllowed() ? View.VISIBLE : View.GONE);
        }
        // Null data, a null list and an empty list all count as no data and show the no-data text
        // in place of the content area.
        if (mPoiData == null || mPoiData.getPois() == null || mPoiData.getPois().size() == 0) {
            if (mNoDataTextView != null && mContentWrapper != null) {
                mNoDataTextView.setVisibility(View.VISIBLE);
                mContentWrapper.setVisibility(View.GONE);
            }
        } else {
            if (mNoDataTextView != null && mContentWrapper != null) {
                mNoDataTextView.setVisibility(View.GONE);
                mContentWrapper.setVisibility(View.VISIBLE);
            }
            if (mPoiAdapter != null) {
                // The adapter receives the new data before the count is read, so
                // getNumFilteredEntries reflects the new list under the current filter.
                mPoiAdapter.updatePois(mPoiData);
                updateNumEntriesView(mPoiData.getPois().size(), mPoiAdapter.getNumFilteredEntries());
            }
            if (mRefreshDate != null) {
                // A null timestamp shows "-".
                if (mPoiData.getTimestampLastUpdatedData() != null) {
                    mRefreshDate.setText(convertTimeDataRequest(mPoiData.getTimestampLastUpdatedData()));
                } else {
                    mRefreshDate.setText("-");
                }
            }
        }
    }

    private void updateNumEntriesView(int totalNumPois, Integer numFilteredPois) {
        if (mNumEntries != null) {
            // Shows "filtered (total)" only when a filtered count exists and differs from the
            // total. For example, 3 of 10 gives "3 (10)", and 10 of 10 or a null count gives "10".
            // The null check guards the unboxing in the comparison.
            if (numFilteredPois != null && totalNumPois != numFilteredPois) {
                mNumEntries.setText(numFilteredPois + " (" + totalNumPois + ")");
            } else {
                mNumEntries.setText(Integer.toString(totalNumPois));
            }
        }
    }

    /**
     * Handles a PoiDataEvent on the main thread; a null event is treated as null data.
     */
    public void onEventMainThread(PoiDataEvent eventData) {
        PoiData newPoiData = null;
        if (eventData != null) {
            newPoiData = eventData.getPoiData();
        }

        // Takes the new data when none is held yet or when changeDetected reports a difference. It
        // then prepares the data for filtering before updateUI redraws.
        if (mPoiData == null || mPoiData.changeDetected(newPoiData)) {
            mPoiData = newPoiData;
            if (mPoiData != null) {
                mPoiData.prepareDataForFiltering();
            }
            updateUI();
        }
        // While no data is held, this schedules a delayed POI_DATA request with the "udpate"
        // argument through the fragment's view, with 30 as the delay argument.
        if (mPoiData == null) {
            RequestData requestData = new RequestData(RequestData.Type.POI_DATA, "udpate");
            Common.postDelayedUpdate(getView(), requestData, 30);
        }
    }

    /**
     * Answers a new-data notice by requesting POI data again with the "udpate" argument. The reply
     * callback is empty, so the result is not handled here.
     */
    public void onEventMainThread(NewPoiDataEvent eventData) {
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        if (activity != null) {
            Message requestDataMessage = MessageHelper.createMessage(new RequestData(RequestData.Type.POI_DATA, "udpate"));
            activity.sendMessage(requestDataMessage, response -> {
            }, 30000);
        }
    }

    private void requestDataRefresh() {
        if (refresh_btn != null) {
            // Hides the button and keeps its space so it cannot be pressed twice. It becomes
            // visible again only when updateUI next runs with data that allows manual refresh.
            refresh_btn.setVisibility(View.INVISIBLE);
        }
        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        if (activity != null) {
            Message message = MessageHelper.createMessage(new DriverAction(null, DriverAction.Type.POI_MGR_ACTION, "update_req", null, null));
            activity.sendMessage(message);
        }
    }
}
