/*
 * Runs one update check per start on a background thread, then schedules its own next start with
 * an alarm. A run moves the shared UpdateState from INACTIVE_OR_INSTALLING into the checking state
 * and opens the box routing for the update server's host. It then downloads and parses the update
 * index and, for each app with an update, hands its download URL to DownloadService. The
 * preference flag update_active, written here, picks the delay of the next alarm. A kill_all
 * broadcast cancels the alarm and stops the service; a notify broadcast refreshes the foreground
 * notification.
 */
package com.zendazo.remoteupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

//
// Service loop for checking for updates
// - check for updates, if true download and installs updates
// - repeat wakeup loop
//

public class CheckService extends Service implements Runnable {

    private static final String TAG = "CheckService";
    private static final String UPDATE_INFO_JSON_URL_PART_1 = "https://app.update-server.example/update/v1/";
    private static final String UPDATE_INFO_JSON_URL_PART_2 = "index.json";

    /**
     * Keeps checks from running in parallel: onStartCommand starts a new thread only when none is
     * alive.
     */
    Thread mRunningThread = null;
    /**
     * Read from each start intent. When true, run() leaves foreground mode instead of scheduling
     * the next start.
     */
    private boolean m_bDisableRestartAlarm = false;

    /**
     * Ten minutes in milliseconds (10 * 60000 = 600000), used while update_active is set.
     */
    public static final long INTERVAL_FAST_RETRY = 10 * 60000;
    public static final long INTERVAL_DEBUG = 30000; // 30s

    /**
     * Filled in by getUpdateInfoJsonUrlWithUpdateChannel; each of the three path values ends with
     * '/' unless it is empty.
     */
    String flavorName, cargofleetVariant, updateChannel;
    String numberOfFoundUpdates;

    private final KillAllBroadcastReceiver mKillReceiver = new KillAllBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The base class only logs. This override acts only on the kill_all action and ignores
            // everything else.
            if (!"com.zendazo.action.kill_all".equals(intent.getAction()))
                return;

            // The alarm is cancelled before the service stops so that no later check restarts it.
            removeAlarmForNextServiceStart();

