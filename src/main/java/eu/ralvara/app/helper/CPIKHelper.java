package eu.ralvara.app.helper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmetor.lib_string_res.R;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.event.CommunicationStatusEvent;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.TourStop;

import java.util.ArrayList;

/**
 * Provides handling of navigation triggering for Alk
 */
public class CPIKHelper extends Fragment {

	/* **************************
	 * Variables
	 ****************************/
    private boolean mbConnected2Box = false;	//connection to OBU

	/**
	 * Both flags are set by readDayNightModeCfg just before each bundle is built; they are unset
	 * before the first call.
	 */
	boolean bNightMode;
	boolean bDayNightAuto;


	/* *********************************************************************
	 * Interaction with OBU: communication status 
	 ====================================================================== */
	/**
	 * React on messages from our OBU.
	 * Provides the information if the navigation may be opened.
	 * 
	 * @param arg0 CommunicationStatusEvent
	 */
	public void onEventMainThread(CommunicationStatusEvent arg0) {
		// This starts false, so where the connection check applies, navigation stays refused until
		// an all-ok status event arrives.
		mbConnected2Box = arg0.getCommunicationState().getAllOk();
	}

    /* *********************************************************************
     * Bus
     ====================================================================== */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the connection flag and the bus registration across
        // configuration changes.
        setRetainInstance(true);
        //subscribe for events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregister is guarded so it only runs when a registration exists.
        super.onDestroy();
        //unregister us from event bus
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }



    
    /* **************************
     * Reading DayNight mode
     ****************************/
    private void readDayNightModeCfg() {
		// get information Day- or Night-mode - and what should be used.
		SharedPreferences prefs    = PreferenceManager.getDefaultSharedPreferences(getContext());  //Read from local preferences
		// Night mode defaults to on, except on devices whose manufacturer equals the name checked
		// here.
		boolean           bNotTomTom = !Build.MANUFACTURER.equals("TomTom");

		//set standard value of day or night-mode
		if ( !prefs.contains("night_manually") )
			prefs.edit().putBoolean( "night_manually", bNotTomTom ).commit();

		//get current values preferences
		bNightMode 	   = prefs.getBoolean( "night_manually", bNotTomTom );
        // Automatic day/night switching defaults to off.
        bDayNightAuto = prefs.getBoolean("dayNight_auto", false);
	}
	




	/* *********************************************************************
	 * Navi
	 ====================================================================== */
	/**
	 * Triggers the Alk-Navi, given an address!
	 *
	 * @param state    country of the destination
	 * @param street   street of the destination
	 * @param city     city of the destination
	 * @param postcode postcode of the destination
	 */
	public void showNavigation(String state, String street, String city, String postcode) {
		// Check if OBU installed and communication established
		final Driver driver = Application.getInstance().getDriver(); 
		ConfigHelper configHelper = new ConfigHelper(driver);


		// The second if is nested: the demo toggle skips the OBU check entirely. Without it, a
		// required but not yet confirmed connection aborts before any intent is built.
		if(!configHelper.isDemoToggleEnabled())
		if(configHelper.checkConnectionForCpikNavi()) {
			if ( !mbConnected2Box ) {
				//if all is ok, an event is triggered regularly, see "method onEvent" -> mbConnected2Box is updated!
				Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_available_obu, Toast.LENGTH_SHORT).show();
				return;
			}
		}


		// getActivity() is dereferenced, so this must run while the fragment is attached.
		PackageManager packageManager 			  = getActivity().getPackageManager();
		Intent 		   intent 					  = new Intent();

		// alk-navi for OBU
		intent.setClassName("com.zendazo.navictrl_alk",   //navi package name
		                    "com.zendazo.navictrl_alk.NaviCtrl_ALK");      //path to activity

		//bring an already running navi activity to the front
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

		//Add required infos
		Bundle bundle = new Bundle();
		// Tells the receiving app which package sent the request.
		bundle.putString("package", Application.getInstance().getPackageName());

		//set visibility of workstates
		//- determine old or new OBU-api (in new api, we use Workstates. Their values are defined by OBU)
		if ( configHelper.workstateViewEnabled() ) {
			// A failure reading the workstate is logged and the extra left out; navigation still
			// starts.
			try {
				bundle.putInt( "workstate", driver.getObuWorkStatus() );
			}
			catch ( Exception ex ) {
				Log.e( "Idem App", "Error getting driver-workstate", ex );
			}
		}
		else {
			//OLD-method
			bundle.putString( "custom_status", driver.getCustomStatus() );
		}

        //info for navi if to show jobs
        bundle.putBoolean("view_tours", configHelper.viewToursEnabled());
        bundle.putBoolean("view_alarms", configHelper.viewAlarmsEnabled());
        bundle.putBoolean("view_sysnotes", configHelper.viewSysNotificationsEnabled());
		bundle.putBoolean( "hide_sidebar", configHelper.hideNaviSidebar() );
		bundle.putBoolean( "hide_langsel", configHelper.hideLanguageSelection() );


		//info for navi about day- and night-mode
		readDayNightModeCfg();
		bundle.putBoolean( "nightmode_enabled", bNightMode );
		bundle.putBoolean( "nightmode_automatic", bDayNightAuto );

        // "name" tells the receiver the request kind: RDestAdr here, StopList for stop lists,
        // RDestCoord for coordinates.
        bundle.putString( "name", "RDestAdr" );


		//Send the given address data to Alk!
		bundle.putString( "street", street );

		// The keys must match the receiver: the postcode goes out as "zip" and the state parameter
		// as "country".
		bundle.putString("zip", postcode);

		bundle.putString( "city", city );

		bundle.putString( "country", state );




		intent.putExtras( bundle );

		//where an activity is for the intent to be started
		long applicationCount = 0;
		if ( packageManager != null ){
				// The target is an explicit component, so the count is above 0 only when that
				// activity is installed. A null PackageManager leaves it at 0, and the "not
				// installed" toast follows.
				applicationCount = packageManager.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY ).size();
		}

		//just start an Intent if an activity is there to run it
		if (applicationCount >0){
			//start intent new activity!
			startActivity(intent);
		}
		else{
			// if not present, give a toast message
			Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
		}
    }



	/**
	 * Navigate to a driver tour
	 * @param tourStops        list of tour stops
	 */
	public void showTourJobs(ArrayList<TourStop> tourStops ) {
		// Check if OBU installed and communication established
		final Driver driver = Application.getInstance().getDriver(); 
		ConfigHelper configHelper = new ConfigHelper(driver);
		if(!configHelper.isDemoToggleEnabled())
		if(configHelper.checkConnectionForCpikNavi()) {
			if ( !mbConnected2Box ) {
				//if all is ok, an event is triggered regularly, see "method onEvent" -> mbConnected2Box is updated!
				Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_available_obu, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		//without stops there is nothing to navigate to
		if ( tourStops == null || tourStops.size() <= 0 ) {
			// A null or empty list shows the same toast text as a missing OBU connection.
			Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_available_obu, Toast.LENGTH_SHORT).show();
			return;
		}


		PackageManager packageManager	= getActivity().getPackageManager();
		Intent 		   intent 	= new Intent();

		// alk-navi for OBU
		intent.setClassName("com.zendazo.navictrl_alk",   //navi package name
		                    "com.zendazo.navictrl_alk.NaviCtrl_ALK");      //path to activity

		//bring an already running navi activity to the front
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

		//Add required infos
		Bundle bundle = new Bundle();
		bundle.putString("package", Application.getInstance().getPackageName());

		//set visibility of workstates
		//- determine old or new OBU-api (in new api, we use Workstates. Their values are defined by OBU)
		if ( configHelper.workstateViewEnabled() ) {
			try {
				bundle.putInt( "workstate", driver.getObuWorkStatus() );
			}
			catch ( Exception ex ) {
				Log.e( "Idem App", "Error getting driver-workstate", ex );
			}
		}
		else {
			//OLD-method
			bundle.putString( "custom_status", driver.getCustomStatus() );
		}

		//info for navi if to show jobs
        bundle.putBoolean("view_tours", configHelper.viewToursEnabled());
        bundle.putBoolean("view_alarms", configHelper.viewAlarmsEnabled());
        bundle.putBoolean("view_sysnotes", configHelper.viewSysNotificationsEnabled());
		bundle.putBoolean( "hide_sidebar", configHelper.hideNaviSidebar() );
		bundle.putBoolean( "hide_langsel", configHelper.hideLanguageSelection() );


		//info for navi about day- and night-mode
		readDayNightModeCfg();
		bundle.putBoolean( "nightmode_enabled", bNightMode );
		bundle.putBoolean( "nightmode_automatic", bDayNightAuto );

        bundle.putString( "name", "StopList" );


		// The list is passed as Serializable, so TourStop and everything it holds must serialize.
		bundle.putSerializable("myStopsList", tourStops);


		intent.putExtras( bundle );

		//where an activity is for the intent to be started
		long applicationCount = 0;
		if ( packageManager != null ){
				applicationCount = packageManager.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY ).size();
		}

		//just start an Intent if an activity is there to run it
		if (applicationCount >0){
			//start intent new activity!
			startActivity(intent);
		}
		else{
			// if not present, give a toast message
			Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
		}
	}


    public void showNavigation(Double lat, Double lon ) {
        // Check if OBU installed and communication established
        final Driver driver = Application.getInstance().getDriver(); 
        ConfigHelper configHelper = new ConfigHelper(driver);
		if(!configHelper.isDemoToggleEnabled())
		if(configHelper.checkConnectionForCpikNavi()) {
			if ( !mbConnected2Box ) {
				//if all is ok, an event is triggered regularly, see "method onEvent" -> mbConnected2Box is updated!
				Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_available_obu, Toast.LENGTH_SHORT).show();
				return;
			}
		}


		PackageManager packageManager 			   = getActivity().getPackageManager();
		Intent 		   intent 					   = new Intent();

		// alk-navi for OBU
		intent.setClassName("com.zendazo.navictrl_alk",   //navi package name
		                    "com.zendazo.navictrl_alk.NaviCtrl_ALK");      //path to activity

		//bring an already running navi activity to the front
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

		//Add required infos
		Bundle bundle = new Bundle();
		bundle.putString("package", Application.getInstance().getPackageName());

		//set visibility of workstates
		//- determine old or new OBU-api (in new api, we use Workstates. Their values are defined by OBU)
		if ( configHelper.workstateViewEnabled() ) {
			try {
				bundle.putInt( "workstate", driver.getObuWorkStatus() );
			}
			catch ( Exception ex ) {
				Log.e( "Idem App", "Error getting driver-workstate", ex );
			}
		}
		else {
			//OLD-method
			bundle.putString( "custom_status", driver.getCustomStatus() );
		}

		//info for navi if to show jobs
        bundle.putBoolean("view_tours", configHelper.viewToursEnabled());
        bundle.putBoolean("view_alarms", configHelper.viewAlarmsEnabled());
        bundle.putBoolean("view_sysnotes", configHelper.viewSysNotificationsEnabled());
		bundle.putBoolean( "hide_sidebar", configHelper.hideNaviSidebar() );
		bundle.putBoolean( "hide_langsel", configHelper.hideLanguageSelection() );


		//info for navi about day- and night-mode
		readDayNightModeCfg();
		bundle.putBoolean( "nightmode_enabled", bNightMode );
		bundle.putBoolean( "nightmode_automatic", bDayNightAuto );

		// Both coordinates are required. If either is null, an empty request name goes out and no
		// coordinates are sent.
		if ( lat != null && lon != null)
		{
			bundle.putString( "name", "RDestCoord" );
			// Double.toString gives the plain decimal, e.g. 48.137 becomes "48.137", but values
			// below 0.001 use exponent form, e.g. 1.0E-4.
			bundle.putString("lat",lat.toString());
			bundle.putString("lon", lon.toString());
		}
		else
        {
            bundle.putString( "name", "" );
        }

		intent.putExtras( bundle );

		// running it if there is an activity to run it
		long applicationCount = 0;
		if ( packageManager != null )
			applicationCount = packageManager.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY ).size();
		// Just starting the Intent if an activity exists.
		if (applicationCount >0){
			startActivity(intent);
		}
		else{
			Toast.makeText(getActivity().getApplicationContext(), R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
		}
    }

    
}
