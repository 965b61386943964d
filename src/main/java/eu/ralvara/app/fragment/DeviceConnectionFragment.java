/*
 * A screen for finding, connecting and disconnecting nearby fleet gateway devices. It sends
 * DriverAction and RequestData messages through the hosting ServiceConnectedActivity and redraws
 * itself from DevMgrData snapshots that arrive as events. onCreateView builds the views, resets
 * the found-device list and requests driver data. onResume starts the device search and requests
 * device data, and onPause stops the search again. Each event received while visible replaces
 * mDevMgrData, calls updateUI and schedules another device-data request, so polling continues only
 * while the screen is shown. The two filter checkboxes write static flags shared by every
 * instance, and updateUI applies them through filterFoundDevices.
 */
package eu.ralvara.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.DeviceListAdapter;
import eu.ralvara.app.event.DevMgrDataEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DevConnData;
import eu.ralvara.common.model.DevMgrData;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.GWProConfig;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.RequestData;

import java.util.ArrayList;

/**
 * Implements the adapter's click listener, so tapping a row in the device list calls connectDevice
 * with that row's device. Every message is sent by casting getActivity() to
 * ServiceConnectedActivity, so the fragment must be hosted by that activity type or the casts
 * throw.
 */
public class DeviceConnectionFragment extends EventBusFragment implements DeviceListAdapter.OnDeviceClickedListener {

    public static String FRAGMENT_NAME = "dev_connection";

    /**
     * Static, so filter choices outlive this fragment instance and any view recreation, and
     * onCreateView restores the checkboxes from them.
     */
    static boolean showGWBasic = true;
    static boolean showGWPro = true;

    /**
     * Latest snapshot from the device manager. It stays null until the first visible event, and
     * until then updateUI draws nothing and the disconnect action does nothing.
     */
    private DevMgrData mDevMgrData = null;
    private LinearLayout curdev_wrapper;
    private LinearLayout wifi_settings_wrapper;
    private TextView curconnection_label;
    private TextView curdev_name;
    private TextView curdev_id;
    private TextView curdev_state;
    private RecyclerView mDevicesRecyclerView;
    private LinearLayout no_devices_found_hint;

    private LinearLayout error_wrapper;
    private TextView error_msg;
    private DeviceListAdapter mDevicesAdapter;

    /**
     * The activity argument is not used; every call returns a fresh fragment with no arguments.
     */
    public static DeviceConnectionFragment newInstance(Activity activity) {
        return new DeviceConnectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_connection, container, false);

        // The current-device panel starts hidden and is shown by updateUI only once a connected or
        // requested device is known.
        curdev_wrapper = view.findViewById(R.id.curdev_wrapper);
        if (curdev_wrapper != null) {
            curdev_wrapper.setVisibility(View.GONE);
        }
        curconnection_label = view.findViewById(R.id.current_connection_label);
        curdev_name = view.findViewById(R.id.curdev_name);
        curdev_id = view.findViewById(R.id.curdev_id);
        curdev_state = view.findViewById(R.id.curdev_state);

        // Hidden until updateUI finds a connected device whose Wi-Fi is enabled but not joined,
        // which the user must fix by hand.
        wifi_settings_wrapper = view.findViewById(R.id.wifi_settings_wrapper);
        if (wifi_settings_wrapper != null) {
            wifi_settings_wrapper.setVisibility(View.GONE);
        }