            stopForeground(true);
            stopSelf();
        }
    };

    /**
     * Builds the index URL from the server base URL, then the flavor, variant and channel path
     * segments, then the index file name; an empty segment adds nothing. It also pushes the
     * segments to the UI through UpdateLogger.
     */
    private String getUpdateInfoJsonUrlWithUpdateChannel() {

        flavorName = UpdateHelper.getFlavorName(getApplicationContext());
        if (!flavorName.equals(""))
            flavorName += '/';

        cargofleetVariant = UpdateHelper.getCargofleetVariant(getApplicationContext());
        if (!cargofleetVariant.equals(""))
            cargofleetVariant += '/';

        UpdateLogger logger = UpdateLogger.getInstance();

        // Get from preferences
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        updateChannel = sharedPref.getString("UpdateChannel", "");

        // trim
        updateChannel = updateChannel.trim();
        // The channel from the settings is trimmed of whitespace and outer separator characters,
        // then lowercased, so ' /Beta/ ' becomes 'beta'.
        updateChannel = trimSlashes(updateChannel);

        updateChannel = updateChannel.toLowerCase();

        if (!updateChannel.equals(""))
            updateChannel += '/';

        logger.d(TAG, "Using flavor name: " + flavorName);
        logger.d(TAG, "Using cargofleet variant: " + cargofleetVariant);
        logger.d(TAG, "Using update channel: " + updateChannel);

        logger.setUpdatePathToUI(flavorName, cargofleetVariant, updateChannel);

        return getUpdateServerUrl() + flavorName + cargofleetVariant + updateChannel + "/" + UPDATE_INFO_JSON_URL_PART_2;
    }

    // The update server's base URL (ending in '/'); the setting "UpdateServerUrl" replaces the
    // built-in one, e.g. with a local server
    private String getUpdateServerUrl() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String url = sharedPref.getString("UpdateServerUrl", "").trim();
        return url.isEmpty() ? UPDATE_INFO_JSON_URL_PART_1 : url;
    }

    /**
     * Removes leading and trailing characters whose code is at or below '/', which covers '/',
     * '.', '-' and space. For example '/beta/' gives 'beta' and '///' gives an empty string. The
     * input is returned unchanged when nothing was removed.
     */
    public String trimSlashes(String value) {

        int nPosBegin = 0;
        int len = value.length();

        for (; nPosBegin < len; ++nPosBegin)
            if (value.charAt(nPosBegin) > '/')
                break;

        // The condition nPosBegin < len keeps the backward scan from passing the start, so an
        // all-separator value ends with nPosBegin == len.
        for (; nPosBegin < len; --len)
            if (value.charAt(len - 1) > '/')
                break;

        if (nPosBegin > 0 || len < value.length())
            return value.substring(nPosBegin, len);
        return value;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateCommunicationService.sendMissingPermissionsToCfApp(this);

        // A null intent counts as false, so the next start is still scheduled.
        m_bDisableRestartAlarm = intent != null ? intent.getBooleanExtra("DisableRestartAlarm", false) : false;
        // A start that arrives while a check is still running only updates the flag and the
        // notification; it doesn't begin a second check.
        if (mRunningThread == null || !mRunningThread.isAlive()) {
            mRunningThread = new Thread(this, "CheckService-Thread");
            mRunningThread.start();
        }

        IntentFilter killFilter = new IntentFilter("com.zendazo.action.kill_all");
        registerReceiver(mKillReceiver, killFilter);

        IntentFilter notifyFilter = new IntentFilter("com.zendazo.action.notify");
        registerReceiver(mNotifyReceiver, notifyFilter);

        // The service enters the foreground here. run() leaves it only when the restart alarm is
        // disabled, while the kill receiver always does.
        RemoteUpdateNotificationsHelper.startCustomForegroundNotification(this);

        // Not sticky because the alarm set at the end of run(), not the system, brings the service
        // back.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mKillReceiver);
        unregisterReceiver(mNotifyReceiver);

        super.onDestroy();
    }

    @Override
    public void run() {

        UpdateLogger logger = UpdateLogger.getInstance();

        logger.d(TAG, "Checking for updates");
        logger.setUpdateStateToUI(getResources().getString(com.solmetor.lib_string_res.R.string.ru_msg_search_started));
        UpdateCommunicationService.sendMissingPermissionsToCfApp(this);

        //
        // transit state from INACTIVE_OR_INSTALLING -> DOWNLOADING_AND_CHECKING_VERSION_INFO_AND_APPS
        //
        UpdateState updateState = UpdateState.getInstance();

        try {

            // The transition succeeds only from INACTIVE_OR_INSTALLING, so the check is skipped
            // while a download or another check holds the state.
            if (!updateState.transitState(UpdateState.State.INACTIVE_OR_INSTALLING, UpdateState.State.DOWNLOADING_AND_CHECKING_VERSION_INFO_AND_APPS)) {
                logger.d(TAG, "wrong state -> abort");
                logger.setUpdateStateToUI(getResources().getString(com.solmetor.lib_string_res.R.string.ru_msg_wrong_state));
                return;
            }

            String updateInfoUrl;

            URI uri = null;
            String stringHost;

            //
            //  Get host name from base URL as it can be used to allow the truckbox download
            //
            uri = new URI(getUpdateServerUrl());
            // Only the base server's host is opened first; download hosts are added in the loop
            // below.
            stringHost = uri.getHost().toLowerCase();

            // add this to the trusted hosts
            List<String> trustedHosts = new ArrayList<String>(2);
            trustedHosts.add(stringHost);

            // add truckbox host to current configuration
            Context context = getApplicationContext();
            TruckboxFirewallUnlocker.configureBoxRouting(context, trustedHosts);


            // add timestamp to update info request
            updateInfoUrl = getUpdateInfoJsonUrlWithUpdateChannel() + "?t=" + Long.toString(new Date().getTime());

            String updateInfoJson;
            List<UpdateData.AppPackage> availableUpdates = null;

            try {
                updateInfoJson = ResumingDownloader.downloadToString(updateInfoUrl, false);
                UpdateData data = UpdateHelper.parseJsonDataToObject(updateInfoJson);
                availableUpdates = UpdateHelper.getInstalledAppsWithAvailableUpdates(data, this);

                numberOfFoundUpdates = Integer.toString(availableUpdates.size());

                // update timestamp for last update check
                UpdateCommunicationService.setTimestampLastUpdateCheckToApps(this);

            } catch (FileNotFoundException ex) {
                // A missing index counts as zero updates. availableUpdates stays null, so the else
                // branch below resets the state. Other exceptions go to the outer catch.
                numberOfFoundUpdates = "0";
                logger.e(TAG, "Exception", ex);
            }

            logger.d(TAG, "Number of found updates: " + numberOfFoundUpdates);
            logger.setUpdateCountToUI(numberOfFoundUpdates);

            // save update running flag in preferences
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = null;

            // there is something to be downloaded
            if (availableUpdates != null && availableUpdates.size() > 0) {


                // update_active is stored before any download starts, so
                // setAlarmForNextServiceStart in the finally block picks the short retry delay.
                if (sharedPref != null)
                    editor = sharedPref.edit();
                if (editor != null) {
                    editor.putBoolean("update_active", true);
                    editor.commit();
                }

                for (UpdateData.AppPackage ap : availableUpdates) {

                    //
                    // Add host of the download url to trusted hosts
                    //
                    stringHost = new URI(ap.downloadUrl).getHost().toLowerCase();

                    // reconfigure only if the host differs from the base host
                    if (!stringHost.equals(trustedHosts.get(0))) {
                        // Each download host is compared only with the base host at index 0. Every
                        // host that differs from it is appended, and the routing is reconfigured
                        // with the whole list.
                        trustedHosts.add(stringHost);
                        TruckboxFirewallUnlocker.configureBoxRouting(context, trustedHosts);
                    }

//
// Should app be downloaded via Truckbox or not?
//

                    if (UpdateHelper.isIdemWifi(getApplicationContext())) {
                        // On this network a download that is too large isn't started: the state
                        // goes back to INACTIVE_OR_INSTALLING and the loop continues. Smaller
                        // downloads start without the transition check used in the other branch.
                        if (UpdateHelper.isDownloadTooBigForTruckBox(ap.downloadUrl)) {
                            logger.d("DownloadService", ap.appId + " too large for Box-Download");
                            updateState.transitState(UpdateState.State.DOWNLOADING_AND_CHECKING_VERSION_INFO_AND_APPS, UpdateState.State.INACTIVE_OR_INSTALLING);

                        } else {
                            startDownloadService(ap, updateState);
                        }

                    } else {
                        // download file
                        if (updateState.transitState(UpdateState.State.DOWNLOADING_AND_CHECKING_VERSION_INFO_AND_APPS, UpdateState.State.DOWNLOAD_SERVICE_STARTED)) {
                            // Reached only after the state moved from checking to
                            // DOWNLOAD_SERVICE_STARTED. Once an earlier iteration has left the
                            // checking state, and unless the state was reset meanwhile, the
                            // transition fails and the loop ends.
                            startDownloadService(ap, updateState);
                        } else {
                            // wrong state -> abort
                            break;
                        }
                    }

                } // end for loop


            }
            else {
                if (sharedPref != null)
                    editor = sharedPref.edit();
                if (editor != null) {
                    editor.putBoolean("update_active", false);
                    editor.commit();
                }
                // With no updates, update_active is cleared so the next check waits three hours,
                // and the state is forced back to idle wherever it stands.
                updateState.setNewStateWithoutConstraint(UpdateState.State.INACTIVE_OR_INSTALLING);
                logger.setUpdateStateToUI(getResources().getString(com.solmetor.lib_string_res.R.string.ru_inactive_or_installing));
            }


        } catch (Exception e) {
            // Any failure, including a URI without a host, returns the state to idle, so the next
            // check can pass the first transition.
            updateState.setNewStateWithoutConstraint(UpdateState.State.INACTIVE_OR_INSTALLING);
            logger.e(TAG, "Exception", e);
        } finally {
            //
            // re-add alarm for next check service start
            //
            if (!m_bDisableRestartAlarm)
                setAlarmForNextServiceStart();
            else
                stopForeground(true);
        }
    }

    private void startDownloadService(UpdateData.AppPackage ap, UpdateState updateState) {
        // Formats 'appId versionName-versionCode'; for example appId 'x', versionName '1.2' and
        // versionCode 7 give 'x 1.2-7'.
        String updateText = String.format("%1$s %2$s-%3$d", ap.appId, ap.versionName, ap.versionCode);

        Intent downloadIntent = new Intent(this, DownloadService.class);
        downloadIntent.putExtra("url", ap.downloadUrl);
        downloadIntent.putExtra("appId", ap.appId);
        downloadIntent.putExtra("updateNotificationText", updateText);
        downloadIntent.putExtra("applicationLabel", ap.applicationLabel);
        // Set before the service starts because DownloadService proceeds only from
        // DOWNLOAD_SERVICE_STARTED.
        updateState.setNewStateWithoutConstraint(UpdateState.State.DOWNLOAD_SERVICE_STARTED);
        startService(downloadIntent);
        UpdateLogger.getInstance().setUpdateStateToUI(getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_started));
    }

    /**
     * Request code 0 with the same component intent yields a matching PendingIntent each time,
     * which lets removeAlarmForNextServiceStart cancel an alarm set earlier. FLAG_IMMUTABLE is
     * used from Android M on.
     */
    private PendingIntent createIntentForAlarm() {
        Context ctx = getApplicationContext();
        Intent intent = new Intent(ctx, CheckService.class);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Schedules one wakeup start on elapsed-realtime time: 10 minutes ahead while update_active is
     * true, otherwise 3 hours (3 * AlarmManager.INTERVAL_HOUR). Because the same PendingIntent is
     * reused, a new alarm replaces any pending one.
     */
    public void setAlarmForNextServiceStart() {
        Context ctx = getApplicationContext();
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createIntentForAlarm();

        boolean updateActive = false;
        // check update_active flag in preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (sharedPref != null)
            updateActive = sharedPref.getBoolean("update_active", false);

        try {
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                            + (updateActive ? INTERVAL_FAST_RETRY : AlarmManager.INTERVAL_HOUR * 3),
                    pi);
        } catch (Exception ignored) {
            // scheduling the alarm is best effort
        }
    }

    private void removeAlarmForNextServiceStart() {
        Context ctx = getApplicationContext();
        PendingIntent pi = createIntentForAlarm();
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null)
            try {
                mgr.cancel(pi);
            } catch (Exception ignored) {
                // cancelling the alarm is best effort
            }
    }

    private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification();
        }
    };

    /**
     * Re-posts the foreground notification; the notify receiver calls this for each notify
     * broadcast.
     */
    public void updateNotification() {
        RemoteUpdateNotificationsHelper.startCustomForegroundNotification(this);
    }
}
