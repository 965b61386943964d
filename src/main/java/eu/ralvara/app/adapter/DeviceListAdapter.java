/*
 * Backs a RecyclerView list of FleetDev entries, showing a display label and a device id per row
 * and reporting a tapped device to the OnDeviceClickedListener given at construction. Except for
 * one case, the listener is called only after the user confirms in a dialog. updateData replaces
 * the list and the connected device together and redraws every row. Click handlers read
 * mConnectedDevice at tap time, so they see the latest value. Choosing a device other than the
 * connected one adds a warning when configuration, diagnostics or calibration is active, as
 * reported by ConfigHelper.
 */
package eu.ralvara.app.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.FleetDev;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    /**
     * Null until updateData is first called; getItemCount then reports zero rows, so binding never
     * reaches this list while it is null.
     */
    private List<FleetDev> mFoundDevices = null;
    /**
     * Null means nothing is connected, which routes taps to the plain connect question instead of
     * the switch dialog.
     */
    private FleetDev mConnectedDevice = null;
    private OnDeviceClickedListener mDeviceListener;

    public DeviceListAdapter(OnDeviceClickedListener deviceListener) {
        mDeviceListener = deviceListener;
    }

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it appear on
     * the next bind.
     */
    public void updateData(List<FleetDev> foundDevices, FleetDev connectedDevice) {
        mFoundDevices = foundDevices;
        mConnectedDevice = connectedDevice;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_devicelist_entry, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // grab existing device and update the view elements...
        final FleetDev oneDevice = mFoundDevices.get(position);


        // Each view is null-checked because ViewHolder looks them up by id. A null list entry
        // shows "--" in both fields.
        if (holder.mDisplayName != null) {
            String myDeviceFriendlyName;
            if (oneDevice != null) {
                myDeviceFriendlyName = getBestId4Ui(oneDevice);
            } else {
                myDeviceFriendlyName = "--";
            }
            holder.mDisplayName.setText(myDeviceFriendlyName);
        }
        if (holder.mDeviceName != null) {
            String deviceName;
            if (oneDevice != null) {
                deviceName = oneDevice.getBestDeviceId();
            } else {
                deviceName = "--";
            }
            holder.mDeviceName.setText(deviceName);
        }
        if (holder.mButtonView != null) {
            // A new listener replaces the previous one on every bind, so a recycled row acts on
            // the device it currently shows.
            holder.mButtonView.setOnClickListener(v -> {
                if (null != oneDevice &&
                        null != mDeviceListener) {
                    if (null != mConnectedDevice) {
                        // Tapping the already selected device only shows a notice. It reconnects
                        // without asking when that device is no longer connected.
                        if (oneDevice.isSameDevice(mConnectedDevice)) {
                            Toast.makeText(v.getContext(), R.string.devconn_already_selected, Toast.LENGTH_LONG).show();
                            if (!mConnectedDevice.isConnected()) {
                                mDeviceListener.connectDevice(oneDevice);
                            }
                        } else {
                            // The current driver's configuration decides which running features
                            // would be interrupted by switching devices.
                            Driver driver = Application.getInstance().getDriver();
                            ConfigHelper configHelper = new ConfigHelper(driver);
                            boolean configDiagActiveAtTheMoment = configHelper.isObuConfigActive();
                            boolean diagnosticsActiveAtTheMoment = configHelper.isObuDiagActive();
                            boolean gwproCalibrationActiveAtTheMoment = configHelper.isTempRecCalibrationActive();
                            // The message is a newline, the device id, two spaces and the UI
                            // label; a null label from getBestId4Ui is concatenated as the text
                            // null.
                            String quest = "\n" + oneDevice.getBestDeviceId() + "  " + getBestId4Ui(oneDevice);
                            int posbutton = R.string.yes;
                            // If any of the three features is active, the positive button becomes
                            // connect-anyway. The message then lists each active feature on its
                            // own bulleted line, followed by a data-loss warning; with only
                            // diagnostics active the list holds one line.
                            if (configDiagActiveAtTheMoment || diagnosticsActiveAtTheMoment || gwproCalibrationActiveAtTheMoment) {
                                posbutton = R.string.gw_pro_dialog_connect_anyway;
                                String changingFeaturesStr = "";
                                if (configDiagActiveAtTheMoment) {
                                    changingFeaturesStr = changingFeaturesStr + " • " + v.getContext().getResources().getString(R.string.gwpro_params_title) + "\n";
                                }
                                if (diagnosticsActiveAtTheMoment) {
                                    changingFeaturesStr = changingFeaturesStr + " • " + v.getContext().getResources().getString(R.string.navdrawer_diagnostics) + "\n";
                                }
                                if (gwproCalibrationActiveAtTheMoment) {
                                    changingFeaturesStr = changingFeaturesStr + " • " + v.getContext().getResources().getString(R.string.drvtask_cg_dc_fu_2) + "\n";
                                }
                                quest = quest + "\n\n" + v.getContext().getResources().getString(R.string.gw_pro_dialog_changed_features) + "\n\n" + changingFeaturesStr + "\n\n" + v.getContext().getResources().getString(R.string.gw_pro_dialog_lose_data);
                            }

                            // Confirming hands the device to the listener, while "no" just closes.
                            // setCancelable(false) stops the dialog from being dismissed without
                            // pressing a button.
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setTitle(R.string.devcoon_switchdev).setMessage(quest)
                                    .setPositiveButton(posbutton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDeviceListener.connectDevice(oneDevice);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null)
                                    .setCancelable(false)
                                    .create();
                            builder.show();
                        }
                    } else {
                        // With no connected device, a simple yes/no question comes before the
                        // connect call.
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle(R.string.devconn_conndev_quest).setMessage("\n" + oneDevice.getBestDeviceId() + "  " + getBestId4Ui(oneDevice))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mDeviceListener.connectDevice(oneDevice);
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .setCancelable(false)
                                .create();
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * For devices with scan data, picks the first non-empty of licence plate, asset name, or
     * serial number prefixed with sn:. A device without scan data but with an id falls back to its
     * best id. For example, an empty plate and asset name with serial 1234 gives sn:1234. Returns
     * null when nothing matches, including scan data whose three fields are all empty.
     */
    public String getBestId4Ui(final FleetDev device) {
        if (device.hasScanData()) {
            if (device.getLicplate() != null && device.getLicplate().length() > 0) {
                return device.getLicplate();
            }
            if (device.getAssetName() != null && device.getAssetName().length() > 0) {
                return device.getAssetName();
            }
            if (device.getSerialno() != null && device.getSerialno().length() > 0) {
                return "sn:" + device.getSerialno();
            }
        } else if (device.hasDeviceId()) {
            return device.getBestDeviceId();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A list never set counts as empty.
        return null != mFoundDevices ? mFoundDevices.size() : 0;
    }

    /**
     * Holds the row's views, looked up once when the row is created so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mDisplayName;
        TextView mDeviceName;
        View mButtonView;

        public ViewHolder(View itemView) {
            super(itemView);
            mButtonView = itemView.findViewById(R.id.action_button);
            mDisplayName = (TextView) itemView.findViewById(R.id.display_name);
            mDeviceName = (TextView) itemView.findViewById(R.id.devicename);
        }
    }

    /**
     * Implemented by the adapter's owner and called from the row click handler, either after the
     * user confirms or directly when the tapped device is the selected one but not connected.
     */
    public interface OnDeviceClickedListener {
        void connectDevice(FleetDev device);
    }
}
