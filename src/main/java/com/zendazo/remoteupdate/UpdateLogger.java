/*
 * Wraps android.util.Log so that each v/d/i/w/e call writes to logcat and, when an IUpdateLogGui
 * is set, also adds a timestamped line to that GUI. It forwards update flavor, app, channel, count
 * and state text to an optional IUpdateDetailData. Both targets are static and may be null; then
 * only logcat output happens and the UI setters return silently. The static setters lock the
 * singleton, which is the same monitor the synchronized instance methods use, so replacing a
 * target never interleaves with a call that uses it.
 */
package com.zendazo.remoteupdate;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class implements a mockup logger class for all update log items which are mocking all members
 * of the android.util.Log class to also log to the gui log list. Because IUpdateLogGui is optional,
 * this logger can always be used to wrap all log functionality.
 */
public class UpdateLogger {

    // singleton instance
    private static final UpdateLogger mInstance = new UpdateLogger();

    private static IUpdateLogGui        mUpdateLogGui = null;
    private static IUpdateDetailData    mUpdateDataUI = null;

    public static void setUpdateLogGui(IUpdateLogGui updateLogGui){
        synchronized(mInstance) {
            mUpdateLogGui = updateLogGui;
        }
    }

    private UpdateLogger(){ // private constructor
    }

    public static UpdateLogger getInstance(){
        return mInstance;
    }

    public static void setUpdateDetailUI(IUpdateDetailData updateDataUI){
        synchronized(mInstance) {
            mUpdateDataUI = updateDataUI;
        }
    }

    /**
     * Any exception from formatting or from the GUI call goes to logcat and is swallowed, so a
     * failing GUI never breaks the caller's logging.
     */
    private synchronized void logToGui(String level, String tag, String msg){
        try {
            if (mUpdateLogGui == null)
                return;

            // A line is the timestamp, then level/tag: msg; level d, tag UpdateState and msg New
            // state give the timestamp followed by d/UpdateState: New state. Locale.US keeps the
            // format independent of the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.US);
            String strLogLine = dateFormat.format(new Date()) + level + "/" + tag + ": " + msg;
            mUpdateLogGui.addLogItem(strLogLine);
        } catch (Exception ex){
            Log.e("UpdateLogger", "Exception", ex);
        }
    }

    public synchronized void setUpdatePathToUI(String flavor, String app, String channel){
        try {
            if (mUpdateDataUI == null)
                return;
            mUpdateDataUI.setUpdateFlavor(flavor);
            mUpdateDataUI.setUpdateApp(app);
            mUpdateDataUI.setUpdateChannel(channel);
        } catch (Exception ex){
            Log.e("UpdateDataLogger", "Exception", ex);
        }
    }
    public synchronized void setUpdateCountToUI(String cntAvailableUpdates){
        try {
            if (mUpdateDataUI == null)
                return;
            mUpdateDataUI.setCntUpdatesAvailable(cntAvailableUpdates);
        } catch (Exception ex){
            Log.e("UpdateDataLogger", "Exception", ex);
        }
    }
    /**
     * Maps each state to a localized string. DOWNLOAD_SERVICE_STARTED and DOWNLOADING_UPDATE share
     * the download-started text, and any other state, such as
     * DOWNLOADING_AND_CHECKING_VERSION_INFO_AND_APPS, shows --. A null context updates nothing.
     */
    public synchronized void setUpdateStateToUI(Context context,UpdateState.State state){
        if(context != null) {
            if (state == UpdateState.State.DOWNLOAD_SERVICE_STARTED)
                setUpdateStateToUI(context.getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_started));
            else if (state == UpdateState.State.DOWNLOADING_UPDATE)
                setUpdateStateToUI(context.getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_started));
            else if (state == UpdateState.State.INACTIVE_OR_INSTALLING)
                setUpdateStateToUI(context.getResources().getString(com.solmetor.lib_string_res.R.string.ru_inactive_or_installing));
            else if (state == UpdateState.State.UPDATE_COMPLETE_DELETE_INSTALLED_APK)
                setUpdateStateToUI(context.getResources().getString(com.solmetor.lib_string_res.R.string.ru_download_completed));
            else
                setUpdateStateToUI("--");
        }
    }
    public synchronized void setUpdateStateToUI(String strUpdateState){
        try {
            if (mUpdateDataUI == null)
                return;
            mUpdateDataUI.setUpdateState(strUpdateState);
        } catch (Exception ex){
            Log.e("UpdateDataLogger", "Exception", ex);
        }
    }

    /**
     * Renders the full stack trace, including causes, as text for the GUI line.
     */
    String getStackTraceAsString(Throwable tr){
        StringWriter errors = new StringWriter();
        tr.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    //
    //  Logger methods, will replace class Log in the update service
    //

    public int v(String tag, String msg) {
        // Each logger method writes to the GUI first, then returns whatever android.util.Log
        // returns for the same call.
        logToGui("v", tag, msg);
        return Log.v(tag, msg);
    }

    public int v(String tag, String msg, Throwable tr) {
        // With a Throwable, the GUI line gets a colon, a newline and the stack trace appended,
        // while logcat receives msg and tr separately.
        logToGui("v", tag, msg + ":\n" + getStackTraceAsString(tr));
        return Log.v(tag, msg, tr);
    }

    public int d(String tag, String msg) {
        logToGui("d", tag, msg);
        return Log.d(tag, msg);
    }

    public int d(String tag, String msg, Throwable tr) {
        logToGui("d", tag, msg + ":\n" + getStackTraceAsString(tr));
        return Log.d(tag, msg, tr);
    }

    public int i(String tag, String msg) {
        logToGui("i", tag, msg);
        return Log.i(tag, msg);
    }

    public int i(String tag, String msg, Throwable tr) {
        logToGui("i", tag, msg + ":\n" + getStackTraceAsString(tr));
        return Log.i(tag, msg, tr);
    }

    public int w(String tag, String msg) {
        logToGui("w", tag, msg);
        return Log.w(tag, msg);
    }

    public int w(String tag, String msg, Throwable tr) {
        logToGui("w", tag, msg + ":\n" + getStackTraceAsString(tr));
        return Log.w(tag, msg, tr);
    }

    public int w(String tag, Throwable tr) {
        // Only the throwable's message reaches the GUI, not its trace; a null message shows as the
        // text null.
        logToGui("w", tag, tr.getMessage());
        return Log.w(tag, tr);
    }

    public int e(String tag, String msg) {
        logToGui("e", tag, msg);
        return Log.e(tag, msg);
    }

    public int e(String tag, String msg, Throwable tr) {
        logToGui("e", tag, msg + ":\n" + getStackTraceAsString(tr));
        return Log.e(tag, msg, tr);
    }
}
