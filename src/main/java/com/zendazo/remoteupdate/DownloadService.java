/*
 * Downloads one update file per intent and, for an APK, starts its installation. CheckService puts
 * the url, appId and notification texts into the intent and sets UpdateState to
 * DOWNLOAD_SERVICE_STARTED. This service claims the work by moving to DOWNLOADING_UPDATE, and
 * every outcome, success or failure, returns the state to INACTIVE_OR_INSTALLING. IntentService
 * handles the intents one after another on a worker thread.
 */
package com.zendazo.remoteupdate;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";
    private static String NOTIFICATION_CHANNEL_ID = "notification_channel_id_01";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UpdateState updateState = UpdateState.getInstance();
        // An intent that arrives while the state isn't DOWNLOAD_SERVICE_STARTED is dropped without
        // a download.
        if (!updateState.transitState(UpdateState.State.DOWNLOAD_SERVICE_STARTED, UpdateState.State.DOWNLOADING_UPDATE)) {
            return;
        }
        download(intent, updateState);
    }

    //
    // download the update and start the installation for *.apk files
    //

    void download(Intent intent, UpdateState updateState) {

        UpdateLogger logger = UpdateLogger.getInstance();
        logger.d(TAG, "download");

        try {

            // get the url parameter
            String url = intent.getStringExtra("url");
            String appId = intent.getStringExtra("appId");

            String updateNotificationText = intent.getStringExtra("updateNotificationText");
            String applicationLabel = intent.getStringExtra("applicationLabel");

            RemoteUpdateNotificationsHelper.updateNotification(this,
                    getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_started),
                    updateNotificationText,
                    getResources().getString(com.solmetor.lib_string_res.R.string.ru_downloading) + applicationLabel,
                    android.R.drawable.stat_sys_download);

            // do the download
            logger.d(TAG, "download url:" + url);

            File file = ResumingDownloader.downloadFile(url, getBaseContext());

            // The state change and the recorded install path are made together under the
            // UpdateState lock, so code that locks the same object sees both.
            synchronized (updateState) {

                // Only a file name ending in '.apk' leads to installation; any other file just
                // ends with a 'done' notification.
                if (file.getName().endsWith(".apk")) {
                    RemoteUpdateNotificationsHelper.updateNotification(this, getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_completed), updateNotificationText, getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_completed) + ": " + applicationLabel, R.drawable.ic_notification_updater);
                    updateState.setNewStateWithoutConstraint(UpdateState.State.INACTIVE_OR_INSTALLING);
                    updateState.setInstallingApk(file.getAbsolutePath(), appId , getApplicationContext());
                    UpdateHelper.InstallApp(file, this);
                } else {
                    // this is not an APK file but something different
                    // show info in notification bar that it is finished
                    RemoteUpdateNotificationsHelper.updateNotification(this, null, UpdateHelper.getAppName4Notification() + " " + getResources().getString(com.solmetor.lib_string_res.R.string.ru_inactive_or_installing), UpdateHelper.getAppName4Notification(), R.drawable.ic_notification_updater);
                    updateState.setNewStateWithoutConstraint(UpdateState.State.INACTIVE_OR_INSTALLING);
                }
            }

        } catch (Exception e) {
            // Resetting the state here lets the next check start even after a failed download.
            updateState.setNewStateWithoutConstraint(UpdateState.State.INACTIVE_OR_INSTALLING);
            logger.e(TAG, "Exception", e);
            e.printStackTrace();
        }
    }
}
