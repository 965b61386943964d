/*
 * Shows a dialog that lists Bluetooth devices by name and, when one is tapped, passes that
 * device's address to connect on the static TempLogPrintDocHelper.mZQ110.
 */
package eu.ralvara.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.TempLogPrintDocHelper;

import java.util.Set;

/**
 * This class is used to manage Zebra print dialog.
 */
public class ZebraPrintDialogManager extends Activity {

    // Method to display the bluetooth dialog.
    public static void showBluetoothDialog(Context context, Set<BluetoothDevice> bluetoothDevices) {
        // Names and addresses are filled at the same index in one pass over the set, so the
        // position tapped in names always selects the matching entry in addresses.
        String[] addresses = new String[bluetoothDevices.size()];
        String[] names = new String[bluetoothDevices.size()];
        int counter = 0;
        for (BluetoothDevice device : bluetoothDevices) {
            addresses[counter] = device.getAddress();
            names[counter] = device.getName();
            counter++;
        }
        new AlertDialog.Builder(context, R.style.AlertDialogStyleDiag)
                .setTitle(context.getResources().getString(R.string.temp_log_paired_devices))
                .setItems(names, (dialog, which) -> TempLogPrintDocHelper.mZQ110.connect(addresses[which])).show();
    }
}
