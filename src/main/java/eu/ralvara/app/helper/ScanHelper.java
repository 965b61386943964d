/*
 * Carries a scan from request to result. requestScancode stores the ref id and optional callback
 * in fields and starts the zxing scan on the given activity. The activity later passes the
 * IntentResult to handleScanResult, which reads and clears those fields and acts on the ref id. A
 * wifi code is parsed by handleWifiScan with splitFields and added by addNetwork, a trailer code
 * goes to the callback, and an activation code is sent to the service. Only one scan is tracked at
 * a time, so a new request overwrites any pending one.
 */
package eu.ralvara.app.helper;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solmetor.lib_string_res.R;
import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.util.ActivationCodeUtil;
import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.fragment.VehicleCouplingCallback;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.CouplingRequest;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.connect.BleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Headless helper, added under the tag "scan-helper", that starts a zxing scan and handles its
 * result. Callers use it right after adding it, before it is attached, so the scan is started
 * through the activity they pass, and the result comes back in that activity's onActivityResult,
 * which hands it to handleScanResult. The ref id tells what was scanned for: "truckscan" a wifi
 * code of the truck, "trailerscan" a trailer code ("trailer:" and the name), "connect_scan_qr"
 * the activation code of a connect device.
 */
public class ScanHelper extends Fragment {

    /**
     * Log tag for the wifi failure in handleScanResult.
     */
    private static final String TAG = "ScanHelper";

