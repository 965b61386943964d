/*
 * Builds a request bundle for the external navigation control app and starts that app through its
 * launch intent. Both showNavigation variants and showTourJobs put the request kind under "name"
 * along with its data, then startNavigation adds the caller's package and sends the intent. The
 * fragment must be attached to an activity when these are called, because startNavigation uses
 * getActivity() and startActivity.
 */
package eu.ralvara.app.helper;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.common.model.TourStop;

import java.util.ArrayList;

/**
 * Provides handling of navigation triggering for Sygic: its control app gets the requests of the
 * Alk navigation (see CPIKHelper: "name" RDestAdr, RDestCoord or StopList) through its launch
 * intent.
 */
public class SygicHelper extends Fragment {

    private static final String SYGIC_CONTROL_PACKAGE = "com.zendazo.app_navictrl_sygic";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the host can go on calling
        // it after a rotation.
        setRetainInstance(true);
    }

    public void showNavigation(String country, String street, String city, String zip) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "RDestAdr");
        bundle.putString("street", street);
        bundle.putString("zip", zip);
        bundle.putString("city", city);
        bundle.putString("country", country);
        startNavigation(bundle);
    }

    public void showNavigation(Double lat, Double lon) {
        Bundle bundle = new Bundle();
        if (lat != null && lon != null) {
            bundle.putString("name", "RDestCoord");
            bundle.putString("lat", lat.toString());
            bundle.putString("lon", lon.toString());
        } else {
            // With either coordinate missing, the request is still sent, with an empty name,
            // rather than skipped.
            bundle.putString("name", "");
        }
        startNavigation(bundle);
    }

    public void showTourJobs(ArrayList<TourStop> tourStops) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "StopList");
        // The list goes in as one Serializable extra, so every TourStop in it must be serializable
        // when the intent is delivered.
        bundle.putSerializable("myStopsList", tourStops);
        startNavigation(bundle);
    }

    private void startNavigation(Bundle bundle) {
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(SYGIC_CONTROL_PACKAGE);
        if (intent == null) {
            // Without the control app installed, the user only gets a short toast and nothing is
            // started.
            Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        bundle.putString("package", Application.getInstance().getPackageName());
        // Brings an already running activity of the control app to the front instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