        // The adapter is created only when the list view exists, which is why updateUI null-checks
        // mDevicesAdapter before pushing data.
        mDevicesRecyclerView = view.findViewById(R.id.device_list);
        if (mDevicesRecyclerView != null ) {
            mDevicesAdapter = new DeviceListAdapter(this);
            mDevicesRecyclerView.setAdapter(mDevicesAdapter);
            mDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        no_devices_found_hint = view.findViewById(R.id.no_devices_found_hint);

        error_wrapper = view.findViewById(R.id.error_wrapper);
        error_msg = view.findViewById(R.id.error_msg);
        if (error_wrapper != null) {
            error_wrapper.setVisibility(View.GONE);
        }

        // Disconnect button
        Button disconnect_button = (Button)view.findViewById(R.id.btn_disconnect);
        if(disconnect_button != null) {
            disconnect_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation title is the disconnect string with a question mark
                    // appended. Only the positive button calls onDisconnectDevice; "no" or
                    // cancelling just dismisses the dialog.
                    String title = getResources().getString(R.string.gw_pro_disconnect_connection) + "?";

                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle(title)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDisconnectDevice();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .setCancelable(true)
                            .create();
                    builder.show();
                }
            });
        }

        // Switch to Android WiFi-Settings button
        Button wifi_settings_button = (Button)view.findViewById(R.id.btn_wifi_settings);
        if(wifi_settings_button != null) {
            wifi_settings_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch2AndroidWifiSettings();
                }
            });
        }

        // Filters
        CheckBox checkBoxProFilter = (CheckBox)view.findViewById(R.id.checkbox_pro);
        CheckBox checkBoxBasicFilter = (CheckBox)view.findViewById(R.id.checkbox_basic);
        // Both boxes must exist before either is wired. They are checked before their listeners
        // are attached, so restoring the saved state does not trigger a redraw.
        if (checkBoxProFilter != null && checkBoxBasicFilter != null) {
            checkBoxBasicFilter.setChecked(showGWBasic);
            checkBoxProFilter.setChecked(showGWPro);
            // re-filter the device list on change
            checkBoxBasicFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Changing a filter only redraws from the snapshot already held; no new data is
                // requested.
                showGWBasic = isChecked;
                updateUI();
            });
            checkBoxProFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
                showGWPro = isChecked;
                updateUI();
            });
        }

        // Init Connection
        resetFoundDevices();

        // trigger server update cycle
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                new RequestData(RequestData.Type.DRIVER, Common.getLoggedInDriverId(getActivity()))) ,
                (Message replyMessage) -> {
                }, 30000);
        // The reply callback is empty, so whatever this request produces reaches the screen only
        // through later events.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Searching runs only while the fragment is resumed; onPause sends the matching stop
        // message.
        startDeviceSearch();
        Common.updateActionbarTitle(getActivity(),getString(R.string.cf_connect_label_connection), true);

        // trigger server update cycle
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                new RequestData(RequestData.Type.DEVCONN_DATA, DevConnData.DataReqType.DEVICES.toString())),
                (Message replyMessage) -> {
                }, 30000);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDeviceSearch();
    }

    @Override
    public void connectDevice(FleetDev device) {
        if(device != null) {
            // drop connected device first (if any)
            if(mDevMgrData != null && mDevMgrData.mConnectedDevice!=null) {
                boolean connected = device.isMatchingDevice(mDevMgrData.mConnectedDevice);
                if(!connected) {
                    // disconnect connected Device first
                    String connectedDeviceId = mDevMgrData.mConnectedDevice.getSerialno();
                    // With an empty serial number the maintenance disconnect is skipped, but the
                    // connect request below is still sent.
                    if (!StringUtils.isEmpty(connectedDeviceId)) {
                        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                                new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                                        DriverAction.Type.MAINTENANCE_ACTION,
                                        GWProConfig.Cmd.DISCONNECT_OBU.toString(), connectedDeviceId, "")));
                    }
                }
            }
            // Send connect Device message
            ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                    new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                            DriverAction.Type.DEVCONN_ACTION,
                            DevConnData.Cmd.DEV_CONNECT.toString(), device.getAddress(), device.getSsid())));
        }
    }

    // switches to Android Wifi Settings
    private void switch2AndroidWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starting the settings screen only when some activity resolves the intent avoids an
        // ActivityNotFoundException on systems without a Wi-Fi settings screen.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }
    }

    // on disconnect device button has been clicked
    private void onDisconnectDevice() {
        // Does nothing unless a connected device is known. Otherwise it sends DISCONNECT_OBU when
        // the serial is not empty, may show the Wi-Fi removal dialog, and always sends
        // DEV_DISCONNECT for the device's address and SSID.
        if (mDevMgrData != null && mDevMgrData.mConnectedDevice!=null) {
            String connectedDeviceId = mDevMgrData.mConnectedDevice.getSerialno();
            if (!StringUtils.isEmpty(connectedDeviceId)) {
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                        new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                                DriverAction.Type.MAINTENANCE_ACTION,
                                GWProConfig.Cmd.DISCONNECT_OBU.toString(), connectedDeviceId, "")));
            }
            // display a dialog instructing the user to remove the wifi connection from settings
            if (mDevMgrData.mSystemState!=null && mDevMgrData.mSystemState.isWifiAdapterEnabled() && mDevMgrData.mSystemState.requiresManualWifiConnect()) {
                String connNetwName = null;
                // The network name shown prefers the device's SSID and falls back to its device
                // name when the SSID is null.
                if(mDevMgrData.mConnectedDevice.getSsid() != null) {
                    connNetwName = mDevMgrData.mConnectedDevice.getSsid();
                } else {
                    connNetwName = mDevMgrData.mConnectedDevice.getDeviceName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.remove_wifi_connection)
                        .setMessage(getContext().getResources().getString(R.string.please_remove_known_network) +":\n\n" + connNetwName)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch2AndroidWifiSettings();
                            }
                        })
                        .setCancelable(false)
                        .create();
                builder.show();
            }
            // Finally disconnect device
            ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                    new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                            DriverAction.Type.DEVCONN_ACTION,
                            DevConnData.Cmd.DEV_DISCONNECT.toString(), mDevMgrData.mConnectedDevice.getAddress(), mDevMgrData.mConnectedDevice.getSsid())));
        }
    }

    /**
     * Public, with null address and SSID, since the reset applies to the whole list rather than to
     * one device.
     */
    public void resetFoundDevices() {
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                        DriverAction.Type.DEVCONN_ACTION,
                        DevConnData.Cmd.DEV_LIST_RESET.toString(), null, null)));
    }

    /**
     * Paired with stopDeviceSearch, which onPause calls, so the search runs only while this screen
     * is in the foreground.
     */
    private void startDeviceSearch() {
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                        DriverAction.Type.DEVCONN_ACTION,
                        DevConnData.Cmd.DEV_SEARCH_START.toString(), null, null)));
    }

    private void stopDeviceSearch() {
        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(
                new DriverAction(Application.getInstance().getDriver().getUniqueId(),
                        DriverAction.Type.DEVCONN_ACTION,
                        DevConnData.Cmd.DEV_SEARCH_STOP.toString(), null, null)));
    }

    /**
     * Events are dropped while the fragment is not visible. No follow-up request is then posted,
     * so polling stops until onResume requests device data again.
     */
    public void onEventMainThread(DevMgrDataEvent event) {
        // ignore events when not visible
        if (!isVisible()) {
            return;
        }
        mDevMgrData = event.getDevMgrData();
        updateUI();
        // Each accepted event posts another DEVICES request with a delay argument of 3. Its answer
        // produces the next event, which keeps the update loop running while the screen is
        // visible.
        Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.DEVCONN_DATA, DevConnData.DataReqType.DEVICES.toString()), 3);
    }

    /**
     * Draws one of three states from mDevMgrData. A ready system state fills the device panel,
     * list, hint and mobile-data warning. A system state that is present but not ready hides the
     * device panel and shows an error. A null snapshot or null system state changes nothing.
     */
    private void updateUI() {
        if(mDevMgrData != null ) {
            if (mDevMgrData.mSystemState!=null && mDevMgrData.mSystemState.isReady()) {
                boolean needWifiReconnect = false;
                if (wifi_settings_wrapper != null) {
                    if (mDevMgrData.mSystemState.isWifiAdapterEnabled() && mDevMgrData.mSystemState.requiresManualWifiConnect()) {
                        // The Wi-Fi panel is shown only for a connected device with Wi-Fi enabled
                        // but not joined and no disconnect pending. needWifiReconnect records this
                        // for the state text below.
                        if (mDevMgrData.mConnectedDevice != null && !mDevMgrData.mDisconnectRequested && mDevMgrData.mConnectedDevice.isWifiEnabled()
                                && !mDevMgrData.mConnectedDevice.isWifiConnected()) {
                            wifi_settings_wrapper.setVisibility(View.VISIBLE);
                            needWifiReconnect = true;
                        } else {
                            wifi_settings_wrapper.setVisibility(View.GONE);
                        }
                    } else {
                        wifi_settings_wrapper.setVisibility(View.GONE);
                    }
                }
                // The panel is updated only when all five of its views exist.
                if (curdev_wrapper != null && curdev_name != null && curdev_id != null && curdev_state != null && curconnection_label != null) {
                    if (mDevMgrData.mConnectedDevice != null) {
                        curdev_wrapper.setVisibility(View.VISIBLE);
                        String cur_dev_name = mDevMgrData.mConnectedDevice.getBestId4Ui(true);
                        String cur_dev_id = mDevMgrData.mConnectedDevice.getBestDeviceId();
                        curdev_name.setText((cur_dev_name != null)?cur_dev_name:"--");
                        curdev_id.setText((cur_dev_id!=null)?cur_dev_id:"");
                        // Checks run in order. A pending disconnect wins, showing "disabling
                        // Wi-Fi" only if isWifiEnabled is TRUE, otherwise "closing". Next come
                        // joined Wi-Fi, then a missing base connection, then Wi-Fi explicitly
                        // FALSE, then a manual reconnect. For example, a connected device with
                        // isWifiEnabled null and no reconnect needed falls through to "connecting
                        // Wi-Fi".
                        int dev_state_resid = R.string.devconnstate_closing_conn;
                        if(mDevMgrData.mDisconnectRequested) {
                            if (Boolean.TRUE.equals(mDevMgrData.mConnectedDevice.isWifiEnabled())) {
                                dev_state_resid = R.string.devconnstate_disabling_wifi;
                            } else {
                                dev_state_resid = R.string.devconnstate_closing_conn;
                            }
                        } else if (mDevMgrData.mConnectedDevice.isWifiConnected()) {
                            dev_state_resid = R.string.devconnstate_connected;
                        } else if (!mDevMgrData.mConnectedDevice.isConnected()) {
                            dev_state_resid = R.string.devconnstate_connecting;
                        } else if (Boolean.FALSE.equals(mDevMgrData.mConnectedDevice.isWifiEnabled())) {
                            dev_state_resid = R.string.devconnstate_enabling_wifi;
                        } else if (needWifiReconnect) {
                            dev_state_resid = R.string.devconnstate_please_conn_wifi;
                        } else {
                            dev_state_resid = R.string.devconnstate_connecting_wifi;
                        }
                        String dev_state = getContext().getResources().getString(dev_state_resid);
                        // The label reads "current" once Wi-Fi is joined or a disconnect is under
                        // way, and "requested" while the connection is still being set up.
                        curconnection_label.setText( (mDevMgrData.mDisconnectRequested || mDevMgrData.mConnectedDevice.isWifiConnected()) ? getResources().getString(R.string.gw_pro_current_connrection) : getResources().getString(R.string.gw_pro_requested_connection) );
                        curdev_state.setText( dev_state );
                    } else if (mDevMgrData.mRequestedDevice!=null) {
                        curdev_wrapper.setVisibility(View.VISIBLE);
                        String cur_dev_name = mDevMgrData.mRequestedDevice.getBestId4Ui(true);
                        String cur_dev_id = mDevMgrData.mRequestedDevice.getBestDeviceId();
                        curdev_name.setText((cur_dev_name != null)?cur_dev_name:"--");
                        curdev_id.setText((cur_dev_id!=null)?cur_dev_id:"");
                        curdev_state.setText(R.string.devconnstate_connecting);
                    } else {
                        curdev_wrapper.setVisibility(View.GONE);
                    }
                }
                // filterFoundDevices returns null for a null or empty input, so the hint check
                // below covers both null and size zero.
                ArrayList<FleetDev> filteredDevices = filterFoundDevices(mDevMgrData.mFoundDevices);
                if(mDevicesAdapter != null) {
                    mDevicesAdapter.updateData(filteredDevices, mDevMgrData.mConnectedDevice);
                }
                if(filteredDevices==null || filteredDevices.size()==0) {
                    // showing "nothing found hint"
                    no_devices_found_hint.setVisibility(View.VISIBLE);
                }
                else {
                    no_devices_found_hint.setVisibility(View.GONE);
                }
                if (error_wrapper != null && error_msg!=null) {
                    // The mobile-data warning appears only when mobile data is on, a Wi-Fi adapter
                    // is required and enabled, and the connected device's Wi-Fi is joined. Any
                    // other case hides the error panel.
                    if( mDevMgrData.mSystemState.isMobileDataConnected() && mDevMgrData.mSystemState.isWifiAdapterRequired()
                            && mDevMgrData.mSystemState.isWifiAdapterEnabled() && mDevMgrData.mConnectedDevice !=null && mDevMgrData.mConnectedDevice.isWifiConnected()
                            ) {
                        error_msg.setText(getContext().getResources().getString(R.string.devconn_plsdis_mobiledata));
                        error_wrapper.setVisibility(View.VISIBLE);
                    }
                    else {
                        error_wrapper.setVisibility(View.GONE);
                    }
                }
            }
            else if(mDevMgrData.mSystemState!=null){
                if(curdev_wrapper != null) {
                    curdev_wrapper.setVisibility(View.GONE);
                }
                if (error_wrapper != null && error_msg!=null) {
                    // display error window, reporting a version issue or the missing permissions / adapters
                    error_wrapper.setVisibility(View.VISIBLE);
                    String err_msg = null;
                    // An unsupported Android version replaces every other message. Otherwise the
                    // messages are joined with newlines: missing permissions plus a disabled
                    // required Wi-Fi adapter gives "permission text\nenable Wi-Fi text". If
                    // nothing matches, err_msg stays null and the visible panel shows empty text.
                    if(!mDevMgrData.mSystemState.isAndroidVersionSupported()) {
                        err_msg = getContext().getResources().getString(R.string.devconn_androidver_not_supported);
                    }
                    else {
                        // Missing permission
                        if(mDevMgrData.mSystemState.getMissingPermissions()!=null && mDevMgrData.mSystemState.getMissingPermissions().length > 0) {
                            err_msg = "" + getContext().getResources().getString(R.string.devconn_missingperm);
                        }
                        // wifi adapter
                        if( mDevMgrData.mSystemState.isWifiAdapterRequired() && !mDevMgrData.mSystemState.isWifiAdapterEnabled()) {
                            err_msg = (err_msg!=null ? err_msg + "\n" : "") + getContext().getResources().getString(R.string.devconn_plsenablewifi);
                        }
                        // ble adapter
                        if( mDevMgrData.mSystemState.isBleAdapterRequired() && !mDevMgrData.mSystemState.isBleAdapterEnabled()) {
                            err_msg = (err_msg!=null ? err_msg + "\n" : "") + getContext().getResources().getString(R.string.devconn_plsenablebt);
                        }
                    }
                    error_msg.setText(err_msg);
                }
            }
        }
    }

    // removes devices, that don't match selected model filter.
    private ArrayList<FleetDev> filterFoundDevices(ArrayList<FleetDev> foundDevices) {
        ArrayList<FleetDev> filteredDevices = null;

        // Returns null rather than an empty list for null or empty input, which callers treat the
        // same as "nothing found".
        if (foundDevices!=null && foundDevices.size() >0) {
            filteredDevices = new ArrayList<>();
            for(FleetDev devFromList : foundDevices) {
                if(devFromList == null) {
                    continue;
                }
                // we only need copys
                if( ((devFromList.getObuType() == OBU.OBUType.GW_BASIC && showGWBasic)  || (devFromList.getObuType() != OBU.OBUType.GW_BASIC)) &&
                        ((devFromList.getObuType() == OBU.OBUType.GW_PRO && showGWPro) || (devFromList.getObuType() != OBU.OBUType.GW_PRO)) ) {
                    // The adapter receives getCopy() results rather than the snapshot's own
                    // entries.
                    filteredDevices.add(devFromList.getCopy());
                }
            }
        }
        return filteredDevices;
    }

}