    /**
     * Set by requestScancode and cleared once a result is handled; null means no scan of this
     * helper is pending.
     */
    private String mRefId;
    private VehicleCouplingCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mRefId and mCallback survive a rotation while
        // the scanner is open.
        setRetainInstance(true);
    }

    public void requestScancode(String refId, Activity activity) {
        // Without a callback, a "trailerscan" result is not taken by handleScanResult.
        requestScancode(refId, activity, null);
    }

    public void requestScancode(String refId, Activity activity, VehicleCouplingCallback callback) {
        mRefId = refId;
        mCallback = callback;
        // The scanner opens in its own activity, and its result reaches the passed activity's
        // onActivityResult, not this fragment.
        new IntentIntegrator(activity).initiateScan();
    }

    /**
     * Handles the result of the scan requested last. Returns false when no scan of this helper is
     * pending (or a trailer scan has nobody to take it), so the activity can pass the result on.
     */
    public boolean handleScanResult(Activity activity, IntentResult result) {
        // Copied to locals before the fields are cleared below, so the rest of the method works on
        // this scan's values.
        String refId = mRefId;
        VehicleCouplingCallback callback = mCallback;
        // Returning false here leaves the fields as they are, so the scan stays pending.
        if (refId == null || ("trailerscan".equals(refId) && callback == null)) {
            return false;
        }
        // Cleared before acting, so a repeated delivery of the same result, or an exception below,
        // leaves no pending scan.
        mRefId = null;
        mCallback = null;
        String contents = result.getContents();
        // a cancelled scan brings no contents
        if (contents == null) {
            // A cancelled scan is still consumed: true is returned and nothing else happens.
            return true;
        }
        if ("truckscan".equals(refId)) {
            try {
                String wifiSSID = handleWifiScan(contents);
                Toast.makeText(activity, activity.getString(R.string.msg_selected_wifi, wifiSSID), Toast.LENGTH_SHORT).show();
            } catch (IllegalArgumentException iae) {
                // IllegalArgumentException means the code is not a wifi code or has no SSID.
                Toast.makeText(activity, activity.getString(R.string.scancode_notawifi), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Any other failure, such as the IllegalStateException from addNetwork, is logged
                // and shown as a wifi error.
                Trace.e(TAG, "Failed to add WifiNetwork", e);
                Toast.makeText(activity, activity.getString(R.string.scan_wifi_error), Toast.LENGTH_SHORT).show();
            }
        } else if ("trailerscan".equals(refId)) {
            // "trailer:AB12" couples the trailer "AB12"
            if (contents.startsWith("trailer:")) {
                // substring(8) drops the eight characters of "trailer:"; an empty remainder still
                // reaches the callback as an empty name.
                callback.onSelectTruckTrailer(false, CouplingRequest.CouplingAction.COUPLE, contents.substring(8));
            } else {
                Toast.makeText(activity, activity.getString(R.string.scancode_notatrailer), Toast.LENGTH_SHORT).show();
            }
        } else if ("connect_scan_qr".equals(refId)) {
            // the code goes to the device as if typed (one the check refuses as an empty string);
            // it comes back in the device's BleAuth
            ServiceConnectedActivity.sendMessageFromActivity(activity, MessageHelper.createMessage(new DriverAction(
                    Common.getLoggedInDriverId(activity), DriverAction.Type.DEVCONN_ACTION,
                    BleData.Cmd.BLE_DATA_AUTH_SET_QR.toString(), ActivationCodeUtil.checkCode(contents) ? contents : "", null, null, null)));
        }
        // Any other ref id is also consumed, without doing anything.
        return true;
    }

    /**
     * Adds the network of a wifi QR code ("WIFI:T:WPA;S:name;P:password;;", '\' escapes the
     * next character) and returns its SSID. Throws IllegalArgumentException for a code that is
     * not a wifi code, and IllegalStateException when the network cannot be added.
     */
    public static String handleWifiScan(String contents) {
        // The prefix check is case-sensitive, so "wifi:" is rejected.
        if (contents == null || !contents.startsWith("WIFI:")) {
            throw new IllegalArgumentException("not a wifi code");
        }
        String ssid = null;
        String type = null;
        String password = null;
        // Field order does not matter, a repeated key overwrites the earlier one, and other keys
        // are ignored. For example, "WIFI:S:my\;net;T:WPA;P:pw;;" yields ssid "my;net", type "WPA"
        // and password "pw".
        for (String field : splitFields(contents.substring(5))) {
            if (field.startsWith("S:")) {
                ssid = field.substring(2);
            } else if (field.startsWith("T:")) {
                type = field.substring(2);
            } else if (field.startsWith("P:")) {
                password = field.substring(2);
            }
        }
        // A missing or empty S: field is rejected before anything is added.
        if (StringUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("wifi code without SSID");
        }
        addNetwork(ssid, type, password);
        return ssid;
    }

    /**
     * Splits on every ';' that is not escaped and drops the backslash of each escape. The trailing
     * ";;" produces empty fields, which match no key. A backslash as the last character has
     * nothing to escape and is kept as is.
     */
    private static List<String> splitFields(String text) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                field.append(text.charAt(++i));
            } else if (c == ';') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    private static void addNetwork(String ssid, String type, String password) {
        WifiManager wifiManager = (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A network counts as open when it has no password or its type is "nopass", so an empty
        // password overrides any type. WEP needs both that type and a password; any other type,
        // including a missing or unknown one, is handled as WPA.
        boolean open = StringUtils.isEmpty(password) || "nopass".equalsIgnoreCase(type);
        boolean wep = !open && "WEP".equalsIgnoreCase(type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on an app can only suggest a network, and only an open or WPA one.
            if (wep) {
                // Thrown as IllegalStateException, so handleScanResult shows the general wifi
                // error.
                throw new IllegalStateException("WEP networks cannot be suggested");
            }
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(ssid);
            if (!open) {
                builder.setWpa2Passphrase(password);
            }
            int status = wifiManager.addNetworkSuggestions(Collections.singletonList(builder.build()));
            // A suggestion that is already present counts as success.
            if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS && status != WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE) {
                throw new IllegalStateException("network suggestion refused: " + status);
            }
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // The legacy API takes the SSID, the WEP key and the pre-shared key in double quotes
            // as ASCII text.
            config.SSID = "\"" + ssid + "\"";
            if (open) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (wep) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepKeys[0] = "\"" + password + "\"";
            } else {
                config.preSharedKey = "\"" + password + "\"";
            }
            int networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 when the system refuses the configuration.
            if (networkId == -1) {
                throw new IllegalStateException("network not added");
            }
            // true asks the system to connect to the new network right away.
            wifiManager.enableNetwork(networkId, true);
        }
    }
}
