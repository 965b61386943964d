/*
 * Shows a static layout with the truck box's installation help and has no data, events or state of
 * its own; on every resume it sets the action bar title and turns the drawer indicator off.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.helper.Common;

/**
 * The installation documentation of the truck box: its circuit diagrams.
 */
public class TruckBoxConfigHelpFragment extends Fragment {

    public static TruckBoxConfigHelpFragment newInstance() {
        return new TruckBoxConfigHelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all of the content lives in the layout itself.
        return inflater.inflate(R.layout.fragment_truckboxconfig_help, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a ServiceConnectedActivity, as the next line casts to it.
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.devconfig_button_docu));
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
    }
}
