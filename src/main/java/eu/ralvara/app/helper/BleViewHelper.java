/*
 * Decides whether a temperature log's interval is in one of the BLE request states, and shows or
 * hides a warning view that explains why the BLE connection can't be used yet. The warning text is
 * built from the device manager's system state.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.solmetor.app.android.core.helper.LocationHelper;
import com.solmetor.lib_string_res.R;

import eu.ralvara.common.model.DevMgrData;
import eu.ralvara.common.model.templog.TempLog;
import eu.ralvara.common.model.templog.TempLogInterval;

public class BleViewHelper {

  /**
   * Returns false when the log or its interval is null; otherwise the result comes straight from
   * isBleState on the interval's request state.
   */
  public static boolean tempLogHasBleState(TempLog tempLog) {
    boolean isBleTempLog = false;
    if (tempLog != null && tempLog.getInterval() != null) {
      isBleTempLog |= isBleState(tempLog.getInterval().getReqState());
    }
    return isBleTempLog;
  }

  /**
   * True only for the six BLE_ request states listed; null gives false.
   */
  public static boolean isBleState(TempLogInterval.TempLogReqState reqState) {
    return reqState != null &&
      (reqState == TempLogInterval.TempLogReqState.BLE_CONNECTING ||
        reqState == TempLogInterval.TempLogReqState.BLE_REQUESTED ||
        reqState == TempLogInterval.TempLogReqState.BLE_USER_INT ||
        reqState == TempLogInterval.TempLogReqState.BLE_TIMEOUT ||
        reqState == TempLogInterval.TempLogReqState.BLE_SUCCESS ||
        reqState == TempLogInterval.TempLogReqState.BLE_ERROR);
  }

  // shows why the BLE connection can't be used, or hides the warning
  public static void updateBleErrorMessage(Context context, View warningView, TextView warningTex, DevMgrData devMgrData, boolean requireAll) {

    if (warningView != null) {
      // The warning is shown only when requireAll is set, every input is non-null and the system
      // state reports not ready; any other case hides the view.
      if (requireAll && warningTex != null && context != null && devMgrData != null && !devMgrData.mSystemState.isReady()) {
        StringBuilder sb = new StringBuilder();
        String txt = null;
        // An unsupported Android version replaces all other reasons with this single message.
        if (!devMgrData.mSystemState.isAndroidVersionSupported()) {
          txt = context.getString(R.string.devconn_androidver_not_supported);
        } else {
          if (devMgrData.mSystemState.getMissingPermissions() != null && devMgrData.mSystemState.getMissingPermissions().length > 0) {
            sb.append(context.getString(R.string.devconn_missingperm));
            txt = sb.toString();
          }

          if (devMgrData.mSystemState.isBleAdapterRequired() && !devMgrData.mSystemState.isBleAdapterEnabled()) {
            // A non-null txt means an earlier reason was already appended, so a newline separates
            // them; missing permissions plus disabled Bluetooth gives two lines.
            if (txt != null) {
              sb.append("\n");
            }
            sb.append(context.getString(R.string.devconn_plsenablebt));
            txt = sb.toString();
          }

          // The location check applies only up to API level R.
          if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) && !LocationHelper.locationIsEnabled(context)) {
            if (txt != null) {
              sb.append("\n");
            }
            sb.append(context.getString(R.string.cfc_activate_location));
            txt = sb.toString();
          }
        }
        // If none of the checks matched, txt is still null and the view is shown without reason
        // text.
        warningTex.setText(txt);
        warningView.setVisibility(View.VISIBLE);
      } else {
        warningView.setVisibility(View.GONE);
      }
    }
  }
}
