/*
 * Static helpers that exchange update information with other apps through broadcasts and keep it
 * in the default SharedPreferences. The update channel is stored under "UpdateChannel" and
 * answered with the RES action. The last check time is stored under "timestamp_last_update" and
 * broadcast with action "last_update_check". Missing permissions are sent as a string array. All
 * broadcasts are implicit intents without a target package, so any receiver registered for the
 * action gets them.
 */
package com.zendazo.remoteupdate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class helps to communicate between update framework and CF app by define and send intents.
 * Some static functions for different tasks for building intents.
 */

class UpdateCommunicationService {
	
	//TODO: Send missing permissions intent on some specific event
	
	static final String TAG = "CommunicationService";
	
	//Intent actions and extras used for the update channel
	static final String INTENT_ACTION_GET_UPDATE_CHANNEL = "com.zendazo.action.updater.REQ";
	static final String INTENT_ACTION_SEND_UPDATE_CHANNEL = "com.zendazo.action.updater.SEND";
	/**
	 * Action of every channel reply, whether it answers a request or echoes a newly set channel;
	 * the channel travels in INTENT_EXTRA_UPDATE_CHANNEL.
	 */
	static final String INTENT_ACTION_ANSWER_UPDATE_CHANNEL = "com.zendazo.action.updater.RES";
	static final String INTENT_EXTRA_UPDATE_CHANNEL     = "intent_extra_update_channel";
	
	static final String INTENT_LAST_UPDATE_CHECK = "last_update_check";


	
	
	///Sends the stored update channel to the CF app as answer to its request
	/// received by [UpdateChannelBroadcastReceiver#onReceive].
	static void sendUpdateChannelToApp(Context context) {
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION_ANSWER_UPDATE_CHANNEL);
		String updateChannel = getUpdateChannel(context);
		intent.putExtra(INTENT_EXTRA_UPDATE_CHANNEL, updateChannel);
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sends the given channel instead of reading the stored one, which lets setNewUpdateChannel
	 * echo the value it just wrote.
	 */
	static void sendUpdateChannelToApp(Context context, String strUpdateChanel) {
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION_ANSWER_UPDATE_CHANNEL);
		intent.putExtra(INTENT_EXTRA_UPDATE_CHANNEL, strUpdateChanel);
		
		context.sendBroadcast(intent);
	}



	///Returns the stored update channel string, empty if none is stored yet
	private static String getUpdateChannel(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String stringUpdateChannel = preferences.getString("UpdateChannel", "");
		Log.d(TAG, stringUpdateChannel);
		return stringUpdateChannel;
	}
	
	///Gets Channel from the broadcast and stores it permanent. Also send it back to the app.
	static void setNewUpdateChannel(String channel, Context context){
		// commit() writes synchronously, so the value is stored before the reply goes out; a null
		// channel removes the key, and later reads then return "".
		PreferenceManager.getDefaultSharedPreferences(context)
		                 .edit()
		                 .putString("UpdateChannel", channel)
		                 .commit();
		sendUpdateChannelToApp(context, channel);
	}
	
	// Informs the CF app about permissions that are missing for the updater.
	static void sendMissingPermissionsToCfApp(Context context){
		// Holds only the permissions that are not granted; an empty array is still broadcast.
		ArrayList<String> listOfPermissions = new ArrayList<>();
		
		if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			listOfPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		
		if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			listOfPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		
		//TIRAMISU = VERSION_CODES.T / Android 13 / API 33
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (PermissionChecker.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				listOfPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
			}
		}
		
		//OREO = VERSION_CODES.O / Android 8 / API 26
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 installing packages is governed by canRequestPackageInstalls rather than
			// a runtime grant, and the manifest permission name is reported in its place.
			if (!context.getPackageManager().canRequestPackageInstalls()) {
				listOfPermissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
			}
		}
		
		
		Intent intent = new Intent();
		intent.setAction("missing_permissions");
		// Receivers read the array from the extra "missing_permissions_updater".
		intent.putExtra("missing_permissions_updater", listOfPermissions.toArray(new String[0]));
		context.sendBroadcast(intent);
	}
	
	static void setTimestampLastUpdateCheckToApps(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Milliseconds since the Unix epoch at the time of the call.
		long timestampLastCheckUpdate = (new Date()).getTime();
		preferences.edit().putLong("timestamp_last_update", timestampLastCheckUpdate).commit();
		
		// The value is stored first so it can be read again later, then broadcast to listening
		// apps.
		sendTimestampLastUpdateCheckToApps(context, timestampLastCheckUpdate);
	}
	
	static void sendTimestampLastUpdateCheckToApps(Context context, long timestampLastCheckUpdate) {
		Intent intent = new Intent();
		intent.setAction(INTENT_LAST_UPDATE_CHECK);
		intent.putExtra("timestamp_last_update", timestampLastCheckUpdate);
		context.sendBroadcast(intent);
	}
	
}
