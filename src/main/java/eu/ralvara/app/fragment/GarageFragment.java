/*
 * Shows the garage menu as a single-column vertical list whose items come from GarageMenuAdapter.
 * onCreateView inflates the layout and keeps the RecyclerView, and onViewCreated attaches the
 * layout manager, spacing decoration and adapter. onResume sets the action bar title and turns off
 * the drawer indicator, which requires a ServiceConnectedActivity host.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.GarageMenuAdapter;
import eu.ralvara.app.adapter.GridSpacingItemDecoration;
import eu.ralvara.app.event.TruckboxConfigEvent;
import eu.ralvara.app.helper.Common;

public class GarageFragment extends EventBusFragment  {
    public static final String TAG = "GarageOptions";

    public RecyclerView mRecyclerView;

    public GarageFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_garage_menu, container, false);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.garage_option_list);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A one-column grid acts as a plain vertical list, with 4 spacing between items. When the
        // list's height wraps its content, nested scrolling is disabled so the list scrolls
        // together with its parent.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 4, false));
        if (mRecyclerView.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mRecyclerView.setNestedScrollingEnabled(false);
        }

        GarageMenuAdapter adapter = new GarageMenuAdapter(getActivity(),getContext());
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Returns a new instance of this fragment.
     */
    public static GarageFragment newInstance() {
        return new GarageFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.devconfig_garage_menu));
        ((ServiceConnectedActivity)getActivity()).setDrawerIndicatorEnabled(false);
    }

    /**
     * Receives truckbox configuration events but does nothing with them.
     */
    public void onEventMainThread(TruckboxConfigEvent event) {

    }
}
