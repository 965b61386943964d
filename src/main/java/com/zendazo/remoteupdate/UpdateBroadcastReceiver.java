/*
 * Reacts to system broadcasts for the updater. When a package is added, it finishes an install
 * that this updater started; after boot, it starts CheckService on older Android versions. Both
 * paths read and change the shared UpdateState singleton while holding its monitor, so state
 * checks and transitions don't interleave with other code locking the same object.
 */
package com.zendazo.remoteupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateBroadcastReceiver";

    ///This is our main event listener of the underlying android system
    ///It listens to intents forwarded by Android
    ///If an intent comes in, this function gets executed
    ///It runs in the main thread


    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateLogger updateLogger = UpdateLogger.getInstance();

        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null){
            return;
        }
        updateLogger.d(TAG,"Started with "+action);
        //Received broadcast "package installed"
        if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
            // For ACTION_PACKAGE_ADDED the data URI has the form package:<id>, so the
            // scheme-specific part is the installed package id.
            String installedPackageId = intent.getData().getSchemeSpecificPart();

            UpdateState updateState = UpdateState.getInstance();

            //Only continue, if we actually started the installation
            synchronized (updateState) {
                // Only the INACTIVE_OR_INSTALLING state together with a matching package id marks
                // the end of this updater's own install; installs of other packages are ignored.
                if (updateState.getState() != UpdateState.State.INACTIVE_OR_INSTALLING) {
                    return; //Not our broadcast
                }

                //Only continue, if the installed package name corresponds to the apk which we just installed
                if (!updateState.getInstallingApkPackageId().equals(installedPackageId)) {
                    return; //This is not the newly installed APK
                }
                //Now we know we should handle this broadcast.
                updateState.setNewStateWithoutConstraint(UpdateState.State.UPDATE_COMPLETE_DELETE_INSTALLED_APK);
                updateLogger.setUpdateStateToUI(context.getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_completed));
            }

            // The APK is deleted outside the lock; its file name has to be read before
            // setInstallingApk clears it below, so this order must be kept.
            File apk = new File(updateState.getInstallingApkFilename());
            apk.delete();

            synchronized (updateState) {
                updateState.setNewStateWithoutConstraint(UpdateState.State.INACTIVE_OR_INSTALLING);
                // Clearing the installing APK and then starting CheckService lets the next update
                // check run right after a completed install.
                updateState.setInstallingApk("", "", context);
                context.startService(new Intent(context, CheckService.class));
            }
        }
        else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            //Only up to Android 9 (API 28, including) the CheckService is started at boot
            if(Build.VERSION.SDK_INT<=28) {

                UpdateState updateState = UpdateState.getInstance();
                synchronized (updateState) {
                    //Only continue with starting the service, if we are not ourselves in the middle of an install job
                    if (updateState.getState() != UpdateState.State.INACTIVE_OR_INSTALLING) {
                        return; //Not our broadcast
                    }


                    Intent serviceIntent = new Intent(context, CheckService.class);

                    // Failures to start the service are swallowed so the boot broadcast never
                    // crashes the receiver.
                    try {
                        context.startService(serviceIntent);
                    } catch (Exception e) {

                    }
                }
            }
        }

    }
}
