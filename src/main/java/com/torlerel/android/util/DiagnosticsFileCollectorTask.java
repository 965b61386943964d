/*
 * Does the zipping off the UI thread in doInBackground and reports on the UI thread in
 * onPostExecute. doInBackground stores the four execute parameters in fields, and onPostExecute
 * reads them back. A null result, from an unlistable folder or a write error, selects the error
 * message; any returned file selects the ready message.
 */
package com.torlerel.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.torlerel.rt.core.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the proxy log files of the public Downloads folder into one zip file there
 * (diagnostics_report_<date>.zip). Parameters of execute: the activity, the string id shown when
 * the report is ready, the string id shown on an error, and the wait dialog, which is dismissed
 * when the task is done.
 */
public class DiagnosticsFileCollectorTask extends AsyncTask<Object, Void, File> {
	private static final String TAG = "DiagnosticsFileCollector";

	private Activity mActivity;
	private int mReadyMsgId;
	private int mErrorMsgId;
	private Dialog mWaitDialog;

	@Override
	protected File doInBackground(Object... params) {
		// The casts fix the parameter order; a different order or type throws ClassCastException
		// on the background thread.
		mActivity = (Activity) params[0];
		mReadyMsgId = (Integer) params[1];
		mErrorMsgId = (Integer) params[2];
		mWaitDialog = (Dialog) params[3];

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// listFiles gives null when the folder cannot be listed, and the prefix filter keeps
		// earlier reports out of the zip. An empty folder gives an empty array, so an empty zip is
		// written and reported as ready.
		File[] logFiles = dir.listFiles((d, name) -> name.startsWith("proxy_"));
		if (logFiles == null) {
			return null;
		}
		// The name has one-second resolution: a second report within the same second replaces the
		// first, because FileOutputStream truncates.
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File report = new File(dir, "diagnostics_report_" + date + ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(report))) {
			byte[] buffer = new byte[8192];
			for (File logFile : logFiles) {
				zip.putNextEntry(new ZipEntry(logFile.getName()));
				try (InputStream in = new FileInputStream(logFile)) {
					int count;
					while ((count = in.read(buffer)) > 0) {
						zip.write(buffer, 0, count);
					}
				}
				zip.closeEntry();
			}
		} catch (IOException e) {
			// try-with-resources has already closed the zip when this catch runs, so the partial
			// file is no longer open when it is deleted.
			Trace.e(TAG, "Failed to write " + report, e);
			report.delete();
			return null;
		}
		return report;
	}

	@Override
	protected void onPostExecute(File report) {
		// isShowing skips a dialog that has already been dismissed.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		Toast.makeText(mActivity, report != null ? mReadyMsgId : mErrorMsgId, Toast.LENGTH_LONG).show();
	}
}
