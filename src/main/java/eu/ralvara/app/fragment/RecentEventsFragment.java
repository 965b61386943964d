/*
 * Shows recent dashboard events in a vertical list. On resume the fragment turns off the drawer
 * indicator and asks the connected service for the logged-in driver's data. Each
 * DriverUpdatedEvent then swaps in a new DashboardEventsAdapter, which rebuilds the list.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.DashboardEventsAdapter;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.RequestData;

public class RecentEventsFragment extends EventBusFragment {

    private RecyclerView mRecentEventsRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_events, container, false);
        mRecentEventsRecyclerView = (RecyclerView) view.findViewById(R.id.recent_events);
        mRecentEventsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRecentEventsRecyclerView.setAdapter(new DashboardEventsAdapter(getActivity()));
        return view;
    }

    /**
     * Uses a new adapter rather than a change notice. The checks skip events that arrive before
     * the view exists or after it is destroyed.
     */
    public void onEventMainThread(DriverUpdatedEvent eventData) {
        if (getView() != null && mRecentEventsRecyclerView != null) {
            mRecentEventsRecyclerView.setAdapter(new DashboardEventsAdapter(getActivity()));
        }
    }

    @Override
    public void onResume() {
        // The host must be a ServiceConnectedActivity, because the casts below have no null or
        // type check. The driver request goes out with a null reply callback and 30000 as the last
        // argument.
        super.onResume();
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        // Update driver data
        Message requestDriverMessage = MessageHelper.createMessage(new RequestData(RequestData.Type.DRIVER, Common.getLoggedInDriverId(getActivity())));
        ((ServiceConnectedActivity) getActivity()).sendMessage(requestDriverMessage, null, 30000);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }
}
