/*
 * Holds the current step of the update process. It also holds the APK file name and package id of
 * an install in progress, kept in default SharedPreferences so they survive a restart. The
 * constructor loads those, publishes itself as the shared instance and registers for package-added
 * broadcasts. transitState moves to a new step only from the expected one, while
 * setNewStateWithoutConstraint forces a step.
 */
package com.zendazo.remoteupdate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UpdateState {
    private static final String PREF_INSTALLING_APK_FILENAME   = "InstallingApkFilename";
    private static final String PREF_INSTALLING_APK_PACKAGE_ID = "InstallingApkPackageId";

    public enum State{
        INACTIVE_OR_INSTALLING,  // do nothing
        DOWNLOADING_AND_CHECKING_VERSION_INFO_AND_APPS,
        DOWNLOAD_SERVICE_STARTED, // download Service started (and shows notification)
        DOWNLOADING_UPDATE,       // downloading and installing the update
        UPDATE_COMPLETE_DELETE_INSTALLED_APK, // after update is installed, delete the apk if necessary
    }

    public UpdateState(Context context){
        mUpdateStateInst = this;

        LoadFromSharedPrefs(context);

        // From Android 8 on, PACKAGE_ADDED reaches no manifest receiver: the end of an install is received here
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so the filter matches them only with this
        // scheme added.
        packageAdded.addDataScheme("package");
        // Each construction registers another receiver with the given context and becomes the
        // instance getInstance returns; before any construction getInstance gives null.
        context.registerReceiver(new UpdateBroadcastReceiver(), packageAdded);
    }

    public static UpdateState getInstance(){
        return mUpdateStateInst;
    }

    private void LoadFromSharedPrefs(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        mInstallingApkFilename = sharedPref.getString(PREF_INSTALLING_APK_FILENAME, "");
        mInstallingApkPackageId = sharedPref.getString(PREF_INSTALLING_APK_PACKAGE_ID, "");
    }

    /**
     * Works as a compare-and-set. When current is DOWNLOAD_SERVICE_STARTED,
     * transitState(DOWNLOAD_SERVICE_STARTED, DOWNLOADING_UPDATE) returns true; a second identical
     * call returns false and leaves the state unchanged.
     */
    synchronized boolean transitState(UpdateState.State oldState, UpdateState.State newState) {
        UpdateLogger updateLogger = UpdateLogger.getInstance();

        if(mCurrentState != oldState){
            updateLogger.d(TAG, "Failed state transition: " + oldState.toString() + " -> " + newState.toString() +
                    ". CurrentState: " + mCurrentState.toString());
            return false;
        }

        updateLogger.d(TAG, "Successful state transition: " + oldState.toString() + " -> " + newState.toString());
        mCurrentState = newState;
        return true;
    }

    public void setNewStateWithoutConstraint(UpdateState.State newState){
        UpdateLogger.getInstance().d(TAG, "New state: " + newState.toString());
        synchronized (this) {
            mCurrentState = newState;
        }
    }

    public UpdateState.State getState(){
        return mCurrentState;
    }

    public String getInstallingApkFilename(){
        return mInstallingApkFilename;
    }

    public String getInstallingApkPackageId(){
        return mInstallingApkPackageId;
    }

    /**
     * Updates the fields, then writes both values with commit, which saves synchronously before
     * returning.
     */
    public void setInstallingApk(String apkFilename, String installingPackageId, Context context){
        mInstallingApkFilename = apkFilename;
        mInstallingApkPackageId = installingPackageId;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(UpdateState.PREF_INSTALLING_APK_FILENAME, mInstallingApkFilename);
        editor.putString(UpdateState.PREF_INSTALLING_APK_PACKAGE_ID, mInstallingApkPackageId);
        editor.commit();
    }

    private static UpdateState mUpdateStateInst;
    private static final String TAG = "UpdateState";
    /**
     * A new instance always starts inactive, because the step itself is not persisted.
     */
    private State   mCurrentState = State.INACTIVE_OR_INSTALLING;
    private String  mInstallingApkFilename = "";
    private String mInstallingApkPackageId = "";
}
