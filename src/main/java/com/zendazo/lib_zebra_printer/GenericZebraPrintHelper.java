/*
 * Lets the user pick a Zebra printer over Bluetooth and sends raw print data to it.
 * findAndConnectPrinter stores the caller's callback in a static field and runs Bluetooth
 * discovery. When discovery ends or fails, it hands the collected printers to showBluetoothDialog,
 * which reports the chosen MAC address, or null, through that callback. connectAndPrint works on
 * its own: it takes a MAC address, opens a connection, writes one payload and always closes the
 * connection again.
 */
package com.zendazo.lib_zebra_printer;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

/**
 * Helper methods to discover, select and print to Zebra printers via bluetooth.
 */
public class GenericZebraPrintHelper {

    /**
     * This is a callback whenever user select a printer mac - address for bluetooth communication
     */
    public interface PrinterSelectedCallback {
        /**
         * methode called whenever the selection of the Adress changes
         *
         * @param selectedPrinterAdress - the selected printer mac selected by the user to connect. If no printer selected this value is null
         */
        void onPrinterSelected(String selectedPrinterAdress);
    }

    /**
     * Set by findAndConnectPrinter and read by the listeners in showBluetoothDialog, so
     * showBluetoothDialog needs it set before it runs. Each new search overwrites it, so only one
     * selection can be pending at a time.
     */
    private static PrinterSelectedCallback mPrinterSelectioncallback;

    /**
     * Shows the discovered printers for selection, or a hint if none were found.
     */
    public static void showBluetoothDialog(final Context context, ArrayList<DiscoveredPrinterBluetooth> aPrinters) {
        // A null or empty list takes the else branch, which shows an information dialog and
        // reports null at once, without waiting for that dialog to be dismissed.
        if (aPrinters != null && aPrinters.size() > 0) {
            // items holds addresses and names holds display labels at the same index, so the list
            // position 'which' chosen in the dialog maps back to the address.
            final String[] items = new String[aPrinters.size()];
            final String[] names = new String[aPrinters.size()];
            try {
                int i = 0;
                for (DiscoveredPrinterBluetooth printer : aPrinters) {
                    // A missing address or name is replaced by the localized 'unknown' text, so
                    // both arrays keep exactly one entry per printer.
                    items[i] = printer.address != null ? printer.address : context.getString(com.solmetor.lib_string_res.R.string.unknown);
                    names[i] = printer.friendlyName != null ? printer.friendlyName : context.getString(com.solmetor.lib_string_res.R.string.unknown);
                    ++i;
                }

                new AlertDialog.Builder(context)
                        .setTitle(com.solmetor.lib_string_res.R.string.temp_log_paired_devices)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // show toast when printer is not bond!
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                BluetoothDevice rDevice = adapter.getRemoteDevice(items[which]);
                                // An unbonded printer only triggers a hint; its address is still
                                // passed on to the callback.
                                if (rDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                    Toast.makeText(context, com.solmetor.lib_string_res.R.string.connect_bond_state_hint, Toast.LENGTH_SHORT).show();
                                }
                                mPrinterSelectioncallback.onPrinterSelected(items[which]);

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog without a choice reports null, so the
                                // caller always hears back on this path.
                                mPrinterSelectioncallback.onPrinterSelected(null);
                            }
                        })
                        .show();
            } catch (SecurityException exc) {
                // On a SecurityException only a log entry is written: no dialog is shown and the
                // callback isn't invoked.
                Log.e("GZH", "Bluetooth error!", exc);
            }
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(com.solmetor.lib_string_res.R.string.cfc_noprintersfound)
                    .setMessage(com.solmetor.lib_string_res.R.string.cfc_noprinter_advise)
                    .setPositiveButton(com.solmetor.lib_string_res.R.string.option_ok, null)
                    .show();

            mPrinterSelectioncallback.onPrinterSelected(null);
        }
    }

    /**
     * Opens a Bluetooth connection to mac, sends printToSend in one write and closes the
     * connection in every case. Failures are logged, not thrown, so the caller gets no result
     * either way.
     */
    public static void connectAndPrint(String mac, String printToSend) {
        Log.d("GZH", "Zebra connecting");
        BluetoothConnection connection = new BluetoothConnection(mac);
        try {
            connection.open();
            Log.d("GZH", "Zebra Connected");
        } catch (ConnectionException e) {
            Log.e("GZH", "Zebra Comm Error! Disconnecting", e);
            // A failed open still closes the connection; the isConnected check below then ends the
            // method.
            disconnect(connection);
        }
        if (!connection.isConnected()) {
            Log.d("GZH", "Zebra not connected");
            return;
        }
        Log.d("GZH", "Zebra is connected");

        try {
            Log.d("GZH", "Zebra try to write text");

            // ISO-8859-1 maps each character to a single byte, so the printer receives the command
            // text byte for byte.
            connection.write(EncodingUtils.getBytes(printToSend, "ISO-8859-1"));

        } catch (ConnectionException e) {
            e.printStackTrace();
            Log.e("GZH", "Zebra Write Exception", e);
        } finally {
            disconnect(connection);
        }
    }

    /**
     * Tolerates a null connection and logs instead of throwing, so it can be called from catch and
     * finally blocks.
     */
    private static void disconnect(BluetoothConnection connection) {
        try {
            Log.d("GZH", "Zebra disconnecting");
            if (connection != null) {
                connection.close();
            }
            Log.d("GZH", "Zebra not connected");

        } catch (ConnectionException e) {
            Log.e("GZH", "Zebra COMM Error! Disconnected", e);
        }
    }

    /**
     * This is the main method to find and select a Zebra printer
     *
     * @param context                    - the context used for discovery and dialogs
     * @param zebraPrinterSelectCallback - that method to call if a printer was selected
     */
    public static void findAndConnectPrinter(final Context context, PrinterSelectedCallback zebraPrinterSelectCallback) {
        // Replaces any earlier callback; see the static field.
        mPrinterSelectioncallback = zebraPrinterSelectCallback;
        final ArrayList<DiscoveredPrinterBluetooth> foundPrinters = new ArrayList<>();
        // find bluetooth Zebra printers
        DiscoveryHandler discoveryHandler = new DiscoveryHandler() {
            @Override
            public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
                // The cast relies on BluetoothDiscoverer reporting only Bluetooth printers.
                foundPrinters.add((DiscoveredPrinterBluetooth) discoveredPrinter);
            }

            @Override
            public void discoveryFinished() {
                // The normal end and the error path both show the dialog with whatever was found
                // so far. An error with no printers therefore leads to the 'no printers found'
                // dialog and a null result.
                showBluetoothDialog(context, foundPrinters);
            }

            @Override
            public void discoveryError(String message) {
                showBluetoothDialog(context, foundPrinters);
            }
        };
        try {
            BluetoothDiscoverer.findPrinters(context, discoveryHandler);
        } catch ( Exception e) {
            Log.d("GZH", "Zebra BluetoothDiscoverer exception");
            // If discovery can't start at all, the caller gets null at once.
            mPrinterSelectioncallback.onPrinterSelected(null);
        }
    }
}
